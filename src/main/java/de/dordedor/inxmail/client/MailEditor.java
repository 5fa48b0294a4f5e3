package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.mail.EditorSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * EMail editor using other editors to present different mail parts.
 */
public class MailEditor extends JPanel implements ListEditor, SystemConstants {

    private ListEditor[] editors;

    private JTabbedPane tabs;

    private MailPreviewPanel textPreview, htmlPreview;

    private boolean noPartLoaded;

    private boolean textOnly;

    private JLabel statusLabel;

    private JComponent statusPanel;

    /**
     * Create a mail editor capable of presenting text and html content.
     */
    public MailEditor() {
        this(false);
    }

    /**
     * Create a mail editor capable of presenting text and html content.
     * @param textOnly if <code>true</code> this editor displays only text content
     */
    public MailEditor(boolean textOnly) {
        // createTabs must run before htmlPreview and tabs are used below, because it creates them.
        // It is added without a constraint, so it fills the BorderLayout center.
        super(new BorderLayout());
        this.textOnly = textOnly;

        setBorder(null);
        add(createTabs());
        // The status bar starts hidden and appears only after showStatus.
        add(statusPanel = createStatusBar(), BorderLayout.NORTH);
        tabs.setBorder(null);
        setBackground(Color.gray);
        htmlPreview.setEnabled(!textOnly);
    }

    public void setText(String text) {
        // Assumes every editor is an AbstractMailEditor and gives them all the same text.
        for (int ix = 0; ix < editors.length; ix++) {
            ((AbstractMailEditor) editors[ix]).contentField.setText(text);
        }
    }

    /**
     * Sets the source string for one of the editors.
     *
     * @param source the name of the editor to update
     * @param text the new source content for this editor
     */
    public void setPartSource(String source, String text) {
        ((AbstractMailEditor) findEditor(source)).contentField.setText(text);
    }

    /**
     * Enables or disables the editors based on the currently selected mail part.
     *
     * @param mp the currently selected part
     */
    public void setEditorSettings(EditorSettings mp) {
        noPartLoaded = false;
        // Type 1 selects tabs by content type: plain text enables only text, multipart enables
        // both, anything else enables only HTML. Any other nonzero type enables both. Null or type
        // 0 falls back to the mime-type of the selected item and leaves the tabs unchanged if
        // nothing is selected.
        if (mp != null && mp.getType() == 1) {
            if (mp.getContentType().equals("text/plain")) {
                setTabsEnabled(true, false);
            } else if (mp.getContentType().equals("multipart")) {
                setTabsEnabled(true, true);
            } else {
                setTabsEnabled(false, true);
            }
        } else if (mp != null && mp.getType() != 0) {
            setTabsEnabled(true, true);
        } else {
            noPartLoaded = true;
            if (getSelectedItem() != null) {
                setTabsEnabled("text/plain".equals(getSelectedItem().getProperty("mime-type")), "text/html"
                               .equals(getSelectedItem().getProperty("mime-type")));
            }
        }
    }

    public void setAgentMessage(Agent agent) {
        textPreview.setAgentContext(agent);
        htmlPreview.setAgentContext(agent);

        setContext(agent.getListContext());
    }

    public MailTask getSelectedItem() {
        return editors[0].getSelectedItem();
    }

