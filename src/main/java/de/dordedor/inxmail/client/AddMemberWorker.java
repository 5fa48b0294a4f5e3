/*
 * Adds a member to the list shown by a MemberContainerView, first checking the email against the
 * member repository of the list context named "system". construct does the lookup and the add and
 * records the outcome in added and errorMessage. finished then commits or rolls back the pending
 * new row in the view's member model and shows a warning dialog on failure. An email already known
 * to the system list reuses that stored member and its id, rather than creating a second record.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.BOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import javax.swing.JOptionPane;

class AddMemberWorker extends SwingWorker {
	/**
	 * Set true only after the view's member container accepts the member; finished uses it to
	 * choose between commit and rollback.
	 */
	boolean added;

	/**
	 * Starts as a generic "could not save" text naming the quoted email; each failure reason is
	 * appended on its own line.
	 */
	String errorMessage;

	private final Member newMember;

	private final MemberContainerView view;

	AddMemberWorker(MemberContainerView view, Member newMember, int priority) {
		super(priority);
		this.view = view;
		this.newMember = newMember;
		added = false;
		errorMessage = Messages.translateFormat(
				"MemberContainerView.Could_not_save_member", //$NON-NLS-1$
				new StringBuffer().append("'").append(newMember.getEmail()).append( //$NON-NLS-1$
								"'").toString()); //$NON-NLS-1$
	}

	public Object construct() {
		try {
			// -- look up the member container of the system list
			ListContextContainer listContextContainer = (ListContextContainer) Messages
					.get("systemListContextContainer"); //$NON-NLS-1$
			ListContext systemListContext = (ListContext) listContextContainer
					.findByName("system"); //$NON-NLS-1$
			MemberRepository rootMemberContainer = (MemberRepository) systemListContext
					.get("memberContainer"); //$NON-NLS-1$
			boolean memberDoesNotExist = true;
			Member member = (Member) rootMemberContainer.findByName(newMember
					.getEmail());
			// An existing entry with this email means the member is already known system-wide, so
			// its id and object are reused.
			if (member != null) {
				// -- set id of member
				newMember.setId(((DefaultBusinessObject) member).getId());
				// -- refuse if member is already subscribed to this list
				int listId = ((BusinessObject) view.memberContainer.getListContext())
						.getIntId();
				// Refused when the found member already belongs to the list this view edits.
				if (member.belongsToList(listId)) {
					errorMessage += ('\n' + Messages
							.translate("MemberContainerView.Member_is_already_subscribed")); //$NON-NLS-1$
					memberDoesNotExist = false;
				} else if (view.memberContainer.hasPendingChanges()) {
					errorMessage += ('\n' + Messages
							.translate("MemberContainerView.Member_already_exists")); //$NON-NLS-1$
					memberDoesNotExist = false;
				}
			} else {
				// An unknown email adds the caller's new member object unchanged.
				member = newMember;
			}
			if (memberDoesNotExist) {
				((BOContainer) view.memberContainer).add(member);
				added = true;
			}
		} catch (Exception e) {
			// Any exception from the lookup or the add leaves added false and appends the
			// exception text to the dialog message.
			errorMessage += "\n" + e.getMessage(); //$NON-NLS-1$
		}
		return "done"; //$NON-NLS-1$
	}

	public void finished() {
		view.setClientBusy(false);
		if (added) {
			System.out.println("memberContainer.add newMember:2"); //$NON-NLS-1$
			view.memberModel.commitNewMember();
			view.rowHeaderList.repaint();
		} else {
			view.memberModel.rollbackNewMember();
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
