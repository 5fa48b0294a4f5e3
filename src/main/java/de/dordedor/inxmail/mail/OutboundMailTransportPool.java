package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.FileUtils;
import de.dordedor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

public class OutboundMailTransportPool extends AbstractOutboundTransport {

  public static final String ERROR_LOG_FILE = "send_error.log";

  private static final int MAX_RETRIES = 2;
  private static final int DEFAULT_RETRIES = 1;
  public static final String TYPE_NAME = "OutboundMailTransportPool";

  /** List of pooled outbounds */
  private List outbounds = new ArrayList();
  /** TransportLocks for outbounds */
  private Map transportLocks = new HashMap();
  /** Disabled and removed outbounds (used to give feedback to removed outbounds after the call of removeOutbound) */
  private Map removedOutbounds = new HashMap();
  /** Connection limit for each otbound */
  private Map maxConnections = new HashMap();
  /** List of ALL send thread */
  private List sendThreads;
  /** List of available send threads */
  private List idleThreads = new Vector();

  private int outboundCounter = 0;
  private int busyCount;

  /**
   * Creates an enabled pool and the listener for its outbounds.
   */
  public OutboundMailTransportPool() {
    super();
    super.enabled = true;    //Server pool always enabled

    /* Listener will be informed about events on pooled Outbounds */
    outboundListener = new TransportStateListener() {

      public void onCreated(ChangeEvent e) {
      }

      public void onUnlocked(ChangeEvent e) {
      }

      public void onEnabled(ChangeEvent e) {
      }

      public void onDisabled(ChangeEvent e) {

        System.out.println("OMTP: Outbound disabled event received.");

        /* If outbound has been disabled -> disable pool too (if no more outbounds available) */
        if (countActive() <= 1) {
          setEnabled(false);
        }

        /* Backup outbound */
        OutboundMailTransport backup = (OutboundMailTransport) e.getSource();
        synchronized (outbounds) {
          removedOutbounds.put(new Integer(outbounds.indexOf(backup)), backup);
        }

        /* and shutdown  */
        removeOutbound((OutboundMailTransport) e.getSource());
        backup.removeStateListener(outboundListener);

        /* ...and shutdown threads */
        releaseTransportLock(backup);
        if (countActive() == 0) {
          stop();
        }

      }

      public void onOperative(ChangeEvent e) {
      }

      public void onInoperative(ChangeEvent e) {

        System.out.println("OMTP: Outbound inoperative event received. Still active outbounds:" + (countActive() - 1));

        if (countActive() <= 1) {
          setInoperative();
          setPaused(true);
        }

        /* Backup outbound, and disable in send loop */
        OutboundMailTransport backup = (OutboundMailTransport) e.getSource();
        synchronized (outbounds) {
          removedOutbounds.put(new Integer(outbounds.indexOf(backup)), backup);
        }
        removeOutbound((OutboundMailTransport) e.getSource());
        backup.removeStateListener(outboundListener);

        /* ...and shutdown threads */
        releaseTransportLock(backup);
      }

    };

  }

  /**
   * Adds an outbound as send destiantion with a maximum of 20 parallel
   * connections. Use setMaxConnections(..) to control how many send-threads
   * will be started to concurrently transmit emails to the outbound.
   *
   * @param outbound    Outbound to add
   */
  public void addOutbound(OutboundMailTransport outbound) {
    this.addOutboundWithMax(outbound, 20);
  }

  /**
   * Adds an outbound as send destiantion. Use setMaxConnections(..) to
   * control how many send-threads will be started to concurrently transmit
   * emails to the outbound.
   *
   * @param outbound    Outbound to add
   * @param max         Maximum of parallel connection to the added outbound
   */
  public void addOutboundWithMax(OutboundMailTransport outbound, int max) {

    System.out.println("OMTP: adding outbound :" + outbound + "\n      initialized = " + initialized + " ; otbounds #" + outbounds.size());
    if (!outbound.isEnabled()) {
      System.out.println("OMTP: Cannot add outbound: Added outbound not enabled!");
      return;
    }
    synchronized (this.outbounds) {
      if (this.outbounds.indexOf(outbound) != -1) {
        System.out.println(this.outbounds.get(this.outbounds.indexOf(outbound)));
        System.out.println("OMTP: Cannot add outbound: Outbound allready added!");
        return;
      }
    }

    try {
      this.acquireTransportLock(outbound);
    } catch (InterruptedException e) {
      System.err.println("OMTP: Error gettig lock of: " + outbound);
      return;
    }
    if (!outbound.isOperative()) {
      System.out.println("OMTP: Cannot add outbound: Added outbound is inoperative!");
      this.releaseTransportLock(outbound);
      if (countActive() == 0) {
        setInoperative();
        setPaused(true);
      }
      return;

    } else {

      synchronized (this.outbounds) {
        this.outbounds.add(outbound);
      }
      this.maxConnections.put(outbound, new Integer(max));
      outbound.addStateListener(outboundListener);

      /* If already initialized outbound has to be initialized also */
      if (initialized) {
        setPaused(true);
        this.startThreads(outbound);
      }

      /* Reset if needed */
      if (!this.isOperative()) {
        resetToOperative();
      }

      setPaused(false);

      System.out.println("OMTP: Adding outbound done!");
    }
  }

