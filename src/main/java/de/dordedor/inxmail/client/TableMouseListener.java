/*
 * Handles right-clicks on the table and its viewport: a press selects the row under the pointer,
 * and a click opens the editor's popup menu.
 */
package de.dordedor.inxmail.client;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseListener
    extends MouseAdapter
{
    private final MailTransportContainerEditor editor;

    TableMouseListener(MailTransportContainerEditor editor)
    {
        this.editor = editor;
    }

    public void mousePressed(MouseEvent event)
    {
        // The modifiers must equal BUTTON3_MASK exactly, so a right-click with Shift or Ctrl held
        // is ignored.
        if (event.getModifiers() == InputEvent.BUTTON3_MASK)
        {
            // rowAtPoint and columnAtPoint return -1 outside any cell, as below the last row.
            int row = editor.table.rowAtPoint(event.getPoint());
            int column = editor.table.columnAtPoint(event.getPoint());
            // Stops an edit in another cell before the selection moves away from it.
            if ((editor.table.isEditing()) && ((row != editor.table.getEditingRow()) || (column != editor.table.getEditingColumn())))
                editor.table.getCellEditor().stopCellEditing();
            // Right-clicking a row that is already selected keeps the selection unchanged; the -1
            // checks avoid selecting a nonexistent row or column.
            if (!(editor.table.getSelectionModel().isSelectedIndex(row)))
            {
                if (row != -1)
                    editor.table.getSelectionModel().setSelectionInterval(row, row);
                if (column != -1)
                    editor.table.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
            }
        }
    }

    public void mouseClicked(MouseEvent event)
    {
        // The popup opens on click, that is, after the press above has already updated the
        // selection.
        if (event.getModifiers() == InputEvent.BUTTON3_MASK)
            editor.showPopupMenu(event);
    }

}
