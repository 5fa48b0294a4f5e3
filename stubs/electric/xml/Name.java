// Stand-in for the name Electric XML's Element.getName() returns (electric.xml); callers use getString() and toString().
package electric.xml;

/**
 * The name of an element.
 */
public class Name
{
	private String name;

	Name(String name)
	{
		this.name = name;
	}

	public String getString()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
