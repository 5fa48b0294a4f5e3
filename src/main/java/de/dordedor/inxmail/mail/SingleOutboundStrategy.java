/*
 * Sends all mail through one transport: the first one added is kept, later ones are ignored, and
 * nextTransport returns it. send clones that transport, sends under the clone's lock and copies
 * the counters back; sendNow uses the original and drops errors. In the demo edition both stop
 * once the transport's mail count reaches 10, send by throwing and sendNow silently.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Edition;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;

import java.util.Properties;

public class SingleOutboundStrategy implements OutboundStrategy {

	private OutboundMailTransport transport = null;

	public void addTransport(OutboundMailTransport t)
	{
		if(transport != null)
		{
			return;
		}

		transport = t;
	}

	public OutboundMailTransport nextTransport()
	{
		return transport;
	}

	private Properties createBounceProperties(PersonalizedMail mailRef)
	{
		String replyTo = mailRef.getReplyToAddress();
		Properties props = null;

		if(replyTo == null)
		{
			return null;
		}

		props = new Properties();
		props.put(OutboundMailTransport.BOUNCE_TO, replyTo);
		return props;
	}

	/**
	 * Once the demo limit is reached nothing is sent and nothing is reported. Send errors and
	 * interrupts are dropped, but a lock once obtained is always released.
	 */
	public void sendNow(Member member, PersonalizedMail mailRef, String message, boolean syncron) {
        if( !Edition.isDemo() || (((MailServer)transport).getMailCount() < 10))
        {
		  try
		  {
			  Object lock = transport.getTransportLock(mailRef, createBounceProperties(mailRef));
			  try{transport.send(lock, member, message);}catch(Exception e){}
			  finally
			  {
				  transport.releaseLock(lock);
			  }
		  }
		  catch(InterruptedException e){}
        }
	}

	public void setDelay(int millis) {
	}

	public int getDelay() {
		return -1;
	}

    public void send(Member member, PersonalizedMail mailRef, String message) throws SendException {
        if( Edition.isDemo() && (((MailServer)transport).getMailCount() >= 10))
        {
            throw new SendException( Messages.translateFormat("OutboundTransportStrategy.Cannot send more mails Demo Exception", "" + OutboundMailTransport.DEMO_MAIL_LIMIT), false);
        }

		if(transport == null)
		{
			throw new SendException(null, Messages.translate("OutboundTransportStrategy.No_operative_outgoing_mail-server(s)_found"), true, true);
		}

        OutboundMailTransport clone = (OutboundMailTransport)transport.clone();
        Object lock = null;
		try
		{
            // An interrupt while waiting for the lock ends the call with no exception and no mail
            // sent.
            lock = clone.getTransportLock(mailRef, createBounceProperties(mailRef));
			clone.send(lock, member, message);
		}
		catch(InterruptedException e){}
		finally
		{
            // lock is still null if getTransportLock was interrupted, so nothing is released then.
            // The counters are copied back even when send throws.
            if (lock != null)
                clone.releaseLock(lock);
            transport.setMailCount(clone.getMailCount());
		    transport.setFailureCount(clone.getFailureCount());
        }
	}

    public void dispose() {
    }
}
