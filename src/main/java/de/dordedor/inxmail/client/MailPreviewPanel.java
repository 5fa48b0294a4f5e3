/*
 * Shows a mail task as it will look for one member at a time. It has read-only from, to and
 * subject fields, a card area that switches between a plain pane, a styled pane and an
 * external-browser panel, and buttons to step through members and to list attachments.
 * setAgentContext must be called before setMailMessage is given a non-null task, because
 * setMailMessage, findMember and both actions read the "propertyContainer" and "memberContainer"
 * entries of the agent's list context. setMailMessage prepares the PersonalizedMail parser and
 * shows the member at attachmentIndex. The next and previous actions move attachmentIndex and call
 * findMember and then showMember, which fills parsedMail and headerText and picks the card to
 * show.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.LabelledComponentGroup;
import de.dordedor.awt.LabelledTextField;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.mail.MailMessage;
import de.dordedor.inxmail.mail.PersonalizedMail;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Displays a panel with the already personalized mail content. The mail is
 * either displayed internally or an external program is launched for the
 * display. Buttons allow for iterating through the addresses.
 *
 *
 */
public class MailPreviewPanel extends JPanel
{
    private JTextField subjectField;

    private JTextField toField;

    private JTextField fromField;

    private JTextPane styledPane;

    private JTextPane plainPane;

    /**
     * Card shown when htmlPreview names a viewer other than the internal one; showMember hands it
     * a temp file path, the task and the property container.
     */
    ExternalPreviewPanel externalPanel;

    protected JButton nextButton, previousButton;

    /**
     * Task being previewed; null means the preview is cleared.
     */
    private MailTask mailMessage;

    Agent agentContext;

    /**
     * Created once in the constructor and initialized again by setMailMessage for each new task.
     */
    private PersonalizedMail mailParser;

    /**
     * Result of the last successful showMember; showAttachments and both actions read it, and it
     * keeps its old value when showMember fails or finds no member.
     */
    MailMessage parsedMail;

    protected Action nextAction, previousAction;

    private Action attachmentsAction;

    /**
     * Position of the shown member in the member container, starting at 0; only the next and
     * previous actions change it.
     */
    protected int attachmentIndex;

    private static final String EXTERNAL_CARD = "external-preview",
        STYLED_CARD = "styled-card", PLAIN_CARD = "plain-card";

    private JPanel cardPanel;

    private JTable attachmentsTable;

    protected String unavailableText;

    /**
     * Value of the "html-preview" property: an empty string or HtmlPreviewDialog.internalLabel
     * selects the styled pane, and any other value selects the external card.
     */
    String htmlPreview = "";

    private String accountId;

	/**
	 * Set by showMember from resolveContentType; it keeps its previous value when no member is
	 * shown or showMember fails.
	 */
	private String headerText;


    /**
     * Standard constructor.
     */
    public MailPreviewPanel(String accountId)
    {
    	this.accountId = accountId;
        unavailableText = Messages.translate("SimpleMailPreview.Preview_not_available");
        mailParser = new PersonalizedMail();
        // initLayout must come first, because the null branch of setMailMessage uses the panes,
        // the external panel and all three actions that initLayout creates.
        initLayout();
        setMailMessage((MailTask) null);
    }

    /**
     * Sets the agent context used to access the list containers.
     *
     * @param context
     *            Agent
     */
    public void setAgentContext(Agent context)
    {
        this.agentContext = context;
    }

