/*
 * Copies members, identified by the ids in memberIds, from the view's copy source container into
 * its member container. construct() looks up each id and adds each member it finds. When the
 * dialog is shown, it fires a progress event after each successful add. Any failed add clears
 * succeeded. finished() refreshes the table, closes the progress dialog and shows a single error
 * message naming the target list.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.IntList;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class PasteMembersWorker extends SwingWorker
{
  boolean succeeded;
  String errorMessage;
  private final IntList memberIds;
  private final boolean displayProgressBarDialog;
  private final MemberContainerView outer;

  PasteMembersWorker(MemberContainerView outer, IntList memberIds, boolean displayProgressBarDialog, int priority)
  {
    super(priority);
    this.outer = outer;
    this.memberIds = memberIds;
    this.displayProgressBarDialog = displayProgressBarDialog;
    this.succeeded = true;
    // The message names the target list context, with its name trimmed, and is fixed when the
    // worker is built.
    this.errorMessage = Messages.translateFormat("MemberContainerView.Could_not_paste_member", "'" + outer.memberContainer.getListContext().getName().trim() + "'");

  }

  public Object construct() {
    try {
      for (int i = 0; i < memberIds.size(); i++) {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        Member member = null;
        try {
          // A failed lookup is swallowed and leaves member null, so that id is skipped without
          // marking the paste as failed.
          member = (Member)((BOContainer)outer.copySourceContainer).findById(memberIds.get(i));
        } catch (Exception ex) {
        }

        if (member != null) {
          try {
            ((BOContainer)outer.memberContainer).add(member);

            // Progress advances only after a successful add; missing or failed members do not move
            // the bar.
            if (displayProgressBarDialog) {
              outer.progressDialog.getPropertyChangeSupport().firePropertyChange("updateProgressBar", false, true);
            }
          }
          catch (Exception ex)
          {
            succeeded = false;
          }
        }
      }
      // An interrupt between ids stops the loop and skips this pause; members already added stay
      // in the container.
      Thread.sleep(500L);
    } catch (InterruptedException interruptedException) {
    }
    return "done";
  }

  public void finished() {
    ((AbstractTableModel)outer.memberModel).fireTableDataChanged();
    outer.table.getTableHeader().repaint();
    outer.table.repaint();
    outer.rowHeaderList.repaint();
    outer.table.clearSelection();
    outer.setClientBusy(false);
    if ((outer.progressDialog != null) && (((Window)outer.progressDialog).isShowing())) {
      ((Dialog)outer.progressDialog).dispose();
    }
    // The message is shown once, however many adds failed.
    if (!succeeded)
      JOptionPane.showMessageDialog(outer.getTopLevelAncestor(), this.errorMessage, Messages.translate("MemberContainerView.Pasting_failed_member"), JOptionPane.ERROR_MESSAGE);
  }
}
