/*
 * Front end for outgoing mail: it registers mail servers as transports, passes them to an
 * OutboundStrategy chosen by edition, and routes sends through that strategy. A send goes through
 * strategy.send first and falls back to strategy.sendNow if that throws. Transport failures arrive
 * through errorForwarder and are passed on to every FailureListener, while settings and transport
 * changes go to MailManagerObservers. writeHtml serializes the transports and their properties.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Edition;
import de.dordedor.inxmail.Member;
import de.dordedor.util.Cryptographer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailTransportManager implements OutboundTransport {

  /**
   * MailManagerObservers that are told about settings and transport changes; kept separate from
   * the FailureListeners in eventListeners.
   */
  private List mailListeners = Collections.synchronizedList(new ArrayList());

  protected List queue;

  protected List eventListeners;
  protected List transports = new ArrayList();

  protected FailureListener errorForwarder;
  protected OutboundStrategy strategy;

  /**
   * Time of the last transport-change notice sent by sendMailDirect; it is 0 until then, so the
   * first successful send always notifies.
   */
  protected long lastCheckTime;

  public MailTransportManager() {

    this.eventListeners = new ArrayList();

    // Registered on each added transport, so every transport's failures reach all failure
    // listeners through fireError.
    this.errorForwarder = new FailureListener() {

      public void failureOccurred(MailFailure evt) {
        fireError(evt);
      }
    };

    // The strategy is fixed at construction, from the edition in effect at that moment.
    strategy = createStrategy();
  }

  public OutboundStrategy createStrategy() {
    // Edition 0 sends through a single transport; every other edition sends through pools.
    if (Edition.getEdition() == 0) {
      return new SingleOutboundStrategy();
    } else {
      return new PooledOutboundStrategy();
    }
  }

  public void addTransport(MailServer server) {
    // Above edition 1 any number of servers is accepted; otherwise only the first one is, and
    // later ones are ignored without notice. The server must be an OutboundMailTransport, as the
    // casts below require.
    if ((Edition.getEdition() > 1) || (transports.size() == 0)) {
      transports.add(server);
      ((OutboundMailTransport) server).addErrorListener(errorForwarder);
      strategy.addTransport((OutboundMailTransport) server);
    }
  }

  public void addFailureListener(FailureListener l) {
    eventListeners.add(l);
  }

  public void removeFailureListener(FailureListener l) {
    eventListeners.remove(l);
  }

  /**
   * Listeners are called in registration order on the calling thread.
   */
  public void fireError(MailFailure evt) {
    Iterator iter = eventListeners.iterator();

    while (iter.hasNext()) {
      ((FailureListener) iter.next()).failureOccurred(evt);
    }
  }

  public List getTransports() {
    return transports;
  }

  public OutboundMailTransport getNextTransport() {
    return strategy.nextTransport();
  }

  /**
   * Returns true as soon as one transport is disabled, and false for an empty list.
   */
  public boolean hasDisabledTransport() {
    Iterator iter = transports.iterator();
    boolean busy = false;

    while (iter.hasNext() && !busy) {
      OutboundMailTransport transport = (OutboundMailTransport) iter.next();
      busy = !(transport.isEnabled());
    }

    return busy;
  }

  /**
   * Returns true when at least one transport is both enabled and operative, and false for an empty
   * list.
   */
  public boolean isReady() {
    Iterator iter = transports.iterator();
    boolean ready = false;

    while (iter.hasNext() && !ready) {
      OutboundMailTransport transport = (OutboundMailTransport) iter.next();
      if (transport.isEnabled() && transport.isOperative()) {
        ready = true;
      }
    }

    return ready;
  }

  /**
   * Any exception from the direct send is printed and the mail is retried once through
   * strategy.sendNow. Both strategies here catch send errors inside sendNow, so a failed send
   * usually does not reach the caller.
   */
  public void sendMailSafe(Member member, PersonalizedMail mailRef, String to, boolean syncron) throws Exception {
    try {
      sendMailDirect(member, mailRef, to);
    } catch (Exception e) {
      System.out.println("Error sending mail directly");
      strategy.sendNow(member, mailRef, to, false);
    }
  }

  public void sendMail(Member member, PersonalizedMail mailRef, String to) throws Exception {
    sendMailSafe(member, mailRef, to, false);
  }

  public void sendMailTo(Member member, PersonalizedMail mailRef) throws Exception {
    sendMailSafe(member, mailRef, member.getEmail(), false);
  }

  public void setDelay(int millis) {
    strategy.setDelay(millis);
  }

  public int getDelay() {
    return strategy.getDelay();
  }

  public void sendMailDirectTo(Member member, PersonalizedMail mailRef) throws Exception {
    sendMailDirect(member, mailRef, member.getEmail());
  }

  /**
   * A SendException from the strategy propagates to the caller. Observers only ever hear about the
   * first registered transport.
   */
  public void sendMailDirect(Member member, PersonalizedMail mailRef, String to) throws Exception {
    strategy.send(member, mailRef, to);
    // notify the transport listeners at most every 3 seconds
    if ((System.currentTimeMillis() - lastCheckTime) >= 3000) {
      lastCheckTime = System.currentTimeMillis();
      this.notifyTransportChanged((MailServer) transports.get(0));
    }
  }

  /**
   * Null test results are skipped; every other result gets its own line after the header.
   */
  public String testTransports() {
    StringBuffer result = new StringBuffer();
    result.append("\n\nTest: Outgoing Mail\n");

    Iterator it = transports.iterator();
    while (it.hasNext()) {
      String transportTest = ((MailServer) it.next()).test();
      if (transportTest != null) {
        result.append(transportTest).append('\n');
      }
    }
    return result.toString();
  }

  /**
   * Only "serverClosing" is acted on, and it disposes the strategy; other property names are
   * ignored.
   */
  public void propertyChange(java.beans.PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("serverClosing")) {
      strategy.dispose();
    }
  }

  /**
   * Returns a new GeneralSettings on each call; setGeneralSettings only forwards its argument to
   * observers.
   */
  public GeneralSettings getGeneralSettings() {
    return new GeneralSettings();
  }

  public void setGeneralSettings(GeneralSettings generalSettings) {
    notifyEvent(generalSettings);
  }

  public MailServer updateTransport(MailServer server) {
    notifyTransportChanged(server);
    return server;
  }

  /**
   * The flag is set before observers are notified, so they see the new state.
   */
  public void setTransportEnabled(MailServer server, boolean enabled) {
    server.setEnabled(enabled);
    notifyTransportChanged(server);
  }

  public String testTransport(MailServer server) {
    return server.test();
  }

  /**
   * Writes an XML block indented by depth tabs; for example, depth 1 puts one tab before the
   * container and two before each transport. Values under auth-pwd and pop3-pwd are passed through
   * Cryptographer.encrypt; all other properties are written as they are.
   */
  public void writeHtml(PrintWriter writer, int depth) throws java.io.IOException {
    System.out.println("writeXml");
    String tabs = "";
    for (int i = 0; i < depth; i++) {
      tabs += "\t";
    }

    writer.println(tabs + "<mail-transport-container>");
    Iterator it = this.transports.iterator();

    while (it.hasNext()) {
      OutboundMailTransport transport = (OutboundMailTransport) it.next();
      writer.println(tabs + "\t<mail-transport class=\"" + transport.getClass().getName() + "\" enabled=\"" + transport.isEnabled() + "\">");
      Iterator propIt = transport.getProperties().entrySet().iterator();
      while (propIt.hasNext()) {
        Map.Entry entry = (Map.Entry) propIt.next();
        if (entry.getKey().equals("auth-pwd") || entry.getKey().equals("pop3-pwd")) {
          writer.println(tabs + "\t\t<property name=\"" + entry.getKey() + "\">" +
              Cryptographer.encrypt((String) entry.getValue()) + "</property>");
        } else {
          writer.println(tabs + "\t\t<property name=\"" + entry.getKey() + "\">" + entry.getValue() + "</property>");
        }
      }
      writer.println(tabs + "\t</mail-transport>");
    }
    writer.println(tabs + "</mail-transport-container>");
    writer.println();
  }

  /**
   * adds a MailManagerObserver to be notified of settings and transport changes.
   *
   * @param tl the MailManagerObserver.
   */
  public void addTransportListener(MailManagerObserver tl) {
    mailListeners.add(tl);
  }

  /**
   * removes a MailManagerObserver.
   *
   * @param tl the MailManagerObserver.
   */
  public void removeTransportListener(MailManagerObserver tl) {
    mailListeners.remove(tl);
  }

  /**
   * Observers are called in registration order.
   */
  protected void notifyEvent(GeneralSettings set) {
    Iterator iter = mailListeners.iterator();
    while (iter.hasNext()) {
      ((MailManagerObserver) iter.next()).generalSettingsChanged(set);
    }
  }

  protected void notifyTransportChanged(MailServer server) {
    Iterator iter = mailListeners.iterator();
    while (iter.hasNext()) {
      ((MailManagerObserver) iter.next()).transportChanged(server);
    }
  }
}
