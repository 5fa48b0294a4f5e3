/*
 * Starts a test send via ui.testSendTask() when triggered, returning early without sending if
 * ui.confirmPendingChanges() returns false.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class TestSendAction extends AbstractAction
{
	private final SendmailAgentUI	ui;
	TestSendAction(final SendmailAgentUI ui, final String text,
						final Icon icon)
		{ super(text, icon); this.ui = ui; }

	public void actionPerformed(final ActionEvent e)
	{
		if(ui.confirmPendingChanges() == false)
			return;
		ui.testSendTask();
	}
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
