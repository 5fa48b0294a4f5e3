/*
 * List model for the table's row header. It stores nothing, reports the table's current row count
 * and gives every row an empty label.
 */
package de.dordedor.inxmail.client;

import javax.swing.DefaultListModel;

class RowHeaderListModel extends DefaultListModel
{
  private final MemberContainerView outer;

  RowHeaderListModel(MemberContainerView outer)
  {
    this.outer = outer;
  }

  public int getSize() {
    return outer.table.getRowCount();
  }

  public Object getElementAt(int index) {
    return "";
  }
}
