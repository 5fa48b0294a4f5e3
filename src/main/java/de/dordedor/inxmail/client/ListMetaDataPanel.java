/*
 * Shows a list context's metadata as a two-column, header-less table under a title panel, and
 * saves an edited list description back to the system ListContextContainer. The table model
 * buffers the edit. saveDescription sends it to the container, then applies it to the list context
 * and clears the buffer on success, or restores the old value when the container rejects it.
 * Stopping a cell edit, including one cut short when the table leaves its window, triggers
 * saveDescription. Cancelling an edit drops the buffer.
 */
package de.dordedor.inxmail.client;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;
import de.dordedor.table.EachRowEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

public class ListMetaDataPanel extends JPanel {
    private JTable table;

    private ListMetaDataTableModel model;

    private ListContext listContext;

    public ListMetaDataPanel(ListContext listContext) {
        this.listContext = listContext;
        initLayout();

        // The same EachRowEditor that initLayout installed, so one stopped edit reaches both its
        // listeners and saveDescription can run twice; the second run finds no edited description
        // and returns early.
        table.getDefaultEditor(Object.class).addCellEditorListener(
                new CellEditorListener() {
                    public void editingCanceled(ChangeEvent e) {
                        model.resetEditedDescription();
                    }

                    public void editingStopped(ChangeEvent e) {
                        saveDescription();
                    }
                });
        table.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
            }

            public void ancestorMoved(AncestorEvent event) {
            }

            // Leaving the component hierarchy stops an active edit, so it goes through
            // editingStopped and is saved instead of being lost.
            public void ancestorRemoved(AncestorEvent event) {
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();
            }
        });
    }

    public void saveDescription() {
        // Built before any work so both failure branches show the same text naming the quoted
        // list.
        String errorDialogMessage = Messages.translateFormat(
                "ListMetaDataTableModel.Could_not_save_description", //$NON-NLS-1$
                "'" + listContext.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        String description = model.getEditedDescription();
        // Null from the model means there is no pending edit, so nothing is sent.
        if (description == null)
            return;
        try {
            ListContextContainer listContextContainer = (ListContextContainer) Messages
                    .get("systemListContextContainer"); //$NON-NLS-1$
            // A true result applies the description to the local list context too and clears the
            // model's buffer.
            if (listContextContainer.updateListDescription(listContext, description)) {
                // -- set new list description
                listContext.setListDescription(description);
                model.resetEditedDescription();
            } else {
                JOptionPane.showMessageDialog(getTopLevelAncestor(), errorDialogMessage,
                        Messages.translate("ListMetaDataTableModel.Error_saving_list_description"), //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);
                // A false result puts the previous description back into the table.
                model.restoreDescription();
            }
        } catch (ChainableException e) {
            // On an exception the underlying cause's message is appended when present; the model
            // is neither restored nor reset here.
            if (e.hasOriginException()) {
                errorDialogMessage += "\n" + e.getOriginException().getMessage(); //$NON-NLS-1$
            }
            JOptionPane.showMessageDialog(getTopLevelAncestor(), errorDialogMessage,
                    Messages.translate("ListMetaDataTableModel.Error_saving_list_description"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    private void initLayout() {
        model = new ListMetaDataTableModel(listContext);
        table = new JTable(model);
        // Row selection is disabled and the header removed, so the table reads as a label and
        // value list.
        table.setRowSelectionAllowed(false);
        table.setTableHeader(null);

        table.setDefaultRenderer(Object.class,
                new DateCellRenderer(this));
        // The default editor is a text field inside an EachRowEditor.
        EachRowEditor multiRowCellEditor = new EachRowEditor();
        multiRowCellEditor.setDefaultCellEditor(new DefaultCellEditor(new TabbingTextField()));
        multiRowCellEditor.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
            }

            public void editingStopped(ChangeEvent e) {
                saveDescription();
            }
        });
        table.setDefaultEditor(Object.class,
                multiRowCellEditor);

        // -- Set layout properties
        setLayout(new BorderLayout());
        String name = listContext.getName();
        // Only system context names go through translation; other list names are shown as stored.
        if (listContext.isSystemContext())
            name = Messages.translate(name);
        add(new HeaderPanel(Messages.translate("ListMetaDataTableModel.List_Information") + " " + name), "North"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add(new JScrollPane(table));

        // Column 0 is capped at the pixel width of the text in cell (0,0) plus 10, e.g. 80 px of
        // text gives a maximum of 90 px; the model must have at least one row with a non-null
        // first cell.
        int minWidth = SwingUtilities.computeStringWidth(table.getFontMetrics(table.getFont()), table.getValueAt(0, 0)
                .toString())
                + 10; // For spacing
        table.getColumnModel().getColumn(0).setPreferredWidth(minWidth + 10);
        table.getColumnModel().getColumn(0).setMaxWidth(minWidth);
    }

    /**
     * Renders every cell as an opaque JLabel, because labels paint no background by default, and
     * copies the table's font and its selection or normal colours.
     */
    static class DateCellRenderer extends JLabel implements TableCellRenderer {
        private DateFormat dateFormat;

        private final ListMetaDataPanel panel;

        public DateCellRenderer(ListMetaDataPanel panel) {
            this.panel = panel;
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Dates show as medium date with short time; any other value, including null, is shown
            // through its string form.
            if (value instanceof Date)
                this.setText(dateFormat.format((Date) value));
            else
                this.setText(new StringBuffer().append("").append(value).toString()); //$NON-NLS-1$
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setFont(table.getFont());
            return this;
        }
    }
}