  /**
   * Removes the outbound from the outbound list and kills all threads
   * assoseated with it.
   *
   * @param outbound    Outbound to remove
   */
  public void removeOutbound(OutboundMailTransport outbound) {

    System.out.println("OMTP: Removeing outbound : " + outbound + "\n      initialized =" + initialized);

    /* Pause send() calls while removing */
    this.setPaused(true);
    this.setMaxConnections(outbound, 0);
    synchronized (this.outbounds) {
      this.outbounds.set(this.outbounds.indexOf(outbound), null);      //Do NOT remove - indices important.
    }

    outbound.removeStateListener(outboundListener);
    this.releaseTransportLock(outbound);

    if (this.isOperative()) {
      this.setPaused(false);
    }
    System.out.println("OMTP: Removeing of outbound finished!");
  }

  /**
   * Removes all outbounds and releases their resources. The pool must not
   * be used after dispose() has been called.
   */
  public void dispose() {

    System.out.println("OMTP: dispose()");

    List clone;

    /* Clone outbounds list (used to lock against removeOutbound()) */
    synchronized (this.outbounds) {
      clone = new ArrayList(this.outbounds);
    }

    /* And remove each Outbound */
    Iterator i = clone.iterator();
    while (i.hasNext()) {
      OutboundMailTransport current = (OutboundMailTransport) i.next();
      if (current != null) {
        this.removeOutbound(current);
      }
    }
    idleThreads = null;
  }

  /**
   * Aquires the transport locks for the given oubound. For each outbound
   * one transport lock will be aquired.
   *
   * @param outbound      Outbound to lock
   * @throws InterruptedException   Failure to aquire lock
   */
  private void acquireTransportLock(OutboundMailTransport outbound) throws InterruptedException {

    PersonalizedMail pm = new PersonalizedMail();
    Object transportLock = outbound.getTransportLock(pm, super.transportSettings);
    this.transportLocks.put(outbound, transportLock);
  }

  /**
   * Releases the transport lock for the given outbound (to let other
   * access it).
   *
   * @param outbound  Outbound to unlock
   */
  private void releaseTransportLock(OutboundMailTransport outbound) {

    Object transportLock = this.transportLocks.get(outbound);
    if (transportLock != null) {
      outbound.releaseLock(transportLock);
    }
  }

  /**
   * Returns the count of active outbounds (excluding removed (null) outbounds).
   *
   * @return count of active outbounds.
   */
  public int countActive() {

    int count = 0;
    synchronized (this.outbounds) {
      Iterator i = this.outbounds.iterator();
      while (i.hasNext()) {
        if (i.next() != null) {
          count++;
        }
      }
      return count;
    }
  }

  /**
   * Returns a list of active outbounds (excluding removed outbounds).
   *
   * @return List    List of active outbounds.
   */
  public List getActiveOutbounds() {

    synchronized (this.outbounds) {

      ArrayList active = new ArrayList();
      Iterator i = this.outbounds.iterator();
      OutboundMailTransport current;
      while (i.hasNext()) {
        current = (OutboundMailTransport) i.next();
        if (current != null) {
          active.add(current);
        }
      }
      return active;
    }
  }

  public Object getTransportLock(PersonalizedMail mailing, Properties settings) throws InterruptedException {
    File file = new File(ERROR_LOG_FILE);
    if(file.exists()) {
      file.delete();
    }
    FileUtils.appendFile(new File(ERROR_LOG_FILE), "Failed emails");
    try {
      lockDepth++;
      Object lock = super.getTransportLock(mailing, settings);
      lockDepth--;
      return lock;
    } catch (InterruptedException e) {
      lockDepth--;
      throw e;
    }
  }

  /** Number of callers currently waiting in getTransportLock(). */
  private int lockDepth = 0;

