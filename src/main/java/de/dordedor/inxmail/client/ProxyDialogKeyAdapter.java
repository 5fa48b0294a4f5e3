/*
 * Turns an Escape key press on the proxy dialog into a click on its Cancel button, which marks it
 * cancelled and hides it.
 */
package de.dordedor.inxmail.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ProxyDialogKeyAdapter extends KeyAdapter 
{
	private final ProxyDialog dialog;

	ProxyDialogKeyAdapter( ProxyDialog dialog)
	{
		this.dialog = dialog;
	}
	public void keyPressed( KeyEvent evt ) 
	{
		if ( evt.getKeyCode() == KeyEvent.VK_ESCAPE )
		{
			dialog.cancelButton.doClick();
		}
	}
}
