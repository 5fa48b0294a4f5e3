/*
 * Wizard page that shows the import preview in a headerless table whose first row holds the target
 * column names. Each name can be edited through a combo box listing the session's system
 * attributes. The data and column models come from the wizard properties "importTableModel" and
 * "tableColumnModel" when the page becomes active. When editing stops, the listener rejects
 * "email" and any name already used by another column. Otherwise it writes the name into the
 * ImportTableModel with setCell and updates the column header value. HeaderCellRenderer draws row
 * 0 like a header, with a down arrow on every column except email.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

/** A wizard panel showing an import preview whose column names can be changed. */
public class ImportPreviewPanel extends WizardPanel implements ImportConstants {
    /** The import table model taken from the wizard properties */
    ImportTableModel importTableModel;
    private List columnOptions;
    private List columnChoices;
    /** Table holding a preview of the items that have to be imported */
    private JTable previewTable;
    /** Model of the preview table */
    private ImportPreviewTableModel columnNameModel;
    /** Combo box component for the table cells; loaded with the valid attribute names */
    private JComboBox columnNameCombo = new JComboBox();


    /**
     * The combo is editable, so names outside the list can be typed; the drop-down shows at most 5
     * rows.
     */
    public ImportPreviewPanel(Wizard w) {
        super(w);
        columnNameCombo.setEditable(true);
        columnNameCombo.setMaximumRowCount(5);
        buildLayout();
    }

    /**
     * This page never blocks moving on in the wizard.
     */
    public boolean canProceed() {
        return true;
    }

    /**
     * The table model and renderer are built only on the first activation. The column model is
     * fetched from the wizard on every activation, so a reordered or changed column model is
     * picked up. The panel's property changes are forwarded to the import table model.
     */
    public void setActive(boolean active) {
        if (active) {
            if (importTableModel == null) {
                importTableModel = (ImportTableModel) getWizard().getProperty("importTableModel");
                columnNameModel = new ImportPreviewTableModel(importTableModel);
                previewTable.setModel(columnNameModel);
                previewTable.setDefaultRenderer(Object.class, new HeaderCellRenderer(this));
                addPropertyChangeListener(importTableModel);
            }
            previewTable.setColumnModel((OrderedColumnModel) getWizard().getProperty("tableColumnModel"));
        }
    }

    /**
     * The table header is removed, so column names appear as the first data row. The scroll pane
     * asks for a height of 130 pixels.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JLabel(Messages.translate("ColumnNamePanel.Column_Names")), BorderLayout.NORTH);
        add(new DescriptionTextArea(Messages.translate("ColumnNamePanel.Change_column names")), BorderLayout.CENTER);
        previewTable = new JTable();
        previewTable.setColumnSelectionAllowed(true);
        previewTable.setToolTipText(Messages.translate("Basic.Import_Preview"));
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JComponent table = new JScrollPane(previewTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        table.setPreferredSize(new Dimension(0, 130));
        previewTable.setTableHeader(null);
        // Editing a cell selects its whole column, which is what editingStopped reads through
        // getSelectedColumn. The combo is then refilled with the current value, unless it is
        // "Don't import", followed by all system attributes.
        previewTable.setDefaultEditor(Object.class, new DefaultCellEditor(columnNameCombo) {
            //initialize and return the CellEditor
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                    table.setColumnSelectionInterval(column, column);

                    //determine yet available attributes
                    ((JComboBox) editorComponent).removeAllItems();
                    if (!(value.equals("Don't import"))) {
                        ((JComboBox) editorComponent).addItem(value);
                    }

                    Iterator iterator = importTableModel.getSession().getSystemAttributes().iterator();
                    while (iterator.hasNext()) {
                        ((JComboBox) editorComponent).addItem(iterator.next());
                    }

                    ((JTextField) (((JComboBox) editorComponent).getEditor().getEditorComponent()))
                            .setBorder(null);
                    ((JComboBox) editorComponent).getEditor().selectAll();
                    ((JComboBox) editorComponent).setFont(table.getFont());

                    // The superclass call puts value into the combo as its selected item and
                    // returns the combo as the editor.
                    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                }
            });
        // The listener is attached to the single default editor that every cell shares.
        previewTable.getDefaultEditor(Object.class).addCellEditorListener(new ColumnNameEditorListener());
        add(table, BorderLayout.SOUTH);
    }

    /** Responsible for taking action when the column selection changes. */
    class ColumnNameEditorListener implements CellEditorListener {

