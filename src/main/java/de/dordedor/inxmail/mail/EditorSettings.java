package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.MailTask;

import java.util.StringTokenizer;

/**
 * The e-mail format of a list (list property "email-format").
 * <ul>
 * <li>mode 0: each mailing's own mime-type</li>
 * <li>mode 1: a fixed format for the list: text/plain, text/html or multipart</li>
 * <li>mode 2: html if a member attribute has a given value, otherwise plain text</li>
 * </ul>
 * Stored as <code>mode[;format]</code> or <code>2;attribute name;value</code>.
 */
public class EditorSettings
{
	private static final int MODE_MAILING = 0;
	private static final int MODE_FORMAT = 1;
	private static final int MODE_ATTRIBUTE = 2;

	private int mode = MODE_MAILING;
	private String format = "text/plain";
	private String attributeName;
	private String attributeValue;

	public EditorSettings()
	{
	}

	/**
	 * Parses the value of the list property "email-format".
	 * Null, empty and unknown values give mode 0.
	 */
	public static EditorSettings parse(String value) throws Exception
	{
		EditorSettings settings = new EditorSettings();
		if (value == null || value.trim().length() == 0)
			return settings;

		StringTokenizer tok = new StringTokenizer(value, ";");
		int mode = Integer.parseInt(tok.nextToken().trim());
		if (mode == MODE_FORMAT) {
			if (tok.hasMoreTokens()) {
				String format = tok.nextToken().trim();
				if (format.equals("text/plain") || format.equals("text/html") || format.equals("multipart")) {
					settings.format = format;
					settings.mode = MODE_FORMAT;
				}
			}
		} else if (mode == MODE_ATTRIBUTE) {
			if (tok.hasMoreTokens()) {
				settings.attributeName = tok.nextToken().trim();
				settings.attributeValue = tok.hasMoreTokens() ? tok.nextToken().trim() : "";
				settings.mode = MODE_ATTRIBUTE;
			}
		}
		return settings;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * @return text/plain, text/html or multipart
	 */
	public String getFormat()
	{
		return format;
	}

	public int getType()
	{
		return mode;
	}

	public String getContentType()
	{
		return format;
	}

	/**
	 * Returns the content ids of a mailing: its "content:&lt;id&gt;" properties.
	 */
	public String[] getContentIds(MailTask task)
	{
		String type;
		if (mode == MODE_MAILING)
			type = (String) task.getProperty("mime-type");
		else if (mode == MODE_FORMAT)
			type = format;
		else
			type = "multipart";

		if ("multipart".equals(type))
			return new String[] { "text/plain", "text/html" };
		if ("text/html".equals(type))
			return new String[] { "text/html" };
		return new String[] { "text/plain" };
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public String getAttributeValue()
	{
		return attributeValue;
	}
}
