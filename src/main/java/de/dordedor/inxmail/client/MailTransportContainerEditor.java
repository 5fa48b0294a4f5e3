/*
 * Shows outbound mail transports in a table and edits the selected one in a split pane below it.
 * bindMailManager fills the table model and selects the first row. The selection listener then
 * calls showTransport, which first offers to save unsaved edits and then builds a new SMTP editor
 * that is editable only while the transport is disabled. The save, start and stop actions call
 * back into saveChanges and toggleServer. A repeating timer, started in addNotify, repaints the
 * table and refreshes which actions are enabled. bindMailManager must run before saving or
 * toggling, because both use mailManager.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.mail.MailTransportCellRenderer;
import de.dordedor.inxmail.client.mail.MailTransportEditor;
import de.dordedor.inxmail.client.mail.MailTransportTableModel;
import de.dordedor.inxmail.client.mail.SMTPOutboundMailTransportPanel;
import de.dordedor.inxmail.mail.GeneralSettings;
import de.dordedor.inxmail.mail.MailManagerObserver;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.OutboundTransport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.help.CSH;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * EditorPanel für die EMail-Server.
 */
public class MailTransportContainerEditor
    extends JPanel
    implements ActionProvider, MailManagerObserver
{
    private static final int  SINGLE_SELECTION          = 0;
    private static final int  SINGLE_INTERVAL_SELECTION = 1;

    /**
     * Timer delay in milliseconds, so the table refreshes once per second.
     */
    private static final int  REFRESH_INTERVAL          = 1000;
    /**
     * Package-private because TableMouseListener reads and drives the table directly.
     */
    JTable                    table;
    private JPopupMenu        popupMenu;
    /**
     * Null until bindMailManager is called.
     */
    private OutboundTransport            mailManager;
    private JPanel             editorPanel;
    private Timer              refreshTimer;
    /**
     * Editor for the transport shown below the table; showTransport replaces it on each non-null
     * selection.
     */
    private MailTransportEditor    transportEditor;
    private Action             saveAction;
    private Action             stopAction;
    private Action             startAction;
    /**
     * Lazily cached Class for java.lang.Object, filled on first use in createTablePanel.
     */
    static Class objectClass;

    /**
     * Erzeugt einen neuen MailTransportContainerEditor.
     */
    public MailTransportContainerEditor()
    {
        // Actions must exist before buildLayout adds them to the toolbar, and buildLayout creates
        // the table that installListeners and updateActionStates use.
        createActions();
        buildLayout();
        // Swing timers fire on the event dispatch thread, so the table can be touched here without
        // extra locking.
        refreshTimer = new Timer(REFRESH_INTERVAL, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    table.revalidate();
                    table.repaint();
                    updateActionStates();
                }
            });

        refreshTimer.setRepeats(true);
        installListeners();
        // The model is still empty here, so no row is selected and start and stop both start out
        // disabled.
        updateActionStates();
        // JavaHelp context-sensitive help ID for this panel.
        CSH.setHelpIDString(this, "inxmail.agenten.mailserver");
    }

    /**
     * Starts the refresh timer once the panel becomes displayable.
     */
    public void addNotify()
    {
        super.addNotify();
        refreshTimer.start();
    }

    /**
     * Registers this panel as observer so that transportChanged receives later updates, then
     * replaces the table contents with the manager's transports.
     */
    public void bindMailManager(OutboundTransport mailManager)
    {
        this.mailManager = mailManager;
        mailManager.addTransportListener(this);

        MailTransportTableModel model = (MailTransportTableModel)table.getModel();
        model.clearTransports();
        model.addTransports(this.mailManager.getTransports());
        // Selecting row 0 fires the selection listener, which shows the first transport in the
        // editor.
        if (model.getRowCount() > 0)
            table.getSelectionModel().setSelectionInterval(0, 0);
        System.err.println("0");
    }

    /**
     * Nothing to do here; the method exists to satisfy MailManagerObserver.
     */
    public void generalSettingsChanged(GeneralSettings event)
    {
    }

    /**
     * Pushes the changed transport into the table model so that its row is redrawn.
     */
    public void transportChanged(MailServer transport)
    {
        table.getSelectedRow();
        System.err.println("1");
        MailTransportTableModel model = (MailTransportTableModel)table.getModel();
        model.updateTransport(transport);
    }

    /**
     * Switches the editor to the given transport. Answering No to the save prompt drops the old
     * edits, because the old editor is replaced. A null transport only clears the panel and keeps
     * the old transportEditor reference.
     */
    protected void showTransport(MailServer transport)
    {
        if ((transportEditor != null) && (transportEditor.needsUpdate()))
            if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), Messages.translate("MailTransportContainerEditor.Do_you_want_to_save_changes"), Messages.translate("MailTransportContainerEditor.Save"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                transportEditor.update();
                mailManager.updateTransport(transportEditor.getMailTransport());
            }
        if (transport != null)
            try
            {
                transport.getType();
                // An SMTP editor is built whatever the transport's type.
                transportEditor = new SMTPOutboundMailTransportPanel(mailManager);
                transportEditor.setMailTransport(transport);
                editorPanel.removeAll();
                // BorderLayout "North" keeps the editor at its preferred height at the top of the
                // scroll pane.
                editorPanel.add(transportEditor.getEditorComponent(), "North");
                System.err.println("enabling : " + !(transport.isEnabled()));
                // Running transports are read-only; only a disabled transport can be edited.
                transportEditor.setEditable(!(transport.isEnabled()));
            }
            catch (Exception e)
            {
                // An exception can leave the panel already emptied by removeAll.
                e.printStackTrace();
            }
        else editorPanel.removeAll();
        // Needed after removeAll and add so that Swing lays out and redraws the new editor.
        editorPanel.revalidate();
        editorPanel.repaint();

        updateActionStates();
    }

    /**
     * Copies the editor fields into the transport and hands it to the manager, but only when there
     * are unsaved changes. Refreshing the actions afterwards can re-enable stop, which stays
     * disabled while edits are pending.
     */
    protected void saveChanges()
    {
        if ((transportEditor != null) && (transportEditor.needsUpdate()))
        {
            transportEditor.update();
            mailManager.updateTransport(transportEditor.getMailTransport());
        }
        updateActionStates();
    }

    /**
     * Enables the selected transport when start is true and disables it when false. Starting with
     * unsaved edits forces a save first, and answering No aborts without any change.
     */
    protected void toggleServer(boolean start)
    {
        if ((start) && (transportEditor != null) && (transportEditor.needsUpdate()))
        {
            if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), Messages.translate("MailTransportContainerEditor.Do_you_want_to_save_changes"), Messages.translate("MailTransportContainerEditor.Save"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
            transportEditor.update();
            mailManager.updateTransport(transportEditor.getMailTransport());
        }

        // Predefined cursor 3 is Cursor.WAIT_CURSOR; the last line restores 0, DEFAULT_CURSOR.
        setCursor(Cursor.getPredefinedCursor(3));
        MailServer transport = getSelectedTransport();
        // Stopping a busy transport asks first; answering No leaves it running.
        if ((!start) && ((transport instanceof OutboundMailTransport)))
        {
            if (((OutboundMailTransport)transport).isBusy())
            {
                if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), Messages.translate("MailTransportContainerEditor.stopping server while sending"), Messages.translate("MailTransportContainerEditor.Stopping server"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    mailManager.setTransportEnabled(transport, start);
            }
            else mailManager.setTransportEnabled(transport, start);
        }
        else {
            mailManager.setTransportEnabled(transport, start);
        }

        // After a start the editor runs its test on the transport.
        if ((start) && (transportEditor != null))
        {
            transportEditor.test();
        }

        // Re-applies the editable rule to match the transport's new enabled state.
        if (transportEditor != null)
            transportEditor.setEditable(!(transport.isEnabled()));
        // The selected row is remembered before the model update and then restored, so the same
        // row stays selected afterwards.
        int selectedRow = table.getSelectedRow();
        ((MailTransportTableModel)table.getModel()).updateTransport(transport);
        if (selectedRow != -1)
            table.setRowSelectionInterval(selectedRow, selectedRow);
        updateActionStates();
        setCursor(Cursor.getPredefinedCursor(0));
    }

    /**
     * Returns null when no row is selected; updateActionStates relies on that to disable start and
     * stop.
     */
    protected MailServer getSelectedTransport()
    {
        MailTransportTableModel model = (MailTransportTableModel)table.getModel();
        if (table.getSelectedRow() == -1)
            return null;
        return model.getTransport(table.getSelectedRow());
    }

    /**
     * Start is enabled only for a disabled transport, and stop only for an enabled one without
     * pending edits. Example: an enabled transport with unsaved edits leaves both disabled, and a
     * disabled one enables only start. Save is never toggled here.
     */
    private void updateActionStates()
    {
        MailServer transport = getSelectedTransport();
        if (transport == null)
        {
            startAction.setEnabled(false);
            stopAction.setEnabled(false);
        }
        else
        {
            boolean needsUpdate = transportEditor != null ? transportEditor.needsUpdate() : false;
            startAction.setEnabled(!(transport.isEnabled()));
            stopAction.setEnabled((transport.isEnabled()) && (!(needsUpdate)));
        }
    }

    /**
     * The popup is built on first use and reused, and it opens at the click point within the table
     * or its viewport.
     */
    protected void showPopupMenu(MouseEvent event)
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
            popupMenu.add(saveAction);
            popupMenu.add(startAction);
            popupMenu.add(stopAction);
        }
        popupMenu.show((Component)event.getSource(), event.getX(), event.getY());
    }

    /**
     * Returns a new array each call, in the order save, start, stop.
     */
    public Action[] getActions()
    {
        return new Action[] { saveAction, startAction, stopAction };
    }

    private void createActions()
    {
        saveAction = new SaveAction(this, Messages.translate("MailTransportContainerEditor.Save"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/save16.gif")));
        stopAction = new StopServerAction(this, Messages.translate("MailTransportContainerEditor.Stop_mail_server"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/stop16.gif")));
        startAction = new StartServerAction(this, Messages.translate("MailTransportContainerEditor.Start_mail_server"), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/start16.gif")));

        // The "ShortDescription" key is Action.SHORT_DESCRIPTION, shown as the tooltip.
        saveAction.putValue("ShortDescription", Messages.translate("MailTransportContainerEditor.Save_changes"));
        startAction.putValue("ShortDescription", Messages.translate("MailTransportContainerEditor.Activate_selected_mail_server"));
        stopAction.putValue("ShortDescription", Messages.translate("MailTransportContainerEditor.Stop_selected_mail_server"));
    }

    /**
     * Must run after buildLayout, since the table's parent must already be the scroll pane's
     * viewport.
     */
    private void installListeners()
    {
        addAncestorListener(new AncestorListener()
            {
                public void ancestorRemoved(AncestorEvent event)
                {
                    // Called when the panel leaves the visible hierarchy. showTransport(null)
                    // prompts to save pending edits and clears the editor. Nulling transportEditor
                    // means that saveChanges then only refreshes the action states.
                    if ((transportEditor != null) && (transportEditor.needsUpdate()))
                        showTransport(null);
                    transportEditor = null;
                    saveChanges();
                }

                public void ancestorMoved(AncestorEvent event)
                {
                }

                public void ancestorAdded(AncestorEvent event)
                {
                }
            });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent event)
                {
                    // Skips the intermediate events fired while a selection is still being
                    // dragged.
                    if (!(event.getValueIsAdjusting()))
                        showTransport(getSelectedTransport());
                }
            });
        TableMouseListener mouseListener = new TableMouseListener(this);
        table.addMouseListener(mouseListener);
        // The parent is the viewport, so right-clicks in the empty area below the rows also reach
        // the listener.
        table.getParent().addMouseListener(mouseListener);
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());
        // Split orientation 0 is JSplitPane.VERTICAL_SPLIT: table on top, editor below, divider
        // 150 pixels from the top.
        JSplitPane splitPane = new JSplitPane(0);
        splitPane.setTopComponent(createTablePanel());
        // editorPanel is assigned inline here and later filled by showTransport.
        splitPane.setBottomComponent(new JScrollPane(editorPanel = new JPanel(new BorderLayout())));
        splitPane.setDividerLocation(150);
        add(new HeaderPanel(Messages.translate("MailTransportContainerEditor.HeaderTitle") + " " + Messages.translate("system")), "North");
        Container container = new JPanel(new BorderLayout());
        container.add(createToolBar(), "North");
        container.add(splitPane, "Center");
        add(container);
    }

    private JComponent createTablePanel()
    {
        table = new JTable(new MailTransportTableModel());
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one transport is selected.
        table.setSelectionMode(0);
        table.setShowGrid(false);
        table.getTableHeader().setReorderingAllowed(false);
        // Registering for Object makes this renderer the default for every column without a more
        // specific renderer.
        table.setDefaultRenderer(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, new MailTransportCellRenderer());
        JScrollPane scrollPane = new JScrollPane(table);
        // A white viewport lets the empty area below the last row match the table.
        scrollPane.getViewport().setBackground(Color.white);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane);
        panel.add(new JLabel(" " + Messages.translate("MailTransportContainerEditor.stop_a_mail_server")), "South");
        return panel;
    }

    private JComponent createToolBar()
    {
        // Orientation 0 is horizontal; the toolbar is fixed and has no border of its own.
        JToolBar toolBar = new JToolBar(0);
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        toolBar.add(saveAction).setMargin(new Insets(0, 0, 0, 0));
        toolBar.addSeparator();
        toolBar.add(stopAction).setMargin(new Insets(0, 0, 0, 0));
        toolBar.add(startAction).setMargin(new Insets(0, 0, 0, 0));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar);
        // A one-pixel gray line along the bottom separates the toolbar from the split pane.
        panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
        return panel;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
