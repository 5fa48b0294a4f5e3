/*
 * Swing action that exports tasks via ui.exportTasks(), returning without exporting whenever
 * ui.confirmPendingChanges() returns false.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class ExportTasksAction extends AbstractAction
{
	private final SendmailAgentUI	ui;
	ExportTasksAction(SendmailAgentUI ui, String text, Icon icon)
		{ super(text, icon); this.ui = ui; }
		
	public void actionPerformed(ActionEvent ae)
	{
		if(ui.confirmPendingChanges() == false)
		{
			return;
		}
		ui.exportTasks();
	}
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
