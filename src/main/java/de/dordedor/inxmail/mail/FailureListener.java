package de.dordedor.inxmail.mail;

/**
 * Listener notified when sending a mail over a transport fails.
 */
public interface FailureListener
{
	public void failureOccurred(MailFailure failure);
}
