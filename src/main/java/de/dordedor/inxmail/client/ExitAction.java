/*
 * Action whose only work is calling the owning client's shutDown, the same call the main window's
 * close listener makes.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
* Action for shutdown the complete inxmail system
*/
class ExitAction extends AbstractAction {
	
	private final LocalClient owner;
	ExitAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){ owner.shutDown(); }
}
