/*
 * Swing panel base for editing one mail: the subject and the body stored under "content:" plus the
 * subclass's content type. open loads a MailTask's properties into the fields and enters the edit
 * state, stopEditing writes them back through save, and cancelEditing reloads them through revert.
 * Each of these transitions is reported to EditorChangeListeners and as an EDIT_PROPERTY change. A
 * sorted tag list, built from placeholders, personalizer agents and extra tags, is split by first
 * character into member, system and text-module lists, and insertTag writes a chosen tag into the
 * active field.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.FindDialog;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.InputValidatedPlainDocument;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.ProfileSettings;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.agent.textmodule.TextModuleAgent;
import de.dordedor.inxmail.client.dialogs.LinkTestDialog;
import de.dordedor.inxmail.mail.MailPersonalizer;
import de.dordedor.inxmail.mail.PersonalizedMail;
import de.dordedor.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public abstract class AbstractMailEditor extends JPanel
                                      implements ListEditor {
    /**
     * Builds the non-visual state; the tag panel comes from createTagPanel and the split pane from
     * a subclass, and splitPane must be assigned before the panel is added, because addNotify uses
     * it.
     */
    public AbstractMailEditor() {
        changeListeners = new ArrayList();
        propertyChangeSupport = new PropertyChangeSupport(this);

        tagResolver = new PersonalizedMail();

        // the subject field is kept as a field only and is not added
        // to this container
        subjectField = new SingleLineTextField();
        // The subject document checks every input with ControlCharValidationStrategy, so typed or
        // pasted text passes through that check before it reaches the field.
        subjectField.setDocument(new InputValidatedPlainDocument(
                                        new ControlCharValidationStrategy()));
        undoManager = new UndoManager();
        // createContentField is called from this constructor, so a subclass override runs before
        // the subclass's own field initializers have run.
        contentField = createContentField();
        // insertTag writes into activeField; it starts as the content field and subclasses may
        // point it elsewhere.
        activeField = contentField;

        // Only edits to the content document feed the undo manager, so subject edits are not
        // undoable here; each edit also re-evaluates the test-links action.
        contentField.getDocument().addUndoableEditListener(
            new UndoableEditListener() {
                public void undoableEditHappened(UndoableEditEvent e) {
                    undoManager.addEdit(e.getEdit());
                    updateTestLinksAction();
                }
            }
        );
        // The action opens a LinkTestDialog over the link list that the subclass returns from
        // getTestLinkList.
        testLinksAction = new AbstractAction(
                Messages.translate("SendmailAgentUI.Test links"),
                new javax.swing.ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/lightning16.gif"))
            ) {
                 public void actionPerformed(ActionEvent actionEvent) {
                     openLinkTestDialog();
                 }
            };
        testLinksAction.putValue(Action.SHORT_DESCRIPTION,
                Messages.translate("SendmailAgentUI.Test_links.ToolTip"));
    }

    /**
     * Fired with old and new values false and true when editing starts, and true and false when it
     * is stopped or cancelled.
     */
    public static final String EDIT_PROPERTY = "editProperty";


    public static final String LAST_LOADED_FILE_PATH_NAME_PROPERTY =
        "lastLoadedFilePathName";

    /******** internal variables ***********/
    protected static final int MODE_PLAIN = 0;
    protected static final int MODE_TEXT = 1;
    protected static final int MODE_HTML = 2;

    protected ListContext listContext;

    protected UndoManager undoManager; // undo for the textfield

    protected MailTask mail;
    protected PersonalizedMail tagResolver;

    protected FindDialog findDialog; // find dialog

    protected String lastSearch;

    protected int searchIndex;

    protected EditorCallback editorCallback;

    protected Action testLinksAction;

    /**
     * The divider is set later on the event thread, because a proportional location such as 0.7
     * needs a split pane that has already been sized; with a height of 500 the divider lands at
     * 350.
     */
    public void addNotify() {
        try {
            super.addNotify();
        } catch (NullPointerException ex) {
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                splitPane.setDividerLocation(0.7);
            }
        });
    }

    /**
     * The dialog's owner is the window that holds this panel, cast to Frame.
     */
    protected void openLinkTestDialog() {
        Frame f = (Frame) getTopLevelAncestor();
        LinkTestDialog dlg = new LinkTestDialog(f,  getTestLinkList());
        dlg.show();
    }

    protected abstract Vector getTestLinkList();

    /**
     * A personalizer that recognises the tag decides the inserted text through insertNotify, and a
     * null from it inserts nothing; an unknown tag such as "name" is inserted as "[name]". The
     * text replaces the current selection, and a null tag does nothing.
     */
    public void insertTag(String curTag) {
        PersonalizedMail mailHelper = tagResolver;

        activeField.getForeground();

        if (curTag != null) {
            MailPersonalizer c = mailHelper.findAgentByTag(listContext,
                                              curTag);
            String ref = null;


            if (c != null)
                ref = c.insertNotify(curTag);
            else
                ref = "[" + curTag + "]";
            if (ref != null) {
                activeField.replaceSelection(ref);
                activeField.requestFocus();
            }
        }

    }

    protected abstract JTextComponent createContentField();

    /**
     * Test links is offered only while the editor is editable and a mail is loaded.
     */
    protected void updateTestLinksAction() {
        boolean enabled = isEditable() && mail != null;

        testLinksAction.setEnabled(enabled);
    }

    /**
     * Rebuilds all three tag lists from one combined list; it returns early while the panel is
     * disabled or before any list context is set.
     */
    protected void refreshTagLists() {
        if (!isEnabled() || listContext == null)
            return;

        ArrayList tagList = new ArrayList();
        // The system context is looked up by the name "system" in the shared container; its agents
        // contribute tags to every context.
        ListContext systemListContext = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");

        tagList.addAll(PersonalizedMail.getPlaceholderNames());

        // add the member column names if we are not at the system list context
        // add also the current text modules
		if (listContext != null && !listContext.isSystemContext()) {

            // Tags from the list's own personalizers are kept only when the profile settings show
            // that column for this list's name.
            AgentContainer currentAC = (AgentContainer)listContext.get("agentContainer");
            for (Iterator ai = currentAC.iterator(); ai.hasNext(); ) {
                Object at = ai.next();

                if (at instanceof MailPersonalizer) {
                    List al = ((MailPersonalizer)at).getTagList();

                    for (Iterator li = al.iterator(); li.hasNext(); ) {
                        String tag = (String) li.next();

                        if (ProfileSettings.isColumnVisible(listContext.getName(), tag))
                            tagList.add(tag);
                    }
                }
            }
        }


        /**** add system attributes  ****/
        if (listContext.isSystemContext()) {
            // Only the system context lists the system attribute names as tags.
            tagList.addAll(((AttributeManager) Messages.get("systemAttributeContainer")).
                            getAttributeNames());
        }


        // add tags from context
        AgentContainer currentAC = (AgentContainer)systemListContext.get("agentContainer");
        for (Iterator ai = currentAC.iterator(); ai.hasNext(); ) {
            Object at = ai.next();

            if (at instanceof MailPersonalizer) {
                MailPersonalizer personalizer = (MailPersonalizer)at;
                // When the current context is the system context itself, text-module tags are left
                // out and the text-module tab is removed instead.
                if (listContext != systemListContext ||
                    !(personalizer instanceof TextModuleAgent)) {

                    List al = personalizer.getTagList();
                    tagList.addAll(al);
                } else
                    // remove the tab of textModuleAgent for system context
                    if (personalizer instanceof TextModuleAgent &
                        tabbedPane != null)
                        tabbedPane.remove(textModuleScrollPane);
            }
        }

        tagList.addAll(extraTags);

        // The sort ignores case, so "name" comes before "Zip"; prefix characters such as '%' and
        // '@' sort before letters.
        Collections.sort(tagList, String.CASE_INSENSITIVE_ORDER);

        // Every list receives the same sorted list; fillTagList keeps only the entries that belong
        // to it, so each list stays sorted.
        fillTagList(systemTagList, tagList);
        fillTagList(memberTagList, tagList);
        fillTagList(textModuleList, tagList);

        tagList.clear();
    }

    private void fillTagList(JList listToFill, Collection tags) {
        DefaultListModel model = (DefaultListModel) listToFill.getModel();

        model.removeAllElements();

        for (Iterator ti = tags.iterator(); ti.hasNext(); ) {
            String tag = (String)ti.next();

            // skip embeddedimage in text/plain mode
            if (tag.equals("%embedded-image") &&
                getContentType().equals("text/plain")) {
                continue;
            }

            if (tag.charAt(0) == '@') {
                // add only to textModuleList
                if (listToFill == textModuleList)
                    model.addElement(tag);
            } else if (tag.charAt(0) == '%') {
                // add only to systemList
                if (listToFill == systemTagList)
                    model.addElement(tag);
            } else {
                // add only to memberTagList
                if (listToFill == memberTagList)
                    model.addElement(tag);
            }
        }
    }

    public void setTitle(String title) {
        // While disabled the subject field is left unchanged.
        if (!isEnabled())
            return;

        subjectField.setText(title);
    }

    public String getTitle() {
        return subjectField.getText();
    }

    /**
     * Shows mailTask and enters the edit state; any pending edit state is first reverted, not
     * saved.
     */
    public void open(ListContext listContext, MailTask mailTask) {
        // A disabled editor only records the context and mail, without loading text or rebuilding
        // tags.
        if (!isEnabled()) {
			this.listContext = listContext;
			this.mail = mailTask;

			return;
        }

        if (modified) {
            cancelEditing();
        }

        // Tags are rebuilt only when no mail was open before or the context differs; reopening in
        // the same context, or with a null context, keeps the current lists.
        if (mail != null && (listContext == null ||
                                  listContext.equals(this.listContext))) {
            this.listContext = listContext;
            this.mail = mailTask;
        } else {
            this.listContext = listContext;
            this.mail = mailTask;

            refreshTagLists();
        }

        if (findDialog != null && ((Component) findDialog).isVisible()) {
            // hide the find dialog before showing new content
            ((Component) findDialog).setVisible(false);
        }
        if (mailTask == null) {
            setTitle("");
            contentField.setText("");
        } else {

            // Fields are rewritten only when their text differs, so reopening the same mail keeps
            // the caret and the document.
            if (!getTitle().equals(loadSubject()))
                setTitle(loadSubject());

            if (!contentField.getText().equals(loadContent())) {
                contentField.setText(loadContent());
                contentField.setCaretPosition(0);
            }

            startEditing(); // enter edit state
        }

        // Clearing after loading drops the setText edits too, so undo can never bring back the
        // previous mail's text.
        undoManager.discardAllEdits();

        modified = false;
        updateTestLinksAction();

        return;
	}

	public MailTask getSelectedItem() {
		return mail;
	}

    protected String loadSubject() {
        if (mail == null) {
            return "";
        } else {
            // The subject is read from the "subject" property and passed through
            // StringUtils.neverNull.
            return StringUtils.neverNull((String) mail.getProperty(
                                                            "subject"));
        }
    }

    protected String loadContent() {
        if (mail == null)
            return "";
        else {
            // The key depends on the content type, e.g. "content:text/plain", so each subclass
            // reads and writes its own body.
            return StringUtils.neverNull((String) mail.getProperty("content:" +
                                         getContentType()));
        }
    }

    /**
     * Controls whether startEditing enters the edit state and whether test links can be offered.
     */
    private boolean editable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateTestLinksAction();
    }

    public boolean isEditable() {
        return editable;
    }

    private boolean modified;

    public boolean isModified() {
        return modified;
    }

    public void removeNotify() {
        super.removeNotify();

        // The single registered callback hears about the removal after Swing has detached the
        // panel.
        if (editorCallback != null)
            editorCallback.onRemoved();
	}

	// operations for editstate
    public void startEditing() {
        if (!isEnabled())
            return;

        if (this.editable) {
            modified = true;
            updateTestLinksAction();
            fireEditStarted(new ChangeEvent(this));
            propertyChangeSupport.firePropertyChange(EDIT_PROPERTY, false, true);
        }
    }

    /**
     * Saves and notifies only when in the edit state; the flag is cleared before save so a second
     * call does nothing.
     */
    public void stopEditing() {
        if (modified) {
            modified = false;
            save();
            updateTestLinksAction();
            fireEditStopped(new ChangeEvent(this));
            propertyChangeSupport.firePropertyChange(EDIT_PROPERTY, true, false);
        }
    }

    /**
     * Writes the body and, only while the subject field is visible, the subject back into the
     * current mail, then clears the undo history.
     */
    public void save() {
        if (!isEnabled())
            return;
        if (mail == null)
            return;

        mail.setProperty("content:" + getContentType(), contentField.getText());
        if (subjectField.isVisible())
            mail.setProperty("subject", getTitle());

        undoManager.discardAllEdits();
    }

    /**
     * Copies the current field text into the given task instead of the loaded mail; the edit state
     * and undo history are untouched.
     */
    public void setSelectedItem(MailTask mailTask) {
        if (!isEnabled())
            return;

        mailTask.setProperty("content:" + getContentType(), contentField.getText());
        if (subjectField.isVisible())
            mailTask.setProperty("subject", getTitle());
    }

    /**
     * Discards edits by reloading from the mail, moves the caret to the start, and notifies
     * listeners as a revert.
     */
    public void cancelEditing() {
        if (modified) {
            revert();
            modified = false;
            updateTestLinksAction();
            contentField.setCaretPosition(0);
            fireEditReverted(new ChangeEvent(this));
            propertyChangeSupport.firePropertyChange(EDIT_PROPERTY, true, false);
        }
    }

    /**
     * Reloads both fields from the mail and clears undo; with no mail or while disabled nothing is
     * reloaded.
     */
    public boolean revert() {
        if (mail != null && isEnabled()) {
            setTitle(loadSubject());
            contentField.setText(loadContent());
            undoManager.discardAllEdits();
            updateTestLinksAction();
            return true;
        }

        return true;
    }

    /**
     * Compares field text with the stored properties rather than reading the modified flag, so
     * text typed and then restored exactly reports clean.
     */
    public boolean isDirty() {
    	if (mail == null || !isEnabled()) {
			return false;
        } else {
			if (!getTitle().equals(loadSubject()))
				return true;
			if (!contentField.getText().equals(loadContent()))
				return true;
		}
		return false;
	}

    private ArrayList changeListeners;

    public void addExtraTag(String tag) {
        extraTags.add(tag);
    }

    /**
     * Holds one callback only; a later call replaces the earlier one.
     */
    public void addEditorListener(EditorCallback l) {
        editorCallback = l;

    }

    public void setRow(int row) {
    }

    public ListContext getContext() {
        return this.listContext;
    }

    /**
     * Switches the context and rebuilds the tag lists without reloading the mail text.
     */
    public void setContext(ListContext listContext) {
        this.listContext = listContext;
        refreshTagLists();
    }


    /**
     * Property listeners receive EDIT_PROPERTY changes; the state listeners below receive the
     * start, stop and revert events.
     */
    public void addChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removeChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }


    public void addStateListener(EditorChangeListener l) {
        changeListeners.add(l);
    }

    public void removeStateListener(EditorChangeListener l) {
        changeListeners.remove(l);
    }

    /**
     * Listeners are called in the order they were added.
     */
    protected void fireEditStopped(ChangeEvent e) {
        Iterator i = changeListeners.iterator();

        while (i.hasNext()) {
            ((EditorChangeListener) i.next()).editStopped(e);
        }
    }

    protected void fireEditStarted(ChangeEvent e) {
        Iterator i = changeListeners.iterator();

        while (i.hasNext()) {
            ((EditorChangeListener) i.next()).editStarted(e);
        }
    }

    protected void fireEditReverted(ChangeEvent e) {
        Iterator i = changeListeners.iterator();

        while (i.hasNext()) {
            ((EditorChangeListener) i.next()).editReverted(e);
        }
    }

    protected PropertyChangeSupport propertyChangeSupport;
    protected JTextComponent subjectField;
    protected JTextComponent contentField;
    protected JTextComponent activeField;
    protected JTabbedPane tabbedPane;
    protected JList memberTagList;
    protected JList textModuleList;
    protected JList systemTagList;
    protected List extraTags;
    protected JSplitPane splitPane;
    private JScrollPane textModuleScrollPane;

    private static final Color VALID_COLOR = new Color(40, 150, 40);
    private static final Color INVALID_COLOR = new Color(255, 40, 40);

    protected JButton addTagButton;

    /**
     * Builds three tabbed lists, each with an empty DefaultListModel that fillTagList later fills,
     * and a title row with the add-tag button. Lists and button start disabled.
     */
    protected JComponent createTagPanel() {
        tabbedPane = new JTabbedPane();

        memberTagList = new JList(new DefaultListModel());
        memberTagList.setEnabled(false);
        memberTagList.setCellRenderer(new IconListCellRenderer());

        tabbedPane.addTab(Messages.translate("SimpleMailEditor.tab.Member_Tags"),
                          new javax.swing.ImageIcon(
                                  de.dordedor.awt.ImageLoader.loadImage(
                                       "de/dordedor/inxmail/images/membermodule.gif")),
                                  new JScrollPane(memberTagList));

        systemTagList = new JList(new DefaultListModel());
        systemTagList.setEnabled(false);
        systemTagList.setCellRenderer(new IconListCellRenderer());

        tabbedPane.addTab(Messages.translate("SimpleMailEditor.tab.System_Tags"),
                          new javax.swing.ImageIcon(
                                  de.dordedor.awt.ImageLoader.loadImage(
                                       "de/dordedor/inxmail/images/systemmodule.gif")),
                                  new JScrollPane(systemTagList));

        textModuleList = new JList(new DefaultListModel());
        textModuleList.setEnabled(false);
        textModuleList.setCellRenderer(new IconListCellRenderer());
        // Kept in a field so refreshTagLists can remove this tab when the system context is shown.
        textModuleScrollPane = new JScrollPane(textModuleList);

        tabbedPane.addTab(Messages.translate("SimpleMailEditor.tab.Text_Modules"),
                          new javax.swing.ImageIcon(
                                  de.dordedor.awt.ImageLoader.loadImage(
                                       "de/dordedor/inxmail/images/textmodule.gif")),
                                  textModuleScrollPane);

        JPanel tagPanel = new JPanel(new BorderLayout());

        tagPanel.add(tabbedPane);
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JComponent title = new JLabel(" " + Messages.translate("SimpleMailEditor.TagTitle"));
        title.setFont(new Font("Helvetica", Font.BOLD, 12));
        titlePanel.add(addTagButton = new JButton("<"));
        titlePanel.add(title);
        titlePanel.setBorder(null);
        tagPanel.add(titlePanel, BorderLayout.NORTH);

        addTagButton.setToolTipText(Messages.translate("SimpleMailEditor.AddTag.ToolTip"));
        addTagButton.setEnabled(false);

        return tagPanel;
    }

    public abstract Action[] getActions();

    abstract void showFindDialog();

    abstract void findText(int direction);

    // content type of the edited text, e.g. "text/plain"
    public abstract String getContentType();

    /**
     * Shows each tag through Messages.translate while the list model keeps the raw tag string.
     */
    protected static class TagCellRenderer extends DefaultListCellRenderer {
        final private AbstractMailEditor editor;

        protected TagCellRenderer(AbstractMailEditor editor) {
            this.editor = editor;
        }

        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list,
                       Messages.translate((String) value), index, isSelected,
                       cellHasFocus);

            return c;
        }
    }
}
