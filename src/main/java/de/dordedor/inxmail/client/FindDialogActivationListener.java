/*
 * Each time the find dialog is activated, this listener aligns the search column with the table's
 * selected column and retitles the dialog with that column's name.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FindDialogActivationListener extends WindowAdapter
{
  private final MemberContainerView outer;

  FindDialogActivationListener(MemberContainerView outer)
  {
    this.outer = outer;
  }

  public void windowActivated(WindowEvent e) {
    // Selected view columns are converted to model indices because view order can differ.
    // Switching column resets lastFoundRow so the next search starts over. With no selection, the
    // previous search column is kept.
    if ((outer.table.getSelectedColumn() != -1) && (outer.table.convertColumnIndexToModel(outer.table.getSelectedColumn()) != outer.searchColumn)) {
      outer.searchColumn = outer.table.convertColumnIndexToModel(outer.table.getSelectedColumn());
      outer.lastFoundRow = -1;
    }

    ((Dialog)outer.findDialog).setTitle(Messages.translateFormat("MemberContainerView.Search_column", "'" + (outer.memberModel).getColumnName(outer.searchColumn) + "'"));
  }
}
