package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter{
	private final ProgressBarDialog2 dialog;
	
	WindowCloseListener(ProgressBarDialog2 dialog){
		this.dialog = dialog;
	}
	
	public void windowClosing(WindowEvent e){
    this.dialog.changeSupport.firePropertyChange(ProgressBarDialog2.BUTTON_PRESSED_PROPERTY, false, true);
    // Close dialog
    this.dialog.dispose();
  }
}