  /**
   * Returns if there are users trying to get the local lock (while the lock
   * is in use).
   *
   * @return boolean  Lock pending?
   */
  public boolean isLockPending() {

    return lockDepth > 0;
  }

  private boolean stopped;
  /** Outbound pool is paused when a outbound is temporary not operative (see Outbound-listener).
  When paused, send() calls will be blocked until the outobund resumes its opertion. */
  private boolean paused;

  /** Send thread initializatin flag */
  private boolean initialized;

  /**
   * Starts send threads for all tested and enabled outbounds.
   *
   */
  protected void openTransport() {

    this.busyCount = 0;

    initialized = true;

    this.sendThreads = new ArrayList();

    OutboundMailTransport current;
    Iterator i;
    String failure;
    int max;
    synchronized (this.outbounds) {
      i = this.outbounds.iterator();
      while (i.hasNext()) {
        current = (OutboundMailTransport) i.next();
        if (current == null) {
          continue;
        }
        max = this.getMaxConnections(current);
        failure = testOutbound(current);
        System.out.println("OMTP: Tested outbound result: " + failure);
        if (failure == null && current.isEnabled()) {
          System.out.println("OMTP: Creating threads(init): " + max);
          SendThread temp;
          for (int j = 0; j < max; j++) {
            System.out.println("OMTP: creating thread #"+(j+1));
            temp = this.createSendThread(current);
            if (temp != null) {
              this.sendThreads.add(temp);
              returnThread(temp);
            }
          }
        }
      }
    }

    if (this.sendThreads.size() == 0) {
      setInoperative();
      setPaused(true);
    } else {
      setPaused(false);
    }
  }

  /**
   * Shuts down all threads (if running)
   *
   */
  protected synchronized void closeTransport() {

    initialized = false;

    if (this.sendThreads == null) {
      return;
    }

    SendThread temp;
    int i = 0;
    Iterator it = this.sendThreads.iterator();
    while (it.hasNext()) {
      System.out.println("OMTP: Stopping send thread #"+ ++i);
      temp = (SendThread) it.next();
      temp.requestStop();
    }
    this.sendThreads = null;
    this.idleThreads.clear();
  }

  public String getType() {

    return TYPE_NAME;
  }

  public void setEnabled(boolean isEnabled) {

    if (super.enabled == isEnabled) {
      return;
    }

    this.enabled = isEnabled;
    if (isEnabled) {
      notifyEnabled();
    } else {
      notifyDisabled();
    }
  }

  /**
   * Trivial: the pool itself is always considered testable.
   *
   * @return null
   */
  public String test() {
    return null;        //Always "success".
  }

  /**
   * Sets the max number of concurrent connections to the given outbound.
   *
   * @param outbound      Outbound for which max connection count applies
   * @param connectionLimit  Number of connections
   */
  public void setMaxConnections(OutboundMailTransport outbound, int connectionLimit) {

    if (connectionLimit < 0) {
      return;
    }

    if (this.sendThreads == null) {
      System.out.println("OMTP: No intialized TransportThreads");
      return;
    }
    System.out.println("OMTP: setting max simultanius connections to: " + connectionLimit + " ;current connections (all):" + this.sendThreads.size());

    int index;
    synchronized (this.outbounds) {
      index = this.outbounds.indexOf(outbound);
    }
    if (initialized) {
      int current = getMaxConnections(outbound);
      int delta = current - connectionLimit;

      if (delta > 0) {  // Remove some connections

        paused = true;
        int i = 0;

        //Collect concerning threads
        SendThread temp = null;
        List toRemove;
        synchronized(this.sendThreads) {
          toRemove = new ArrayList();
          while(i < this.sendThreads.size()) {
            temp = (SendThread)this.sendThreads.get(i++);
            if(index != temp.getOutboundIndex()) {
              continue;
            }

            temp.requestStop();
            toRemove.add(temp);
            if(toRemove.size()==delta) {
              break;
            }
          }

          //Remove outbound threads from globale thread pool
          i = 1;
          for(Iterator it = toRemove.iterator(); it.hasNext();) {
            System.out.println("OMTP: removeing thread #"+i++);
            temp = (SendThread)it.next();
            this.sendThreads.remove(temp);
            this.idleThreads.remove(temp);
          }
          toRemove.clear();
          System.gc();

        }

      } else if (delta < 0) {
        int newThreadNo = delta * -1;

        SendThread temp;
        for (int j = 0; j < newThreadNo; j++) {
          temp = this.createSendThread(outbound);
          if (temp != null) {
            this.sendThreads.add(temp);
          }
          this.returnThread(temp);
        }
      }
      System.out.println("OMTP: New no of available send-threads: " + this.sendThreads.size());
    }

    this.maxConnections.put(outbound, new Integer(connectionLimit));
    System.out.println("OMTP: Finished setting max simultanious connections.");
    if(this.isOperative()) {
       this.setPaused(false);
    }
  }

