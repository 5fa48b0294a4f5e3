// Stand-in for Electric XML's XMLDecl (electric.xml): the <?xml version encoding?> declaration of a document.
package electric.xml;

/**
 * The XML declaration of a document.
 */
public class XMLDecl
{
	String version;
	String encoding;

	public XMLDecl(String version, String encoding)
	{
		this.version = version;
		this.encoding = encoding;
	}
}
