// Stand-in for Electric XML's Document (electric.xml), handing on to the JDK's own XML parser.
package electric.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.NodeList;

/**
 * An XML document: read from a file or built in memory and written to a file.
 */
public class Document
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private org.w3c.dom.Document dom;
	private XMLDecl xmlDecl;

	public Document()
	{
		dom = newDomDocument();
	}

	private Document(org.w3c.dom.Document dom)
	{
		this.dom = dom;
	}

	public static Document parseFile(File file) throws ParseException
	{
		try
		{
			return new Document(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
		}
		catch(Exception e)
		{
			throw new ParseException(file + ": " + e.getMessage());
		}
	}

	public Element getRoot()
	{
		org.w3c.dom.Element root = dom.getDocumentElement();
		return (root == null) ? null : new Element(root);
	}

	public void addChild(XMLDecl xmlDecl)
	{
		this.xmlDecl = xmlDecl;
	}

	public void addChild(Comment comment)
	{
		dom.appendChild(dom.createComment(comment.text));
	}

	public void addChild(Element element)
	{
		element.node = (org.w3c.dom.Element)dom.adoptNode(element.node);
		dom.appendChild(element.node);
	}

	/**
	 * Writes the declaration and each top-level node on its own line, the elements indented.
	 */
	public void writeFile(File file) throws IOException
	{
		String encoding = (xmlDecl == null) ? "UTF-8" : xmlDecl.encoding;
		Writer out = new OutputStreamWriter(new FileOutputStream(file), encoding);
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			if(xmlDecl != null)
			{
				out.write("<?xml version=\"" + xmlDecl.version + "\" encoding=\"" + encoding + "\"?>" + LINE_SEPARATOR);
			}
			NodeList children = dom.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				transformer.transform(new DOMSource(children.item(i)), new StreamResult(out));
				out.write(LINE_SEPARATOR);
			}
		}
		catch(TransformerException e)
		{
			throw new IOException("Couldn't write " + file + ": " + e.getMessage());
		}
		finally
		{
			out.close();
		}
	}

	static org.w3c.dom.Document newDomDocument()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch(ParserConfigurationException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
