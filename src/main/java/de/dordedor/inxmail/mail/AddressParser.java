package de.dordedor.inxmail.mail;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Parses e-mail addresses of the forms <code>a@b</code> and
 * <code>Name &lt;a@b&gt;</code>, and wraps a message that failed to be sent.
 */
public class AddressParser
{
	private Message message;

	/**
	 * @param message the message that could not be sent, may be null
	 */
	public AddressParser(Message message)
	{
		this.message = message;
	}

	public Message getMimeMessage()
	{
		return message;
	}

	/**
	 * Returns the first recipient of the message as <code>Name &lt;a@b&gt;</code>.
	 */
	public String getAddress()
	{
		if (message == null)
			return null;
		try {
			Address[] recipients = message.getAllRecipients();
			if (recipients == null || recipients.length == 0)
				return null;
			return recipients[0].toString();
		} catch (MessagingException ex) {
			return null;
		}
	}

	/**
	 * Returns all bare addresses found in the text, an empty array if there are none.
	 */
	public static String[] parseAddresses(String text)
	{
		InternetAddress[] parsed = parse(text);
		List result = new ArrayList();
		for (int i = 0; i < parsed.length; i++) {
			result.add(parsed[i].getAddress());
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the first bare address found in the text, or the trimmed text itself
	 * if it contains no address.
	 */
	public static String parseAddress(String text)
	{
		return extractAddress(text);
	}

	/**
	 * Returns the bare address of <code>Name &lt;a@b&gt;</code> or <code>a@b</code>,
	 * or the trimmed text if no address is found.
	 */
	public static String extractAddress(String text)
	{
		InternetAddress[] parsed = parse(text);
		if (parsed.length > 0)
			return parsed[0].getAddress();
		return text == null ? null : text.trim();
	}

	/**
	 * Returns the display name of <code>Name &lt;a@b&gt;</code>, or null if there is none.
	 */
	public static String extractName(String text)
	{
		InternetAddress[] parsed = parse(text);
		if (parsed.length > 0) {
			String name = parsed[0].getPersonal();
			if (name != null && name.trim().length() > 0)
				return name.trim();
		}
		return null;
	}

	/**
	 * Parses the text leniently and keeps the addresses containing an '@'.
	 */
	private static InternetAddress[] parse(String text)
	{
		List result = new ArrayList();
		if (text != null) {
			try {
				InternetAddress[] parsed = InternetAddress.parse(text.trim(), false);
				for (int i = 0; i < parsed.length; i++) {
					String address = parsed[i].getAddress();
					if (address != null && address.indexOf('@') > 0)
						result.add(parsed[i]);
				}
			} catch (AddressException ex) {
				// no address in the text
			}
		}
		return (InternetAddress[]) result.toArray(new InternetAddress[result.size()]);
	}
}
