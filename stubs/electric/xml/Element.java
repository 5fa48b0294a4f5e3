// Stand-in for Electric XML's Element (electric.xml), a wrapper around an element of the JDK's DOM.
package electric.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element with its attributes, child elements and text.
 */
public class Element
{
	org.w3c.dom.Element node;

	public Element(String name)
	{
		node = Document.newDomDocument().createElement(name);
	}

	Element(org.w3c.dom.Element node)
	{
		this.node = node;
	}

	public Name getName()
	{
		return new Name(node.getTagName());
	}

	public Element addElement(String name)
	{
		org.w3c.dom.Element child = node.getOwnerDocument().createElement(name);
		node.appendChild(child);
		return new Element(child);
	}

	public Attribute getAttribute(String name)
	{
		Attr attr = node.getAttributeNode(name);
		return (attr == null) ? null : new Attribute(attr.getValue());
	}

	public String getAttributeValue(String name)
	{
		Attr attr = node.getAttributeNode(name);
		return (attr == null) ? null : attr.getValue();
	}

	public void setAttribute(String name, String value)
	{
		node.setAttribute(name, value);
	}

	public boolean hasAttributes()
	{
		return node.hasAttributes();
	}

	public boolean hasElements()
	{
		return getElements().hasMoreElements();
	}

	/**
	 * Returns the first child element with the given name, or null.
	 */
	public Element getElement(String name)
	{
		Elements elements = getElements(name);
		return elements.hasMoreElements() ? elements.next() : null;
	}

	public Elements getElements()
	{
		return getElements(null);
	}

	public Elements getElements(String name)
	{
		Elements elements = new Elements();
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(child.getNodeName())))
			{
				elements.add(new Element((org.w3c.dom.Element)child));
			}
		}
		return elements;
	}

	/**
	 * Returns the text directly inside this element, or null if it has none.
	 */
	public String getTextString()
	{
		StringBuffer text = null;
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				if(text == null)
				{
					text = new StringBuffer();
				}
				text.append(child.getNodeValue());
			}
		}
		return (text == null) ? null : text.toString();
	}
}
