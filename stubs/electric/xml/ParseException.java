// Stand-in for Electric XML's ParseException (electric.xml).
package electric.xml;

/**
 * Thrown when a file can't be read or isn't well-formed XML.
 */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}
}
