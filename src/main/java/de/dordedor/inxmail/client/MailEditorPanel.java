/*
 * A Swing panel that edits a mail task's subject and its content parts, with a tab pane of
 * insertable tags beside the text area. setMail copies the task's "subject" and "content:<id>"
 * properties into a fresh ListMetaData model and makes it the active one. save and commitMail
 * write the document texts back into the task. The fields modified, editable, currentMail and
 * activeDocuments together decide what updateEnabledState switches on or off, and nearly every
 * state change ends by calling it. Listeners are told about editing in two ways:
 * EditorChangeListener callbacks and EDIT_PROPERTY property change events.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.FileChooser;
import de.dordedor.awt.FindDialog;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.LabelledComponent;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.ProfileSettings;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.agent.textmodule.TextModuleAgent;
import de.dordedor.inxmail.mail.EditorSettings;
import de.dordedor.inxmail.mail.MailPersonalizer;
import de.dordedor.inxmail.mail.PersonalizedMail;
import de.dordedor.util.FileUtils;
import de.dordedor.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

/**
 * The panel responsible for editing mails and inserting tags.
 * 
 * Use addEditorPropertyListener(...) to be notified about property
 * changes like editing start and end.
 */

public class MailEditorPanel extends JPanel
{
    /**
     * Direction values compared in findText; the find dialog listener passes the literals 1 and
     * -1, which match these.
     */
    private final static int FORWARD = 1;
    private final static int BACKWARD = -1;

    /** Property definitions */
    private final static int MODE_PLAIN = 0;
    /**
     * Compared against mailSettings.getMode() in resolveDocumentKey, where mode 2 is handled as a
     * bare literal case.
     */
    private final static int MODE_MULTIPART = 1;


    /**
     * Fired FALSE to TRUE by beginEditing and TRUE to FALSE by save and resetEditor;
     * PropertyChangeSupport only fires when old and new values differ, which they always do here.
     */
    public final static String EDIT_PROPERTY = "editProperty";
    /**
     * Key in the "inxmail.properties" Properties: written on ancestor removal with the chooser's
     * last selected file, and read when the chooser is first created.
     */
    public final static String LAST_FILE_PATH_PROPERTY = "lastLoadedFilePathName";

    /**
     * Tab 0 holds memberTagList and tab 1 holds systemTagList; the add-tag button listener maps
     * the selected index to a list by this order.
     */
    JTabbedPane tabbedPane;

    /** Controls */
    JTextArea textArea;
    SingleLineTextField subjectField;
    /**
     * Target of insertTag; the constructor points it at textArea, so tags always go into the body
     * text.
     */
    JTextComponent editor;
    JList memberTagList;
    JList systemTagList;
    /**
     * Names from addExtraTag, appended to the tag set on every refreshTags.
     */
    private List extraTags;
    private MailTask currentMail;
    private ListContext context;
    private SimpleAttributeSet attributes;
    /**
     * Its divider is placed at 70% of the width in addNotify.
     */
    private JSplitPane splitPane;

    /** Callback notified about caret position changes */
    private EditorCallback positionView;

    /** Flag indicating whether editing has been started and not yet saved or reset */
    private boolean modified;
    private JButton addTagButton;

    /** Registry for all mail agents providing tags */
    private PersonalizedMail tagRegistry;

    /** Property change support */
    private PropertyChangeSupport propertyChanges;

    /** Actions */
    private Action saveAction;
    private Action insertFileAction;
    private Action undoAction;
    private Action redoAction;

    private Action findAction;
    private Action findNextAction;

    JButton undoButton;
    JButton redoButton;

    /** Flag indicating whether the subject field is shown and edited */
    private boolean subjectEnabled = true;

    private boolean previewEnabled = true;
    private boolean editable = true;
    /**
     * Raw list of EditorChangeListener instances, iterated by the three fire methods.
     */
    private ArrayList changeListeners;

    /** Default document which is the model behind the editor */
    private ListMetaData defaultDocuments;

    /** Multipart support */
    ListMetaData activeDocuments;

    /**
     * Created lazily on the first insertFile and then reused, so the stored start path only
     * matters for that first dialog.
     */
    private FileChooser fileChooser;
    private JScrollPane scrollPane;
    /**
     * A default EditorSettings until setMailSettings replaces it; it supplies the content ids and
     * the key mode used by resolveDocumentKey.
     */
    private EditorSettings mailSettings;

    private RestoreAction restoreAction;
    private FindDialog findDialog;
    /**
     * Upper-cased when case is ignored; a change of search string restarts the search.
     */
    private String lastSearch;
    /**
     * Offset of the last match, or -1 after a miss, which makes the next search start over from
     * one end.
     */
    private int searchIndex;

    public MailEditorPanel()
    {
        // Shows both the subject field and the preview.
        this(true);
    }

