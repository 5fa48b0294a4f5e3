/*
 * Copies the selected rows of a MemberContainerView's table to the clipboard as tab-separated
 * text. The first line holds the column names and each later line holds one row's cell values. The
 * int ids of the copied members are also stored in Messages under "memberClipBoard". When asked,
 * it advances the view's progress dialog once per copied row. finished closes that dialog and
 * records the view's container as the copy source.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.IntList;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;

class CopyMembersWorker extends SwingWorker {
	private final int[] selectedRows;

	private final boolean displayProgressBarDialog;

	private final MemberContainerView view;

	CopyMembersWorker(MemberContainerView view, int[] selectedRows,
			boolean displayProgressBarDialog, int priority) {
		super(priority);
		this.view = view;
		this.selectedRows = selectedRows;
		this.displayProgressBarDialog = displayProgressBarDialog;
	}

	public Object construct() {
		StringBuffer clipboardData = new StringBuffer();
		// Cells are joined by tabs, and the last column ends each line with a newline instead of a
		// tab.
		int lastCol = view.table.getColumnCount() - 1;
		try {
			IntList memberIds = new IntList(selectedRows.length);
			int row;
			int col;
			for (col = 0; col < lastCol; col++)
				clipboardData.append(view.memberModel.getColumnName(col) + "\t"); //$NON-NLS-1$
			clipboardData.append(view.memberModel.getColumnName(lastCol) + "\n"); //$NON-NLS-1$
			for (row = 0; row < selectedRows.length; row++) {
				// An interruption ends the loop before setContents, so the clipboard and the
				// stored id list keep their earlier contents.
				if (Thread.interrupted())
					throw new InterruptedException();
				// The table's last row is never copied: with 5 rows, selections of 0 to 3 are
				// copied and row 4 is skipped.
				if (selectedRows[row] < view.table.getRowCount() - 1) {
					memberIds.add(((DefaultBusinessObject) view.memberModel.getMember(selectedRows[row])).getIntId());
					if (displayProgressBarDialog) {
						view.progressDialog.getPropertyChangeSupport()
								.firePropertyChange("updateProgressBar", false, //$NON-NLS-1$
										true);
					}
					for (col = 0; col < lastCol; col++)
						clipboardData.append(view.table.getValueAt(
								selectedRows[row], col)
								+ "\t"); //$NON-NLS-1$
					clipboardData.append(view.table.getValueAt(selectedRows[row],
							lastCol)
							+ "\n"); //$NON-NLS-1$
				}
			}
			StringSelection data = new StringSelection(clipboardData
					.toString());
			// The view itself is registered as the clipboard owner.
			view.clipboard.setContents(data, view);
			Messages.put("memberClipBoard", memberIds); //$NON-NLS-1$
			System.out.println(new StringBuffer().append("Copied ").append( //$NON-NLS-1$
							selectedRows.length).append(" members to clipboard") //$NON-NLS-1$
							.toString());
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		return "done"; //$NON-NLS-1$
	}

	public void finished() {
		view.updateActionStates();
		if (view.progressDialog != null
				&& ((Window) view.progressDialog).isShowing())
			((Dialog) view.progressDialog).dispose();
		view.setClientBusy(false);
		// Recorded only after the copy, so later operations can tell which container the clipboard
		// ids came from.
		view.copySourceContainer = view.memberContainer;
	}
}
