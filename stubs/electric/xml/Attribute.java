// Stand-in for Electric XML's Attribute (electric.xml).
package electric.xml;

/**
 * An attribute of an element.
 */
public class Attribute
{
	private String value;

	Attribute(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
