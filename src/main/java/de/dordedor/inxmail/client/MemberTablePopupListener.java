/*
 * Right-button mouse handling for the member table. On press it moves the selection to the clicked
 * cell; on release it shows the view's popup menu, so the menu acts on the clicked cell.
 */
package de.dordedor.inxmail.client;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MemberTablePopupListener extends MouseAdapter
{
  private final MemberContainerView outer;

  MemberTablePopupListener(MemberContainerView outer)
  {
    this.outer = outer;
  }

  public void mousePressed(MouseEvent e) {
    // modifiers 4: right mouse button only
    if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
      int row = outer.table.rowAtPoint(e.getPoint());
      int col = outer.table.columnAtPoint(e.getPoint());
      // An edit in a different cell is stopped before the selection moves, so its value is
      // committed and not left open in a cell the user has left.
      if ((outer.table.isEditing()) && ((row != outer.table.getEditingRow()) || (col != outer.table.getEditingColumn())))
      {
        outer.table.getCellEditor().stopCellEditing();
      }
      // Pressing on an already selected row keeps a multi-row selection intact. When row selection
      // is disabled, nothing is changed.
      if (outer.table.getSelectionModel().isSelectedIndex(row) || (!outer.table.getRowSelectionAllowed()))
        return;
      // A press outside any row or column yields -1, and that axis keeps its current selection.
      if (row != -1) {
        outer.table.getSelectionModel().setSelectionInterval(row, row);
      }
      if (col != -1)
        outer.table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if (e.getModifiers() == InputEvent.BUTTON3_MASK)
      outer.showPopupMenu(e);
  }
}
