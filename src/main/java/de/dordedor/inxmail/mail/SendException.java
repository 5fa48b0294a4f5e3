package de.dordedor.inxmail.mail;

/**
 * Thrown when a mail could not be sent.
 */
public class SendException extends Exception
{
	private AddressParser parser;

	/**
	 * @param msg the error message
	 * @param recipientError true if the error concerns the single recipient or message,
	 *  false if the transport failed
	 */
	public SendException(String msg, boolean recipientError)
	{
		this(null, msg, recipientError, false);
	}

	public SendException(Exception cause, String msg, boolean recipientError)
	{
		this(cause, msg, recipientError, false);
	}

	public SendException(Exception cause, String msg, boolean recipientError, boolean fatal)
	{
		super(msg, cause);
	}

	/**
	 * Sets the failed message.
	 */
	public void setParser(AddressParser parser)
	{
		this.parser = parser;
	}
}
