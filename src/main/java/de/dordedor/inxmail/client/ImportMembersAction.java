/*
 * Opens the import wizard for the list context selected in the client. Unlike the export action,
 * it passes the whole context, not its member repository.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.wizard.WizardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
* Action to import Entries
*/
class ImportMembersAction extends AbstractAction {
	
	private final LocalClient owner;
	ImportMembersAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){ 
        /**
        * get selected Context
        */
        ListContext lc = owner.getSelectedContext();        
        WizardDialog wd = new de.dordedor.inxmail.client.wizard.ImportWizardDialog(owner.frame,lc);
        wd.setVisible(true);
    }
}
