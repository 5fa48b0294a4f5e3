/*
 * Contract for a sending transport. A caller takes a lock with getTransportLock, sends with that
 * lock, then hands it back with releaseLock; both strategies do this in a finally block.
 * Transports report state changes to TransportStateListeners and failures to FailureListeners, can
 * be marked inoperative, and are cloned by the strategies before a direct send.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Member;

import java.util.Properties;

public interface OutboundMailTransport extends MailServer, Cloneable
{
	public static final String NEEDS_AUTHENTICATION = "needs-authentication"; 
	public static final String POP3_BEFORE_SMTP = "pop3-before-smtp";
	public static final String DELAY_SMTP_VALUE = "delay-smtp-value";
	public static final String DELAY_SMTP = "delay-smtp";
	/**
	 * MailTransportManager.writeHtml encrypts values stored under this key and POP3_PASSWORD
	 * before writing them.
	 */
	public static final String AUTH_PASSWORD = "auth-pwd";
	public static final String AUTH_USER = "auth-usr";

	public static final String POP3_SERVER = "mail.pop3.server";
	public static final String POP3_PASSWORD = "pop3-pwd";
	public static final String POP3_USER = "pop3-usr";

	public static final String SENDER = "sender";
	/**
	 * Both strategies pass the mail's reply-to address to getTransportLock under this key.
	 */
	public static final String BOUNCE_TO = "bounce-to";
	/**
	 * PooledOutboundStrategy reads this as the connection limit per transport: a missing or
	 * unparsable value means 15, and values below 1 become 1.
	 */
	public static final String MAX_CONNECTIONS = "max.connections";

    /**
     * SingleOutboundStrategy shows this value in its demo-limit message.
     */
    public static final int DEMO_MAIL_LIMIT = 10;
    public static final int DEFAULT_TIMEOUT = 30000;

	public abstract Object getTransportLock(PersonalizedMail mailRef, Properties properties)throws InterruptedException;

	public abstract void addStateListener(TransportStateListener l);
	public abstract void removeStateListener(TransportStateListener l);

	public abstract boolean isOperative();
	public abstract void markInoperative();

    public abstract void releaseLock(Object lock);


	public abstract boolean isBusy();


	public abstract void addErrorListener(FailureListener l);
	public abstract void removeErrorListener(FailureListener l);

	public abstract void send(Object lock, Member member)throws IllegalArgumentException, SendException;
	public abstract void send(Object lock, Member member, String message)throws IllegalArgumentException, SendException;

	public abstract void send(AddressParser addrParser)throws IllegalArgumentException, SendException;
	
	public abstract Object clone();
}
