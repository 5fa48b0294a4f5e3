package de.dordedor.inxmail.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LocalClientClosure11 extends WindowAdapter {
	
	private final LocalClient owner;
	LocalClientClosure11(LocalClient owner) { this.owner = owner; }
	
    @Override
    public void windowClosing(WindowEvent we) {
        owner.shutDown();
    }
    
}
