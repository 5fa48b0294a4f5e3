package de.dordedor.inxmail.mail;

/**
 * Observer of the mail transport manager, notified of changed general
 * settings and of changed transports.
 */
public interface MailManagerObserver
{
	public void generalSettingsChanged(GeneralSettings settings);

	public void transportChanged(MailServer transport);
}
