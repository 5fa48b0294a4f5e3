/*
 * Spreads registered transports over OutboundMailTransportPool objects that nextTransport hands
 * out, and also sends mail directly. Each pool built by createPool takes all free transports if
 * there are any. Otherwise it is created locked and parked in waitingPools until
 * distributeTransport supplies a transport and releases its lock. Transports reach
 * distributeTransport when they are added or when the listener reports them enabled, operative or
 * unlocked. Pools that turn inoperative are refilled first. The lists and the redistributing flag
 * are guarded by this object's monitor; send scans the transport list outside it.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

public class PooledOutboundStrategy implements OutboundStrategy {

  private static final int DEFAULT_TRANSPORT_LIMIT = 30;

  /**
   * Transports not placed in any pool; the next pool built by createPool takes all of them.
   */
  private List freeTransports;
  /**
   * Pools currently in use; when no pool is waiting, distributeTransport adds to the first of
   * them.
   */
  private List activeTransports;
  /**
   * Every transport passed to addTransport, in order and whatever its state; send picks from this
   * list.
   */
  private List transports;
  /**
   * A separate transport owned by this strategy; sendNow uses it instead of the registered ones.
   */
  private OutboundMailTransport smtpTransport = new SMTPOutboundMailTransport();
  /**
   * Pools that reported inoperative; distributeTransport refills the oldest of them before doing
   * anything else.
   */
  private List inoperativePools;
  /**
   * Pools built without a transport; each still holds the lock recorded for it in waitingLocks.
   */
  private List waitingPools;
  private Map waitingLocks;
  /**
   * Counts transports that were operative and enabled when added; only logStatus reads it.
   */
  private int transportCount;

  /**
   * Set only while rebalanceTransports runs. Both methods lock this object, so only calls made on
   * the rebalancing thread can see it set.
   */
  private boolean redistributing;

  /**
   * Placeholder mail, created on first need and reused to take the lock of each waiting pool.
   */
  private PersonalizedMail envelope;

  private TransportStateListener listener;

  public PooledOutboundStrategy() {
    this.transports = new ArrayList();
    this.freeTransports = new Vector();
    this.inoperativePools = new Vector();
    this.activeTransports = new Vector();
    this.waitingPools = new Vector();
    this.waitingLocks = new HashMap();
    this.transportCount = 0;
    new OutboundMailTransportPool();
    // Pool events update the pool lists; transport events move a single transport into or out of
    // circulation.
    this.listener = new TransportStateListener() {

      public void onCreated(ChangeEvent evt) {
      }

      // An unlocked pool is finished: it leaves both pool lists, stops being observed and is
      // disposed. An unlocked transport is redistributed only if it is still enabled and
      // operative.
      public void onUnlocked(ChangeEvent evt) {
        Object src = evt.getSource();
        if (src instanceof OutboundMailTransportPool) {
          System.out.println("MOTS: OutboundMailTransportPool unlock Event received");
          OutboundMailTransportPool pool = (OutboundMailTransportPool) src;
          synchronized (PooledOutboundStrategy.this) {
            activeTransports.remove(pool);
            inoperativePools.remove(pool);
          }
          ((AbstractOutboundTransport) pool).removeStateListener(listener);
          pool.dispose();
        } else {
          System.out.println("MOTS: OutboundMailTransport unlock Event received");
          if (((OutboundMailTransport) src).isEnabled() && ((OutboundMailTransport) src).isOperative()) {
            distributeTransport((OutboundMailTransport) src);
          }
        }
      }

      public void onEnabled(ChangeEvent evt) {
        // Enabled transports are redistributed without checking that they are operative; enable
        // events from pools are ignored.
        Object src = evt.getSource();

        if (src instanceof OutboundMailTransportPool) {
        } else {
          System.out.println("MOTS: OutboundMailTransport enabled Event received");
          distributeTransport((OutboundMailTransport) src);
        }
      }

      public void onDisabled(ChangeEvent evt) {
        Object src = evt.getSource();

        // A disabled pool leaves the active list and is no longer observed. A disabled transport
        // is only removed from the free list here.
        if (src instanceof OutboundMailTransportPool) {
          System.out.println("MOTS: OutboundMailTransportPool disabled Event received");
          //remove outbound if running:
          synchronized (PooledOutboundStrategy.this) {
            activeTransports.remove(src);
          }
          ((OutboundMailTransport) src).removeStateListener(listener);
        } else {
          System.out.println("MOTS: OutboundMailTransport disabled Event received");
          synchronized (PooledOutboundStrategy.this) {
            freeTransports.remove(src);
          }
        }
      }

      public void onOperative(ChangeEvent evt) {
        Object src = evt.getSource();

        // A transport that becomes operative again is redistributed only when it is enabled.
        if (src instanceof OutboundMailTransportPool) {
        } else {
          System.out.println("MOTS: OutboundMailTransport operative Event received");
          if (((OutboundMailTransport) src).isEnabled()) {
            distributeTransport((OutboundMailTransport) src);
          }
        }
      }

      public void onInoperative(ChangeEvent evt) {
        Object src = evt.getSource();

        // The pool moves from active to inoperative, where distributeTransport refills it first.
        // The remaining active pools are then trimmed.
        if (src instanceof OutboundMailTransportPool) {
          System.out.println("MOTS: OutboundMailTransportPool inoperative Event received");
          synchronized (PooledOutboundStrategy.this) {
            activeTransports.remove(src);
            inoperativePools.add(src);
            rebalanceTransports();
          }
        } else {
          System.out.println("MOTS: OutboundMailTransport inoperative Event received");
          synchronized (PooledOutboundStrategy.this) {
            // An inoperative transport is only removed from the free list.
            freeTransports.remove(src);
          }
        }
      }
    };
  }

  /**
   * Only a transport that is operative and enabled right now is counted and distributed. The
   * listener is attached to every transport, so one added in another state enters later through
   * onEnabled or onOperative.
   */
  public synchronized void addTransport(OutboundMailTransport transport) {
    if (transport.isOperative() && ((MailServer) transport).isEnabled()) {
      System.out.println("MOTS: Adding OutboundMailTransport: " + transport);
      transportCount++;
      distributeTransport(transport);
    }
    transport.addStateListener(listener);
    transports.add(transport);
  }

  /**
   * Returns null when the mail has no reply-to address; otherwise returns properties that carry
   * that address under BOUNCE_TO.
   */
  private Properties createBounceProperties(PersonalizedMail mailRef) {
    String replyTo = mailRef.getReplyToAddress();
    Properties props = null;

    if (replyTo == null) {
      return null;
    }

    props = new Properties();
    props.put(OutboundMailTransport.BOUNCE_TO, replyTo);
    return props;
  }

  /**
   * Uses smtpTransport, not the registered transports. Send errors are swallowed, the lock is
   * released once obtained, and an interrupt while waiting for the lock drops the mail silently.
   */
  public synchronized void sendNow(Member member, PersonalizedMail mailRef, String message, boolean tryAllTrs) {
    Object lock = null;

    try {
      lock = smtpTransport.getTransportLock(mailRef, createBounceProperties(mailRef));
      try {
        smtpTransport.send(lock, member, message);
      } catch (Exception e) {
      } finally {
        smtpTransport.releaseLock(lock);
      }
    } catch (InterruptedException e) {
    }
  }

  /**
   * Delays are not supported: setDelay ignores its value and getDelay reports -1.
   */
  public void setDelay(int millis) {
  }

  public int getDelay() {
    return -1;
  }

  /**
   * Picks the first transport in registration order that is enabled, operative and not busy. If
   * all such transports are busy it takes the first busy one, and if there are none it throws
   * SendException. Example: A disabled, B busy, C idle gives C; if C is busy too, it gives B.
   */
  public void send(Member member, PersonalizedMail mailRef, String message) throws SendException {
    OutboundMailTransport trToUse = null;
    ArrayList busyList = new ArrayList();
    Iterator transportsIt = null;
    OutboundMailTransport t = null;

    transportsIt = transports.iterator();
    while (transportsIt.hasNext()) {
      t = (OutboundMailTransport) transportsIt.next();

      if (!((MailServer) t).isEnabled() || !t.isOperative()) {
        continue;
      }

      if (t.isBusy()) {
        busyList.add(t);
      } else {
        trToUse = t;
        break;
      }
    }
    if (trToUse == null) {
      if (busyList.size() == 0) {
        throw new SendException(Messages.translate("OutboundTransportStrategy.No operative outgoing mail-server(s) found"), false);
      } else {
        trToUse = (OutboundMailTransport) busyList.get(0);
      }
    }

    OutboundMailTransport clonedTransport = (OutboundMailTransport) trToUse.clone();

    try {
      Object lock = clonedTransport.getTransportLock(mailRef, createBounceProperties(mailRef));
      try {
        clonedTransport.send(lock, member, message);
      } finally {
        // This runs even when send throws, so the chosen transport always takes over the clone's
        // mail and failure counts.
        clonedTransport.releaseLock(lock);
        ((MailServer) trToUse).setMailCount(((MailServer) clonedTransport).getMailCount());
        ((MailServer) trToUse).setFailureCount(((MailServer) clonedTransport).getFailureCount());
      }
    } catch (InterruptedException e) {
      // An interrupt while waiting for the lock becomes a SendException; a SendException from the
      // send itself passes through unchanged.
      throw new SendException(Messages.translate("OutboundTransportStrategy.Sending iterrupted!"), false);
    }
  }

  /**
   * Each call builds and returns a new pool.
   */
  public synchronized OutboundMailTransport nextTransport() {
    System.out.println("MOTS: Outbound requested.");
    return createPool();
  }

  /**
   * Returns true at once if any transport is free; otherwise it sums the spare slots of the active
   * pools. Example: pools with 3 and 1 active transports give 2 + 0 = 2, so the result is true.
   */
  private synchronized boolean hasCapacity() {
    Iterator iterator;
    OutboundMailTransportPool pool;
    boolean result = false;
    int availableSpace = 0;

    if (freeTransports.size() > 0) {
      return true;
    }

    iterator = activeTransports.iterator();
    while (iterator.hasNext()) {
      pool = (OutboundMailTransportPool) iterator.next();
      availableSpace += availableSlots(pool);
    }

    if (availableSpace > 0) {
      result = true;
    }

    return result;
  }

  /**
   * Places one transport by priority: refill the oldest inoperative pool, else unblock the oldest
   * waiting pool, else join the first active pool, else stay free.
   */
  private synchronized void distributeTransport(OutboundMailTransport transport) {
    OutboundMailTransportPool pool = null;
    System.out.println("MOTS: Distributeing free outbound.");

    // For example, "0" gives 1 and "abc" gives 15.
    String sMax = ((MailServer) transport).getProperties().getProperty(OutboundMailTransport.MAX_CONNECTIONS);
    int intMax = 15;
    if (sMax != null) {
      try {
        intMax = Integer.parseInt(sMax);
        if (intMax < 1) {
          intMax = 1;
        }
      } catch (Exception e) {
        intMax = 15;
      }
    }


    // A refilled pool gets the full limit and becomes active again.
    if (inoperativePools.size() > 0) {
      pool = (OutboundMailTransportPool) inoperativePools.remove(0);
      System.out.println("MOTS: Reanimate inoperative outbound: " + pool);
      pool.addOutboundWithMax(transport, intMax);
      activeTransports.add(pool);
    } else if (waitingPools.size() > 0) {
      pool = (OutboundMailTransportPool) waitingPools.remove(0);

      // If the pool's lock is still pending, the pool gets the transport with a limit one below
      // the maximum, becomes active, and has its recorded lock released so it can send.
      if (pool.isLockPending()) {
        System.out.println("MOTS: Release waiting OutboundMailtransportPool: " + pool);
        pool.addOutboundWithMax(transport, intMax - 1);
        activeTransports.add(pool);
        ((AbstractOutboundTransport) pool).releaseLock(waitingLocks.get(pool));
        waitingLocks.remove(pool);
        ((AbstractOutboundTransport) pool).addStateListener(listener);
      } else {
        //discard pool:
        waitingLocks.remove(pool);
        // A pool that no longer waits is dropped and placement is retried. Each retry removes one
        // waiting pool, so the recursion ends once the list is empty.
        distributeTransport(transport);
        System.out.println("MOTS: OMT has no waiting send process, deleting waiting outbound");
      }
    } else {
      // while pools are being rebalanced the transport is kept as free
      if (redistributing) {
        freeTransports.add(transport);
      } else {
        // The transport joins only the first active pool, with a limit one below the maximum.
        if (activeTransports.size() > 0) {
          pool = (OutboundMailTransportPool) activeTransports.get(0);
          pool.addOutboundWithMax(transport, intMax - 1);
        } else {
          freeTransports.add(transport);
        }
      }
    }
  }

  /**
   * A pool with n active transports offers n - 1 spare slots when n is above 1, otherwise none;
   * for example, 4 active gives 3.
   */
  private synchronized int availableSlots(OutboundMailTransportPool pool) {
    int available = 0;
    int active = pool.countActive();
    if (active > 1) {
      int min = pool.countActive() * 0;
      if (min < 1) {
        min = 1;
      }
      available = active - min;
      if (available < 0) {
        available = 0;
      }
    }
    return available;
  }

  /**
   * Trims each active pool from the front of its active list. Example: 10 transports keep (int)(10
   * * 0.3) = 3 and drop 7; 2 keep 1 and drop 1; a single transport is kept.
   */
  private synchronized void rebalanceTransports() {
    redistributing = true;
    double fraction = 0.3;

    List transports;
    Iterator it;
    int num;
    int poolCount;
    int i;
    OutboundMailTransportPool pool;
    OutboundMailTransport currTransport;

    it = activeTransports.iterator();

    // each active pool keeps about 30% (at least one) of its transports
    while (it.hasNext()) {
      pool = (OutboundMailTransportPool) it.next();
      transports = pool.getActiveOutbounds();
      poolCount = transports.size();
      num = 1;
      if (poolCount > 1) {
        num = (int) (poolCount * fraction);
      }
      if (num < 1) {
        num = 1;
      }
      num = poolCount - num;
      if (num > 0) {
        for (i = 0; i < num; i++) {
          currTransport = (OutboundMailTransport) transports.get(i);
          pool.removeOutbound(currTransport);
        }
      }
    }
    redistributing = false;
  }

  /**
   * Puts every free transport into the given pool with its full limit, parsed as in
   * distributeTransport, then empties the free list.
   */
  private synchronized void assignFreeTransports(OutboundMailTransportPool pool) {
    int intMax;
    String sMax;
    OutboundMailTransport t = null;

    for (int i = 0; i < freeTransports.size(); i++) {
      t = (OutboundMailTransport) freeTransports.get(i);
      sMax = ((MailServer) t).getProperties().getProperty(OutboundMailTransport.MAX_CONNECTIONS);
      intMax = 15;
      if (sMax != null) {
        try {
          intMax = Integer.parseInt(sMax);
          if (intMax < 1) {
            intMax = 1;
          }
        } catch (Exception e) {
          intMax = 15;
        }
      }
      pool.addOutboundWithMax(t, intMax);
    }
    freeTransports.clear();
  }

  /**
   * Rebalancing runs first, so transports passed to distributeTransport during it end up in
   * freeTransports, where the new pool can take them.
   */
  private synchronized OutboundMailTransport createPool() {
    OutboundMailTransportPool pool = null;
    Object lock = null;

    rebalanceTransports();

    pool = new OutboundMailTransportPool();
    // A pool that gets free transports can be used at once and is watched by the listener;
    // otherwise the pool is returned locked and with no transport.
    if (freeTransports.size() > 0) {
      System.out.println("Mots: Creating free outbound");
      assignFreeTransports(pool);
      activeTransports.add(pool);
      pool.addStateListener(listener);
    } else {
      System.out.println("Mots: Creating locked outbound");

      if (envelope == null) {
        envelope = new PersonalizedMail();
      }

      // the pool stays locked until distributeTransport releases it
      try {
        // The lock is stored under the pool so distributeTransport can release it. If taking the
        // lock is interrupted, the pool is returned without being parked.
        lock = pool.getTransportLock(envelope, new Properties());
        waitingPools.add(pool);
        waitingLocks.put(pool, lock);
      } catch (InterruptedException e) {
      }
    }

    System.out.println("MOTS: Finished creating outbound.");
    return pool;
  }

  public void dispose() {
    System.out.println("dispose");
  }

  /**
   * Prints nothing when no pool is active. It iterates a copy of the active list, so changes made
   * by other threads while it prints don't disturb the loop.
   */
  private void logStatus() {
    int count = activeTransports.size();

    if (count == 0) {
      return;
    }

    System.out.println("\nNumber of Outgoing Mail Servers: " + transportCount);
    System.out.println("active Outbounds: " + count);
    System.out.println("waiting Outbounds: " + waitingPools.size());

    System.out.println("\nIterating active Outbounds:");
    List active = new ArrayList(activeTransports);
    Iterator iter = active.iterator();

    while (iter.hasNext()) {
      System.out.println(((OutboundMailTransportPool) iter.next()).countActive());
    }
  }
}