  /**
   * Maximum count of concurrent connections to the outbound.
   *
   * @param outbound    Outbound used to query for max connection count
   * @return int    Maximum concurrent connection count
   */
  public int getMaxConnections(OutboundMailTransport outbound) {

    Object max = this.maxConnections.get(outbound);
    return ((Integer) max).intValue();
  }

  /**
   * The same as getMaxConnections(...).
   *
   * @param outbound to query conenction count max
   * @return int connection count max
   */
  public int getConnectionLimit(OutboundMailTransport outbound) {

    return this.getMaxConnections(outbound);
  }

  /**
   * Releases callers waiting for an idle send thread and resumes send() calls.
   *
   */
  public void stop() {

    System.out.println("OMTP: stopping!");
    this.stopped = true;
    this.setPaused(false);
    this.returnThread((SendThread) null);
  }

  /**
   * Pause pool send() calls (for e.g. when outbound has become inoperative).
   *
   * @param set     Pause or resume
   */
  private synchronized void setPaused(boolean set) {
    if (set) {
      this.paused = true;
      System.out.println("OMTP: Pausing send()");
    } else {
      if(set != paused) { //avoid "double call"
        System.out.println("OMTP: Resumeing send()");
      }
      paused = false;      //unpause
      this.notifyAll();
    }
  }

  public void send(Object lock, Member byMail) throws IllegalArgumentException, SendException {
    try {
      this.send(lock, byMail, byMail.getEmail());
    } catch (SendException e) {
      e.printStackTrace();
      throw e;
    }
  }
  public void send(AddressParser byParser ) throws IllegalArgumentException, SendException {
  }
  public void send(Object lock, Member byMail, String address) throws IllegalArgumentException, SendException {
    if(!this.isEnabled()) {
      throw new SendException("Otbound disabled!", false);
    }
    waitWhilePaused();
    if (outbounds.size() == 0) {
      setEnabled(false);
      return;
    }

    try {
      SendThread st = this.takeIdleThread();
      st.dispatch(byMail, address);      //Send single emails

    } catch (NoSuchElementException nsee) {
      nsee.printStackTrace();
      PendingSend ps = new PendingSend();
      ps.mail = byMail;
      ps.mailId = address;
      super.errorCount++;
      throw new SendException(nsee, "Cannot send mail: Error getting Transport Thread ", false);
    }
  }

  private synchronized void waitWhilePaused() {
    while (paused) {
      try {
        this.wait();
      } catch (InterruptedException e) {
      }
    }
  }
  private void startThreads(OutboundMailTransport o) {

    //Activate send-thread functionality...
    {
      SendThread temp;
      ArrayList buffer = new ArrayList();

      /* Start threads to connected outbound */
      int max = getMaxConnections(o);
      System.out.println("OMTP: Creating threads: " + max);
      for (int i = 0; i < max; i++) {
        System.out.println("OMTP: Creating thread #"+(i+1));
        temp = this.createSendThread(o);
        if (temp != null) {
          buffer.add(temp);
        }

        /* Short pause between thread creations */
        try {
          Thread.sleep(5);
        } catch (InterruptedException ignore) {}
      }

      this.sendThreads.addAll(buffer);
      this.returnThreads(buffer);
    }


  }

  /**
   * Checks possibilty to send-connect to the outbound.
   *
   * @param outbound    Outbound to check
   * @return String     Error message if outbound not operative
   */
  private String testOutbound(OutboundMailTransport outbound) {

    String failure = ((MailServer) outbound).test();
    if (failure != null) {
      System.out.println("testOutboundMailTransport(): OUTBOUND NOT OPERATIVE");
    }
    return failure;
  }

