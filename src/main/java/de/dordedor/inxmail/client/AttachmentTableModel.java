/*
 * Two-column table model over a list of MailMessage.Header items. The list is held by reference,
 * so the row count follows its current size, though this model fires no change events itself.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.MailMessage;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AttachmentTableModel extends AbstractTableModel {
    private String[] columnNames = {
        Messages.translate("AttachmentTableModel.Local_File"),
        Messages.translate("AttachmentTableModel.Mail_File")
    };
    private List rows;

    public AttachmentTableModel(List rows) {
        this.rows = rows;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        MailMessage.Header item = (MailMessage.Header) rows.get(rowIndex);
        switch (columnIndex) {
        // Column 0 shows the header's name as the local file and column 1 its value as the mail
        // file.
        case 0: return item.getName();
        case 1: return item.getValue();
        }
        // A column index other than 0 or 1 yields null.
        return null;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows.size();
    }
}
