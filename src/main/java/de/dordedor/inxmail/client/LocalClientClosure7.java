package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
* Action that deletes a list
*/
class LocalClientClosure7 extends AbstractAction {
	
	private final LocalClient owner;
	LocalClientClosure7(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){
        owner.deleteList();
    }
}
