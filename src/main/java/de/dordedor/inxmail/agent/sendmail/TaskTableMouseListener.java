/*
 * Handles mouse input on ui.taskTable: a right-button press selects the cell under the pointer, a
 * left double-click opens the selected task and focuses the editor, and a right click shows the
 * popup menu.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TaskTableMouseListener extends MouseAdapter
{
	private final SendmailAgentUI	ui;

	TaskTableMouseListener(final SendmailAgentUI ui)
	{
		this.ui = ui;
	}

	public void mousePressed(final MouseEvent e)
	{
		// Equality with BUTTON3_MASK means the right button alone, with no modifier keys such as
		// Shift or Ctrl held.
		if(e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			final int	r = ui.taskTable.rowAtPoint(e.getPoint());
			final int c = ui.taskTable.columnAtPoint(e.getPoint());
			if(ui.taskTable.isEditing() == true)
			{
				if(r != ui.taskTable.getEditingRow() ||
						c != ui.taskTable.getEditingColumn())
				{
					ui.taskTable.getCellEditor().stopCellEditing();
				}
			}
			// An already-selected row keeps the whole selection, so a right click inside a
			// multi-row selection does not collapse it.
			if(ui.taskTable.getSelectionModel().isSelectedIndex(r) == false)
			{
				if(r != -1)
					ui.taskTable.getSelectionModel().setSelectionInterval(r, r);
				if(c != -1)
					ui.taskTable.getColumnModel().getSelectionModel().setSelectionInterval(c, c);
			}
		}
	}
	public void mouseClicked(final MouseEvent e)
	{
		if(e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK &&
				e.getSource() == ui.taskTable)
		{
			ui.selectTask(ui.getSelectedTask());
			ui.editor.requestFocus();
		}else if(e.getModifiers() == InputEvent.BUTTON3_MASK)
			ui.showPopupMenu(e);
	}
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
