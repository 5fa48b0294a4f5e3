/*
 * Removes the members in the given table rows from a target MemberRepository, working from the
 * last row toward the first in blocks of at most 50. Each block advances the view's progress
 * dialog once. The first member the repository fails to remove stops the run, and the error names
 * that member. finished refreshes the table, closes the dialog, selects a row near the old
 * selection, logs the time taken, and shows any error.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class RemoveMembersWorker extends SwingWorker {
	/**
	 * Stays null on success; finished shows a dialog only when it is set.
	 */
	String errorMessage;

	String errorTitle;

	private final int[] rows;

	private final MemberRepository targetMemberContainer;

	private final boolean displayProgressBarDialog;

	/**
	 * Taken by the caller before the worker starts; finished measures the elapsed time from it.
	 */
	private final long startTime;

	private final MemberContainerView view;

	RemoveMembersWorker(MemberContainerView view, int[] rows,
			MemberRepository targetMemberContainer,
			boolean displayProgressBarDialog, long startTime, int priority) {
		super(priority);
		this.view = view;
		this.rows = rows;
		this.targetMemberContainer = targetMemberContainer;
		this.displayProgressBarDialog = displayProgressBarDialog;
		this.startTime = startTime;
	}

	public Object construct() {
		try {
			// -- remove the selected rows from the end, in blocks of at most 50
			for (int i = rows.length - 1; i >= 0;) {
				Member[] removeMembers;
				if (i < 50)
					removeMembers = new Member[i + 1];
				else
					removeMembers = new Member[50];
				// j fills each block from its end, so a block keeps the order of its rows while i
				// moves downward.
				for (int j = removeMembers.length - 1; j >= 0; j--, i--) {
					if (Thread.interrupted())
						throw new InterruptedException();
					removeMembers[j] = view.memberModel.getMember(rows[i]);
				}
				Thread.yield();
				int memberIndex = targetMemberContainer
						.deleteMembers(removeMembers);
				// The repository reports success as -1, and otherwise gives the index within the
				// block of the member it could not remove.
				if (memberIndex != -1) {
					Member member = removeMembers[memberIndex];
					// -- inform user
					System.out.println(new StringBuffer().append(
							"Couldn't remove ").append(member).toString()); //$NON-NLS-1$
					// In the system list the failure is worded as a delete, in any other list as a
					// removal.
					if (targetMemberContainer.getListContext()
							.isSystemContext()) {
						errorMessage = Messages
								.translateFormat(
										"MemberContainerView.Could_not_delete_member", //$NON-NLS-1$
										new StringBuffer()
												.append("'") //$NON-NLS-1$
												.append(
														member
																.getEmail())
												.append("'") //$NON-NLS-1$
												.toString());
						errorTitle = Messages
								.translate("MemberContainerView.Error_Deleting_Member"); //$NON-NLS-1$
					} else {
						errorMessage = Messages
								.translateFormat(
										"MemberContainerView.Could_not_remove_member", //$NON-NLS-1$
										new StringBuffer()
												.append("'") //$NON-NLS-1$
												.append(
														member
																.getEmail())
												.append("'") //$NON-NLS-1$
												.toString());
						errorTitle = Messages
								.translate("MemberContainerView.Error_Removing_Member"); //$NON-NLS-1$
					}
					// Stops at the first failed block; blocks already sent stay removed, and the
					// pause below still runs.
					break;
				}
				if (displayProgressBarDialog) {
					view.progressDialog.getPropertyChangeSupport()
							.firePropertyChange("updateProgressBar", false, true); //$NON-NLS-1$
				}
			}
			Thread.sleep(500);
		} catch (ChainableException e) {
			if (targetMemberContainer.getListContext().isSystemContext())
				errorTitle = Messages
						.translate("MemberContainerView.Error_Deleting_Member"); //$NON-NLS-1$
			else
				errorTitle = Messages
						.translate("MemberContainerView.Error_Removing_Member"); //$NON-NLS-1$
			// A thrown ChainableException replaces the message with its own text, plus the cause's
			// message when one exists.
			errorMessage = ((Throwable) e).getMessage();
			if (e.hasOriginException())
				errorMessage += '\n'
						+ e.getOriginException().getMessage();
		} catch (InterruptedException e) {
		}
		return "done"; //$NON-NLS-1$
	}

	public void finished() {
		((AbstractTableModel) view.memberModel).fireTableDataChanged();
		view.rowHeaderList.revalidate();
		if (view.progressDialog != null
				&& ((Window) view.progressDialog).isShowing())
			((Dialog) view.progressDialog).dispose();
		int row = 0;
		// Selects the first requested row when it is between 0 and the table's current row count,
		// otherwise row 0.
		if (rows[0] >= 0 && rows[0] <= view.table.getRowCount())
			row = rows[0];
		view.table.selectCell(row, 0, false);
		// Subtracts the 500 ms pause taken at the end of construct.
		System.out.println(new StringBuffer().append("Removing members took ") //$NON-NLS-1$
				.append(System.currentTimeMillis() - startTime - 500).toString());
		view.setClientBusy(false);
		if (errorMessage != null)
			JOptionPane.showMessageDialog(view.getTopLevelAncestor(),
					errorMessage, errorTitle, JOptionPane.WARNING_MESSAGE);
		System.gc();
	}
}
