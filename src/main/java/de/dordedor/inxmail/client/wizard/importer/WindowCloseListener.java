/*
 * Makes closing the progress window count as pressing Stop: it fires "buttonPressed" through the
 * dialog's change support, then disposes the dialog.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter{
	private final ImportProgressDialog dialog;
	
	WindowCloseListener(ImportProgressDialog dialog){
		this.dialog = dialog;
	}
	
	public void windowClosing(WindowEvent e){
    this.dialog.changeSupport.firePropertyChange(ImportProgressDialog.BUTTON_PRESSED_PROPERTY, false, true);
    // Close dialog
    this.dialog.dispose();
  }
}
