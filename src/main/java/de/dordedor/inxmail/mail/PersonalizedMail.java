/*
 * Builds one JavaMail MimeMessage per recipient from a mailing's plain-text and HTML templates,
 * filling bracketed placeholders along the way. initialize must run first: it loads the format
 * settings and builds both templates from the mailing's properties. It may also add a fixed
 * footer, lets each MailPersonalizer of the system list and then of the given list prepare the
 * templates, and replaces the list-wide placeholders once. prepareRecipient or
 * prepareRecipientParts then copies the templates into per-recipient parts, filling [%id] and
 * [email] and calling every personalizer again. buildMessage turns those parts, the sender,
 * reply-to, bcc and attachments into the MIME structure. Recipient fields and parts are
 * overwritten for each recipient, so one instance serves one recipient at a time.
 */
package de.dordedor.inxmail.mail;

import de.dordedor.business.BOContainer;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Edition;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class PersonalizedMail implements Cloneable {
    /**
     * Key under which this mail keeps its format, kept public for callers; the code below reads
     * the format from the list property "email-format" instead.
     */
    public static final String formatPropertyKey = "mail-format";

    /**
     * Every placeholder is written between these brackets, e.g. "[%date]"; a template without "["
     * counts as not personalized at all.
     */
    public static final String openBracket = "[";
    public static final String closeBracket = "]";

    public static final String idPlaceholder = "%id";
    /**
     * Unlike the others this name has no "%", so templates must write it as "[email]".
     */
    public static final String emailPlaceholder = "email";
    public static final String datePlaceholder = "%date";
    public static final String timePlaceholder = "%time";
    public static final String listSizePlaceholder = "%list-size";
    public static final String listNamePlaceholder = "%list-name";

    /**
     * Lazily built, static and therefore shared by all instances; see getPlaceholderNames.
     */
    private static List placeholderNames;


    private Address sender;
    /**
     * Recipients, reply-to and bcc are one-slot arrays so buildMessage can hand them straight to
     * MimeMessage; only index 0 is ever set, and a null there means "not set".
     */
    private InternetAddress[] recipients;
    private InternetAddress[] replyTo;
    private InternetAddress[] bcc;
    private String recipientEmail;
    private String recipientId;
    /**
     * Date and time text is fixed once in initialize, so every recipient prepared afterwards gets
     * the same values.
     */
    private String dateText;
    private String timeText;
    private String listName;
    private String listSize;
    private String charset;

    /**
     * Day.month.four-digit-year; both formats are static and shared by all instances.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private MailTask mailing;
    private Agent mailingList;
    /**
     * The templates stay unchanged per recipient after initialize; plainPart and htmlPart are
     * fresh per-recipient copies from personalizePart, and either may be null depending on the
     * content type.
     */
    private MailMessage htmlTemplate;
    private MailMessage plainTemplate;
    private MailMessage plainPart;
    private MailMessage htmlPart;

    /**
     * True when a "[" is still left after the list-wide placeholders were filled, i.e.
     * per-recipient work is needed; personalizePart skips body or subject work when these are
     * false.
     */
    private boolean bodyPersonalized;
    private boolean subjectPersonalized;

    /**
     * Created on demand. In this class it holds markers for the per-recipient placeholders found
     * in the templates; the value stored is an empty string and only the key's presence is tested.
     */
    private Properties properties;

    /**
     * Static, so one X-Mailer value applies to every mail built by any instance.
     */
    private static String mailerName;
    /**
     * formatOverride is what callers set; formatSettings is what initialize actually uses, taken
     * from the override or parsed from the list.
     */
    private EditorSettings formatOverride;
    private EditorSettings formatSettings;

    private boolean asMultipart = false;

    /**
     * Set in initialize, so all recipients of one initialize share the same sent date.
     */
    private Date sentDate;


    /**
     * Arrays are created here with one empty slot; clone gives its copy a fresh recipients array
     * and a copied replyTo array.
     */
    public PersonalizedMail() {
        recipients = new InternetAddress[1];
        replyTo = new InternetAddress[1];
        bcc = new InternetAddress[1];
    }


    public static void setMailerName(String MailerName) {
        mailerName = MailerName;
    }


    /**
     * When the value starts with a double quote, the first and last characters are removed, so
     * "\"UTF-8\"" becomes "UTF-8"; null clears the charset and leaves subjects and content types
     * without a charset.
     */
    public void setCharset(String charset) {
        if (charset != null) {
            if (charset.charAt(0) == '"') {
                this.charset = charset.substring(1, charset.length() - 1);
            } else {
                this.charset = charset;
            }
        } else {
            this.charset = charset;
        }
    }

    /**
     * The first put creates the map; the other property methods treat a missing map as empty.
     */
    public void putProperty(String aKey, Object aValue) {
        if (properties == null) {
            properties = new Properties();
        }
        properties.put(aKey, aValue);
    }

    public Object getProperty(String aKey) {
        if (properties == null) {
            return null;
        } else {
            return properties.get(aKey);
        }
    }

    public boolean hasProperty(String aKey) {
        if (properties == null) {
            return false;
        } else {
            return properties.containsKey(aKey);
        }
    }

    public Object removeProperty(String aKey) {
        if (properties == null) {
            return null;
        } else {
            return properties.remove(aKey);
        }
    }


    /**
     * Only takes effect on the next initialize, which copies it into formatSettings.
     */
    public void setFormatSettings(EditorSettings aSettings) {
        formatOverride = aSettings;
    }


    /**
     * Must be called before any recipient is prepared. With a null mailing it returns at once and
     * leaves every field as it was.
     */
    public void initialize(Agent aList, MailTask aMailing) {
        if (aMailing == null) {
            return;
        }
        mailing = aMailing;
        mailingList = aList;
        sentDate = new Date();

        // The list context is expected to hold a "propertyContainer"; its "email-format" property
        // describes how the format is chosen.
        BOContainer lHolder = (ListContextHolder) aList.getListContext().get("propertyContainer");

        if (formatOverride == null) {
            Property p = (Property) lHolder.findByName("email-format");
            // A missing property makes p.getValue() throw, and that, like any parse failure, falls
            // back to default EditorSettings.
            try {
                formatSettings = EditorSettings.parse(p.getValue());
            } catch (Exception ex) {
                formatSettings = new EditorSettings();
            }
        } else {
            formatSettings = formatOverride;
        }

        // Drops placeholder markers left from an earlier initialize; registerPlaceholderDefaults
        // at the end adds the current ones again.
        properties = null;

        listName = aList.getListContext().getName();
        // Member count as decimal text, e.g. 250 members give "250" for [%list-size].
        listSize = "" + ((MemberRepository) aList.getListContext().get("memberContainer")).size();

        // prepare template parts

        Date currDate = new Date();

        dateText = dateFormat.format(currDate);
        timeText = timeFormat.format(currDate);

        plainTemplate = new MailMessage();
        plainTemplate.setContentType("text/plain");
        plainTemplate.setSubject(StringUtils.neverNull((String) mailing.getProperty("subject")));
        plainTemplate.setBody(StringUtils.neverNull((String) mailing.getProperty("content:text/plain")));

        htmlTemplate = new MailMessage();
        htmlTemplate.setContentType("text/html");
        htmlTemplate.setSubject(StringUtils.neverNull((String) mailing.getProperty("subject")));
        htmlTemplate.setBody(StringUtils.neverNull((String) mailing.getProperty("content:text/html")));

        // Runs in the demo edition, and in any edition when debug mode is off; it adds a fixed
        // footer to both templates.
        if (Edition.isDemo() || !Edition.isDebugMode()) {
            Edition ed = null;
            String n = "\n\nP.S.: Versenden personalisierter E-Mails - mit\nMailforge ein Kinderspiel! http://www.mailforge-de.example";
            String nh = "<p>P.S.: Versenden personalisierter E-Mails - mit<br>Mailforge ein Kinderspiel! <a href=\"http://www.mailforge-de.example\">www.mailforge-de.example</a>.";

            // The default texts are German; any other default locale language switches both to
            // English.
            if (!Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
                n = "\n\nThis mail was created by Mailforge Lite - the\ne-mail marketing software! Get it at http://www.mailforge.example";
                nh = "<p>This mail was created by Mailforge Lite - the<br>e-mail marketing software! Get it at <a href=\"http://www.mailforge.example\">www.mailforge.example</a>.";
            }

            // The plain footer is simply appended after the body.
            String body = plainTemplate.getBody() + n;
            plainTemplate.setBody(body);
            body = htmlTemplate.getBody();

            // The HTML footer goes before the first "</body>", found case-insensitively, else
            // before "</html>", else at the end. For "<html><body>Hi</body></html>" the index is
            // 14, so the footer lands right after "Hi".
            int bodyIndex = body.toLowerCase().indexOf("</body>");
            if (bodyIndex == -1) {
                bodyIndex = body.toLowerCase().indexOf("</html>");

                if (bodyIndex == -1) {
                    htmlTemplate.setBody(body + nh);
                } else {
                    StringBuffer sb = new StringBuffer(body);
                    sb.insert(bodyIndex, nh);
                    htmlTemplate.setBody(sb.toString());
                }
            } else {
                StringBuffer sb = new StringBuffer(body);
                sb.insert(bodyIndex, nh);
                htmlTemplate.setBody(sb.toString());
            }
        }

        // A single "[" anywhere in either subject or body starts the placeholder work; without one
        // the personalizers are never asked to prepare.
        boolean personalized = plainTemplate.getBody().indexOf(openBracket) != -1
                || plainTemplate.getSubject().indexOf(openBracket) != -1
                || htmlTemplate.getBody().indexOf(openBracket) != -1
                || htmlTemplate.getSubject().indexOf(openBracket) != -1;

        if (personalized) {
            // let the personalizers of the system list and of this list prepare the templates
            prepareAgents((AgentContainer) ((ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system")).get("agentContainer"));
            // System-list personalizers prepare first, then those of this list, so the list's
            // personalizers see the templates as the system ones left them.
            prepareAgents((AgentContainer) aList.getListContext().get("agentContainer"));
            // List-wide placeholders are filled here once for all recipients, after the
            // personalizers had their turn.
            plainTemplate.setSubject(fillPlaceholders(plainTemplate.getSubject()));
            plainTemplate.setBody(fillPlaceholders(plainTemplate.getBody()));
            htmlTemplate.setSubject(fillPlaceholders(htmlTemplate.getSubject()));
            htmlTemplate.setBody(fillPlaceholders(htmlTemplate.getBody()));
        }

        // Checked again after filling, so a template whose only placeholders were list-wide ones
        // needs no per-recipient work.
        bodyPersonalized = plainTemplate.getBody().indexOf(openBracket) != -1
                || htmlTemplate.getBody().indexOf(openBracket) != -1;

        subjectPersonalized = plainTemplate.getSubject().indexOf(openBracket) != -1
                || htmlTemplate.getSubject().indexOf(openBracket) != -1;

        // Marks which per-recipient placeholders occur; personalizePart only replaces those that
        // were marked.
        registerPlaceholderDefaults(plainTemplate.getBody());
        registerPlaceholderDefaults(plainTemplate.getSubject());
        registerPlaceholderDefaults(htmlTemplate.getBody());
        registerPlaceholderDefaults(htmlTemplate.getSubject());
    }


    /**
     * Each known placeholder is replaced everywhere in the text; with listSize "250",
     * "[%list-size] readers" becomes "250 readers". The checks run on the original text, which is
     * enough because the replacements add no new placeholders of their own.
     */
    private String fillPlaceholders(String aText) {
        StringBuffer sb = new StringBuffer(aText);

        if (aText.indexOf(openBracket + datePlaceholder + closeBracket) != -1) {
            StringUtils.replaceAll(sb, openBracket + datePlaceholder + closeBracket, dateText);
        }

        if (aText.indexOf(openBracket + timePlaceholder + closeBracket) != -1) {
            StringUtils.replaceAll(sb, openBracket + timePlaceholder + closeBracket, timeText);
        }

        if (aText.indexOf(openBracket + listNamePlaceholder + closeBracket) != -1) {
            StringUtils.replaceAll(sb, openBracket + listNamePlaceholder + closeBracket, listName);
        }

        if (aText.indexOf(openBracket + listSizePlaceholder + closeBracket) != -1) {
            StringUtils.replaceAll(sb, openBracket + listSizePlaceholder + closeBracket, listSize);
        }

        return sb.toString();
    }


    public MailTask getMailing() {
        return mailing;
    }


    /**
     * Stores an empty-string marker under the placeholder name for [%id] and for [email] when they
     * appear in the text.
     */
    private void registerPlaceholderDefaults(String aText) {
        if (aText.indexOf(openBracket + idPlaceholder + closeBracket) != -1) {
            putProperty(idPlaceholder, "");
        }

        if (aText.indexOf(openBracket + emailPlaceholder + closeBracket) != -1) {
            putProperty(emailPlaceholder, "");
        }
    }


    /**
     * Calls prepare on every MailPersonalizer in the container, plain template first, then HTML;
     * other agents are skipped.
     */
    private void prepareAgents(AgentContainer aAgentContainer) {
        MailPersonalizer personalizer = null;

        for (Iterator i = aAgentContainer.iterator(); i.hasNext();) {
            Object o = i.next();

            if (o instanceof MailPersonalizer) {
                MailPersonalizer current = (MailPersonalizer) o;

                current.prepare(this, plainTemplate);
                current.prepare(this, htmlTemplate);
            }
        }

        if (personalizer != null) {
            personalizer.prepare(this, plainTemplate);
            personalizer.prepare(this, htmlTemplate);
        }
    }


    /**
     * Uses the member's own address as recipient and picks plain, HTML or multipart from the
     * format settings.
     */
    public void prepareRecipient(Member aMember) throws Exception {
        prepareRecipientParts(aMember, aMember.getEmail(), resolveContentType(aMember));
    }


    /**
     * Same as prepareRecipient, but mails to the given address text, which may carry a display
     * name; [email] is still filled with the member's own address.
     */
    public void prepareRecipientAs(Member aMember, String aRecipient) throws Exception {
        prepareRecipientParts(aMember, aRecipient, resolveContentType(aMember));
    }


    /**
     * Rebuilds plainPart and htmlPart for one member and sets the single TO address. A resolved
     * format of "multipart" builds both parts whatever aContentType says. The return value is
     * plainPart for "text/plain" and htmlPart otherwise, so it may be null.
     */
    public MailMessage prepareRecipientParts(Member aMember, String aRecipient, String aContentType) throws Exception {
        recipientEmail = aMember.getEmail();

        if (((DefaultBusinessObject) aMember).getId() != null) {
            recipientId = ((DefaultBusinessObject) aMember).getId().toString();
        }

        // Both parts are cleared first so nothing from the previous recipient reaches
        // buildMessage.
        plainPart = null;
        htmlPart = null;

        if ("text/plain".equals(aContentType) || resolveContentType(aMember).equals("multipart")) {
            plainPart = personalizePart(aMember, plainTemplate);
        }

        if ("text/html".equals(aContentType) || resolveContentType(aMember).equals("multipart")) {
            htmlPart = personalizePart(aMember, htmlTemplate);
        }

        System.out.println(resolveContentType(aMember));
        String email = AddressParser.extractAddress(aRecipient);
        String name = AddressParser.extractName(aRecipient);

        // A malformed address throws AddressException out of this method.
        recipients[0] = new InternetAddress(email);

        // Without a parsed name, the address itself becomes the display name; any failure while
        // setting it is ignored and the address stays without a name.
        try {
            if (name != null)
                recipients[0].setPersonal(name);
            else
                recipients[0].setPersonal(email);
        } catch (Exception ex) {
            // ignored
        }

        if ("text/plain".equals(aContentType)) {
            return plainPart;
        } else {
            return htmlPart;
        }
    }


    /**
     * Works on a copy so the templates stay untouched for the next recipient; the template's
     * headers are copied too, and buildMessage later reads them as attachments.
     */
    private MailMessage personalizePart(Member aMember, MailMessage aPart) throws Exception {
        MailMessage part = new MailMessage();

        part.setSubject(aPart.getSubject());
        part.setBody(aPart.getBody());
        part.setContentType(aPart.getContentType());
        part.getHeaders().addAll(aPart.getHeaders());
        part.setHtml(asMultipart);


        // The buffer comes from a shared pool and goes back to it at the end of this method.
        StringBufferPool stringBufferPool = (StringBufferPool) Messages.get("stringBufferPool");
        StringBuffer buf = stringBufferPool.acquire();


        if (bodyPersonalized) {
            // fill id/email placeholders
            buf.append(part.getBody());

            // [%id] is only filled when the member has a non-zero int id and the templates
            // contained it; otherwise the placeholder text stays in the mail.
            if (((DefaultBusinessObject) aMember).getIntId() != 0 && hasProperty(idPlaceholder))
                StringUtils.replaceAll(buf, openBracket + idPlaceholder + closeBracket, recipientId);

            if (hasProperty(emailPlaceholder))
                StringUtils.replaceAll(buf, openBracket + emailPlaceholder + closeBracket, recipientEmail);

            part.setBody(buf.substring(0));
        }


        if (subjectPersonalized) {
            // The same buffer is reused for the subject, so it is emptied first.
            buf.delete(0, buf.length());
            buf.append(part.getSubject());

            if (((DefaultBusinessObject) aMember).getIntId() != 0 && hasProperty(idPlaceholder))
                StringUtils.replaceAll(buf, openBracket + idPlaceholder + closeBracket, recipientId);

            if (hasProperty(emailPlaceholder))
                StringUtils.replaceAll(buf, openBracket + emailPlaceholder + closeBracket, recipientEmail);

            part.setSubject(buf.substring(0));
        }

        // After the built-in placeholders, every personalizer of the system list and then of the
        // mailing's list may change the part for this member.
        if (bodyPersonalized || subjectPersonalized) {
            ListContext cont;
            AgentContainer lists;

            // inform all personalizers
            cont = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
            lists = (AgentContainer) cont.get("agentContainer");

            for (Iterator i = lists.iterator(); i.hasNext();) {
                Object o = i.next();

                if (o instanceof MailPersonalizer) {
                    ((MailPersonalizer) o).personalize(this, part, aMember);
                }
            }

            lists = (AgentContainer) mailingList.getListContext().get("agentContainer");

            for (Iterator i = lists.iterator(); i.hasNext();) {
                Object o = i.next();

                if (o instanceof MailPersonalizer) {
                    ((MailPersonalizer) o).personalize(this, part, aMember);
                }
            }
        }

        stringBufferPool.release(buf);

        return part;
    }


    /**
     * Returns "text/plain", "text/html" or "multipart". Mode 0 takes the mailing's "mime-type"
     * property, mode 1 a fixed format, mode 2 a member attribute; any other mode keeps
     * "text/plain".
     */
    public String resolveContentType(Member aMember) {
        String result = "text/plain";

        MemberAttribute prop;

        switch (formatSettings.getMode()) {
            case 0:
                result = (String) mailing.getProperty("mime-type");
                break;

            case 1:
                // Any format other than "text/html" or "multipart" leaves "text/plain".
                if (formatSettings.getFormat().equals("text/html")) {
                    result = "text/html";
                } else if (formatSettings.getFormat().equals("multipart")) {
                    result = "multipart";
                }
                break;

            case 2:

                // A member without the attribute compares as "", so with a configured value of ""
                // such a member gets HTML; otherwise a match gives HTML and anything else plain
                // text.
                prop = aMember.getAttribute(((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(formatSettings.getAttributeName()));
                String val = (prop != null ? prop.getValue() : "");

                if (val.equals(formatSettings.getAttributeValue())) {
                    result = "text/html";
                } else {
                    result = "text/plain";
                }
                break;
        }

        return result;
    }


    /**
     * Returns the first personalizer whose tag list contains the tag; the system list is searched
     * before the given list, so a system personalizer wins over a list one with the same tag. Null
     * when none matches.
     */
    public MailPersonalizer findAgentByTag(ListContext aCont, String aTag) {
        ListContext cont;
        AgentContainer lists;

        // search the system list first, then the given list
        cont = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
        lists = (AgentContainer) cont.get("agentContainer");

        for (Iterator i = lists.iterator(); i.hasNext();) {
            Object o = i.next();

            if (o instanceof MailPersonalizer) {
                MailPersonalizer pers = (MailPersonalizer) o;

                if (pers.getTagList().contains(aTag)) {
                    return pers;
                }
            }
        }

        lists = (AgentContainer) aCont.get("agentContainer");

        for (Iterator i = lists.iterator(); i.hasNext();) {
            Object o = i.next();

            if (o instanceof MailPersonalizer) {
                MailPersonalizer pers = (MailPersonalizer) o;

                if (pers.getTagList().contains(aTag)) {
                    return pers;
                }
            }
        }

        return null;
    }


    public boolean isBodyPersonalized() {
        return bodyPersonalized;
    }


    public boolean isSubjectPersonalized() {
        return subjectPersonalized;
    }


    /**
     * Always returns the same shared list, filled with the six names on first use.
     */
    public static List getPlaceholderNames() {
        if (placeholderNames == null) {
            placeholderNames = new ArrayList();
            placeholderNames.add(idPlaceholder);
            placeholderNames.add(emailPlaceholder);
            placeholderNames.add(datePlaceholder);
            placeholderNames.add(timePlaceholder);
            placeholderNames.add(listSizePlaceholder);
            placeholderNames.add(listNamePlaceholder);
        }

        return placeholderNames;
    }


    /**
     * A new map on each call with the current values; id and email are null until a recipient has
     * been prepared.
     */
    public Map getPlaceholderValues() {
        Map values = new HashMap();

        values.put(idPlaceholder, recipientId);
        values.put(emailPlaceholder, recipientEmail);

        values.put(datePlaceholder, dateText);
        values.put(timePlaceholder, timeText);
        values.put(listSizePlaceholder, listSize);
        values.put(listNamePlaceholder, listName);

        return values;
    }


    /**
     * Null clears the bcc. If the name cannot be encoded, the error is printed and the earlier bcc
     * stays; a bad address throws AddressException.
     */
    public void setBcc(String aBcc) throws AddressException {
        if (aBcc == null) {
            bcc[0] = null;
        } else {
            String email = AddressParser.extractAddress(aBcc);
            String name = AddressParser.extractName(aBcc);

            try {
                if (name == null) {
                    bcc[0] = new InternetAddress(email);
                } else {
                    bcc[0] = new InternetAddress(email, name);
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Same rules as setBcc: null clears, an encoding failure keeps the earlier value.
     */
    public void setReplyTo(String aReplyTo) throws AddressException {
        if (aReplyTo == null) {
            replyTo[0] = null;
        } else {
            String email = AddressParser.extractAddress(aReplyTo);
            String name = AddressParser.extractName(aReplyTo);

            try {
                if (name == null) {
                    replyTo[0] = new InternetAddress(email);
                } else {
                    replyTo[0] = new InternetAddress(email, name);
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }


    public String getReplyToAddress() {
        if (replyTo[0] != null) {
            return replyTo[0].getAddress();
        } else {
            return null;
        }
    }


    /**
     * Unlike setBcc there is no null case; an encoding failure is printed and the earlier sender
     * stays.
     */
    public void setSender(String aSender) throws AddressException {
        String email = AddressParser.extractAddress(aSender);
        String name = AddressParser.extractName(aSender);

        try {
            if (name == null) {
                sender = new InternetAddress(email);
            } else {
                sender = new InternetAddress(email, name);
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    public void setSenderWithName(String emailAddress, String senderName) throws UnsupportedEncodingException {
        sender = new InternetAddress(emailAddress, senderName);
    }


    /**
     * Needs prepareRecipientParts to have set at least one part. The subject comes from the plain
     * part when there is one, else from the HTML part.
     */
    public Message buildMessage(Session aSession) throws MessagingException {

        MimeMessage msg = new MimeMessage(aSession);

        msg.setFrom(sender);

        msg.setRecipients(Message.RecipientType.TO, recipients);
        msg.setSentDate(sentDate);

        if (mailerName != null) {
            msg.addHeader("X-Mailer", mailerName);
        }

        // Reply-to and bcc are only set when their slot 0 holds an address.
        if (replyTo[0] != null) {
            msg.setReplyTo(replyTo);
        }

        if (bcc[0] != null) {
            msg.setRecipients(Message.RecipientType.BCC, bcc);
        }

        // encode the subject with the configured charset, if one is set
        if (charset == null) {
            if (plainPart != null) {
                msg.setSubject(plainPart.getSubject());
            } else {
                msg.setSubject(htmlPart.getSubject());
            }
        } else {
            // If the charset cannot be used, the error is printed and the subject is set again
            // without it.
            try {
                if (plainPart != null) {
                    msg.setSubject(plainPart.getSubject(), charset);
                } else {
                    msg.setSubject(htmlPart.getSubject(), charset);
                }
            } catch (MessagingException mex) {
                System.err.println(mex.toString());

                if (plainPart != null) {
                    msg.setSubject(plainPart.getSubject());
                } else {
                    msg.setSubject(htmlPart.getSubject());
                }
            }
        }

        Collection attachments = collectAttachments();
        Multipart mp;

        // Both parts give multipart/alternative; attachments alone give multipart/mixed. With
        // neither, the single part becomes the whole message content.
        boolean alternative = plainPart != null && htmlPart != null;

        if (alternative || attachments.size() != 0 || hasAttachments()) {
            mp = new MimeMultipart(alternative ? "alternative" : "mixed");

            MimeBodyPart htmlBodyPart = null;

            // The plain part is added before the HTML one, because mail clients prefer the last
            // alternative they can show.
            if (plainPart != null) {
                MimeBodyPart plainBodyPart = new MimeBodyPart();

                plainBodyPart.setContent(plainPart.getBody(), contentTypeWithCharset("text/plain"));
                mp.addBodyPart(plainBodyPart);
            }

            if (htmlPart != null) {
                htmlBodyPart = new MimeBodyPart();
                htmlBodyPart.setContent(htmlPart.getBody(), contentTypeWithCharset("text/html"));
            }

            // HTML attachments are put with the HTML body into a multipart/related, wrapped in a
            // body part via a temporary MimeMessage so it can sit inside mp.
            if (htmlPart != null && htmlPart.getAttachments().size() > 0) {
                Message relatedMessage = new MimeMessage(aSession);

                MimeMultipart relatedMultipart = new MimeMultipart("related");

                relatedMultipart.addBodyPart(htmlBodyPart);

                int id = 0;

                for (Iterator i = htmlPart.getAttachments().iterator(); i.hasNext();) {
                    MailMessage.Attachment att = (MailMessage.Attachment) i.next();
                    MimeBodyPart mbp = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(new File(att.getName()));

                    mbp.setDataHandler(new DataHandler(fds));

                    // Ids run "<image1>", "<image2>", ... in attachment order, so the HTML can
                    // refer to the files by these content ids.
                    mbp.setHeader("Content-ID", "<image" + (++id) + ">");

                    relatedMultipart.addBodyPart(mbp);
                }

                relatedMessage.setContent(relatedMultipart);

                DataHandler mm = relatedMessage.getDataHandler();
                MimeBodyPart relatedPart = new MimeBodyPart();

                relatedPart.setDataHandler(mm);
                mp.addBodyPart(relatedPart);
            } else if (htmlPart != null) {
                mp.addBodyPart(htmlBodyPart);
            }


            // Plain-part attachments are recorded as headers, name being the file path and value
            // the bare file name, so collectAttachments picks them up below.
            if (plainPart != null && plainPart.getAttachments().size() > 0) {
                for (Iterator i = plainPart.getAttachments().iterator(); i.hasNext();) {
                    MailMessage.Attachment att = (MailMessage.Attachment) i.next();
                    String name = new File(att.getName()).getName();

                    plainPart.addHeader(att.getName(), name);
                }
            }
            // Collected again because the loop above may have added headers.
            attachments = collectAttachments();

            Multipart mpa = null;

            if (attachments.size() > 0) {
                // With alternative parts, a new mixed multipart holds the alternative block as its
                // first part and the files after it; otherwise the files go straight into mp.
                if (alternative) {
                    mpa = new MimeMultipart("mixed");
                    MimeBodyPart mbp = new MimeBodyPart();

                    mbp.setContent(mp);
                    mpa.addBodyPart(mbp);
                } else {
                    mpa = mp;
                }

                for (Iterator i = attachments.iterator(); i.hasNext();) {
                    MailMessage.Header x = (MailMessage.Header) i.next();
                    MimeBodyPart mbp = new MimeBodyPart();

                    FileDataSource fds = new FileDataSource(new File(x.getName()));
                    mbp.setDataHandler(new DataHandler(fds));
                    // The header value, i.e. the bare file name, becomes the file name shown to
                    // the receiver.
                    mbp.setFileName(x.getValue());

                    mpa.addBodyPart(mbp);
                }

                mp = mpa;
            }

            msg.setContent(mp);
        } else {
            if (plainPart != null) {
                msg.setContent(plainPart.getBody(), contentTypeWithCharset("text/plain"));
            } else {
                msg.setContent(htmlPart.getBody(), contentTypeWithCharset("text/html"));
            }
        }

        return msg;
    }

    /**
     * True when either part has attachments of its own, even if none were turned into headers yet.
     */
    private boolean hasAttachments() {
        if (plainPart != null && plainPart.getAttachments().size() > 0) {
            return true;
        }

        if (htmlPart != null && htmlPart.getAttachments().size() > 0) {
            return true;
        }

        return false;
    }


    /**
     * Gathers the headers of both parts, keyed by header value; a later header with the same file
     * name replaces an earlier one, so each file name appears once.
     */
    private Collection collectAttachments() {
        Map result = new HashMap();

        if (plainPart != null && plainPart.getHeaders().size() > 0) {
            for (Iterator i = plainPart.getHeaders().iterator(); i.hasNext();) {
                MailMessage.Header x = (MailMessage.Header) i.next();

                result.put(x.getValue(), x);
            }
        }

        if (htmlPart != null && htmlPart.getHeaders().size() > 0) {
            for (Iterator i = htmlPart.getHeaders().iterator(); i.hasNext();) {
                MailMessage.Header x = (MailMessage.Header) i.next();

                result.put(x.getValue(), x);
            }
        }

        return result.values();
    }

    /**
     * Shallow copy via Object.clone: recipient data is cleared, both personalized flags are set to
     * true, and properties, sender, reply-to and recipients get their own copies. Templates, parts
     * and the bcc array are not copied, so both objects refer to the same ones.
     */
    public Object clone() {
        try {
            PersonalizedMail result = (PersonalizedMail) super.clone();

            result.recipientEmail = null;
            result.recipientId = null;
            result.bodyPersonalized = true;
            result.subjectPersonalized = true;

            if (properties != null) {
                result.properties = (Properties) properties.clone();
            }

            if (placeholderNames != null) {
                placeholderNames = new ArrayList(placeholderNames);
            }

            try {
                // The sender is rebuilt from its text form; if that fails, the clone keeps the
                // same sender object.
                if (sender != null) {
                    result.sender = new InternetAddress(sender.toString());
                }
            } catch (AddressException ex) {
                // do nothing
            }

            result.replyTo = replyTo.clone();
            result.recipients = new InternetAddress[1];

            result.formatSettings = formatSettings;
            result.formatOverride = formatOverride;

            return result;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Emptying the map also removes the [%id] and [email] markers, so later personalizePart calls
     * leave those placeholders unfilled.
     */
    public void clearProperties() {
        ListContext cont = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
        AgentContainer agents = (AgentContainer) cont.get("agentContainer");

        if (properties != null) {
            properties.clear();
        }
    }


    /**
     * Passed on to every part built by personalizePart through setHtml.
     */
    public void setAsMultipart(boolean aFlag) {
        this.asMultipart = aFlag;
    }


    // Appends the configured charset to the content type, if one is set.

    private String contentTypeWithCharset(String aContentType) {
        // With charset "UTF-8", "text/html" becomes "text/html; charset=\"UTF-8\"".
        if (charset == null) {
            return aContentType;
        } else {
            return aContentType + "; charset=\"" + charset + "\"";
        }
    }


}