    /**
     * Constructs the panel.
     */
    public MailEditorPanel(boolean previewEnabled)
    {
        // The subject field is always enabled by this form.
        this(true, previewEnabled);
    }

    /**
     * Constructs the panel.
     * @param subjectEnabled true, if the subject field is shown and edited
     */
    public MailEditorPanel(boolean subjectEnabled, boolean previewEnabled)
    {
        /** Create controls and properties */
        this.subjectEnabled = subjectEnabled;
        this.previewEnabled = previewEnabled;
        changeListeners = new ArrayList();
        extraTags = new ArrayList();

        mailSettings = new EditorSettings();
        propertyChanges = new PropertyChangeSupport(this);
        // Model with an empty subject, shown whenever no mail is loaded and restored by
        // resetEditor.
        defaultDocuments = new ListMetaData(this, "");
        activeDocuments = defaultDocuments;

        // Order matters: buildToolBar adds the actions and buildLayout reads the find-next
        // accelerator, so actions come first; addListeners attaches to controls that buildLayout
        // creates.
        createActions();
        buildLayout();
        addListeners();

        textArea.setDocument(defaultDocuments.getDocument("default"));

        editor = textArea;
        // currentMail starts null, so setMail's identity check returns at once and this call
        // leaves the state as it is.
        setMail((ListContext)null, (MailTask)null);
        tagRegistry = new PersonalizedMail();
        // With no mail the combined state is false, so all editing controls start disabled.
        updateEnabledState();

        // The callback comes from a UIManager entry and may be null; every use checks for that.
        setPositionView((EditorCallback)UIManager.get("Inxmail.positionView"));
    }

    /**
     * Resolves the key into which the external document name will be stored in
     * the multipart mail, according to the mail settings.
     */
    private String resolveDocumentKey(String id)
    {
        // Maps a content id to the document key in the model. Examples: MODE_MULTIPART with
        // content type "multipart" and id "en" gives "en"; the same mode with another content type
        // gives "default"; MODE_PLAIN gives "default"; mode 2 gives the id; any other mode leaves
        // null and falls back to "default".
        String index = null;

        switch(mailSettings.getMode()) {
            case MODE_MULTIPART:
                // The content type must not be null here, or equals throws.
                if((mailSettings.getContentType()).equals("multipart")) {
                    index = id;
                }
                else {
                    index = "default";
                }
                break;

            case MODE_PLAIN:
                index = "default";
                break;

            case 2:
                index = id;
                break;
        }

        if(index == null) {
            index = "default";
        }

        return index;
    }

    /**
     * Sets the view to be notified about caret position changes.
     */
    public void setPositionView(EditorCallback positionView)
    {
        this.positionView = positionView;
    }

    public void removeNotify()
    {
        // After the superclass unhooks the component, the position view is told that the editor is
        // gone.
        super.removeNotify();

        if(positionView != null) {
            positionView.onRemoved();
        }
    }

    public void setMailSettings(EditorSettings mailSettings)
    {
        // Only affects later setMail, save and commitMail calls; documents already loaded keep
        // their keys.
        this.mailSettings = mailSettings;
    }

    public ListContext getContext()
    {
        return context;
    }

    public void setContext(ListContext context)
    {
        this.context = context;
    }

