/*
 * Holds one sending failure: the exception plus either a text message or the Member it concerns.
 * getMessage returns the explicit message if set, else the member's email address, and null when
 * neither is present.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Member;

public class MailFailure
{
	private String message;
	private Member mail;
	private Exception error;
	
	public MailFailure(Exception e)
	{
		error = e;
	}

	public MailFailure(String m, Exception e)
	{
		message = m;
		error = e;
	}

	public MailFailure(Member mailRef, Exception e)
	{
		mail = mailRef;
		error = e;
	}

	public String getMessage() 
	{
		if(message != null)
		{
			return message;
		}
		if(mail != null)
		{
			return mail.getEmail();
		}
		return null;
	}

	public void setMessage(String m) 
	{
		message = m;
	}

	public Exception getCause() 
	{
		return error;
	}

	public void setCause(Exception e) 
	{
		error = e;
	}

	public Member getMail()
	{
		return mail;
	}

	public void setMail(Member m)
	{
		mail = m;
	}
}