    /**
     * Every editor is opened before getSelectedItem is read, since that reads editor 0. The
     * mime-type only overrides the tab state for multipart or after setEditorSettings found no
     * part.
     */
    public void open(ListContext table, MailTask mail) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].open(table, mail);
        }

        if (getSelectedItem() == null) {
            setTabsEnabled(false, false);
        } else {
            String mimeType = (String)mail.getProperty("mime-type");
            if ("multipart".equals(mimeType)) {
                setTabsEnabled(true, true);
            } else if (noPartLoaded) {
                setTabsEnabled("text/plain".equals(mimeType), "text/html"
                               .equals(mimeType));
            }
        }
        updatePreview();
    }

    /**
     * Refreshes the visible preview tab with a copy of the current editor contents.
     */
    private void updatePreview() {
        Component tab = tabs.getSelectedComponent();
        if (getSelectedItem() == null
            || (tab != textPreview && tab != htmlPreview)) {
            return;
        }

        // All editors receive the same clone, so editors and the visible preview share one object
        // from here on, not the item passed to open.
        MailTask t = (MailTask)getSelectedItem().clone();

        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].setSelectedItem(t);
        }

        if (tab == textPreview) {
            textPreview.setMailMessage(t);
        }
        if (tab == htmlPreview) {
            htmlPreview.setMailMessage(t);
        }
    }

    public void save() {
        // Before saving, the title of the HTML tab is replaced by that of the text tab when the
        // text editor tab (0) is selected, and the reverse when the HTML editor tab (2) is
        // selected. The copy happens only if the receiving editor is enabled.
        if (editors.length > 1) {
            if (tabs.getSelectedIndex() == 0 && editors[1].isEnabled()) {
                editors[1].setTitle(editors[0].getTitle());
            } else if (tabs.getSelectedIndex() == 2 && editors[0].isEnabled()) {
                editors[0].setTitle(editors[1].getTitle());
            }
        }

        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].save();
        }
    }

    /**
     * Applies the same title hand-over as save before switching items, so an edit made in the
     * active editor is not lost.
     */
    public void setSelectedItem(MailTask mail) {
        if (editors.length > 1) {
            if (tabs.getSelectedIndex() == 0 && editors[1].isEnabled()) {
                editors[1].setTitle(editors[0].getTitle());
            } else if (tabs.getSelectedIndex() == 2 && editors[0].isEnabled()) {
                editors[0].setTitle(editors[1].getTitle());
            }
        }

        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].setSelectedItem(mail);
        }
    }

    public String getEditorName() {
        throw new RuntimeException("Not implemented.");
    }

    public void setTitle(String title) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].setTitle(title);
        }
    }

    public String getTitle() {
        return editors[0].getTitle();
    }

    public boolean isDirty() {
        for (int ix = 0; ix < editors.length; ix++) {
            if (editors[ix].isDirty()) {
                return true;
            }
        }
        return false;
    }

    public void addChangeListener(PropertyChangeListener l) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].addChangeListener(l);
        }
    }

    public void removeChangeListener(final PropertyChangeListener listener) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].removeChangeListener(listener);
        }
    }

    public void addStateListener(EditorChangeListener l) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].addStateListener(l);
        }
    }

    public void removeStateListener(final EditorChangeListener listener) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].removeStateListener(listener);
        }
    }

    public void setRow(int row) {
        editors[0].setRow(row);
    }

    public void addEditorListener(EditorCallback l) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].addEditorListener(l);
        }
    }

    public void setContext(ListContext table) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].setContext(table);
        }
    }

    public ListContext getContext() {
        return editors[0].getContext();
    }

    public void setEditable(boolean editable) {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].setEditable(editable);
        }
    }

    public void startEditing() {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].startEditing();
        }
    }

    public void stopEditing() {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].stopEditing();
        }
    }

    public void cancelEditing() {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].cancelEditing();
        }
    }

    /**
     * Always reports true, whatever the individual editors return.
     */
    public boolean revert() {
        for (int ix = 0; ix < editors.length; ix++) {
            editors[ix].revert();
        }
        return true;
    }

    public boolean isEditable() {
        for (int ix = 0; ix < editors.length; ix++) {
            if (editors[ix].isEditable()) {
                return true;
            }
        }
        return false;
    }

    public Action[] getActions() {
        return editors[0].getActions();
    }

    public void showStatus(String text) {
        // The leading space pads the text away from the panel edge. The panel is never hidden
        // again by this class.
        statusLabel.setText(" " + text);
        statusPanel.setVisible(true);
    }

    /**
     * Matches editor names case-insensitively. An unknown name falls back to editor 0, so
     * setPartSource then writes the text editor.
     */
    private ListEditor findEditor(String name) {
        for (int ix = 0; ix < editors.length; ix++) {
            if (editors[ix].getName().equalsIgnoreCase(name)) {
                return editors[ix];
            }
        }
        return editors[0];
    }

    /**
     * Tabs 2 and 3 are touched only when they exist. If the selected tab becomes disabled,
     * selection moves to the HTML editor when text is off and HTML tabs exist, otherwise to the
     * text editor.
     */
    private void setTabsEnabled(boolean text, boolean html) {
        tabs.setEnabledAt(0, text);
        tabs.setEnabledAt(1, text);
        if (!textOnly) {
            tabs.setEnabledAt(2, html);
            tabs.setEnabledAt(3, html);
        }
        textPreview.setEnabled(text);
        htmlPreview.setEnabled(html);

        if (!tabs.isEnabledAt(tabs.getSelectedIndex())) {
            if (!textOnly && !text) {
                tabs.setSelectedIndex(2);
            } else {
                tabs.setSelectedIndex(0);
            }
        }
    }

    private JComponent createTabs() {

        // Editor 0 is the plain-text editor and, unless textOnly, editor 1 is the HTML editor;
        // methods that read a single value (selected item, title, context, actions, row) consult
        // only editor 0.
        editors = new ListEditor[textOnly ? 1 : 2];
        editors[0] = new PlainTextEditor();
        if (!textOnly) {
            editors[1] = new SimpleMailEditor();
        }

        // Tab order is fixed: 0 text editor, 1 text preview, 2 HTML editor, 3 HTML preview.
        // setTabsEnabled, save, setSelectedItem and the change listener all rely on these indices,
        // and tabs 2 and 3 exist only when textOnly is false.
        tabs = new JTabbedPane();
        textPreview = new MailPreviewPanel("text/plain");
        htmlPreview = new MailPreviewPanel("text/html");

        tabs.add(Messages.translate(Messages.translate("MailEditor.Text_Editor")),
                 (Component)editors[0]);
        tabs.add(Messages.translate("MailEditor.Text_Preview"),
                                    textPreview);
        if (!textOnly) {
            tabs.add(Messages.translate("MailEditor.HTML_Editor"),
                     (Component)editors[1]);
            tabs.add(Messages.translate("MailEditor.HTML_Preview"),
                     htmlPreview);
        }
        tabs.addChangeListener(new ChangeListener() {
            // Starts at 0 because the first added tab is selected. It is not updated while no item
            // is selected, because of the early return.
            private int previousIndex = 0;

            public void stateChanged(ChangeEvent ce) {
                if (getSelectedItem() == null) {
                    return;
                }

                // carry the content of the editor tab being left over to the other editor
                if (editors.length > 1) {
                    if (previousIndex == 0) {
                        if (tabs.isEnabledAt(2)) {
                            editors[1].setTitle(editors[0].getTitle());
                        }
                    } else if (previousIndex == 2 && tabs.isEnabledAt(0)) {
                        editors[0].setTitle(editors[1].getTitle());
                    }
                }
                updatePreview();
                this.previousIndex = tabs.getSelectedIndex();
            }
        });

        return tabs;
    }

    private JComponent createStatusBar() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.gray);
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        statusLabel = new JLabel();
        statusLabel.setForeground(Color.white);
        statusLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
        panel.add(statusLabel);
        panel.setVisible(false);

        return panel;
    }
}
