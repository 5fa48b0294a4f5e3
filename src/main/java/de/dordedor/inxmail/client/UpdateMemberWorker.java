/*
 * Saves an edited member through the view's persistent member container. construct records whether
 * the update went through and builds a reason on failure. finished commits or rolls back the edit
 * in the view's member model, and shows a warning dialog when the save failed.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;

import javax.swing.JOptionPane;

class UpdateMemberWorker extends SwingWorker {
	/**
	 * True only when update returned without throwing.
	 */
	boolean saved;

	String errorMessage;

	private final Member member;

	private final MemberContainerView view;

	UpdateMemberWorker(MemberContainerView view, Member member, int priority) {
		super(priority);
		this.view = view;
		this.member = member;
		saved = false;
		errorMessage = Messages.translateFormat(
				"MemberContainerView.Could_not_save_member", //$NON-NLS-1$
				new StringBuffer().append("'").append(member.getEmail()).append( //$NON-NLS-1$
								"'").toString()); //$NON-NLS-1$
	}

	public Object construct() {
		try {
			((PersistentBOContainer) view.memberContainer).update(member);
			saved = true;
		} catch (Exception e) {
			// The added reason depends on the failure: a ChainableException gives its cause's
			// message, unsaved changes give "already exists", and any other exception gives
			// "already subscribed".
			if (e instanceof ChainableException)
				errorMessage += '\n'
						+ ((ChainableException) e).getOriginException()
								.getMessage();
			else if (view.memberContainer.hasPendingChanges())
				errorMessage += ('\n' + Messages
						.translate("MemberContainerView.Member_already_exists")); //$NON-NLS-1$
			else
				errorMessage += ('\n' + Messages
						.translate("MemberContainerView.Member_is_already_subscribed")); //$NON-NLS-1$
		}
		return "done"; //$NON-NLS-1$
	}

	public void finished() {
		view.setClientBusy(false);
		// The edit is committed to the table model only after the container accepted it; otherwise
		// the row is rolled back.
		if (saved)
			view.memberModel.commitEditedMember();
		else {
			view.memberModel.rollbackEditedMember();
			JOptionPane
					.showMessageDialog(
							view.getTopLevelAncestor(),
							errorMessage,
							Messages
									.translate("MemberContainerView.Error_Saving_Member"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
		}
	}
}
