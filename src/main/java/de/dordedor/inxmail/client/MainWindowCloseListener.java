/*
 * Routes the window close request to the client's shutDown, so closing the main window behaves
 * like the exit action.
 */
package de.dordedor.inxmail.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener extends WindowAdapter {
	
	private final LocalClient owner;
	MainWindowCloseListener(LocalClient owner) { this.owner = owner; }
	
    @Override
    public void windowClosing(WindowEvent we) {
        owner.shutDown();
    }
    
}
