/*
 * A single click in the panel's column list flips the check state of whichever entry the list has
 * selected.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;

class ColumnToggleMouseAdapter extends MouseAdapter {

	private final SelectVisibleColumnsPanel panel;

	ColumnToggleMouseAdapter( SelectVisibleColumnsPanel panel )
	{
		this.panel = panel;
	}
	public void mouseClicked(MouseEvent e) {
		// A double click toggles only once: its first click has count 1, while the second has
		// count 2 and is ignored.
		if (e.getClickCount() == 1) {
			ButtonModel item = (ButtonModel) panel.columnList
					.getSelectedValue();

			// nothing is selected when the list is empty
			if (item == null) {
				return;
			}

			item.setSelected(!item.isSelected());

			panel.columnList.revalidate();
			panel.columnList.repaint();
		}
	}
}
