/*
 * Space in the panel's focused column list flips the check state of the selected entry, as long as
 * some entry is selected.
 */
package de.dordedor.inxmail.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonModel;

class ColumnToggleKeyAdapter extends KeyAdapter {
	private final SelectVisibleColumnsPanel panel;

	ColumnToggleKeyAdapter( SelectVisibleColumnsPanel panel )
	{
		this.panel = panel;
	}
	public void keyPressed( KeyEvent evt ) {
		// toggle column selection
		if ( evt.getKeyCode() == KeyEvent.VK_SPACE ) {
			if ( panel.columnList.hasFocus() && !panel.columnList.isSelectionEmpty() ) {
				ButtonModel item = (ButtonModel) panel.columnList.getSelectedValue();

				item.setSelected(!item.isSelected());

				// The list gets no event when a ButtonModel changes, so it must be revalidated and
				// repainted by hand.
				panel.columnList.revalidate();
				panel.columnList.repaint();
			}
		}
	}
}