    /**
     * Specifies the mail for the extraction of the mail content to display.
     *
     * @param message
     *            mail to preview, or null to clear the preview
     */
    public void setMailMessage(MailTask message)
    {
        mailMessage = message;
        // A null task clears every view and disables all buttons and the external panel, so no
        // stale member stays on screen.
        if (mailMessage == null)
        {
            styledPane.setText("");
            styledPane.setOpaque(false);
            plainPane.setText("");
            plainPane.setOpaque(false);
            externalPanel.setEnabled(false);
            subjectField.setText("");
            toField.setText("");
            fromField.setText("");
            attachmentsAction.setEnabled(false);
            nextAction.setEnabled(false);
            previousAction.setEnabled(false);
        }
        else
        {
            externalPanel.setEnabled(true);
            @SuppressWarnings("unchecked")
			BOContainer propertyContainer =
                ((ListContextHolder)agentContext.getListContext()
                .get("propertyContainer"));
            // The property container must hold "sender-address", because its result is cast and
            // dereferenced directly.
            fromField
                    .setText(((Property) propertyContainer
                            .findByName("sender-address")).getValue());
            // attachmentIndex is not reset here, so a newly set task opens at the member position
            // that was last viewed.
            Member mailAddress = findMember(attachmentIndex);
            nextAction.setEnabled(true);

            Property htmlLabel = (Property) propertyContainer
                    .findByName("html-preview");
            // A missing property or a null value falls back to "", which selects the internal
            // styled preview.
            htmlPreview = htmlLabel != null && htmlLabel.getValue() != null ? htmlLabel
                    .getValue()
                    : "";

            // The parser must be initialized with the new task before showMember calls
            // prepareRecipientParts.
            mailParser.initialize(agentContext, mailMessage);
            showMember(mailAddress);
        }
    }

    public String getHeaderText() {
    	return headerText;
    }

