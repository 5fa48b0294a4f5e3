/*
 * Renames a list context through the client's list container. construct returns "done" or
 * "failed". finished rebuilds the explorer tree around the new name only on "done", and clears the
 * busy state either way.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;

import javax.swing.JOptionPane;

class RenameListWorker extends SwingWorker {

	private final LocalClient owner;
	private final ListContext listContext;
	private final String newName;
	RenameListWorker(LocalClient owner, ListContext listContext, String newName,int priority) {
		super(priority);
		this.owner = owner;
		this.listContext = listContext;
		this.newName = newName;
	}
	
	public Object construct() {
        try{            
            boolean success = owner.listContainer.renameListContext(listContext,newName);
            if(!success){
                // A false result is reported with the new name in single quotes, for example
                // 'News' for the name News.
                JOptionPane.showMessageDialog(owner.frame, 
                    Messages.translateFormat("LocalClient.Could_not_rename_list","'" + newName + "'"),
                    Messages.translate("LocalClient.Error_Renaming_List"),JOptionPane.WARNING_MESSAGE); 
                return "failed";
            } else {
                return "done";
            }
        } catch (ChainableException ce){
            // Cancelling the open tree edit puts the node's previous label back.
            owner.tree.cancelEditing();
            JOptionPane.showMessageDialog(owner.frame, ce.getMessage(),
                Messages.translate("LocalClient.Error_Renaming_List"),JOptionPane.ERROR_MESSAGE); 
            return "failed";
        }
    }
    
	public void finished() {    
        if(this.get().toString().equals("done")){
            owner.buildExplorerTree(newName, true);        
        }
        owner.setBusy(false);
    }
}
