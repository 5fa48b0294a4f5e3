/*
 * Sends mail over SMTP with the JavaMail API, on top of the base transport's lock protocol.
 * Acquiring the lock merges the base and per-call settings and calls openTransport, which
 * optionally performs a POP3 login first, builds a session and connects one SMTP transport that
 * the sends under that lock reuse until releaseLock closes it. Sends bind the recipient on the
 * locked mail, build the message and pass it to sendToAddresses, which counts successes and
 * errors, applies the configured delay and turns failures into SendException, marking the
 * transport inoperative on network-level errors. test() checks reachability with a separate
 * short-lived connection and restores the operative state on success.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Edition;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ParseException;
import javax.swing.JOptionPane;

public class SMTPOutboundMailTransport  extends AbstractOutboundTransport {

    /**
     * Built by openTransport under the current lock and reused by every send until closeTransport
     * runs.
     */
    private Session session;
    private Transport transport;

    /**
     * Created with this instance so that credentials are read from its properties each time the
     * mail API asks for them.
     */
    private Authenticator authenticator = new PasswordAuthenticator(this);
    /**
     * Pause after each successful message, taken from delay-smtp-value when delay-smtp is true,
     * otherwise 0.
     */
    private int delayMillis;
    int counter = 0;

    public String getType() {
        return "SMTP";
    }

    /**
     * Returns early when the state is unchanged, so listeners hear only real enable or disable
     * transitions.
     */
    public void setEnabled(boolean b) {
       if (this.enabled==b)
          return;
        this.enabled=b;
        if (enabled)
            notifyEnabled();
        else
            notifyDisabled();
    }

    /**
     * Takes the address from the member's email and delegates to the three-argument send; a
     * disabled transport is refused before the lock is checked.
     */
    public void send(Object lock, Member to) throws IllegalArgumentException, SendException {

        if (!enabled)
            throw new IllegalArgumentException(Messages.translate("SMTPOutboundMailTransport.Cannot send mails SMTP is disabled"));
        try {
            send(lock, to, to.getEmail());
        } catch (IllegalArgumentException ex) {
            throw ex;
        }

    }


    /**
     * Logs into the POP3 server named in the raw properties, then opens and closes the inbox
     * without expunging, so only the login itself has an effect; any failure propagates to the
     * caller.
     */
    private void pop3BeforeSmtpLogin() throws Exception {
        Session session = Session.getDefaultInstance(System.getProperties(), null);
        session.setDebug(false);

        Store store = session.getStore("pop3");
        store.connect((String) properties.get("mail.pop3.server"),
                (String) properties.get("pop3-usr"),
                (String) properties.get("pop3-pwd"));

        Folder rootFolder = store.getDefaultFolder();
        if (rootFolder == null) {
            throw new MessagingException("No default folder");
        }
        Folder inbox = rootFolder.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        inbox.close(false);
    }

    /**
     * Called from getTransportLock after transportSettings holds the merged base and per-call
     * values, so it reads those rather than properties.
     */
    protected void openTransport() {
        if ("true".equalsIgnoreCase((String) transportSettings.get("pop3-before-smtp"))) {
            // POP3-before-SMTP is activated
            try {
                pop3BeforeSmtpLogin();
            } catch (Exception ex) {
                // A failed POP3 login is only printed; the SMTP connection is still attempted.
                ex.printStackTrace();
            }
        }

        Properties props = new Properties();
        // Maps the stored keys to JavaMail names: mail.host becomes the SMTP host and bounce-to
        // becomes the envelope sender.
        props.put("mail.smtp.host", transportSettings.get("mail.host"));
        if (transportSettings.containsKey("bounce-to"))
            props.put("mail.smtp.from", transportSettings.get("bounce-to"));
        if ("true".equalsIgnoreCase((String) transportSettings.get("needs-authentication")))
            props.put("mail.smtp.auth", "true");
        if ("true".equalsIgnoreCase((String) transportSettings.get("delay-smtp"))) {
            try {
                // For example, a value of 500 makes sendToAddresses sleep 500 ms after each
                // message; a missing or non-numeric value gives 0.
                delayMillis = Integer.parseInt(((String) transportSettings.get("delay-smtp-value")));
            } catch (Exception ex) {
                delayMillis = 0;
            }
        } else
            delayMillis = 0;

        try {
            if ("true".equalsIgnoreCase((String)transportSettings.get("needs-authentication")))
                session = Session.getInstance(props, authenticator);
            else
                session = Session.getInstance(props, null);

            transport = session.getTransport("smtp");
            transport.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A connection failure does not propagate, so the lock is still handed out; the
            // transport is only flagged inoperative, which starts the retry timer unless this is a
            // clone, disabled or already inoperative.
            markInoperative();
        }

    }

    protected void closeTransport() {
        // Only a connected transport is closed, and any exception is printed, so releaseLock still
        // goes on to notify waiting threads and listeners.
        try { if (transport.isConnected())
            transport.close();
        } catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * The recipient is null-checked before the lock, and the lock must be the exact token issued
     * by getTransportLock. The locked mail binds the recipient to addr before the message is built
     * from the open session; failures are reported to listeners with the member's own email rather
     * than addr, then rethrown.
     */
    public void send(Object lock, Member to, String addr) throws IllegalArgumentException, SendException {
        if (to == null)
            throw new IllegalArgumentException("Recipient not valid: null");
        checkTransportLock(lock);


        Message mm = null;
        try {
            currentLock.prepareRecipientAs(to, addr);
        } catch (Exception ex) {
            SendException sex = new SendException(ex, "Recipient not valid: " + ex.getMessage(), true);
            fireFailure(to.getEmail(), to, sex);
            throw sex;
        }

        try {
            mm = currentLock.buildMessage(session);
            // saveChanges updates the headers so that getAllRecipients sees the recipients bound
            // above.
            mm.saveChanges();
            sendToAddresses(mm, mm.getAllRecipients());
        } catch (MessagingException ex) {
            SendException sex = new SendException(ex, ex.getMessage(), true, true);
            // The parser wraps the built message so the caller can resend it later through
            // send(AddressParser).
            sex.setParser(new AddressParser(mm));
            fireFailure(to.getEmail(), to, sex);
            throw sex;
        }catch (SendException sex) {
            fireFailure(to.getEmail(), to, sex);
            throw sex;
        }

    }

        /**
         * Resends an already built message through whichever transport is currently open; no lock
         * token is checked here.
         */
        public void send(AddressParser parser) throws IllegalArgumentException, SendException {
        Message mm = parser.getMimeMessage();
            try {
                sendToAddresses(mm, mm.getAllRecipients());
            } catch (MessagingException ex) {
                // Takes the text between '<' and the next '>' as the reported address: for 'x
                // <y>', start is 2 and pos stops at 4, giving 'y'. Without a '<', start is -1, so
                // the text up to the first '>', or the whole string, is used.
                String s =parser.getAddress();
                int start = s.indexOf("<");
                int pos = start + 1;
                while (pos<s.length() && s.charAt(pos)!='>')
                    pos++;
                String addr =  s.substring(start+1,pos);
                SendException sex = new SendException(ex, "Cannot send mails: " + ex.getMessage(), true, true);
                sex.setParser(parser);
                fireFailure(addr, null, sex);
                throw sex;
            }catch (SendException sex) {
                sex.setParser(parser);
                String s =parser.getAddress();
                int start = s.indexOf("<");
                int pos = start + 1;
                while (pos<s.length() && s.charAt(pos)!='>')
                    pos++;
                String addr =  s.substring(start+1,pos);
                fireFailure(addr, null, sex);
                throw sex;
            }

        }

    /**
     * Synchronized on the same monitor as the base method. In the demo edition, once ten mails
     * have been sent, it shows a warning dialog and throws InterruptedException instead of waiting
     * for or granting the lock.
     */
    public synchronized Object getTransportLock(PersonalizedMail mail, Properties props) throws InterruptedException  {

    if (Edition.isDemo() && getMailCount()>=10)  {
		    JOptionPane.showMessageDialog(null,
				    Messages.translateFormat("SMTPOutboundMailTransport.licenseLimitMessage", "10"),
				    Messages.translate("SMTPOutboundMailTransport.Demo Mode"),JOptionPane.WARNING_MESSAGE);
		    throw new InterruptedException();
	    } else {
		    return super.getTransportLock(mail, props);
	    }
    }


    /**
     * Repeats the enabled and demo checks because several messages can be sent under one lock. The
     * sending flag is true while the message is handed to the server and during the delay, and the
     * finally block clears it on every path.
     */
    private void sendToAddresses(Message mm, Address[] recipients) throws IllegalArgumentException, SendException {
        if (!enabled)
            throw new SendException(Messages.translate("SMTPOutboundMailTransport.Cannot send mails SMTP is disabled"), false);
        if (Edition.isDemo() && getMailCount()>=10) {
		    JOptionPane.showMessageDialog(null,
				    Messages.translateFormat("SMTPOutboundMailTransport.licenseLimitMessage", "10"),
				    Messages.translate("SMTPOutboundMailTransport.Demo Mode"),JOptionPane.WARNING_MESSAGE);
		    throw new SendException(null,
                    Messages.translateFormat("OutboundTransportStrategy.Cannot send more mails Demo Exception", "10"),
				    true, true);
        }
        sending = true;
        try {
            transport.sendMessage(mm, recipients);
            if (delayMillis>0)
                Thread.sleep(delayMillis);
            // Counted only after both the send and the delay finish, so the demo limit and
            // getMailCount see only completed sends.
            sentCount++;
        } catch (MessagingException ex) {
            errorCount++;
            Throwable rootCause = ex;
            // Follows the nested exception chain to its deepest cause, which decides whether the
            // failure concerns this message or the connection.
            while (rootCause instanceof MessagingException && ((MessagingException)rootCause).getNextException()!=null)
                rootCause = ((MessagingException)rootCause).getNextException();
            // A MessagingException with no further cause, such as an address parse error, concerns
            // the message, so the transport stays operative.
            if (rootCause instanceof MessagingException) {
                if (rootCause instanceof ParseException) {
                    SendException sex = new SendException(ex, "Parse Error: " + rootCause.getMessage(), true);
                    sex.setParser(new AddressParser(mm));
                    throw sex;
                }
                SendException sex = new SendException(ex, rootCause.getMessage(), true, true);
                sex.setParser(new AddressParser(mm));
                throw sex;
            }else if (rootCause instanceof SocketException) {
                markInoperative();
                SendException sex = new SendException(ex, rootCause.getMessage(), false);
                sex.setParser(new AddressParser(mm));
                throw sex;
            } else if (rootCause instanceof UnknownHostException) {
                markInoperative();
                SendException sex = new SendException(ex, rootCause.getMessage(), false);
                sex.setParser(new AddressParser(mm));
                throw sex;
            } else {
                markInoperative();
                SendException sex = new SendException(ex, ex.getMessage(), true, true);
                sex.setParser(new AddressParser(mm));
                throw sex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCount++;
            markInoperative();
            SendException sex = new SendException(ex, ex.getMessage(), true, true);
            sex.setParser(new AddressParser(mm));
            throw sex;
        } finally {
            sending = false;
        }

    }


    public void stop() {
    }

    /**
     * Checks reachability with its own short-lived session built from the stored properties,
     * independent of any lock. Returns null on success or the failure text otherwise, and the base
     * retry timer relies on that null result.
     */
    public String test() {
        // passwords are kept out of the log
        Properties logged = (Properties) properties.clone();
        logged.remove("auth-pwd");
        logged.remove("pop3-pwd");
        System.out.println("properties = " + logged);
        if ("true".equalsIgnoreCase((String) properties.get("pop3-before-smtp"))) {
            // POP3-before-SMTP is activated
            try {
                pop3BeforeSmtpLogin();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (isEnabled())
                    markInoperative();
                return ex.toString();
            }
        }

        try {
            Authenticator auth = null;
            Properties props = new Properties();
            props.put("mail.smtp.host", properties.get("mail.host"));
            // A fixed sender address is set only for this probe connection.
            props.put("mail.from", "test@sender.example");
            if ("true".equalsIgnoreCase((String) properties.get("needs-authentication"))) {
                props.put("mail.smtp.auth", "true");
                auth = authenticator;
            }
         {

                Session sess = Session.getInstance(props, auth);

                Transport transp = sess.getTransport("smtp");
                transp.connect();
                transp.close();
            }
             // A successful probe restores an inoperative transport, which clears consecutive
             // errors, notifies listeners and stops the retry timer.
             if (!isOperative()) {
                 resetToOperative();
                 System.out.println("SMTPoutbound: Test sucessfull: seting state to operative.");
             }
            return null;
        } catch (Exception ex) {
            Throwable rootCause = ex;
            rootCause.printStackTrace();
            while (rootCause instanceof MessagingException && ((MessagingException)rootCause).getNextException()!=null)
                rootCause = ((MessagingException)rootCause).getNextException();
            // Only an enabled transport is flagged; the returned text is the deepest cause in the
            // exception chain.
            if (isEnabled())
                markInoperative();
            return rootCause.toString();
        }
    }
    /**
     * Supplies its owner's auth-usr and auth-pwd properties on demand, so credentials changed with
     * setProperty apply to the next connection.
     */
    static class PasswordAuthenticator extends Authenticator {
        private final SMTPOutboundMailTransport owner;
        PasswordAuthenticator(SMTPOutboundMailTransport parent) {
            this.owner = parent;
        }
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication((String) owner.properties.get("auth-usr"),
                    (String) owner.properties.get("auth-pwd"));
        }


    }


}
