/*
 * Creates a new task through ui.newTask() when the action fires, unless ui.confirmPendingChanges()
 * returns false, in which case nothing happens.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class NewTaskAction extends AbstractAction
{
	private final SendmailAgentUI	ui;
	NewTaskAction(final SendmailAgentUI ui, final String text,
					final Icon icon)
		{ super(text, icon); this.ui = ui; }

	public void actionPerformed(final ActionEvent e)
	{
		if(ui.confirmPendingChanges() == false)
			return;
		ui.newTask();
	}
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
