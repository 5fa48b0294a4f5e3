package de.dordedor.inxmail.client;

import javax.swing.DefaultListModel;

class NClosure36 extends DefaultListModel
{
  private final MemberContainerView outer;

  NClosure36(MemberContainerView outer)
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
