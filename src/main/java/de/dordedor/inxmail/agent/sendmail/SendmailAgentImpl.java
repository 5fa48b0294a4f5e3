/*
 * Sends mailing tasks to every member of the current list on a background daemon thread,
 * personalizes each message from member attributes and bracket tags, and exports mailing tasks as
 * CSV or XML. Activation starts a SendThread that polls the task container every five seconds. It
 * takes each task this agent owns that is in state 1, builds a PersonalizedMail whose personalizer
 * is this agent, locks a transport and sends to each member. A restart file lets an interrupted
 * run resume after the last recorded member. Task progress lives in integer task states and
 * "sendmail-*" task properties, which the thread and stopSending both change.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.business.BOContainer;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.ContainerMarker;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.ProfileSettings;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.TaskContainer;
import de.dordedor.inxmail.UrlChecker;
import de.dordedor.inxmail.ExportWizardPage;
import de.dordedor.inxmail.agent.AbstractAgent;
import de.dordedor.inxmail.client.wizard.export.ExportConstants;
import de.dordedor.inxmail.mail.MailMessage;
import de.dordedor.inxmail.mail.MailPersonalizer;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.inxmail.mail.PersonalizedMail;
import de.dordedor.util.StringUtils;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.swing.JOptionPane;

// Need refactoring:  extract xml/csv -> one interface
//                    extract reading of files to utility class
//                    extract restart stuff
//                    Send Thread needs to be outside and use notifications
//                    extract personalizer
//                    with arraylists too?
public class SendmailAgentImpl
    extends AbstractAgent
    implements SendmailAgent, MailPersonalizer, ExportWizardPage, SystemConstants
{
    /**
     * Scratch buffer reused for every personalization step; it is shared across calls, which is
     * why personalize is synchronized.
     */
    private StringBuffer personalizeBuffer;
    /**
     * Created only in startSendThread, so it stays null until setActive(true) has run once;
     * setBusy, setActive(false) and stopSending rely on it.
     */
    private SendThread sendThread;
    /**
     * Looked up once at construction; its attribute names drive the tag list, the tag flags set in
     * prepare and the placeholder substitution in personalize.
     */
    private AttributeManager systemAttributes;
    private boolean running;
    /**
     * Number of sends between restart-file writes, recomputed by the send thread for each task
     * from the member count.
     */
    private int batchSize;
    /**
     * Source of outbound transports; fetched again on each activation, before the send thread
     * starts.
     */
    private OutboundTransport outboundTransport;
    /**
     * True while the send thread is working on a task; getCurrentTask reports no task while it is
     * false.
     */
    private boolean busy = false;
    /**
     * Created lazily the first time a mail carrying the "[%if" flag is personalized, then reused
     * for later mails.
     */
    private ConditionEvaluator conditionEvaluator;

    // Export Wizard stuff
    private String exportFileName;
    /**
     * Tasks chosen for the export wizard; the export loops read it and doExport(String) clears it
     * after a normal return.
     */
    private MailTask[] exportTasks;
    private boolean exportAborted = false;

    public SendmailAgentImpl()
    {
        // Registers the agent under the name "SendmailAgent"; SendThread.nextPendingTask compares
        // task owners against the agent name, and the exports filter on this same literal.
        super("SendmailAgent");

        // Holds the attribute names that are valid placeholders in mail text.
        systemAttributes = (AttributeManager) Messages.get(
            "systemAttributeContainer");
        personalizeBuffer = new StringBuffer();

        // Most address properties default to an empty string; the non-empty defaults are 70
        // columns, ISO-8859-1 and ./templates.
        addRequiredProperty(new Property("sender-address",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
        addRequiredProperty(new Property("bcc-field",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
        addRequiredProperty(new Property("reply-address",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
        addRequiredProperty(new Property("test-recipient",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
        addRequiredProperty(new Property("bounce-address",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
        addRequiredProperty(new Property("editor-max-columns",
                                 "70",
                                 "de.dordedor.inxmail.client.NumericValuePropertyUIFactory"));
        addRequiredProperty(new Property("html-preview",
                                 "",
                                 "de.dordedor.inxmail.client.HTMLPreviewPropertyUIFactory"));
        addRequiredProperty(new Property("charset",
                                 "ISO-8859-1",
                                 "de.dordedor.inxmail.client.CharsetPropertyUIFactory"));
        Property p = new Property("template-directory",
                                  "./templates",
                                  "de.dordedor.inxmail.client.FilePropertyUIFactory");
        // Only the template directory is bound to the list context named "system"; the other
        // properties carry no context.
        p.setListContext((ListContext)((ListContextContainer)Messages.get(
            "systemListContextContainer")).findByName("system"));
        addRequiredProperty(p);
    }

    public Property[] getRequiredProperties()
    {
        // Gets the inherited property array, then fills in the three address fields below before
        // returning it.
        Property[] props = super.getRequiredProperties();

        ListContext sysctx = (ListContext) ((ListContextContainer) Messages
            .get(
            "systemListContextContainer")).findByName(
            "system");
        // The administrator address is read from the property container of the "system" context,
        // not from this agent's own properties.
        Property emailp = (Property) ((ListContextHolder) sysctx
                                        .get("propertyContainer")).
            findByName("administrator e-mail address");
        // When the administrator address exists, its value overwrites sender, reply and
        // test-recipient in the returned array, so all three start out equal; without it the array
        // is returned unchanged.
        if (emailp != null)
        {
            String sysEmail = emailp.getValue();
            for (int t = 0; t < props.length; t++)
            {
                String pname = props[t].getName();
                if ( ("sender-address".equals(pname)) ||
                    ("reply-address".equals(pname)) ||
                    ("test-recipient".equals(pname)))
                {
                    props[t].setValue(sysEmail);
                }
            }
            return props;
        }

        return props;
    }

    public void setActive(boolean b)
    {
        super.setActive(b);
        // true starts a fresh send thread; false only interrupts the running one, whose loop then
        // ends because isActive() is checked after the interrupt breaks its sleep.
        if (b)
        {
            startSendThread();
        }
        else
        {
            sendThread.interrupt();
        }
    }

    public boolean isBusy()
    {
        return busy;
    }

    /**
     * Synchronized on the agent, while wakeUp notifies on the thread's own monitor, which is the
     * monitor waitWhileBusy waits on.
     */
    private synchronized void setBusy(boolean b)
    {
        busy = b;
        sendThread.wakeUp();
    }

    private void startSendThread()
    {
        // The transport source is fetched before the thread exists, because sendTaskMails reads it
        // at once.
        outboundTransport =
            (OutboundTransport) Messages.get("systemMailboxContainer");

        // Adds "bcc-field" and "charset" to a property container that lacks them, with the same
        // defaults the constructor uses, so buildMail finds both; a failing add is only logged.
        if (null==(Property)((BOContainer)propertyContainer).findByName("bcc-field")){
            try{
        	((BOContainer)propertyContainer).add(new Property("bcc-field",
                                 "",
                                 "de.dordedor.inxmail.client.EmailPropertyUIFactory"));
            }catch(Exception e){
        	e.printStackTrace();
            }
        }
        if (null==(Property)((BOContainer)propertyContainer).findByName("charset")){
            try{
        	((BOContainer)propertyContainer).add(new Property("charset",
                                 "ISO-8859-1",
                                 "de.dordedor.inxmail.client.CharsetPropertyUIFactory"));
            }catch(Exception e){
        	e.printStackTrace();
            }
        }
        // A new thread object is made on every activation; the previous one, if any, is simply
        // replaced.
        sendThread = new SendThread(this);
        sendThread.start();
    }

    private PersonalizedMail buildMail(MailTask task)
    {
        // Each header step has its own try block, so a bad reply or bcc address is logged and the
        // mail is still built with the other settings.
        PersonalizedMail mail = new PersonalizedMail();

        try
        {
            String reply_address = getReplyAddress();
            if (reply_address != null)
            {
                mail.setReplyTo(reply_address);
            }
        }
        catch (Exception e)
        {
            System.err.println("ERR: cannot set reply address : " +
                               e.getMessage());
        }
        try
        {
            String bcc_address = getBccAddress();
            if (bcc_address != null)
            {
                mail.setBcc(bcc_address);
            }
        }
        catch (Exception e)
        {
            System.err.println("ERR: cannot set bcc address : " +
                               e.getMessage());
        }

        // The charset is set only when the property exists; otherwise the mail keeps whatever
        // default PersonalizedMail has.
        Property p = (Property) ((BOContainer) propertyContainer).findByName("charset");
        if (p != null)
        {
            mail.setCharset(StringUtils.trimNoVoid(p.getValue()));
        }

        // An invalid sender address is printed and skipped; the mail is still initialized and
        // returned.
        try
        {
        	mail.setSender(getSenderAddress());
        }
        catch (AddressException e)
        {
            e.printStackTrace();
        }

        // Passes the agent itself, which implements MailPersonalizer, together with the task to
        // the mail's initialization.
        mail.initialize(this, task);

        return mail;
    }

    private String getReplyAddress()
    {
        // Returns the trimmed value, or null only when the property is missing entirely; an empty
        // value is not turned into null here.
        Property p = (Property) ((BOContainer) propertyContainer).findByName(
            "reply-address");
        if (p != null)
        {
            return StringUtils.trimNoVoid(p.getValue());
        }
        else
        {
            return null;
        }
    }

    private String getSenderAddress()
    {
        // Same lookup pattern as getReplyAddress: null only for a missing property.
        Property p = (Property) ((BOContainer) propertyContainer).findByName(
            "sender-address");
        if (p != null)
        {
            return StringUtils.trimNoVoid(p.getValue());
        }
             return null;

    }

    private String getBounceAddress()
    {
        // Falls back to the reply address only when the bounce property is missing, not when it is
        // present but empty.
        Property p = (Property) ((BOContainer) propertyContainer).findByName(
            "bounce-address");
        if (p == null)
        {
            return StringUtils.trimNoVoid(getReplyAddress());
        }
        else
        {
            return StringUtils.trimNoVoid(p.getValue());
        }
    }

    private String getBccAddress()
    {
        // Null only when "bcc-field" is absent, which startSendThread prevents once the agent has
        // been activated.
        Property p = (Property) ((BOContainer) propertyContainer).findByName(
            "bcc-field");
        if (p != null)
        {
            return StringUtils.trimNoVoid(p.getValue());
        }
        else
        {
            return null;
        }
    }

    public Vector extractLinks(MailTask task)
    {
        String body;
        // Any mime-type other than "text/plain", including multipart, makes the link scan use the
        // HTML content.
        if ( ( (String) task.getProperty("mime-type")).equals(
            "text/plain"))
        {
            // neverNull turns a missing content property into a value the UrlChecker can scan.
            body = StringUtils.neverNull((String) task.getProperty(
                "content:text/plain"));
        }
        else
        {
            body = StringUtils.neverNull((String) task.getProperty(
                "content:text/html"));
        }
        UrlChecker chk = new UrlChecker(body);
        Vector linklist = chk.loadItems();
        return linklist;
    }

    public String test(MailTask task) throws Exception
    {
        // Builds the mail exactly as a real send does, so the test shows the same headers and
        // personalization.
        PersonalizedMail mail = buildMail(task);
        mail.setAsMultipart(true);

        // The member container is used both as a MemberRepository for loading and as a BOContainer
        // for its size.
        MemberRepository members = (MemberRepository) getListContext().get("memberContainer");
        /* TODO: if no members exist, send one anyway...
	*/
        Member member = members.loadMember( (int) (Math.random() *
            ( (float) (((BOContainer) members).size()))), false);

        // Sends directly to the test-recipient address, with the chosen member's data used for
        // personalization.
        outboundTransport.sendMailDirect(member, mail,
        ((Property) ((BOContainer) propertyContainer).findByName(
            "test-recipient")).getValue());

        // Returns the address of the member whose data filled the test mail, so the caller can
        // report whose data was used.
        return member.getEmail();
    }

    public void startSending(MailTask task)
    {
        // Changes the task instance held by the container, looked up by id, not the object passed
        // in, so the send thread sees the new state.
        MailTask t = (MailTask) ( (ContainerMarker) getListContext().get("taskContainert")).
            findById(task.getIntId());

        // State 1 is the state nextPendingTask selects, so the send thread takes the task on its
        // next scan.
        t.setState(1);
        fireTaskChanged(t);
    }

    /**
     * Sets state 4 first, which the send loop and monitorProgress both check. If this task is the
     * one being sent, abort stops the server and the thread settles the final state. Otherwise the
     * task goes straight to state 3.
     */
    public void stopSending(MailTask task)
    {
        MailTask t = (MailTask) ( (ContainerMarker) getListContext().get("taskContainert")).
            findById(task.getIntId());

        t.setState(4);
        if (t.equals(sendThread.getCurrentTask()))
        {
            sendThread.abort();
        }
        else
        {
            t.setState(3);
        }

        fireTaskChanged(t);
    }

    public boolean hasSafeRestartFile(MailTask task)
    {
        // A restart file exists from the first successful send of a run until that run finishes
        // normally.
        return getSafeRestartFile(task).exists();
    }

    public File getSafeRestartFile(MailTask task)
    {
        // One file per task id, for example "sendmail-17.dat" for task 17, inside the agent's data
        // directory.
        return new File(getOrCreateDataDirectory(),
                        "sendmail-" + task.getIntId() + ".dat");
    }

    public boolean deleteSafeRestartFile(MailTask task)
    {
        return getSafeRestartFile(task).delete();
    }

    private void writeRestartFile(File f, Object o)
    {
        // Overwrites the file with o.toString(); the send thread passes the id of the last member
        // sent. Write errors are only logged.
        try
        {
            Writer w = new FileWriter(f);
            w.write(o.toString());
            w.close();
        }
        catch (IOException e)
        {
            System.err.println("ERR writing restart file : " + e);
        }
    }

    private Integer readRestartFile(File f)
    {
        // Parses only the first line as an integer. Any failure, such as a missing file, an empty
        // file or text that is not a number, returns null, and the caller then sends from the
        // first member.
        try
        {
            BufferedReader r = new BufferedReader(new FileReader(f));
            String s = r.readLine();
            r.close();
            return new Integer(s);
        }
        catch (Exception e)
        {
            System.err.println("ERR reading safe restart file : " + e);
            return null;
        }
    }

    private void updateTask(MailTask task)
    {
        // Persists the task through the task container; failures are printed and not passed on.
        try
        {
            ( (ContainerMarker) getListContext().get("taskContainert")).
                update(task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void fireTaskChanged(MailTask t)
    {
        // Notifies listeners of the task container of a changed task, separately from persisting
        // it in updateTask.
        try
        {
            ((TaskContainer)getListContext().get("taskContainert")).fireTaskChanged(t);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the member loop, while the server may still be delivering queued mails. It polls
     * once a second, stops the server if the task reaches state 4, and reports counts relative to
     * the baselines from sendTaskMails. An interrupt ends the polling silently.
     */
    private void monitorProgress(MailTask task, MailServer ms,
                                 int start_err, int start_count)
    {
        try
        {
            Thread.sleep(1000);
            while (ms.isSending())
            {
                if (task.getState() == 4)
                {
                    ms.stop();
                }

                task.setProperty("sendmail-count-err",
                                 new Integer(ms.getFailureCount() - start_err));
                task.setProperty("sendmail-count",
                                 new Integer(ms.getMailCount() - start_count));
                fireTaskChanged(task);
                Thread.sleep(1000);
            }
        }
        catch (InterruptedException ex)
        {
        }
    }

    public String getUIClassName()
    {
        return "de.dordedor.inxmail.agent.sendmail.SendmailAgentUI";
    }

    public void handleEvent(EventObject e)
    {
    }

    public List getTagList()
    {
        // Offers every system attribute name plus the three special tags that insertNotify handles
        // with dialogs.
        AttributeManager am = (AttributeManager) Messages.get(
            "systemAttributeContainer");
        List tags = new ArrayList(am.getAttributeNames());
        tags.add("%attach");
        tags.add("%if-else");
        tags.add("%embedded-image");

        return tags;
    }

    public String insertNotify(String insert)
    {
        // The " , " separator written here is the one processAttachTags splits on, so the two must
        // stay in step.
        if (insert.equals("%attach"))
        {
            AttachmentWizardDialog dlg = new AttachmentWizardDialog(JOptionPane.getRootFrame());
            dlg.setModal(true);
            dlg.setVisible(true);
            if (!dlg.isCancelled())
            {
                // For example chosen file a.pdf and mail file application/pdf give "[%attach(a.pdf
                // , application/pdf)]".
                return "[" + "%attach" + "(" + dlg.getChosenFile() + " , " + dlg.getMailFile() + ")" + "]";
            }
            // A cancelled dialog yields null for all three dialog-based tags, so nothing is
            // inserted.
            return null;
        }
        else if (insert.equals("%embedded-image"))
        {
            EmbeddedImageDialog dlg = new EmbeddedImageDialog(JOptionPane.getRootFrame());
            dlg.setModal(true);
            dlg.setVisible(true);
            if (!dlg.isCancelled())
            {
                String altText  = "";
                // An empty alt text leaves the attribute out; otherwise alt="..." follows the src
                // attribute.
                if(!(dlg.getAltText()).equals("")){
                    altText = " alt=\"" +dlg.getAltText()+"\"";
                }
                // The bracketed tag sits inside the src attribute; processEmbeddedImageTags later
                // replaces it with a cid reference, a file name or a file URL.
                return "<img src=\"[" + "%embedded-image" + "(" +
                        dlg.getImageFile() + ")" + "]" +
                        "\"" +
                        altText +
                        ">";
            }
            return null;
        }
        else if (insert.equals("%if-else"))
        {
            // Shadows the field: holds the names from the shared attribute manager, and only those
            // the current list's profile marks as visible are offered.
            Collection systemAttributes = this.systemAttributes.getAttributeNames();
            List placeholders = new ArrayList();

            // Removing invisible attributes (see ProfileSettings) from the list of placeholders
            // offered in the add conditional statement wizard
            String attributeName = "";
            // Created only to read its placeholder names, which are offered after the attribute
            // names.
            PersonalizedMail pm = new PersonalizedMail();
            for (Iterator i = systemAttributes.iterator(); i.hasNext(); )
            {

                attributeName = (String) i.next();
                if (ProfileSettings.isColumnVisible(getListContext().getName(), attributeName))
                    placeholders.add(attributeName);
            }

            // add the mail placeholder names to selection
            List mailProperties = pm.getPlaceholderNames();
            for (Iterator i = mailProperties.iterator(); i.hasNext(); )
            {
                placeholders.add(i.next());
            }

            AddStatementWizardDialog dialog = new AddStatementWizardDialog(
                JOptionPane.getRootFrame(), placeholders);
            dialog.setModal(true);
            dialog.setVisible(true);
            // The wizard's result is inserted as returned.
            return dialog.getResult();
        }

        // Any other tag is wrapped in brackets, for example "email" becomes "[email]".
        return "[" + insert + "]";
    }

    /**
     * Runs before personalization and records which tags occur in body or subject, so personalize
     * can skip every absent tag for each member.
     */
    public synchronized void prepare(PersonalizedMail mail, MailMessage message)
    {
        addTagFlags(mail, message.getBody());
        addTagFlags(mail, message.getSubject());
    }

    private void addTagFlags(PersonalizedMail mail, String text)
    {
        // Only the literal "[%if" prefix is detected; the flag is an empty-valued property keyed
        // by that text.
        if (text.indexOf("[%if") != -1)
        {
            mail.putProperty("[%if", "");
        }
        for (Iterator i = systemAttributes.getAttributeNames().iterator();
             i.hasNext(); )
        {
            String attrName = (String) i.next();
            // Matches "[" plus the name without the closing bracket, so suffixed forms such as
            // "[name default(x)]" are flagged too.
            if (text.indexOf("[" + attrName) != -1)
            {
                mail.putProperty(attrName, "");
            }
        }
        // These two are matched without a leading bracket, anywhere in the text.
        if (text.indexOf("%attach") != -1)
        {
            mail.putProperty("%attach", "");
        }
        if (text.indexOf("%embedded-image") != -1)
        {
            mail.putProperty("%embedded-image", "");
        }
        return;
    }

    public synchronized void personalize(PersonalizedMail mail,
                                         MailMessage message, Member member) throws Exception
    {
        // Conditionals are evaluated on the raw body first, so attribute substitution works on the
        // text that remains after the if/else choice.
        personalizeBuffer.setLength(0);
        personalizeBuffer.append(message.getBody());

        // if there is an if statement
        if (mail.hasProperty("[%if"))
        {
            if (conditionEvaluator == null)
            {
                conditionEvaluator = new ConditionEvaluator();
            }

            message.setBody(conditionEvaluator.evaluate(personalizeBuffer,
                member.getAttributeMap(), mail.getPlaceholderValues()).toString());
        }
        String attributeName;

        // Builds a reversed copy of the attribute names: adding each name at index 0 turns a, b, c
        // into c, b, a.
        Collection ac = systemAttributes.getAttributeNames();
        // attribute names in reverse order
        List atcList = new ArrayList();
        for (Iterator i = ac.iterator(); i.hasNext(); )
        {
            atcList.add(0, i.next());
        }

        for (Iterator i = atcList.iterator(); i.hasNext(); )
        {
            attributeName = (String) i.next();

            // Only attributes flagged in prepare are substituted; a member with no value for a
            // flagged attribute gets an empty string.
            if (mail.hasProperty(attributeName))
            {
                MemberAttribute att = member.getAttribute(systemAttributes.
                    getAttributeId(attributeName));

                // The subject takes only the exact "[name]" form, with no default, prefix or
                // postfix handling, while the body goes through applyDefaultValues.
                String attributeReference = "[" + attributeName + "]";
                String attributeValue = "";
                if (att != null)
                {
                    attributeValue = att.getValue();
                }

                if (mail.isSubjectPersonalized())
                {
                    // The buffer is refilled from the message before each use, because the subject
                    // and body steps both overwrite it.
                    personalizeBuffer.setLength(0);
                    personalizeBuffer.append(message.getSubject());
                    message.setSubject(StringUtils.replaceAll(personalizeBuffer,
                        attributeReference, attributeValue).toString());
                }

                if (mail.isBodyPersonalized())
                {
                    personalizeBuffer.setLength(0);
                    personalizeBuffer.append(message.getBody());
                    applyDefaultValues(personalizeBuffer, attributeName,
                                       attributeValue);
                    message.setBody(personalizeBuffer.toString());
                }
            }
        }


        // Processing %attach Tags
        if (mail.hasProperty("%attach"))
        {
            processAttachTags(message, member);
        }

        // Process %embedded-image Tags
        if (mail.hasProperty("%embedded-image"))
        {
            processEmbeddedImageTags(message, member);
        }
    }

    /**
     * Replaces each "[name...]" reference in buf. The text between the name and the next "]" is
     * the suffix handed to resolveFieldValue. For example "Hi [first default(friend)]!" with an
     * empty value gives suffix " default(friend)" and becomes "Hi friend!".
     */
    private void applyDefaultValues(StringBuffer buf, String attributeName,
                                    String attributeValue)
    {
        String attributeReference = "[" + attributeName;
        int pos = 0;
        do
        {
            // A fresh copy is taken on each pass because buf changes with every replacement and
            // the searches run on the copy.
            String copy = new String(buf);
            pos = copy.indexOf(attributeReference, pos);
            if (pos != -1) //got a reference
            {
                int endPos = copy.indexOf("]", pos);
                // A reference with no closing bracket after it is left as is and the scan moves
                // past it.
                if (endPos != -1) //format is [name]
                {
                    String replValue = resolveFieldValue(buf.substring(pos +
                        attributeReference.length(), endPos), attributeValue);
                    buf.replace(pos, endPos + "]".length(), replValue);
                    // Continues after the inserted value, so text that came from a member value is
                    // never scanned again as a reference.
                    pos += replValue.length();
                }
                else //nope...
                {
                    pos += attributeReference.length();
                }
            }
        }
        while (pos != -1);
    }

    /**
     * Rules for a suffix: an empty suffix returns the value as is. An empty value with "MUST"
     * throws, which aborts personalization for that member. An empty value with "default(...)"
     * returns the default. A non-empty value gets the postfix appended, then the prefix put in
     * front.
     */
    private String resolveFieldValue(String suffix, String value)
        throws RuntimeException
    {
        if (suffix.length() == 0)
        {
            return value;
        }
        else if (value.length() == 0)
        {
            // MUST is tested before default(, so a reference that has both still throws when the
            // value is empty.
            if (suffix.indexOf("MUST") != -1)
            {
                throw new RuntimeException(Messages.translate(
                    "SendmailAgent.MUST_field_encountered!"));
            }
            else if (suffix.indexOf("default(") != -1)
            {
                int first = suffix.indexOf("default(");
                int start = first + "default(".length();
                // findClosingParen skips escaped characters, and the backslashes are removed
                // afterwards, so "default(a\)b)" yields "a)b".
                String defaultValue = suffix.substring(start,
                    findClosingParen(start, suffix));

                return StringUtils.replaceAll(defaultValue, "\\", "");
            }
        }
        else
        { // value not empty
            // "postfix(" does not contain "prefix(", so the two searches never match the same
            // text.
            if (suffix.indexOf("postfix(") != -1)
            {
                int first = suffix.indexOf("postfix(");
                int start = first + "postfix(".length();
                String postfix = suffix.substring(start,
                    findClosingParen(start, suffix));
                postfix = StringUtils.replaceAll(postfix, "\\", "");

                value += postfix;
            }

            if (suffix.indexOf("prefix(") != -1)
            {
                int first = suffix.indexOf("prefix(");
                int start = first + "prefix(".length();
                String prefix = suffix.substring(start,
                    findClosingParen(start, suffix));
                prefix = StringUtils.replaceAll(prefix, "\\", "");

                // Example: value "Smith" with suffix " prefix(Mr. ) postfix(,)" becomes "Smith,"
                // and then "Mr. Smith,".
                value = prefix + value;
            }
        }
        return value;
    }

    // index of the first ')' at or after position, or -1
    private int findClosingParen(int position, String buf)
    {
        // A backslash makes the character after it literal, so an escaped ")" does not end the
        // argument.
        for (int t = position; t < buf.length(); t++)
        {
            char c = buf.charAt(t);
            if (c == '\\')
            {
                t++; // skip the escaped character
                continue;
            }
            if (c == ')')
            {
                return t;
            }
        }
        return -1;
    }

    // Syntax
    // %attach(file_name, mime_type)

    private void processAttachTags(MailMessage mailMessage, Member member)
    {
        // Removes each "[%attach(file , type)]" tag from the body and records its file and type
        // through addHeader. Searching from the same position again finds the next tag, because
        // the text after the removed tag has moved into place.
        StringBuffer newBody = new StringBuffer(mailMessage.getBody());
        int pos = mailMessage.getBody().indexOf("%attach");
        while (pos != -1)
        {
            //suchen nach "]"
            int endPos = newBody.toString().indexOf("]", pos);
            int rightBracktLength = "]".length();
            int leftBracktLength = "[".length();

            // For "[%attach(a.pdf , application/pdf)]" this is the text between the brackets;
            // dropping "%attach(" and the closing ")" leaves "a.pdf , application/pdf".
            String x = newBody.substring(pos, endPos);
            String s = x.substring("%attach".length() + 1,
                                   x.length() - 1);
            // The file is everything before the first " , " and the type everything after it, so
            // "a.pdf" and "application/pdf".
            String f = s.substring(0, s.indexOf(" , "));
            String ct = s.substring(s.indexOf(" , ") + 3);
            // Add Attachments
            mailMessage.addHeader(f, ct);

            // A newline right after "]" is removed with the tag, but only when at least two
            // characters follow the bracket, so a newline at the very end of the body stays.
            if (newBody.length() > (endPos + rightBracktLength + 1))
            {
                if (newBody.charAt(endPos + rightBracktLength) == '\n')
                {
                    endPos++;
                }
            }
            // Starts one character before the tag name to include the opening "[" in the removal.
            newBody.replace(pos - leftBracktLength,
                            endPos + rightBracktLength, "");
            pos = newBody.toString().indexOf("%attach", pos);
        }
        mailMessage.setBody(newBody.toString());

    }

    // Processing of %embedded Tag
    // Syntax
    // %embedded-image(file_name)

    private void processEmbeddedImageTags(MailMessage mailMessage, Member member)
    {
        // Each embedded-image tag is replaced according to the message kind, and its file is added
        // as an attachment in the same order as the tags. The counter numbers the images of one
        // message from 1.
        StringBuffer newBody = new StringBuffer(mailMessage.getBody());
        int imageCounter = 0;
        String contentType = mailMessage.getContentType();

        int pos = mailMessage.getBody().indexOf("%embedded-image");
        while (pos != -1)
        {
            //suchen nach "]"
            int endPos = newBody.toString().indexOf("]", pos);

            int rightBracktLength = "]".length();
            int leftBracktLength = "[".length();

             // Unlike processAttachTags, the newline check comes before the substring, so expr may
             // end with "]"; the tokenizer below reads only its first two tokens.
             if (newBody.length() > (endPos + rightBracktLength + 1))
             {
            if (newBody.charAt(endPos + rightBracktLength) == '\n')
            {
                endPos++;
            }
             }

            String expr = newBody.substring(pos, endPos);
            // Splitting on parentheses makes "%embedded-image" the first token and the path the
            // second, trimmed.
            StringTokenizer tok = new StringTokenizer(expr, "()");

            tok.nextToken();
            String f = tok.nextToken().trim();

            if (mailMessage.isHtml())
            {
                imageCounter++;

                File file = new File(f);
                String filename = file.getName();

                // For an HTML body the tag becomes "cid:image1", "cid:image2" and so on, in order;
                // with a "text/plain" content type it becomes the bare file name, "< a.gif >".
                if (!contentType.equals("text/plain"))
                {
                    String htmlTag = "cid:" + "image" + imageCounter;

                    newBody.replace(pos - leftBracktLength,
                                    endPos + rightBracktLength, htmlTag);
                }
                else
                {
                    newBody.replace(pos - leftBracktLength,
                                    endPos + rightBracktLength,
                                    "< " + filename + " >");
                }
            }
            else
            {
                // URL part is build here...
                String url = "file:///";

                // format for file URLs need forward slashes
                newBody.replace(pos - leftBracktLength,
                                endPos + rightBracktLength, url + f.replace('\\', '/'));

            }
            // Add embedded-Picture as Attachments
            mailMessage.addAttachment(f);
            // Searching from the same position works because the replaced text never contains
            // "%embedded-image".
            pos = newBody.toString().indexOf("%embedded-image", pos);
        }
        mailMessage.setBody(newBody.toString());

    }

    // Methods for Export Wizard
    public void setExportFileName(String fileName)
    {
        exportFileName = fileName;
    }

    public void setExportTasks(MailTask[] tasks)
    {
        exportTasks = tasks;
    }

    public void doExport(String fileName, String format)
        throws ChainableException
    {
        // Stores the name for the per-format writers, which read the field rather than a
        // parameter.
        exportFileName = fileName;
        doExport(format);
        return;
    }

    public void doExport(String format)
        throws ChainableException
    {
        // A format that matches neither constant writes nothing; exportTasks is cleared either way
        // after a normal return.
        if (format.equals(ExportConstants.CSV_FORMAT))
        {
            doExportCSV();
        }
        else if (format.equals(ExportConstants.XML_FORMAT))
        {
            doExportXML();
        }
        exportTasks = null;
    }

    public void doExportCSV()
        throws ChainableException
    {
        File exportFile;
        PrintWriter writer;
        PropertyChangeSupport pcs;

        try
        {
            // createNewFile's result is ignored; FileWriter truncates an existing file, so an old
            // export with the same name is overwritten.
            exportFile = new File(exportFileName);

            // if file already there... take over ?!
            exportFile.createNewFile();

            writer = new PrintWriter(new BufferedWriter(new FileWriter(
                exportFile)));
            pcs = (PropertyChangeSupport) Messages.get(
                "exportPropertyChangeSupport");

            String DELIMITER = ",";
            String BORDER = "\"";
            String SUBJECT = "subject";
            String CONTENT = "text";
            String OWNER = "SendmailAgent";

            // write first line
            StringBuffer buffer = new StringBuffer(200);
            // The header line is "subject","creation_date","state","text", and every data row
            // follows this column order.
            buffer.append(BORDER).append(SUBJECT).append(BORDER).
                append(DELIMITER).
                append(BORDER).append("creation_date").append(BORDER).
                append(DELIMITER).
                append(BORDER).append("state").append(BORDER).append(DELIMITER).
                append(BORDER).append(CONTENT).append(BORDER);

            writer.println(buffer.toString());

            // loop trough list
            for (int i = 0; i < exportTasks.length; i++)
            {
                MailTask mail = exportTasks[i];

                // Only non-null tasks owned by "SendmailAgent" are written; other entries still
                // count toward progress.
                if ( (mail != null) && mail.getOwnerName().equals(OWNER))
                {
                    buffer = new StringBuffer(1000);
                    // The text column reads "content:" plus the mime-type, and multipart mails use
                    // their plain-text part: "text/html" reads content:text/html, "multipart"
                    // reads content:text/plain.
                    buffer.append(BORDER).append(mail.getProperty(SUBJECT)).
                        append(BORDER).
                        append(DELIMITER).
                        append(BORDER).append(mail.getCreationDate()).append(
                        BORDER).
                        append(DELIMITER).
                        append(BORDER).append(mail.getState()).append(BORDER).
                        append(DELIMITER).
                        append(BORDER).append(mail.getProperty("content:" + ("multipart".equals(mail.getProperty("mime-type")) ? "text/plain" : mail.getProperty("mime-type")))).
                        append(BORDER);

                    writer.println(buffer.toString());
                }

                // inform TodProgressBar
                pcs.firePropertyChange("updateProgressBar",
                                       false,
                                       true);
            }
            writer.flush();
            writer.close();
        }
        catch (IOException exIO)
        {
            // Any I/O failure is reported as a translated "could not open file" message naming the
            // file in quotes, with the IOException attached.
            String message = Messages.translateFormat(
                "SendmailAgent.Could_not_open_file",
                new StringBuffer().append("'").append(exportFileName).append(
                "'").toString());
            throw new ChainableException(message, exIO);
        }
    }

    public void doExportXML()
        throws ChainableException
    {
        File exportFile;
        PrintWriter writer;
        PropertyChangeSupport pcs;

        try
        {
            // if file already there... take over ?!
            exportFile = new File(exportFileName);
            // As with CSV, an existing file is truncated and rewritten.
            exportFile.createNewFile();
            writer = new PrintWriter(new BufferedWriter(new FileWriter(
                exportFile)));
            pcs = (PropertyChangeSupport) Messages.get(
                "exportPropertyChangeSupport");

            // XML strings
            String MAIL_BEGIN = "\t<mail>";
            String MAIL_END = "\t</mail>";
            String OWNER_BEGIN = "\t\t<owner>";
            String OWNER_END = "</owner>";

            String ID_BEGIN = "\t\t<id>";
            String ID_END = "</id>";

            String DATE_BEGIN = "\t\t<creation_date>";
            String DATE_END = "</creation_date>";

            String STATE_BEGIN = "\t\t<state>";
            String STATE_END = "</state>";

            String DATA_BEGIN = "\t\t<data key=\"";
            String KEY_END = "\">";

            String DATA_END = "\t\t</data>";

            // owner of the exported mails
            String OWNER = "SendmailAgent";

            // constant strings
            String INDENT_SEQUENCE = "\t";

            // loop trough list
            String key;

            // xml declaration
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // dtd line
            writer.println("<!DOCTYPE mails SYSTEM \"mails.dtd\">");
            // root element
            writer.println("<mails>");
            for (int i = 0; i < exportTasks.length; i++)
            {
                MailTask mail = exportTasks[i];

                // Same owner filter as the CSV export; each matching task becomes one <mail>
                // element.
                if ( (mail != null) && mail.getOwnerName().equals(OWNER))
                {
                    writer.println(MAIL_BEGIN);
                    writer.print(OWNER_BEGIN);
                    writer.print(mail.getOwnerName());
                    writer.println(OWNER_END);
                    writer.print(ID_BEGIN);
                    writer.print(mail.getIntId());
                    writer.println(ID_END);
                    writer.print(DATE_BEGIN);
                    writer.print(mail.getCreationDate());
                    writer.println(DATE_END);
                    writer.print(STATE_BEGIN);
                    writer.print(mail.getState());
                    writer.println(STATE_END);

                    // Writes every task property as a <data key="..."> element with its value on
                    // its own line, indented by three tabs; values go through print(Object), so a
                    // null value prints as "null".
                    Set keys = mail.getProperties().keySet();
                    for (Iterator j = keys.iterator(); j.hasNext(); )
                    {
                        key = (String) j.next();
                        // key in tag
                        writer.print(DATA_BEGIN);
                        writer.print(key);
                        writer.println(KEY_END);
                        writer.print(INDENT_SEQUENCE);
                        writer.print(INDENT_SEQUENCE);
                        writer.print(INDENT_SEQUENCE);
                        writer.println(mail.getProperty(key));
                        writer.println(DATA_END);
                    }
                    writer.println(MAIL_END);
                }

                // inform TodProgressBar
                pcs.firePropertyChange("updateProgressBar",
                                       false,
                                       true);
            }
            // The root element is closed after the loop, so it is written even when no task
            // matches.
            writer.println("</mails>");
            // document end

            writer.flush();
            writer.close();
        }
        catch (IOException exIO)
        {
            String message = Messages.translateFormat(
                "SendmailAgent.Could_not_open_file",
                new StringBuffer().append("'").append(exportFileName).append(
                "'").toString());
            throw new ChainableException(message, exIO);
        }
    }

    public void abortExport()
    {
        exportAborted = true;
    }

    /**
     * Only CSV is advertised to the wizard; the XML branches are reached only when a caller passes
     * the XML constant directly.
     */
    public String[] getSupportedExportFormats()
    {
        return new String[]
            {
            ExportConstants.CSV_FORMAT};
    }

    public String[] getExportFormatExtensions(String exportFormat)
    {
        String[] extensions = null;
        // Unknown formats get null, and the description method behaves the same way.
        if (exportFormat.equals(ExportConstants.CSV_FORMAT))
        {
            extensions = new String[]
                {
                "txt", "csv"};
        }
        else if (exportFormat.equals(ExportConstants.XML_FORMAT))
        {
            extensions = new String[]
                {
                "xml"};
        }
        return extensions;
    }

    public String getExportFormatDescription(String exportFormat)
    {
        String description = null;
        if (exportFormat.equals(ExportConstants.CSV_FORMAT))
        {
            description = Messages.translate(
                "Basic.EXPORT_FORMAT_COMMA_SEPARATED");
        }
        else if (exportFormat.equals(ExportConstants.XML_FORMAT))
        {
            description = Messages.translate(
                "Basic.EXPORT_FORMAT_XML");
        }
        return description;
    }

    public int getMaxProgressValue()
    {
        // Counts every task of the list context, not just the array given to setExportTasks.
        return ( (ContainerMarker) getListContext().get("taskContainert")).
            size();
    }

    public int getProgressIncrement()
    {
        // Matches the single progress event fired for each exported array entry.
        return 1;
    }

    public String getExportObjectName()
    {
        return "E-Mails";
    }

    // ==========================================================
    //  Inner classes
    // ==========================================================

    static class SendThread
        extends Thread
    {
        /**
         * Back reference through which the thread reads and writes the agent's fields directly,
         * such as outboundTransport and batchSize.
         */
        private final SendmailAgentImpl agent;
        /**
         * Set while a task is sent, but also overwritten while nextPendingTask scans, so
         * getCurrentTask hides it unless the agent is busy.
         */
        private MailTask currentTask;
        /**
         * Last transport taken for a task; abort stops it as a MailServer.
         */
        private OutboundMailTransport transport;

        SendThread(SendmailAgentImpl agent)
        {
            this.agent = agent;
            // A daemon thread does not keep the JVM running on its own.
            setDaemon(true);
        }

        private void sendTaskMails(MailTask task)
        {
            // Without a transport the method returns before marking the agent busy, and the task
            // keeps state 1.
            transport = agent.outboundTransport.getNextTransport();
            if (transport == null)
            {
                System.err.println("no outgoing mail transport found!");
                return;
            }
            agent.setBusy(true);
            currentTask = task;
            MemberRepository members = (MemberRepository) agent.getListContext().get("memberContainer");

            PersonalizedMail mail = agent.buildMail(task);
            mail.setAsMultipart(true);
            Properties transprops = new Properties();
            // The bounce address is passed as the "bounce-to" transport property only when it is
            // not null.
            if (agent.getBounceAddress() != null)
            {
                transprops.put("bounce-to",
                               agent.getBounceAddress());
            }

            Object lock = null;
            try
            {
                // Acquiring the lock may block; an interrupt, for example from abort or
                // deactivation, ends this task before any member is sent.
                lock = transport.getTransportLock(mail, transprops);
            }
            catch (InterruptedException e)
            {
                System.err.println("Sending interrupted: " + e);
                agent.setBusy(false);
                // Only a task still in state 1 is changed: to 5 when a restart file exists, else
                // to 3.
                if (task.getState() == 1)
                {
                    if (isRestartPending(task))
                    {
                        task.setState(5);
                    }
                    else
                    {
                        task.setState(3);
                    }
                }
                agent.updateTask(task);
                currentTask = null;
                return ;
            }

            // One percent of the member count, clamped to 5..100: 300 members give 3, raised to 5;
            // 2500 give 25; 50000 give 500, cut to 100.
            agent.batchSize = (((BOContainer) members).size() / 100);
            if (agent.batchSize < 5)
            {
                agent.batchSize = 5;
            }
            else if (agent.batchSize > 100)
            {
                agent.batchSize = 100;
            }

            File restartFile = agent.getSafeRestartFile(task);
            Iterator it = members.iterateMembers(true, false);
            // Resumes an earlier run. The stored id is the last member sent, and the skip loop
            // also consumes the first member whose id is not below it. With stored id 42 the
            // iterator continues after member 42, and the deleted file is written again on the
            // next send.
            if (restartFile.exists())
            {
                Integer startWith = agent.readRestartFile(restartFile);
                if (startWith != null)
                {
                    int lastid = startWith.intValue();
                    restartFile.delete();
                    while (it.hasNext() &&
                           ( ( (Member) it.next()).getIntId() < lastid))
                    {
                    }
                }
            }
            else
            {
                // Only a fresh run resets the sent count; a resumed run keeps the count stored in
                // the task.
                task.setProperty("sendmail-count",
                                 new Integer(0));
            }
            int lastWritten = 0;

            task.setState(2);
            task.setProperty("sendmail-count-err",
                             new Integer(0));
            task.setProperty("sendmail-count-max",
                             new Integer(( (BOContainer) members).size()));
            task.setProperty("sendmail-date", new Date());
            agent.fireTaskChanged(task);
            Member member;
            long start = System.currentTimeMillis();
            long lastSaved = start;
            int lastLog = 0;
            // Transport counters are cumulative across tasks, so these baselines are subtracted to
            // get this task's counts.
            int start_err = ( (MailServer) transport).getFailureCount();
            int start_count = ( (MailServer) transport).getMailCount();

            // On resume the baseline is lowered by the earlier count so the total carries on:
            // transport count 1000 and an earlier 300 give a baseline of 700, and 5 more sends
            // show 305.
            if (task.getProperty("sendmail-count") != null)
            {
                start_count -= ( (Integer) task.getProperty("sendmail-count")).
                    intValue();
            }

            // Ends when members run out or the state becomes 4, whether from stopSending, a
            // disabled server or a failed send.
            while (it.hasNext() &&
                   task.getState() != 4)
            {
                if (!( (MailServer) transport).isEnabled())
                {
                    System.out.println("Outbound Disabled");
                    task.setState(4);
                    break;
                }

                member = (Member) it.next();

                try
                {
                    transport.send(lock, member);
                }
                catch (Exception ex)
                {
                    // A single failed send stops the whole task, which can then be resumed from
                    // the restart file.
                    ex.printStackTrace();
                    task.setState(4);
                    break;
                }

                // lastLog starts at 0, so the first sent member's id is written at once, then
                // after each further batchSize sends: with 5, after sends 1, 6, 11 and so on.
                if (lastLog == 0)
                {
                    lastLog = agent.batchSize;
                    agent.writeRestartFile(restartFile, ((DefaultBusinessObject) member).getId());
                    System.gc();
                }
                lastLog--;
                int failureCount = ( (MailServer) transport).getFailureCount();
                int mailCount = ( (MailServer) transport).getMailCount();

                task.setProperty("sendmail-count-err",
                                 new Integer(failureCount - start_err));
                task.setProperty("sendmail-count",
                                 new Integer(mailCount - start_count));
                // Counts are updated for every member, but listeners are told at most once every
                // three seconds.
                if (System.currentTimeMillis() - lastSaved >= 3000)
                {
                    lastSaved = System.currentTimeMillis();
                    agent.fireTaskChanged(task);
                }
            } // end while
            if (task.getState() == 4)
            {
                // remotely stopped
                ( (MailServer) transport).stop();
            }

            // Waits for the server to finish before the lock is released and the final state is
            // set.
            agent.monitorProgress(task, (MailServer) transport, start_err, start_count);

            transport.releaseLock(lock);
            // A stopped task becomes 5 when a restart file exists, which is the case after at
            // least one successful send; otherwise 3. Normal completion deletes the file and sets
            // state 0.
            if (task.getState() == 4)
            {
                if (isRestartPending(task))
                {
                    task.setState(5);
                }
                else
                {
                    task.setState(3);
                }
            }
            else
            {
                restartFile.delete();
                task.setState(0);
            }
            task.setProperty("sendmail-count-err",
                             new Integer(( (MailServer) transport).getFailureCount() - start_err));
            task.setProperty("sendmail-count",
                             new Integer(( (MailServer) transport).getMailCount() - start_count));

            long end = System.currentTimeMillis();

            // Measured from before the member loop, so the time spent in monitorProgress is
            // included.
            task.setProperty("sendmail-used-time",
                             new Long(end - start));
            agent.updateTask(task);
            currentTask = null;
            // Cleared last, after currentTask is reset; setBusy also wakes any thread waiting in
            // waitWhileBusy.
            agent.setBusy(false);
        }

        private boolean isRestartPending(MailTask task)
        {
            // The restart file's existence alone marks a task as resumable.
            return agent.getSafeRestartFile(task).exists();
        }

        public void run()
        {
            // At thread start, tasks left in state 3 with a restart file are marked 5, so they
            // show as resumable.
            Iterator tasks = ( (ContainerMarker)agent.getListContext().get("taskContainert")).iterator();
            while (tasks.hasNext())
            {
                MailTask t = (MailTask) tasks.next();
                if (t.getState() == 3 &&
                    isRestartPending(t))
                {
                    t.setState(5);
                }
            }

            while (agent.isActive())
            {
                try
                {
                    // Drains every pending task before sleeping for five seconds; an interrupt
                    // only cuts the sleep short, and the loop then checks isActive() again.
                    MailTask task = nextPendingTask();
                    while (task != null)
                    {
                        sendTaskMails(task);
                        task = nextPendingTask();
                    }
                    Thread.sleep(5 * 1000);
                }
                catch (InterruptedException ex)
                {}
                catch(Exception ex){
                    // Other failures are printed and the polling loop carries on.
                    ex.printStackTrace();
                }
            }

        }

        public MailTask getCurrentTask()
        {
            // Reports no task while the agent is not busy, whatever the field holds.
            if (!agent.isBusy())
            {
                return null;
            }
            return currentTask;
        }

        private synchronized void waitWhileBusy()
            throws InterruptedException
        {
            // Waits on this thread's monitor; setBusy wakes it through wakeUp, and the loop
            // re-checks the busy flag on each wake.
            while (agent.isBusy())
            {
                wait();
            }
        }

        private void abort()
        {
            // Stopping the server ends delivery; the interrupt breaks a blocked lock wait or the
            // polling sleep.
            if (transport != null)
            {
                ( (MailServer) transport).stop();
            }
            interrupt();
        }

        private synchronized void wakeUp()
        {
            // Wakes one thread waiting on this thread's monitor, as waitWhileBusy does.
            notify();
        }

        /**
         * Scans tasks owned by this agent in container order and returns the first one in state 1.
         * Owned tasks in state 2 or 4 met before it are set to 3, since no send is in progress on
         * this thread while it scans.
         */
        public MailTask nextPendingTask()
        {
            for (Iterator i = ((ContainerMarker)agent.getListContext().get("taskContainert"))
                 .iterator(); i.hasNext(); )
            {
                currentTask = (MailTask) i.next();
                if (currentTask != null
                    && currentTask.getOwnerName().equals(agent.getAgentName()))
                {
                    if (currentTask.getState() == 1)
                    {
                        return currentTask;
                    }
                    else if (currentTask.getState() == 2)
                    {
                        currentTask.setState(3);
                    }
                    else if (currentTask.getState() == 4)
                    {
                        currentTask.setState(3);
                    }
                }
            }
            return null;
        }
    }

}