  /**
   * Use clone of original outbound to get independent connections.
   *
   * @param o   Outbound to clone
   * @return SendThread
   */
  private SendThread createSendThread(OutboundMailTransport o) {

    try {
      OutboundMailTransport newOut = (OutboundMailTransport) o.clone();
      int index;
      synchronized (this.outbounds) {
        index = this.outbounds.indexOf(o);
      }
      Object newLock = newOut.getTransportLock((PersonalizedMail) this.currentLock.clone(), super.transportSettings);
      return new SendThread(this, newOut, newLock, index);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Takes next available idle send-thread.
   *
   * @return SendThread
   * @throws NoSuchElementException if there is no thread available
   */
  private SendThread takeIdleThread() throws NoSuchElementException {

    this.stopped = false;

    if (this.sendThreads == null) {
      throw new NoSuchElementException("No transport threads availlable: null");
    }
    this.waitForIdleThread();

    if (idleThreads == null || this.idleThreads.size() <= 0) {
      throw new NoSuchElementException("No transport threads availlable");
    }

    return (SendThread) this.idleThreads.remove(0);
  }

  /**
   * Waits for idle send-thread to become available.
   *
   */
  private synchronized void waitForIdleThread() {
    try {
      while (this.idleThreads.size() == 0 && !stopped) {
        this.wait();
      }
    } catch (InterruptedException e) {
    }
  }

  /**
   * Returns to the Thread Pool and notifies all.
   *
   * @param thread  Send-Thread to return
   */
  private synchronized void returnThread(SendThread thread) {

    if (thread != null) {
      if (thread.getOutboundIndex() < this.outbounds.size()) {
        if (this.outbounds.get(thread.getOutboundIndex()) != null) {
          this.idleThreads.add(thread);
        }
      }
    }
    this.notifyAll();
  }

  /**
   * Returns send-threads to the Thread Pool and notifies all.
   *
   * @param returned  Returned threads
   */
  private synchronized void returnThreads(Collection returned) {

    this.idleThreads.addAll(returned);
    this.notifyAll();
  }

  /**
   * Counts a failed send for the outbound with the given index and for the pool.
   *
   * @param outboundIndex   Index of faulty outbound in 'outbounds'
   */
  private synchronized void reportFailure(int outboundIndex) {

    MailServer faulty = (OutboundMailTransport) this.outbounds.get(outboundIndex);

    /* Search in removed outbounds if outbound was removed while mail was sent */
    if (faulty != null) {
      faulty.setFailureCount(1);
    } else {
      faulty = (OutboundMailTransport) this.removedOutbounds.get(new Integer(outboundIndex));
      if (faulty != null) {
        faulty.setFailureCount(1);
      }
    }
    super.errorCount++;
  }

  /**
   * Resets the outbound with the given index if it is still operative.
   *
   * @param outboundIndex   Index of outbound
   */
  private void reinitOutbound(int outboundIndex) {

    OutboundMailTransport faulty;
    synchronized (this.outbounds) {
      faulty = (OutboundMailTransport) this.outbounds.get(outboundIndex);
      if (faulty != null) {
        if (faulty.isOperative()) {
          faulty.markInoperative();
        }
      }
    }
  }

  /**
   * Increases the number of all mails sent by the pool and mails sent by
   * the given outbound.
   *
   * @param sendingOutbound   Index of oubound that sent mail
   */
  private synchronized void reportSuccess(int sendingOutbound) {

    super.sentCount++;
    MailServer s = (OutboundMailTransport) this.outbounds.get(sendingOutbound);
    if (s != null) {
      s.setMailCount(1);
    } else {
      s = (OutboundMailTransport) this.removedOutbounds.get(new Integer(sendingOutbound));
      if (s != null) {
        s.setMailCount(1);
      }
    }
  }

  /**
   * Notifys the 'parent' that a new send action has started.
   */
  private synchronized void beginSend() {

    this.busyCount++;
  }

  /**
   * Notifys the 'parent' that a send action has ended.
   */
  private synchronized void endSend() {

    this.busyCount--;
    this.notifyAll();
  }

  public boolean isSending() {

    /* True while send actions are running */
    return this.busyCount > 0;
  }

  /**
   * Updates state to outbound pool is operative and clears the error
   * description of the current mailing.
   *
   */
  protected void resetToOperative() {

    System.out.println("OMTP: Setting state to operative");
    super.consecutiveErrors = 0;
    super.operative = true;
    notifyReset();

    MailTask meta = super.currentLock == null ? null : super.currentLock.getMailing();
    if (meta != null) {
      meta.setDescription((String) null);
    }

  }

  /**
   * Sets the pool inoperative and stores the error message in the current mailing.
   *
   */
  public void setInoperative() {

    if (!this.operative) {
      return;
    }

    System.out.println("OMTP: setting state to inoperative.");

    this.operative = false;

    /* Mailing info stores error message */
    if (super.currentLock != null) {
      MailTask meta = super.currentLock.getMailing();
      if (meta != null) {
        meta.setDescription(Messages.translate("OutboundMailTransportPool.Network problem"));
      }
    }

    notifyInoperative();
    System.out.println("OMTP: finished setInoperative()");
  }

  private class PendingSend {
    public Member mail;
    public String mailId;
  }

  /**
   * Internal class used for distributed emailing.
   *
   */
  private static class SendThread extends Thread {

    private final OutboundMailTransportPool pool;

    private Object transportLock;
    private OutboundMailTransport outbound;
    private Member byMail;
    private String mailId;
    private boolean busy;
    private int outboundIndex;
    private boolean stopRequested;

    /**
     * Creates a new send-thread that sends like its belongs to the pool,
     * getting its orders from there, reporting failures back to it.
     *
     * @param pool        Pool the send thread belongs to
     * @param outbound    Oubound to use
     * @param transportLock    Parallel TransportLock to use
     * @param outboundIndex   Index of outbound in the pools outbound-list
     */
    public SendThread(OutboundMailTransportPool pool, OutboundMailTransport outbound, Object transportLock, int outboundIndex) {
      this.pool = pool;
      this.outbound = outbound;
      this.transportLock = transportLock;
      this.outboundIndex = outboundIndex;
      stopRequested = false;
      busy = false;
      this.start();
    }

    public void run() {

      try {
        while (!stopRequested && !Thread.interrupted()) {
          waitForMail();
          processMail();
        }
      } catch (InterruptedException ie) {
      } finally {
        this.outbound.releaseLock(transportLock);
      }
    }

    public void requestStop() {

      stopRequested = true;
      interrupt();
    }

    /**
     * Assigns mail and email address to send thread and wakes it
     *
     * @param byMail  Recipient
     * @param mailId  Email address
     */
    public synchronized void dispatch(Member byMail, String mailId) {

      if (busy) {
        return;
      }

      this.busy = true;
      this.pool.beginSend();
      this.byMail = byMail;
      this.mailId = mailId;
      this.notify();
    }

    public boolean isAssigned() {

      //Clear busy flag if no mail is assigned
      if (byMail == null && mailId == null && busy) {
        busy = false;
      }

      return busy;
    }

    public int getOutboundIndex() {

      return this.outboundIndex;
    }

    /**
     * Waits for mail-order
     *
     * @throws InterruptedException   Interrupted while waiting
     */
    private synchronized void waitForMail() throws InterruptedException {
      while (byMail == null || mailId == null) {
        this.wait();
      }
    }

    /**
     * Handles mail-order
     *
     */
    private void processMail() {

      if (byMail != null && this.mailId != null) {

        //Send a single mail to the given address
        try {
          outbound.send(this.transportLock,  this.byMail, this.mailId);
          this.pool.reportSuccess(this.outboundIndex);
        } catch (SendException se) {

          FileUtils.appendFile(new File(ERROR_LOG_FILE), StringUtils.neverNull(this.mailId));

          if (!pool.ignoreAllErrors) {
            this.pool.reportFailure(this.outboundIndex);

            /* show dialog */

            String[] options = {Messages.translate("Basic.Ignore"), Messages.translate("Basic.Ignore_all")};
            String msg = Messages.translate("OutboundMailTransportPool.Error_while_sending_to") + " " + this.mailId + " : '" + se.getMessage() + "'"
                + "\n\n" + Messages.translate("OutboundMailTransportPool.Ignore_Text");
            int result = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(), msg,
                Messages.translate("OutboundMailTransportPool.Sending_Mail"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);
            if (result == -1 || result == 0) {
              System.out.println("Ignoring...");
            } else if (result == 1) {
              this.pool.ignoreAllErrors = true;
            }
          }
        } catch (Exception e) {
          System.out.println("OMTP: Unexpected outbound send error (no resend): " + e.getMessage());
          e.printStackTrace();
          this.pool.reportFailure(this.outboundIndex);
          this.pool.reinitOutbound(this.outboundIndex);
        } finally {

          this.byMail = null;
          this.mailId = null;
          this.pool.endSend();
          busy = false;
          pool.returnThread(this);
        }
      } else {

        //send target not set -> don't send mail
        pool.endSend();
      }
      busy = false;
    }
  }

  /**
   * Listener registered on each pooled outbound.
   *
   */
  private TransportStateListener outboundListener;

  /* Set when the user chose to ignore all further send errors */
  boolean ignoreAllErrors;
}
