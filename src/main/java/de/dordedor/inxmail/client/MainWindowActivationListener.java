/*
 * Each time the main window is activated, this refreshes the action states of the member view. It
 * only does so when the content panel's first component is a list context panel, and it prints
 * progress to standard output.
 */
package de.dordedor.inxmail.client;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* Refreshes the member view shown in the detail panel
* whenever the main window is activated.
*/
class MainWindowActivationListener extends WindowAdapter {
	
	private final LocalClient owner;
	MainWindowActivationListener(LocalClient owner) { this.owner = owner; }
	
    @Override
    public void windowActivated(WindowEvent we) {
        System.out.println("Window Activated.");
        try{
        	Component c = owner.contentPanel.getComponent(0);
        	if(c instanceof ListContextPanel){
        	    MemberContainerView v = ((ListContextPanel)c).getMemberView();
            if(v != null){
	            v.updateActionStates();
	            System.out.println("MemberContainerView updated.");
	        }
        }
    	} catch (Exception cce ) {
    	    System.out.println("detailPanel does not contain an instance of MemberContainerView.");
    	    }
    }
    
}
