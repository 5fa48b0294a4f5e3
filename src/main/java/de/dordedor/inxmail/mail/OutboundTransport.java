package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.HtmlRenderable;
import de.dordedor.inxmail.Member;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Every implementation is also a PropertyChangeListener, so it can be registered directly with
 * bean property-change sources.
 */
public interface OutboundTransport extends HtmlRenderable, PropertyChangeListener {
	/**
	 * Shared defaults for implementations; the interface itself does not apply them.
	 */
	public final static int DEFAULT_RETRY_LIMIT = 15;
	public final static int DEFAULT_DELAY_LIMIT = 20;


	public OutboundStrategy createStrategy();


	public void addTransport(MailServer mailServerBean);

	public void addFailureListener(FailureListener l);

	public void removeFailureListener(FailureListener l);

	/**
	 * Declared without public, but interface methods are implicitly public, so implementing
	 * classes must declare it public.
	 */
	void fireError(MailFailure er);

	public List getTransports();

	public OutboundMailTransport getNextTransport();

	public boolean hasDisabledTransport();

	public boolean isReady();

	/**
	 * Sends a mail to a member (obtained by filter), and tries again if necessary
	 * @param members the target member
	 * @param mail the mail
	 * @param nonMemberEmail if non null sends the mail to this address ignoring members parameter
	 * @exception Exception if something goes wrong
	 *
	 */
	public void sendMailSafe(Member members, PersonalizedMail mail, String nonMemberEmail, boolean ignoreFilters) throws Exception;

	/**
	 * Sends a mail to a member (obtained by filter)
	 * @param member the target member
	 * @param mail the mail
	 * @param nonMemberEmail if non null sends the mail to this address ignoring member parameter
	 * @exception Exception if something goes wrong
	 *
	 */
	public void sendMail(Member member, PersonalizedMail mail, String nonMemberEmail) throws Exception;

	/**
	 * Sends a mail to the given member, but does not consult any mailfilters
	 * @exception Exception if an error occurred
	 */
	public void sendMailTo(Member member, PersonalizedMail mail) throws Exception;

	public void setDelay(int ms);

	public int getDelay();

	/**
	 * Sends a mail to the given member, but does not consult any mailfilters
	 * @exception Exception if an error occurred
	 */
	public void sendMailDirectTo(Member member, PersonalizedMail mail) throws Exception;

	public void sendMailDirect(Member member, PersonalizedMail mail, String nonMemberEmail) throws Exception;

	public String testTransports();

	public void propertyChange(PropertyChangeEvent evt);

	public GeneralSettings getGeneralSettings();

	public void setGeneralSettings(GeneralSettings settings);

	public MailServer updateTransport(MailServer s);

	public void setTransportEnabled(MailServer s, boolean enabled);

	/**
	 * Test all Outboundtransports and set stateTransports in MailServer accordingly
	 * @return state message if operative: null
	 */
	public String testTransport(MailServer s);

	public void writeHtml(PrintWriter w, int indent) throws IOException;

	public void addTransportListener(MailManagerObserver l);

	public void removeTransportListener(MailManagerObserver l);


}
