package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Member;

/**
 * Chooses which transport carries each mail; SingleOutboundStrategy and PooledOutboundStrategy
 * implement it.
 */
public interface OutboundStrategy {

    public void addTransport(OutboundMailTransport outbound);
	public OutboundMailTransport nextTransport();

	/**
	 * Sends out an email message, ignoring any error that
	 * occurs while sending.
	 *
	 * @param member the Member the Email is sent to
	 * @param mail the Mail instance
	 * @param message the Email Message
	 * @param immediate not used by the strategies of this package
	 */
	public void sendNow(Member member, PersonalizedMail mail, String message, boolean immediate);

	/**
	 * Both SingleOutboundStrategy and PooledOutboundStrategy ignore the value and report -1.
	 */
	public void setDelay(int millis);
	public int getDelay();

    /**
     * Sends out an email message by using an operative
     * Transport. 
     *
     * @param member the Member the Email is sent to
     * @param mail the Mail instance
     * @param message the Email Message
     * @throws SendException if no operative transport can be found or sending fails.
     */
    public void send(Member member, PersonalizedMail mail, String message) throws SendException;

    public void dispose();
}
