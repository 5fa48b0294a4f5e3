/*
 * Action that leaves creating a new list entirely to the owning client's newList method.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class NewListAction extends AbstractAction {
	
	private final LocalClient owner;
	NewListAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){ owner.newList(); }
}
