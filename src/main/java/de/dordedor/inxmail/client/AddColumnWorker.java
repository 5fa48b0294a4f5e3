/*
 * Adds an attribute column in the backend and then mirrors it in the table. construct() asks the
 * view's attribute container to add the attribute and records the result in added. finished() acts
 * on that flag: it appends the column to the member model and column model, or shows a warning
 * dialog with the collected error text.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Messages;

import javax.swing.JOptionPane;

class AddColumnWorker extends SwingWorker {
	boolean added;
	String errorMessage;
	private final String attributeName;
	private final MemberContainerView outer;

	AddColumnWorker(MemberContainerView outer, String attributeName, int priority) {
		super(priority);
		this.outer = outer;
		this.attributeName = attributeName;
		this.added = false;
		// The default message is built up front, so a false return or an exception without an
		// origin still has text to show.
		this.errorMessage = Messages.translateFormat("MemberContainerView.Could_not_add_column",
				"'" + attributeName + "'");
	}

	public Object construct() {
		try {
			added = outer.attributeContainer.addAttribute(attributeName);
		} catch (ChainableException e) {
			// added stays false on this path, so finished() shows the dialog; an origin exception
			// adds its detail on a new line.
			if (e.hasOriginException())
				errorMessage = (errorMessage + "\n" + e.getOriginException());
		}
		return "done";
	}

	public void finished() {
		outer.setClientBusy(false);
		if (added) {
			outer.memberModel.addColumn(attributeName);
			outer.columnModel.appendColumn(attributeName);
			// The appended column is the last one, at index getColumnCount() - 1, so the cell in
			// the current row of that column is selected.
			outer.table.selectCell(outer.table.getSelectedRow(), outer.table.getColumnCount() - 1, false);
		} else {
			// Message type 2 is JOptionPane.WARNING_MESSAGE.
			JOptionPane.showMessageDialog(outer.getTopLevelAncestor(), errorMessage,
					Messages.translate("MemberContainerView.Error_Adding_Column"), 2);
		}
	}
}