    /**
     * Shows all attachments in this email in a table.
     */
    public void showAttachments()
    {
        // Nothing to list until showMember has parsed a mail at least once.
        if (parsedMail == null)
        {
            return;
        }
        // The table is created on first use and reused; each call only replaces its model with the
        // current headers.
        if (attachmentsTable == null)
        {
            attachmentsTable = new JTable();
        }
        attachmentsTable.setModel(new AttachmentTableModel(parsedMail
                .getHeaders()));

        JOptionPane.showMessageDialog(getTopLevelAncestor(), new JScrollPane(
                attachmentsTable), Messages.translate("SimpleMailPreview.Attachments"),
                JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Provide the mail address at the specified index. Will be called on
     * initial call to display, previous or next.
     *
     * @param index
     *            Mail address position.
     * @return Member
     */
    protected Member findMember(int index)
    {
        // Any exception from loadMember is swallowed and yields null, which the callers treat as
        // "no member at this position".
        MemberRepository memberContainer =
        		((MemberRepository)agentContext.getListContext()
        				.get("memberContainer"));
        Member mailAddress = null;
        try {
            mailAddress = memberContainer.loadMember(index, false);
        } catch (Exception ex) {}
        return mailAddress;
    }

    /**
     * Personalizes the task for the given member and fills the header fields, then picks a card
     * from the content type and htmlPreview; a null member shows the unavailable text instead.
     */
    protected void showMember(Member mailAddress)
    {
        if (mailAddress != null)
        {
            try
            {
                parsedMail = mailParser.prepareRecipientParts(mailAddress,
                        mailAddress.getEmail(),accountId);

                headerText = mailParser.resolveContentType(mailAddress);

                subjectField.setText(parsedMail.getSubject());

                toField.setText(mailAddress.getEmail());

                // Only the exact type "text/plain" uses the plain pane; any other type, such as
                // "text/html", goes to the styled or external card.
                if (parsedMail.getContentType().equals("text/plain"))
                {
                    ((CardLayout)cardPanel.getLayout()).show(cardPanel,
                            PLAIN_CARD);
                    plainPane.setOpaque(true);
                    plainPane.setText(parsedMail.getBody());
                    plainPane.setCaretPosition(0); // Text also immer nach oben
                    // scrollen
                    styledPane.setText("");
                }
                else if (htmlPreview.equals(HtmlPreviewDialog.internalLabel)
                        || htmlPreview.equals(""))
                {
                    ((CardLayout)cardPanel.getLayout()).show(cardPanel,
                            STYLED_CARD);
                    // The content type is set before the text so that the pane reads the body with
                    // the matching editor kit, for example rendering "text/html" as HTML.
                    styledPane.setContentType(parsedMail.getContentType());
                    styledPane.setOpaque(true);
                    styledPane.setText(parsedMail.getBody());
                    styledPane.setCaretPosition(0); // Text also immer nach oben
                    // scrollen
                    plainPane.setText("");
                }
                else
                {
                    externalPanel.setStatus(Messages.translate("ExternalPreviewPanel.Start_browser"));
                    externalPanel.setStartEnabled(true);
                    ((CardLayout)cardPanel.getLayout()).show(cardPanel,
                            EXTERNAL_CARD);

                    // Mail content is put into a temp. file which is used by
                    // ExternalPreviewPanel

                    File dataFile = File.createTempFile("preview", ".html");
                    // Each external preview writes a new temp file; these files are removed only
                    // when the JVM exits.
                    dataFile.deleteOnExit();
                    String filename = dataFile.getPath();

                    String content = parsedMail.getBody();
                    FileOutputStream fo = new FileOutputStream(dataFile);
                    // The PrintStream encodes the body with the platform default charset.
                    PrintStream out = new PrintStream(fo);
                    out.print(content);
                    out.flush();
                    fo.close();
                    // The external panel gets a plain file path, not a URL; the browser opens only
                    // when startBrowser is called.
                    externalPanel.setUrl(filename);
                    externalPanel.setSource(mailMessage);
                    @SuppressWarnings("unchecked")
					ListContextHolder propertyContainer = (ListContextHolder)agentContext
							.getListContext().get("propertyContainer");
                    externalPanel.setContainer(propertyContainer);
                }
                // The attachments button is enabled only when the parsed mail has at least one
                // header entry.
                attachmentsAction.setEnabled(parsedMail.getHeaders().size() > 0);
            }
            catch (Exception ex)
            {
            	// Any failure during parsing or while writing the file puts the same error text in
            	// all three views and disables the browser start; mailAddress is known to be
            	// non-null here.
            	System.err.println(ex);
            	ex.printStackTrace();
                String errorMessage =
                		new StringBuffer().append(
                		        Messages.translateFormat("SimpleMailPreview.Error_for", mailAddress.getEmail()))
                		        		.append(ex.getMessage())
                		        		.toString();
                styledPane.setText(errorMessage);
                plainPane.setText(errorMessage);
                externalPanel.setStatus(errorMessage);
                externalPanel.setStartEnabled(false);
            }
        }
        else
        {
            // Reached when findMember returned null, for example for an empty member container.
            attachmentsAction.setEnabled(false);
            styledPane.setText(unavailableText);
            plainPane.setText(unavailableText);
            externalPanel.setStatus(unavailableText);
        }

    }

    /**
     * Init actions for the buttons.
     */
    @SuppressWarnings("unchecked")
	protected void initActions()
    {
        // Rereads html-preview on each click, so a change to the property takes effect without
        // setting the task again. It moves to the next position and wraps to 0 when no member is
        // found there. For example, with members 0 to 2 shown at 2, findMember(3) returns null, so
        // the index becomes 0 and previous is disabled.
        nextAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                Property p = (Property)((ListContextHolder)agentContext
                        .getListContext().get("propertyContainer"))
                        .findByName("html-preview");
                htmlPreview =
                    p != null && p.getValue() != null  ? p.getValue() : "";

                MemberRepository memberContainer =
                	(MemberRepository)agentContext.getListContext().get(
                        "memberContainer");
                Member mailAddress = findMember(++attachmentIndex);
                if (mailAddress == null)
                {
                    attachmentIndex = 0;
                    mailAddress = findMember(attachmentIndex);
                    previousAction.setEnabled(false);
                }
                else
                {
                    previousAction.setEnabled(true);
                }
                if (mailAddress != null)
                {
                    showMember(mailAddress);

                    // When navigating, the external viewer opens at once; after setMailMessage the
                    // user has to start it from the external panel.
                    if (!parsedMail.getContentType().equals("text/plain")
                            && !htmlPreview
                                    .equals(HtmlPreviewDialog.internalLabel)
                            && !htmlPreview.equals(""))
                    {
                        externalPanel.startBrowser();
                    }
                }
            }
        };
        // Moves back one position; if no member is found there, the index falls back to 0. For
        // example, going back from position 1 shows member 0 and disables the previous button.
        previousAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                Property p = (Property)((ListContextHolder)agentContext
                        .getListContext().get("propertyContainer"))
                        .findByName("html-preview");
                htmlPreview =
                    p != null && p.getValue() != null  ? p.getValue() : "";

                MemberRepository memberContainer =
                	(MemberRepository)agentContext.getListContext().get(
                        "memberContainer");
                Member mailAddress = findMember(--attachmentIndex);
                if (mailAddress == null)
                {
                    attachmentIndex = 0;
                    mailAddress = findMember(attachmentIndex);
                }
                // The previous button is disabled whenever the index reaches 0, whether by
                // stepping back or by falling back.
                if (attachmentIndex == 0)
                {
                    previousAction.setEnabled(false);
                }
                else
                {
                    previousAction.setEnabled(true);
                }
                if (mailAddress != null)
                {
                    showMember(mailAddress);

                    if (!parsedMail.getContentType().equals("text/plain")
                            && !htmlPreview
                                    .equals(HtmlPreviewDialog.internalLabel)
                            && !htmlPreview.equals(""))
                    {
                        externalPanel.startBrowser();
                    }
                }
            }
        };
    }

    /**
     * The header fields fill the center of the north strip and the buttons sit to its west; the
     * card area takes the rest of the panel.
     */
    private void initLayout()
    {
        // Main panel (borderlayout)
        setLayout(new BorderLayout());

        // Header and button panel (borderlayout)
        JPanel headerAndButtonPanel = new JPanel(new BorderLayout());
        headerAndButtonPanel.add(buildHeaderPanel());
        headerAndButtonPanel.add(buildButtonPanel(), BorderLayout.WEST);
        add(headerAndButtonPanel, BorderLayout.NORTH);

        // Preview panel (cardlayout)
        cardPanel = new JPanel(new CardLayout());

        // Both panes are read-only, always show a vertical scrollbar and never a horizontal one,
        // so long lines wrap.
        styledPane = new JTextPane();
        JScrollPane scrollPane = new JScrollPane(styledPane,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        cardPanel.add(scrollPane, STYLED_CARD);
        styledPane.setEditable(false);

        plainPane = new JTextPane();
        scrollPane = new JScrollPane(plainPane,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        cardPanel.add(scrollPane, PLAIN_CARD);
        plainPane.setEditable(false);

        externalPanel = new ExternalPreviewPanel();
        cardPanel.add(new JScrollPane(externalPanel), EXTERNAL_CARD);

        add(cardPanel);
    }

    private JPanel buildButtonPanel()
    {
        JPanel result = new JPanel(new GridLayout(0, 1));
        // The actions must exist before their names are set and before buttons are built from
        // them.
        initActions();

        nextAction.putValue(AbstractAction.NAME, ">");
        previousAction.putValue(AbstractAction.NAME, "<");

        // The action has an empty name, so its button shows only the attachment icon.
        attachmentsAction = new AbstractAction("", new ImageIcon(ImageLoader
                .loadImage("de/dordedor/inxmail/images/attach16.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                showAttachments();
            }
        };

        nextButton = new JButton(nextAction);
        previousButton = new JButton(previousAction);
        result.add(nextButton);
        result.add(previousButton);
        result.add(new JButton(attachmentsAction));
        nextButton.setMargin(null);
        previousButton.setMargin(null);
        return result;
    }

    private JPanel buildHeaderPanel()
    {
        // The grid has one column with a 3-pixel vertical gap, so the From, To and Subject fields
        // stack in that order.
        JPanel headerPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        LabelledComponentGroup componentGroup = new LabelledComponentGroup();

        LabelledTextField field = new LabelledTextField(new StringBuffer().append(
                Messages.translate("SimpleMailPreview.From")).append(" : ").toString());

        fromField = field.getTextField();
        componentGroup.add(field);
        headerPanel.add(field);

        field = new LabelledTextField(new StringBuffer().append(
                Messages.translate("SimpleMailPreview.To")).append(" : ").toString());
        toField = field.getTextField();
        componentGroup.add(field);
        headerPanel.add(field);

        field = new LabelledTextField(new StringBuffer().append(
                Messages.translate("SimpleMailPreview.Subject")).append(" : ").toString());
        subjectField = field.getTextField();
        componentGroup.add(field);
        headerPanel.add(field);

        // The header fields are filled only by code.
        subjectField.setEditable(false);
        toField.setEditable(false);
        fromField.setEditable(false);
        return headerPanel;
    }
}
