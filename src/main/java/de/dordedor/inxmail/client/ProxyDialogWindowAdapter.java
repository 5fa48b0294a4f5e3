/*
 * Once the proxy dialog window is closed, clears its cancelled flag and hides it, so isCancelled
 * then reports false.
 */
package de.dordedor.inxmail.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProxyDialogWindowAdapter extends WindowAdapter 
{
	private final ProxyDialog dialog;

	ProxyDialogWindowAdapter( ProxyDialog dialog )
	{
		this.dialog = dialog;
	}
	public void windowClosed( WindowEvent evt ) 
	{
		dialog.cancelled = false;
		dialog.setVisible( false );
	}
}
