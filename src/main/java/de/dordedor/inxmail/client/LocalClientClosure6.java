package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class LocalClientClosure6 extends AbstractAction {
	
	private final LocalClient owner;
	LocalClientClosure6(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){ owner.newList(); }
}
