package de.dordedor.inxmail.client.wizard.importer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * a helper class, that renders the components for the table that is displayed
 * to adjust imports
 */
public class ImportTableCellRenderer extends JLabel implements TableCellRenderer {
    private ImportTableModel model; // the model we are dealing with here
    public final static Color E_MAIL_COLUMN_BACKGROUND = new Color(0xcc, 0xcc, 0xcc);
    public final static Color COLUMN_NOT_TO_IMPORT_BACKGROUND = new Color(0xd3, 0x4b, 0x4b);
    public final static Color HEADER_BACKGROUND = Color.lightGray;
    /**
     * TableCellRenderer constructor
     * 
     * @param model the table model whose data is rendered
     */
    public ImportTableCellRenderer(ImportTableModel model) {
        super();
        this.model = model;
    }
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Row 0 is the header row of the preview model. The checks run in order, so header styling
        // wins over the e-mail and excluded-column colours.
        if (row == 0) {
            setBackground(HEADER_BACKGROUND);
            setBorder(BorderFactory.createEtchedBorder());
        }else if (col == model.getSession().getSelectedColumn()) { // the column marked as e-mail
            setBackground(E_MAIL_COLUMN_BACKGROUND);
            setBorder(null);
        } else if (model.getColumnName(col).equals("Don't import")) {		// the not used column
            setBackground(COLUMN_NOT_TO_IMPORT_BACKGROUND);
            setBorder(null);
        } else { // normal column
            setBackground(table.getBackground());
            setBorder(null);
        }
        setFont(table.getFont());
        setForeground(table.getForeground());
        setText((String) value);
        // A JLabel paints its background only when opaque. The one label is reused for every cell,
        // so every branch must set both background and border.
        setOpaque(true);
        return this;
    }
}
