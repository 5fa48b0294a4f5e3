package de.dordedor.inxmail.mail;

import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.Member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 Represents an execution context in which emails can be sent.
 An OutboundMailTransport does the actual sending of messages. It provides
 methods to build and configure properties for a mail session.
 The calling context must aquire a transport lock by {@link AbstractOutboundTransport#getTransportLock(de.dordedor.inxmail.mail.PersonalizedMail, java.util.Properties) calling getTransportLock} before sending any message to the outbound.
 The transport settings can be passed with {@link de.dordedor.inxmail.mail.AbstractOutboundTransport#getTransportLock(de.dordedor.inxmail.mail.PersonalizedMail, java.util.Properties) getTransportLock}<br>
 After one or more messages have been sent, the lock should be released
 by calling {@link de.dordedor.inxmail.mail.AbstractOutboundTransport#releaseLock(Object) releaseLock}.

 *
 */
public abstract  class AbstractOutboundTransport extends DefaultBusinessObject implements OutboundMailTransport,Cloneable {
	protected int sentCount, errorCount, consecutiveErrors;
	protected PersonalizedMail currentLock;
	protected Properties transportSettings;
	protected boolean sending;
	protected boolean enabled;
	protected boolean operative;
	/**
	 * Clones never go inoperative: markInoperative returns at once for them, so their retry timer
	 * never starts.
	 */
	private boolean isClone=false;
	private Timer retryTimer;


	public AbstractOutboundTransport() {
		super(IdGenerator.nextId());
		operative=true;
		// While inoperative, test() runs every 30000 ms (30 s); a null result means the connection
		// test passed. javax.swing.Timer fires on the Swing event thread, so test() runs there.
		// Only markInoperative starts this timer and only resetToOperative stops it.
		retryTimer = new Timer(30000, new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				System.out.println("Testing inoperative outbound "+AbstractOutboundTransport.this);
				if (test()==null)
					System.out.println(" Test successfull!");
			}
		});
	}

	public boolean isOperative() {
		return operative;
	}

	/**
	 * Listeners hear onOperative before the retry timer stops. In this package the caller is
	 * test(), after a successful connect.
	 */
	protected void resetToOperative() {
		consecutiveErrors = 0;
		operative = true;
		notifyReset();
		retryTimer.stop();

	}

	/**
	 * The state changes only when the transport is both operative and enabled. Repeated failures
	 * therefore start the timer and fire onInoperative once, until resetToOperative runs.
	 */
	public void markInoperative() {
		if (isClone)
			return;
		if (operative && enabled) {
			System.out.println("Setting outbound inoperative: " + this);
			operative = false;
			System.out.println("Starting timer");
			retryTimer.start();
			notifyInoperative();
			System.out.println("Event fired");

		}
	}

	/**
	 * These base settings are copied into transportSettings at every lock, and per-call props
	 * override them. getProperties returns this same object, so changes made through it apply from
	 * the next lock on.
	 */
	protected Properties properties = new Properties();

	public boolean isEnabled() {
		return enabled;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setProperty(String key, String property) {
		properties.setProperty(key, property);
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * The list calls failure listeners in registration order. The HashSet keeps a state listener
	 * only once, even if it is added twice.
	 */
	private List failureListeners = new ArrayList();
	private Set changeListeners = new HashSet();

	/**
	 * Non-null exactly while a caller holds the lock. isBusy and checkTransportLock compare
	 * against this object's identity.
	 */
	protected Object transportLockToken;

	/**
	 Returns a "lock" for this outbound transport which must be used in subsequent send invocations. <br>
	 Tries to acquire the lock immediately and waits, if the lock is already held by another thread.

	 @exception InterruptedException if something goes wrong when waiting for the lock
	 @return  The lock object

	 */
	public synchronized Object getTransportLock(PersonalizedMail cpm, Properties props) throws InterruptedException {
		// Loop, not a single wait: after notify another thread may already have taken the lock,
		// and spurious wakeups also need the recheck.
		while (isBusy()) {
			wait();
		}
		// Settings are rebuilt on each lock: instance properties first, then props, so per-call
		// keys win. Null props leaves only the defaults.
		currentLock = cpm;
		transportSettings = new Properties();
		transportSettings.putAll(properties);
		if (props != null)
			transportSettings.putAll(props);
		// Runs under the monitor and before the token exists, so subclasses can rely on
		// currentLock and transportSettings being set.
		openTransport();
		transportLockToken = new Object();
		notifyLocked();
		return transportLockToken;
	}


	protected abstract void openTransport();


	protected abstract void closeTransport();



	/**
	 Releases the lock acquired by {@link de.dordedor.inxmail.mail.AbstractOutboundTransport#getTransportLock(de.dordedor.inxmail.mail.PersonalizedMail, java.util.Properties) getTransportLock}.
	 @param lock the lock that was previously acquired

	 */
	public synchronized void releaseLock(Object lock) {
		// The token is cleared before closeTransport, so isBusy is already false when the waiter
		// woken below rechecks it.
		transportLockToken = null;
		closeTransport();
		notify();
		notifyChanged();
	}


	public boolean isBusy() {
		return transportLockToken != null;
	}

	/**
	 Sends a message to a recipient at the given address.
	 Fails if the lock argument is not associated with this transport.

	 @param lock the lock that was previously aquired by getTransportLock
	 @param recipient the Member that should be bound to the Strategy
	 */
	public abstract void send(Object lock, Member recipient, String addr) throws IllegalArgumentException, SendException;

	/**
	 Sends a message bound to this transport to recipient
	 @exception IllegalArgumentException if lock is invalid
	 @exception SendException if something goes wrong
	 */
	public abstract void send(Object lock, Member recipient) throws IllegalArgumentException, SendException;


	/**
	 * Identity check: only the object returned by the current getTransportLock passes. A token
	 * from before a release no longer matches, and null is always rejected.
	 */
	protected void checkTransportLock(Object lock) throws IllegalArgumentException {
		if (lock == null || transportLockToken != lock)
			throw new IllegalArgumentException("Illegal transport lock!");

	}

	public void addErrorListener(FailureListener l) {
		failureListeners.add(l);
	}

	public void removeErrorListener(FailureListener l) {
		failureListeners.remove(l);
	}

	public void addStateListener(TransportStateListener l) {
		synchronized (changeListeners) {
			changeListeners.add(l);
		}
	}

	public void removeStateListener(TransportStateListener l) {
		synchronized (changeListeners) {
			changeListeners.remove(l);
		}
	}

	/**
	 * Listeners run on the sending thread. An exception from one listener skips the rest and
	 * propagates to the caller.
	 */
	protected void fireFailure(String s, Member m, Exception ex) {
		MailFailure mf = new MailFailure(ex);
		mf.setMessage(s);
		mf.setMail(m);
		Iterator it = failureListeners.iterator();
		while (it.hasNext()) {
			((FailureListener) it.next()).failureOccurred(mf);
		}
	}

	/**
	 * Despite its name this fires onUnlocked; releaseLock calls it. The set is copied under its
	 * monitor, so a listener may add or remove listeners during its callback. Each listener's own
	 * monitor is held while it runs.
	 */
	protected void notifyChanged() {
		List tmp;
		synchronized (changeListeners) {
			tmp = new ArrayList(changeListeners);
		}
		Iterator it = tmp.iterator();
		while (it.hasNext()) {
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onUnlocked(new ChangeEvent(this));
			}
		}
	}

	/**
	 * Fires onCreated once the transport is opened and the new token is set.
	 */
	protected void notifyLocked() {
		List tmp;
		synchronized (changeListeners) {
			tmp = new ArrayList(changeListeners);
		}
		Iterator it = tmp.iterator();
		while (it.hasNext()) {
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onCreated(new ChangeEvent(this));
			}
		}
	}

	protected void notifyEnabled() {
		List tmp;
		synchronized (changeListeners) {
			tmp = new ArrayList(changeListeners);
		}
		Iterator it = tmp.iterator();
		while (it.hasNext()) {
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onEnabled(new ChangeEvent(this));
			}
		}
	}

	protected void notifyDisabled() {
		List tmp;
		synchronized (changeListeners) {
			tmp = new ArrayList(changeListeners);
		}
		Iterator it = tmp.iterator();
		while (it.hasNext()) {
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onDisabled(new ChangeEvent(this));
			}
		}
	}

	protected void notifyReset() {
		List tmp;
		synchronized (changeListeners) {
			tmp = new ArrayList(changeListeners);
		}
		Iterator it = tmp.iterator();
		while (it.hasNext()) {
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onOperative(new ChangeEvent(this));
			}
		}
	}

	protected void notifyInoperative() {
		System.out.println("fire Inoperative event");
		for (Iterator it = new ArrayList(changeListeners).iterator(); it.hasNext();
				) {
			System.out.println("for");
			TransportStateListener tl = (TransportStateListener) it.next();
			synchronized (tl) {
				tl.onInoperative(new ChangeEvent(this));
			}
		}
	}

	/**
	 @return true if the outbound is currently in negotiation

	 */
	public boolean isSending() {
		return sending;
	}

	/**
	 * @return the number of mails sent with this transport over its lifetime
	 */
	public int getMailCount() {
		return sentCount;
	}

	/**
	 * @return the number of consecutive failures that occurred with this transport
	 */
	public int getConsecutiveFailureCount() {
		return consecutiveErrors;
	}

	/**
	 * @return the total number of failures that occurred with this transport
	 */
	public int getFailureCount() {
		return errorCount;
	}

	/**
	 * Adds c to the total instead of replacing it: with a count of 5, setMailCount(3) gives 8.
	 */
	public void setMailCount(int c) {
		sentCount+=c;
	}
	

	/**
	 * Adds c to both the total and the consecutive count. Only resetToOperative and clone() clear
	 * the consecutive count.
	 */
	public void setFailureCount(int c) {
		errorCount +=c;
		consecutiveErrors += c;
	}

	/**
	 * The copy starts unlocked, with zero counters and its own copy of properties, so setProperty
	 * on one does not affect the other. State listeners start empty, but failureListeners is the
	 * same list object, shared by both. enabled and operative carry over. The new timer has no
	 * listener, and markInoperative never starts it for a clone.
	 */
	public Object clone() {
		try {
			AbstractOutboundTransport res = (AbstractOutboundTransport) super.clone();
			res.transportLockToken = null;
			res.sending = false;
			res.transportSettings = null;
			res.properties = (Properties) properties.clone();
			res.currentLock = null;
			res.sentCount = 0;
			res.errorCount = 0;
			res.consecutiveErrors = 0;
			res.isClone = true;
			res.changeListeners = new HashSet();
			res.retryTimer = new Timer(retryTimer.getDelay(), null);
			return res;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 Sends the message wrapped by the given parser.
	 
	 @exception SendException if something goes wrong
	 */
	public abstract void send(AddressParser mail) throws IllegalArgumentException, SendException;

	/**
	 Returns an instance of type description of this outbound transport

	 @return  The instance of type description
	 */
	public abstract String getType();

	/**
	 Sets the enabled/disabled state of this transport. If disabled, no send methods can be called for this transport
	 @param enabled the new enabled status of this transport

	 */
	public abstract void setEnabled(boolean enabled);

	public abstract String test();

	public abstract void stop();
	
}
