// Stand-in for Electric XML's Elements (electric.xml): the child elements an Element hands out.
package electric.xml;

import java.util.Vector;

/**
 * A run through a list of elements.
 */
public class Elements
{
	private Vector elements = new Vector();
	private int index = 0;

	Elements()
	{
	}

	void add(Element element)
	{
		elements.add(element);
	}

	public boolean hasMoreElements()
	{
		return index < elements.size();
	}

	/**
	 * Returns the next element, or null if there are no more.
	 */
	public Element next()
	{
		return hasMoreElements() ? (Element)elements.elementAt(index++) : null;
	}
}
