/*
 * Contract for a configurable mail server: a type name, an enabled switch, string properties, mail
 * and failure counters, a sending state, stop, and a self-test that returns text. HOST_KEY and
 * PORT_KEY are the property keys for host and port.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.business.BusinessObject;

import java.util.Properties;

/**
 * base interface for mail servers.
 */
public interface MailServer extends BusinessObject {

  public static final String HOST_KEY = "mail.host";
  public static final String PORT_KEY = "mail.host.port";

  public String getType();

  public void setEnabled(boolean enabled);

  public boolean isEnabled();

  public String getProperty(String key);

  public void setProperty(String key, String value);

  public Properties getProperties();

  public int getMailCount();

  public void setMailCount(int cnt);

  public int getFailureCount();

  public void setFailureCount(int cnt);

  public boolean isSending();

  public void stop();

  public String test();

}
