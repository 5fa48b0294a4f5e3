/*
 * Adds members built from tabular clipboard rows to the view's member container, one row at a
 * time. construct() maps every model column name to an attribute id. It then turns each data row
 * into a Member: the first cell goes to the constructor and further cells become attribute values.
 * Failed adds are counted instead of stopping the run. finished() refreshes the table and row
 * header, closes the progress dialog and reports the failure count if any row failed.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.Messages;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class PasteClipboardRowsWorker extends SwingWorker
{
  boolean allPasted;
  int failureCount;
  private final int columnCount;
  private final int rowCount;
  private final Vector memberData;
  private final boolean displayProgressBarDialog;
  private final MemberContainerView outer;

  PasteClipboardRowsWorker(MemberContainerView outer, int columnCount, int rowCount, Vector memberData, boolean displayProgressBarDialog, int priority)
  {
    super(priority);
    this.outer = outer;
    this.columnCount = columnCount;
    this.rowCount = rowCount;
    this.memberData = memberData;
    this.displayProgressBarDialog = displayProgressBarDialog;
    this.allPasted = true;
    this.failureCount = 0;
  }

  public Object construct() {
    Integer[] attributeIds;
    MemberAttribute[] attributes;
    Vector values;
    try {
      attributeIds = new Integer[columnCount];
      attributes = new MemberAttribute[columnCount];

      // One MemberAttribute per column is created here once and reused for every row, with only
      // its value set again for each member.
      for (int j = 0; j < columnCount; j++) {
        attributeIds[j] = outer.attributeContainer.getAttributeId(outer.memberModel.getColumnName(j));
        attributes[j] = new MemberAttribute(attributeIds[j]);
      }

      // Row 0 of memberData is skipped, so rows 1 to rowCount - 1 are pasted; for a rowCount of 4
      // that is three members. An interrupt ends the loop through the catch below, and rows
      // already added stay.
      for (int i = 1; i < rowCount; i++) {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        values = (Vector)memberData.elementAt(i);

        Member member = new Member((String)values.elementAt(0));

        int k = values.size();
        // Cell 0 went to the constructor. Cells beyond columnCount are ignored, and a short row
        // simply adds fewer attributes to its member.
        for (int j = 1; (j < k) && (j < columnCount); j++) {
          attributes[j].setValue((String)values.elementAt(j));
          member.addAttribute(attributes[j]);
        }
        try
        {
          if (displayProgressBarDialog) {
            // Progress fires before the add, so a row that then fails still advances the bar.
            outer.progressDialog.getPropertyChangeSupport().firePropertyChange("updateProgressBar", false, true);
          }

          ((BOContainer)outer.memberContainer).add(member);
        } catch (Exception e) {
          allPasted = false;
          failureCount += 1;
        }
      }
      // Waits half a second before returning; an interrupt during the wait also lands in the empty
      // catch.
      Thread.sleep(500L);
    } catch (InterruptedException e) {
    }
    return "done";
  }

  public void finished() {
    ((AbstractTableModel)outer.memberModel).fireTableDataChanged();

    outer.table.revalidate();
    outer.rowHeaderList.revalidate();
    outer.table.clearSelection();
    outer.setClientBusy(false);

    if ((outer.progressDialog != null) && (((Window)outer.progressDialog).isShowing())) {
      ((Dialog)outer.progressDialog).dispose();
    }
    if (!allPasted) {
      // The failure count is formatted into the message; for example, 2 failed rows insert "2".
      String bodyText = Messages.translateFormat("MemberContainerView.Could_not_paste_member_no", new Integer(failureCount).toString());

      JOptionPane.showMessageDialog(outer.getTopLevelAncestor(), bodyText, Messages.translate("MemberContainerView.Pasting_failed_member"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
