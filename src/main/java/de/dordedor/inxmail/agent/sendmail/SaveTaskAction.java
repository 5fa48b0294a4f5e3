/*
 * Forwards each trigger to ui.saveTask() on the shared UI; no pending-change confirmation is
 * requested here.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class SaveTaskAction extends AbstractAction
{
	private final SendmailAgentUI	ui;
	SaveTaskAction(final SendmailAgentUI ui, final String text,
					final Icon icon)
		{ super(text, icon); this.ui = ui; }

	public void actionPerformed(final ActionEvent e)
	{
		ui.saveTask();
	}
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
