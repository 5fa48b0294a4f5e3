// Stand-in for Electric XML's Comment (electric.xml).
package electric.xml;

/**
 * A comment to add to a document.
 */
public class Comment
{
	String text;

	public Comment(String text)
	{
		this.text = text;
	}
}
