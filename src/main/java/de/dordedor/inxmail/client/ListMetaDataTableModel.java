package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;

import javax.swing.table.AbstractTableModel;

/**
 * The data of a list (name, description, creation date) as a two-column
 * table. The description can be edited; the edited text is kept until the
 * ListMetaDataPanel has saved it.
 */
public class ListMetaDataTableModel extends AbstractTableModel {
    private static final int NAME_ROW = 0;

    private static final int DESCRIPTION_ROW = 1;

    private static final int CREATION_DATE_ROW = 2;

    private ListContext listContext;

    private String editedDescription;

    public ListMetaDataTableModel(ListContext listContext) {
        this.listContext = listContext;
    }

    public int getRowCount() {
        return 3;
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        if (column == 0) {
            switch (row) {
            case NAME_ROW:
                return Messages.translate("ListMetaDataTableModel.Name"); //$NON-NLS-1$
            case DESCRIPTION_ROW:
                return Messages.translate("ListMetaDataTableModel.Description"); //$NON-NLS-1$
            default:
                return Messages.translate("ListMetaDataTableModel.Creation_date"); //$NON-NLS-1$
            }
        }
        switch (row) {
        case NAME_ROW:
            return listContext.isSystemContext() ? Messages.translate(listContext.getName()) : listContext.getName();
        case DESCRIPTION_ROW:
            return editedDescription != null ? editedDescription : listContext.getListDescription();
        case CREATION_DATE_ROW:
            return listContext.getCreationDate();
        }
        return null;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1 && row == DESCRIPTION_ROW;
    }

    public void setValueAt(Object value, int row, int column) {
        if (!isCellEditable(row, column) || value == null)
            return;
        if (value.equals(listContext.getListDescription()))
            editedDescription = null;
        else
            editedDescription = value.toString();
        fireTableCellUpdated(row, column);
    }

    /**
     * Returns the edited description, or null if it has not been changed.
     */
    public String getEditedDescription() {
        return editedDescription;
    }

    /**
     * Forgets the edited description (after it has been saved or the edit was
     * cancelled).
     */
    public void resetEditedDescription() {
        editedDescription = null;
    }

    /**
     * Shows the list's own description again after saving the edited one
     * failed.
     */
    public void restoreDescription() {
        editedDescription = null;
        fireTableCellUpdated(DESCRIPTION_ROW, 1);
    }
}
