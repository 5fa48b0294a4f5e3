/*
 * Action that passes list deletion to the owning client's deleteList method and does no checks of
 * its own.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
* Action that deletes a list
*/
class DeleteListAction extends AbstractAction {
	
	private final LocalClient owner;
	DeleteListAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){
        owner.deleteList();
    }
}
