/*
 * Content type starts as text/plain and goes back to it whenever null is set. The html flag is
 * stored apart from the content type, and setHtml leaves the content type unchanged. Headers and
 * attachment names are appended in call order and duplicates are kept.
 */
package de.dordedor.inxmail.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail's subject, body, content type, headers and attachments.
 */
public class MailMessage {

  private String contentType;
  private String subject;
  private String body;
  private List headers = new ArrayList();
  private List attachments = new ArrayList();
  private boolean html = false;

  public MailMessage(String s, String b) {
    this.contentType = "text/plain";
    this.subject = s;
    this.body = b;
  }

  /**
   * Subject and body start as empty strings, not null.
   */
  public MailMessage() {
    this("", "");
  }

  public void setSubject(String s) {
    subject = s;
  }

  public void setBody(String b) {
    body = b;
  }

  public String getSubject() {
    return subject;
  }

  public String getBody() {
    return body;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String t) {
    if (t == null) {
      contentType = "text/plain";
    } else {
      contentType = t;
    }
  }

  public void setHtml(boolean b) {
    html = b;
  }

  public boolean isHtml() {
    return html;
  }

  public void addHeader(String s, String b) {
    headers.add(new Header(s, b));
  }

  /**
   * Returns the live list, so changes made by a caller alter this message.
   */
  public java.util.List getHeaders() {
    return headers;
  }

  public void addAttachment(String n) {
    attachments.add(new Attachment(n));
  }

  /**
   * Returns the live list, so changes made by a caller alter this message.
   */
  public List getAttachments() {
    return attachments;
  }

  /**
   * Header and Attachment are inner classes, so each instance belongs to an enclosing MailMessage,
   * normally the one whose addHeader or addAttachment created it.
   */
  public class Header {

    private String name;
    private String value;

    public Header(String n, String v) {
      name = n;
      value = v;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  public class Attachment {

    private String name;

    public Attachment(String n) {
      name = n;
    }

    public String getName() {
      return name;
    }
  }
}