        public void onEditingChanged(ChangeEvent event) {
        //Empty
        }

        /**
         * The name is trimmed, and "email" in any case is refused. If the name differs from the
         * column's current model name, getColumnIndex is used as an existence test. By the
         * TableColumnModel contract, it throws IllegalArgumentException when no column has that
         * identifier, so the catch branch is the case where the name is free.
         */
        public void editingStopped(ChangeEvent event) {
            String columnName = (String) columnNameCombo.getSelectedItem();
            if ((columnName != null) && (previewTable.getSelectedColumn() != -1)) {
                columnName = columnName.trim();
                int selectedColumn = previewTable.getSelectedColumn();
                //check the new column name with the existing names in the list
                if (columnName.equalsIgnoreCase("email")) { //email is reserved
                    // The rejected name is shown in single quotes inside the translated warning.
                    JOptionPane.showMessageDialog(columnNameCombo.getTopLevelAncestor(), Messages.translateFormat("ColumnNamePanel.column_name_is_reserved", "'" + columnName + "'"), Messages.translate("ColumnNamePanel.Error_Selecting_Column_Name"), JOptionPane.WARNING_MESSAGE);
                } else if (!(columnName.equals(importTableModel.getColumnName(previewTable.getColumnModel().getColumn(selectedColumn).getModelIndex())))) {
                    try {
                        previewTable.getColumnModel().getColumnIndex(columnName);
                        JOptionPane.showMessageDialog(columnNameCombo.getTopLevelAncestor(), Messages.translateFormat("ColumnNamePanel.column_already_exists", "'" + columnName + "'"), Messages.translate("ColumnNamePanel.Error_Selecting_Column_Name"), JOptionPane.WARNING_MESSAGE);
                    } catch (IllegalArgumentException e1) {
                        //set new attribute for the selected column
                        importTableModel.setCell(previewTable.getColumnModel().getColumn(selectedColumn).getModelIndex(), (String) columnNameCombo.getSelectedItem());
                        //set the new header value
                        previewTable.getColumnModel().getColumn(selectedColumn).setHeaderValue(columnNameCombo.getSelectedItem());
                    }
                }
            }
        }

        public void editingCanceled(ChangeEvent event) {
        //Empty
        }
    }

    /**
     * A single label instance renders every cell. All properties are therefore reset on each call,
     * and UIManager borders and colours are read once at construction.
     */
    static class HeaderCellRenderer extends JLabel implements TableCellRenderer {

        private ImageIcon arrowIcon;

        private Border plainBorder;
        private Border focusBorder;
        private Border headerBorder;
        private Color headerBackground;
        private final ImportPreviewPanel importPanel;

        public HeaderCellRenderer(ImportPreviewPanel importPanel) {
            this.importPanel = importPanel;
            arrowIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/arrowdown.gif"));
            plainBorder = new EmptyBorder(1,1,1,1);
            focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
            headerBorder = UIManager.getBorder("TableHeader.cellBorder");
            headerBackground = UIManager.getColor("TableHeader.background");
        }

        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            // Clearing the icon stops the arrow drawn for row 0 from showing up in data rows.
            setIcon(null);
            setOpaque(true);
            setBackground(table.getBackground());
            setForeground(table.getForeground());
            setFont(table.getFont());

            setText(object.toString());
            setHorizontalTextPosition(JLabel.LEFT);
            setHorizontalAlignment(JLabel.LEFT);

            if (hasFocus) {
                setBorder(focusBorder);
            } else {
                setBorder(plainBorder);
            }
            // Row 0 overrides the background and border, including the focus border. The " email "
            // marker is centred without an arrow; any other name is right-aligned, with its text
            // to the left of the arrow.
            if (row == 0) {
                setBackground(headerBackground);
                setBorder(headerBorder);
                if (getText().equals(" email ")) {
                    setHorizontalAlignment(JLabel.CENTER);
                } else {
                    setIcon(arrowIcon);
                    setHorizontalAlignment(JLabel.RIGHT);
                }
            }
            return this;
        }
    }
}