    /**
     * Adds a listener for events that occur during editing
     * this Component is based on java.beans.PropertyChangeEvent.
     *
     * @param listener The listener to notify
     */
    public void addEditorPropertyListener(PropertyChangeListener listener)
    {
        propertyChanges.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener for events that occur during editing
     * this Component is based on java.beans.PropertyChangeEvent.
     *
     * @param listener The listener to remove
     */
    public void removeEditorPropertyListener(PropertyChangeListener listener)
    {
        propertyChanges.removePropertyChangeListener(listener);
    }

    /**
     * Adds an EditorChangeListener. The listener will be notified
     * each time the mail content was changed, with the
     * <code>EditorChangeListener</code> being added to the list
     * of listeners.
     * @param listener The EditorChangeListener to be added
     */
    public void addEditListener(EditorChangeListener listener)
    {
        // A listener added twice is stored twice and notified twice.
        changeListeners.add(listener);
    }

    /**
     * Removes an EditorChangeListener. The listener will be no
     * longer notified each time the mail content was changed,
     * with the <code>EditorChangeListener</code> being removed
     * from the list of listeners.
     *
     * @param listener The EditorChangeListener to be removed
     */
    public void removeEditListener(EditorChangeListener listener)
    {
        // Removes only the first matching entry.
        changeListeners.remove(listener);
    }

    /**
     * Notifies all registered EditorChangeListeners about
     * a content change.
     */
    protected void fireContentChanged(ChangeEvent e)
    {
        // Listeners get editStopped here. They must not add or remove edit listeners from inside
        // the callback, because the loop iterates the live list.
        Iterator it;

        for(it = changeListeners.iterator(); it.hasNext(); ) {
            ((EditorChangeListener)it.next()).editStopped(e);
        }
    }

    /**
     * Notifies all registered EditorChangeListeners that mail editing
     * has been stopped (canceled).
     */
    protected void fireEditingReset(ChangeEvent e)
    {
        // Each listener gets editReverted.
        Iterator it;

        for(it = changeListeners.iterator(); it.hasNext(); ) {
            ((EditorChangeListener)it.next()).editReverted(e);
        }
    }

    /**
     * Notifies all EditorChangeListeners that editing has been
     * started.
     */
    protected void fireEditingStarted(ChangeEvent e)
    {
        // Each listener gets editStarted.
        Iterator it;

        for(it = changeListeners.iterator(); it.hasNext(); ) {
            ((EditorChangeListener)it.next()).editStarted(e);
        }
    }

    /**
     * Enables or disables the editor. The editor is enabled
     * by calling {@link #setMail(ListContext, MailTask)} with a valid mail.
     * To disable the editor, call setMail(context, null), but make
     * sure <code>setEditable(false)</code> was not called before.
     */
    public void setEditable(boolean editable)
    {
        // The effective enabled state also needs a loaded mail, so setEditable(true) alone enables
        // nothing while currentMail is null.
        this.editable = editable;
        updateEnabledState();
    }

    /**
     * Returns whether editing is allowed or not.
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Starts editing (modifies properties and fires property change).
     * Only has effect if the editor is <code>editable</code>.
     * (@see {@link #setEditable(boolean)}).
     */
    public void beginEditing()
    {
        // The flag is set before notifying, so listeners already see isModified() as true; when
        // not editable, nothing changes and nothing fires.
        if(editable) {
            modified = true;
            updateEnabledState();
            fireEditingStarted(new ChangeEvent(this));
            propertyChanges.firePropertyChange(EDIT_PROPERTY, Boolean.FALSE, Boolean.TRUE);
        }
    }

    /**
     * Saves all document changes into the internal mail model.
     * Fires notifications that editing was stopped and that the
     * mail content has changed.
     */
    public void save()
    {   
        // Cleared first, so updateEnabledState and the listeners below see the saved state.
        modified = false;

        System.out.println("SAVING----------");
        if(currentMail != null) {
            // Each stored name is a document key and its property is the content id, so key
            // "default" holding "en" writes its text to "content:en".
            Set namesIter = activeDocuments.getPropertyNames();

            for(String id : (Set<String>) namesIter) {
                System.out.println("id = " + id + " -> content:" + activeDocuments.getProperty(id) + " = " + activeDocuments.getDocumentText(id) + " / " + activeDocuments.getDocument(id));
                currentMail.setProperty("content:" + activeDocuments.getProperty(id), activeDocuments.getDocumentText(id));
            }

            if(subjectEnabled) {
                // The model's text is written as the subject, the same value commitMail uses.
                currentMail.setProperty("subject", activeDocuments.getText());
            }

            // Marking the model saved makes updateEnabledState disable the save action.
            activeDocuments.setSaved(true);
        }

        // This runs even without a mail, so listeners always get the stop notifications.
        updateEnabledState();
        fireContentChanged(new ChangeEvent(this));
        propertyChanges.firePropertyChange(EDIT_PROPERTY, Boolean.TRUE, Boolean.FALSE);
        System.out.println("-----------SAVING----------");
    }

    public void resetEditor()
    {
        // Falls back to the default model but keeps the text area's current document; setMail sets
        // the new document right after calling this.
        modified = false;
        updateEnabledState();
        activeDocuments = defaultDocuments;
        textArea.setCaretPosition(0);
        // The reset and EDIT_PROPERTY events fire even if editing never started.
        fireEditingReset(new ChangeEvent(this));
        propertyChanges.firePropertyChange(EDIT_PROPERTY, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Inserts an external file's content at the current caret position.
     */
    public void insertFile()
    {
        // Messages.get must return a Properties object here, or getProperty fails.
        String pathPropValue = ((Properties)Messages.get("inxmail.properties")).getProperty(LAST_FILE_PATH_PROPERTY);

        if (fileChooser == null && pathPropValue == null) {
            fileChooser = new FileChooser();
        }
        else if (fileChooser == null && pathPropValue != null) {
            fileChooser = new FileChooser(pathPropValue);
        }

        // The chooser is used as a JFileChooser and is parented to this panel's top-level window.
        if (((JFileChooser)fileChooser).showOpenDialog(getTopLevelAncestor())
                == JFileChooser.APPROVE_OPTION) {
            try {
                File openedFile = ((JFileChooser)fileChooser).getSelectedFile();
                // The whole file replaces the selection, or is inserted at the caret, in the body
                // text area.
                textArea.replaceSelection(FileUtils.readWholeFile(openedFile.toString()));
            }
            catch (IOException ex) {
                // A read error is only printed; nothing is inserted.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns whether editing has been started and not yet saved or reset.
     */
    public boolean isModified()
    {
        return modified;
    }

    /**
     * Sets a mail to edit.
     */
    public void setMail(ListContext context, MailTask task)
    {
        // Same task instance: context and in-progress edits are left alone, even if a different
        // context was passed.
        if(currentMail == task) {
            return;
        }

        this.context = context;
        currentMail = task;

        // The find dialog is hidden when the mail changes, because its matches refer to the old
        // text.
        if (findDialog != null && findDialog.isVisible()) {
            findDialog.setVisible(false);
        }

        // Clearing the mail shows the default model, marks it saved and disables editing, without
        // firing reset events.
        if(task == null) {  /* mail task reset */
            if(subjectEnabled) {
                subjectField.setDocument(defaultDocuments.getMainDocument());
            }
            activeDocuments = defaultDocuments;
            activeDocuments.setSaved(true);
            textArea.setDocument(defaultDocuments.getDocument("default"));
            modified = false;
            updateEnabledState();
            return;
        }

        // resetEditor fires reset notifications before loading, and refreshTags uses the context
        // assigned above.
        resetEditor();
        refreshTags();
        /* Resolve all mail settings to get a list of contents which belong to this mail, then
		 * create a new document for each content.
		 */
        String[] languages = mailSettings.getContentIds(task);
        String subject = StringUtils.neverNull((String)task.getProperty("subject"));

        ListMetaData newDocuments = new ListMetaData(this, subject); /* Create a multipart mail from scratch */

        if(subjectEnabled) {
            subjectField.setDocument(newDocuments.getMainDocument());
        }

        for(int i=0; i < languages.length; ++i) {
            String[] text = new String[1];
            // neverNull keeps a missing content property from failing.
            text[0] = StringUtils.neverNull((String)task.getProperty("content:"+languages[i]));

            // Several ids can resolve to the same key; with MODE_PLAIN and ids "de" and "en", both
            // map to "default".
            String key = resolveDocumentKey(languages[i]);

            newDocuments.setDocumentText(key, text[0]);
            newDocuments.putProperty(key, languages[i]);
            // The listener is attached after the text is loaded, so loading is not undoable. It
            // reads the activeDocuments field at event time, which after the assignment below is
            // this model.
            newDocuments.getDocument(key).addUndoableEditListener(new UndoableEditListener() {
                public void undoableEditHappened(UndoableEditEvent e)
                {
                    activeDocuments.getUndoManager().addEdit(e.getEdit());
                    updateEnabledState();
                }
            });
        }

        // Marked saved before activation, so freshly loaded content does not count as an unsaved
        // change.
        newDocuments.setSaved(true);
        activeDocuments = newDocuments;
        // The text area shows the document for the first content id.
        textArea.setDocument(activeDocuments.getDocument(resolveDocumentKey(languages[0])));
        textArea.setCaretPosition(0);
        // A loaded mail goes straight into editing mode, which fires the started events if the
        // panel is editable.
        beginEditing();

        updateEnabledState();
    }

    /**
     * Stores the editor's document to the model and returns it.
     */
    public MailTask commitMail()
    {
        // Unlike save, this walks the configured content ids, always sets the mime type, and
        // leaves modified, the saved flag and the listeners untouched.
        if(currentMail != null) {

            String[] ids = mailSettings.getContentIds(currentMail);

            for(int i = 0; i < ids.length; ++i) {
                String key = resolveDocumentKey(ids[i]);
                // Each content id reads the document its key resolves to, so ids sharing "default"
                // all receive the same text.
                currentMail.setProperty("content:" + ids[i], activeDocuments.getDocumentText(key));
            }

            if(subjectEnabled) {
                currentMail.setProperty("subject", activeDocuments.getText());
            }

            currentMail.setProperty("mime-type", "text/plain");
        }

        return currentMail;
    }

    /**
     * Returns the current document model.
     */
    public ListMetaData getActiveDocuments()
    {
        return activeDocuments;
    }

    /**
     * Inserts a tag to the editor.
     * @param tag the tag to insert (without '[]' characters)
     */
    public void insertTag(String tag)
    {
        editor.getForeground();

        if(tag != null) {
            // An agent that claims the tag decides the inserted text, and a null result inserts
            // nothing; otherwise the tag is bracketed, so "name" becomes "[name]".
            MailPersonalizer module = tagRegistry.findAgentByTag(context, tag);
            String result = null;

            if(module != null) {
                result = module.insertNotify(tag);
            }
            else {
                result = "[" + tag + "]";
            }

            if(result != null) {
                editor.replaceSelection(result);
                // Focus returns to the editor so typing continues after the inserted tag.
                editor.requestFocus();
            }
        }
    }

    public void addNotify()
    {
        try {
            super.addNotify();
        }
        catch(NullPointerException e) {
        }

        // Deferred to the event thread so the proportional divider position is applied after the
        // pane has been laid out and has a size.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // executed in the event dispatcher thread.
                splitPane.setDividerLocation(0.7);
            }
        });
    }

    public void addExtraTag(String name)
    {
        // Takes effect at the next refreshTags; duplicates are not filtered.
        extraTags.add(name);
    }

    // Determines all available tags and fills the tag lists.
    protected void refreshTags()
    {
        // Collects placeholder names, then tags from the current list's agents, or the system
        // attributes when in the system context, then the system agents' tags and the extra tags.
        // It sorts them case-insensitively and splits them into the two lists.
        ArrayList allTags = new ArrayList();
        // A context named "system" must exist, or the agent lookup below fails.
        ListContext systemContext = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
        Iterator it;
        Object object;

        allTags.addAll(PersonalizedMail.getPlaceholderNames());

        if(context != null && !context.isSystemContext()) {
            // A non-system context must hold an "agentContainer" entry.
            AgentContainer agents = (AgentContainer)context.get("agentContainer");
            it = agents.iterator();

            while(it.hasNext()) {
                object = it.next();

                if(object instanceof MailPersonalizer) {
                    // getTagList is expected to return an ArrayList of strings.
                    AbstractList tags = (ArrayList)((MailPersonalizer)object).getTagList();
                    Iterator tagsIter = null;

                    for(String tag : (AbstractList<String>) tags) {
                        // Only tags whose column is visible in the profile of this list are
                        // offered.
                        if(ProfileSettings.isColumnVisible(context.getName(),  tag)) {
                            allTags.add(tag);
                        }
                    }
                }
            }
        }

        if(context != null && context.isSystemContext()) {
            allTags.addAll(((AttributeManager)Messages.get("systemAttributeContainer")).getAttributeNames());
        }

        AgentContainer agents = (AgentContainer)systemContext.get("agentContainer");
        it = agents.iterator();

        while(it.hasNext()) {
            object = it.next();

            if(object instanceof MailPersonalizer) {
                MailPersonalizer agent = (MailPersonalizer)object;

                // Text module tags are left out only when the current context is the system
                // context instance itself.
                if(context != systemContext || !(agent instanceof TextModuleAgent)) {
                    allTags.addAll(agent.getTagList());
                }
            }
        }

        allTags.addAll(extraTags);
        // Duplicates are kept, so a tag from two sources appears twice.
        Collections.sort(allTags, String.CASE_INSENSITIVE_ORDER);

        fillTagList(systemTagList, allTags);
        fillTagList(memberTagList, allTags);

        // Cleared after both list models have been filled from it.
        allTags.clear();
    }

    void findText(int direction)
    {
        // With no dialog yet or an empty search string, the dialog is opened instead of searching.
        if (findDialog == null || findDialog.getSearchString().length() == 0) {
            showFindDialog();
        }
        else {
            String searchString = findDialog.getSearchString();
            String content = textArea.getText();

            // Both strings are upper-cased so the comparison ignores case.
            if (!findDialog.isMatchCaseSelected()) { /* use uppercase strings, if no case-sensitive searching */
                content = content.toUpperCase();
                searchString = searchString.toUpperCase();
            }

            // Restarts at one end for a new string or after a miss. Example: in "abcabc" searching
            // "bc" forward gives 1, then 4, then -1, then 1 again; backward from a restart gives
            // 4, then 1.
            if (searchIndex < 0 || !searchString.equals(lastSearch)) {
                searchIndex = (direction == FORWARD) ? -1 : content.length() + 1;
            }

            if (direction == FORWARD) {
                searchIndex = content.indexOf(searchString, searchIndex + 1);
            }
            else {
                searchIndex = content.lastIndexOf(searchString, searchIndex - 1);
            }

            lastSearch = searchString;

            if (searchIndex != -1) {
                textArea.requestFocus();
                textArea.setCaretPosition(searchIndex);
                // The selection length comes from the dialog's original string, not the
                // upper-cased one.
                textArea.select(searchIndex, searchIndex + findDialog.getSearchString().length());
            }

            textArea.revalidate();
            textArea.repaint();
        }
    }

    /**
     * Creates the dialog once, parented to the top-level window, which must be a Frame for the
     * cast.
     */
    final void showFindDialog()
    {
        if (findDialog == null) {
            findDialog = new FindDialog((Frame)getTopLevelAncestor(), "");

            findDialog.addFindDialogListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // The dialog's button commands map to FORWARD and BACKWARD.
                    if (e.getActionCommand().equals("nextButtonPressed")) {
                        findText(1);
                    }
                    else if (e.getActionCommand().equals("previousButtonPressed")) {
                        findText(-1);
                    }
                }
            });
        }

        // Deferred so the text area has focus before the dialog appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                textArea.requestFocus();
                findDialog.show();
            }
        }
        );
    }

    private void fillTagList(JList list, Collection tags)
    {
        DefaultListModel model = (DefaultListModel)list.getModel();
        model.removeAllElements();

        for(String tag : (Collection<String>) tags) {
            if(tag.equals("%embedded-image")) { /* embedded image tag - not for edit */
                continue;
            }

            if(tag.charAt(0) == '@') { /* '@' tags are not displayed here */
                continue;
            }

            if(tag.charAt(0) == '%') { /* system tag */
                if(list == systemTagList) {
                    model.addElement(tag);
                }
            }
            else { /* other tag */
                if (list == memberTagList) {
                    model.addElement(tag);
                }
            }
        }
    }


    /**
     * Builds an action array containing the save, insert file,
     * restore, undo and redo actions.
     */
    public Action[] getActions()
    {
        // Find and find-next are not part of this array.
        return new Action[] {
                saveAction,
                insertFileAction,
                restoreAction,
                undoAction,
                redoAction,
                
            };
    }
    
    protected void updateEnabledState()
    {
        // Editing needs both the editable flag and a loaded mail.
        final boolean state = editable && currentMail != null;

        findAction.setEnabled(state);
        insertFileAction.setEnabled(state);
        textArea.setEditable(state);
        textArea.setOpaque(state);

        if(subjectEnabled) {
            subjectField.setEditable(state);
            subjectField.setOpaque(state);
        }

        systemTagList.setEnabled(state);
        memberTagList.setEnabled(state);
        addTagButton.setEnabled(state);
        // Undo and redo also need history in the active model.
        undoAction.setEnabled(state && activeDocuments.canUndo());
        redoAction.setEnabled(state && activeDocuments.canRedo());
        // Runs after the undo state above, which its own rule depends on.
        restoreAction.updateEnabled();

        // Save is only possible for a loaded mail's model with unsaved changes; the default model
        // never enables it.
        if(activeDocuments != null && activeDocuments != defaultDocuments) {
            saveAction.setEnabled(!activeDocuments.isSaved());
        }
        else {
            saveAction.setEnabled(false);
        }
    }

    /**
     * Writes the changes, clears the undo history, then restarts editing, so the panel stays in
     * edit mode with an empty history.
     */
    public void saveEditor()
    {
        save();
        updateEnabledState();
        getActiveDocuments().discardEdits();
        beginEditing();
    }

    private void createActions()
    {
        // Icons are classpath image resources; accelerators and keys come from MenuBuilder under
        // the given message keys.
        saveAction	= new MailEditorSaveAction(this, Messages.translate("Basic.Save"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/save16.gif")));
        MenuBuilder.applyActionAccelerator(saveAction, "Basic.Save");

        insertFileAction	= new MailEditorInsertFileAction(this,  Messages.translate("SimpleMailEditor.Insert"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/open16.gif")));

        undoAction	= new MailEditorUndoAction(this,  Messages.translate("Basic.Undo"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/undo.gif"))); 
        redoAction	= new MailEditorRedoAction(this,  Messages.translate("Basic.Redo"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/redo.gif")));
        findAction	= new MailEditorFindAction(this,  Messages.translate("SimpleMailEditor.Find"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")));
        MenuBuilder.applyActionKeys(findAction, "SimpleMailEditor.Find");

        findNextAction	= new MailEditorFindNextAction(this,  Messages.translate("SimpleMailEditor.Find_Next"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")));
        // Its accelerator is read in buildLayout to bind the key on the text area.
        MenuBuilder.applyActionKeys(findNextAction, "SimpleMailEditor.Find_Next");
        restoreAction = new RestoreAction(this);
        // Undo and redo start disabled until the active model has history.
        undoAction.setEnabled(false);
        redoAction.setEnabled(false);
        MenuBuilder.applyActionAccelerator(undoAction, "Basic.Undo");
        MenuBuilder.applyActionAccelerator(redoAction, "Basic.Redo");
        restoreAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("SimpleMailEditor.restore"));
        saveAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("SimpleMailEditor.Save_changes"));
        insertFileAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("SimpleMailEditor.insert_file"));
    }

    private void addListeners()
    {
        // One listener instance serves both tag lists.
        MailEditorTagMouseListener mouseListener = new MailEditorTagMouseListener(this);

        memberTagList.addMouseListener(mouseListener);
        systemTagList.addMouseListener(mouseListener);

        MailEditorTagKeyListener keyListener = new MailEditorTagKeyListener(this);

        memberTagList.addKeyListener(keyListener);
        systemTagList.addKeyListener(keyListener);

        addTagButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                String selectedTag = null;

                // The tab index picks the list; with nothing selected, no tag is inserted.
                switch(tabbedPane.getSelectedIndex()) {
                    case 0: selectedTag = (String)memberTagList.getSelectedValue(); break;
                    case 1: selectedTag = (String)systemTagList.getSelectedValue(); break;
                }

                if(selectedTag != null) {
                    insertTag(selectedTag);
                }
            }
        }
        );

        if(subjectEnabled) {
            ((Component)subjectField).addFocusListener(new MailEditorSubjectFocusListener(this));
        }

        textArea.addFocusListener(new MailEditorTextFocusListener(this));

        // Repeater mouse listeners on the undo and redo buttons.
        undoButton.addMouseListener(new MailEditorUndoButtonRepeater(this));

        redoButton.addMouseListener(new MailEditorRedoButtonRepeater(this));

        // On removal the chosen file's full path is stored in the properties for the next chooser;
        // on addition the tag lists are rebuilt from the current agents.
        addAncestorListener(new AncestorListener() {
            public void ancestorRemoved(AncestorEvent e)
            {
                Properties props = (Properties)Messages.get("inxmail.properties");
                if (props != null) {
                    if (fileChooser != null) {
                        File openedFile = ((JFileChooser)fileChooser).getSelectedFile();
                        if (openedFile != null) {
                            props.put(LAST_FILE_PATH_PROPERTY, openedFile.getPath());
                        }
                    }
                }
            }

            public void ancestorMoved(AncestorEvent e)
            {
            }

            public void ancestorAdded(AncestorEvent e)
            {
                refreshTags();
            }
        }
        );
    }

    /**
     * The body text area sits under the toolbar and subject panel on the left, and the tag panel
     * sits on the right of a split pane.
     */
    private void buildLayout()
    {
        setLayout(new BorderLayout());

        JPanel editorPanel = new JPanel(new BorderLayout());

        textArea = new JTextArea();
        textArea.setDocument(defaultDocuments.getDocument("default"));

        editorPanel.add(buildSubjectPanel(), BorderLayout.NORTH);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Monospaced Courier at the default size; style 0 is Font.PLAIN.
        textArea.setFont(new Font("Courier", 0, textArea.getFont().getSize()));
        attributes = new SimpleAttributeSet();

        editorPanel.add(new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        splitPane.setLeftComponent(editorPanel);
        splitPane.setRightComponent(buildTagPanel());
        add(splitPane);

        // Find-next is bound only while the text area has focus, using the accelerator set in
        // createActions.
        KeyStroke stroke = (KeyStroke)findNextAction.getValue(Action.ACCELERATOR_KEY);
        String commandName = (String)findNextAction.getValue(Action.NAME);

        textArea.registerKeyboardAction(findNextAction, commandName, stroke,
                JComponent.WHEN_FOCUSED);

        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e)
            {
                try {
                    int offset = e.getDot();
                    int lineIndex = textArea.getLineOfOffset(offset);
                    int charIndex = offset - textArea.getLineStartOffset(lineIndex);

                    if(positionView != null) {
                        positionView.onPositionChanged(charIndex+1, lineIndex+1);
                    }
                }
                catch(BadLocationException ble) {
                }
            }
        }
        );
    }

    /**
     * Both lists get a DefaultListModel, which fillTagList casts to, and start disabled until a
     * mail is loaded.
     */
    private JComponent buildTagPanel()
    {
        tabbedPane = new JTabbedPane();

        memberTagList = new JList(new DefaultListModel());
        memberTagList.setEnabled(false);
        tabbedPane.addTab(Messages.translate("SimpleMailEditor.tab.Member_Tags"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/membermodule.gif")), new JScrollPane(memberTagList));

        systemTagList = new JList(new DefaultListModel());
        // Only the system list uses the icon renderer.
        systemTagList.setCellRenderer(new IconListCellRenderer());
        systemTagList.setEnabled(false);
        tabbedPane.addTab(Messages.translate("SimpleMailEditor.tab.System_Tags"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/systemmodule.gif")),new JScrollPane(systemTagList));

        JPanel panel = new JPanel(new BorderLayout());

        panel.add(tabbedPane);

        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel panelTitle = new JLabel(" " + Messages.translate("SimpleMailEditor.TagTitle"));
        panelTitle.setForeground(Color.white);
        panelTitle.setFont(new Font("Helvetica", Font.BOLD, 12));
        // The "<" button inserts the selected tag of the visible tab into the editor.
        addTagButton = new JButton("<");
        titlePanel.add(addTagButton);
        titlePanel.add(panelTitle);
        titlePanel.setBackground(Color.gray);
        titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        panel.add(titlePanel, BorderLayout.NORTH);
        addTagButton.setToolTipText(Messages.translate("SimpleMailEditor.AddTag.ToolTip"));
        addTagButton.setEnabled(false);

        return panel;
    }

    /**
     * The toolbar goes on top; subjectField is created only when subjectEnabled, which is why
     * every use of it checks that flag.
     */
    private JPanel buildSubjectPanel()
    {
        JPanel subjectPanel = new JPanel(new BorderLayout(4, 4));
        JPanel toolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JToolBar toolbar = buildToolBar();

        toolBarPanel.add(toolbar);
        subjectPanel.add(toolBarPanel, BorderLayout.NORTH);

        if(subjectEnabled) {
            subjectField = new SingleLineTextField();
            subjectField.setDocument(defaultDocuments.getMainDocument());
            JComponent cmp = new LabelledComponent(Messages.translate("SimpleMailEditor.Subject") + " : ", subjectField);
            subjectField.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            subjectPanel.add(cmp);
            cmp.setBorder(BorderFactory.createLineBorder(Color.gray));
        }

        return subjectPanel;
    }

    /**
     * Undo and redo buttons are kept in fields so addListeners can attach the repeaters.
     */
    private JToolBar buildToolBar()
    {
        final JToolBar ruler = new JToolBar(JToolBar.HORIZONTAL);
        ruler.setFloatable(false);
        ruler.setBorderPainted(false);

        final Insets buttonMargins = new Insets(0, 0, 0, 0);

        ruler.add(insertFileAction).setMargin(buttonMargins);
        ruler.add(saveAction).setMargin(buttonMargins);
        ruler.add(restoreAction).setMargin(buttonMargins);
        ruler.addSeparator();
        undoButton = ruler.add(undoAction);
        undoButton.setMargin(buttonMargins);
        redoButton = ruler.add(redoAction);
        redoButton.setMargin(buttonMargins);
        ruler.addSeparator();
        ruler.add(findAction).setMargin(buttonMargins);

        return ruler;
    }

    /**
     * Displays a confirmation dialog asking whether to save the
     * changes, but only if the active document is not marked as modified.
     */
    public boolean confirmSave(int buttons)
    {
        // Asks only when the active model has unsaved changes: YES saves and returns true, any
        // other answer returns false, and an already saved model returns true without a dialog.
        if(!activeDocuments.isSaved()) {
            final String question =	Messages.translateFormat("Basic.Save_changes", "'" + activeDocuments.getText() + "'");

            // buttons is the JOptionPane option type, for example YES_NO_CANCEL_OPTION.
            if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), question, Messages.translate("Basic.Save"), buttons) == JOptionPane.YES_OPTION) {
                saveEditor();
                return true;
            }

            return false;
        }

        return true;

    }

    /**
     * Asks the user whether to really revert all his changes.
     * Reverts all changes if the user agrees or if no question is asked.
     *
     * @param question whether to ask the user for confirmation.
     * @return true, if reverting operation was successful, otherwise false (canceled by user)
     */
    public boolean revertChanges(boolean question)
    {
        // When asking, anything but OK cancels and returns false before any undo.
        if(question) {
            final String message =	Messages.translateFormat("Basic.undo_all_changes", "'" + activeDocuments.getText() + "'");

            if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), message, Messages.translate("Basic.undo"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return false;
            }
        }

        // Undoes until the history is empty; the saved flag is left to the caller.
        while (activeDocuments.canUndo()) {
            activeDocuments.undo();
        }

        return true;
    }

    // AKTIONLISTENER
    static class RestoreAction extends AbstractAction
    {
        /**
         * The panel whose package-private state this action reads and resets.
         */
        private final MailEditorPanel panel;

        public RestoreAction(MailEditorPanel panel)
        {
            super(Messages.translate("SimpleMailEditor.Restore"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/cancel_edit.gif")));
            this.panel = panel;
            // Starts disabled; updateEnabledState enables it through updateEnabled.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // A cancelled confirmation leaves everything unchanged.
            if (!panel.revertChanges(true)) {
                return;
            }

            // restore start values
            final String subject = StringUtils.neverNull((String)panel.currentMail.getProperty("subject"));
            final String mimeType = (String) panel.currentMail.getProperty("mime-type");

            // subject
            if(panel.subjectEnabled) {
                panel.subjectField.setText(subject);
            }

            // Marking the model saved and dropping the history disables both restore and save;
            // modified stays true, so editing continues.
            panel.activeDocuments.setSaved(true);
            panel.activeDocuments.discardEdits();

            panel.updateEnabledState();
        }

        protected void updateEnabled()
        {
            // Enabled only while editing, with undo history present and changes not yet saved.
            setEnabled(panel.modified &&
                    panel.activeDocuments.canUndo() &&
                    !panel.activeDocuments.isSaved());
        }
    }

    /**
     * Renders each list value as the translation found under that value as a message key.
     */
    static class LocalizedCellRenderer extends DefaultListCellRenderer
    {
        private final MailEditorPanel panel;

        LocalizedCellRenderer(MailEditorPanel panel)
        {
            this.panel = panel;
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            return super.getListCellRendererComponent(list,
                    Messages.translate((String)value), index, isSelected,
                    cellHasFocus);
        }
    }

}
