/*
 * Deletes a mailing list in two worker steps. construct looks the list up by name and removes it
 * from the client's list container, keeping any failure message. finished then either removes the
 * selected tree node and selects row 0, or shows the message as a warning, and in both cases
 * clears the busy state.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

class DeleteListWorker extends SwingWorker {
	
	private final LocalClient owner;
	private final String listName;
	/**
	 * Null means success; finished branches on it.
	 */
	String errorMessage;
	
	DeleteListWorker(LocalClient owner, String listName, int priority) {
		super(priority);
		this.owner = owner;
		this.listName = listName;
		this.errorMessage = null;
	}
	
	public Object construct() { 
        try{                
            ListContext lc = (ListContext)owner.listContainer.findByName(listName);        
            owner.listContainer.remove(lc);
        } catch (Exception ex){
            // Some exceptions carry no message, so toString is used instead and the dialog never
            // shows null.
            errorMessage = ex.getMessage()!=null ? ex.getMessage() : ex.toString();
        }
        return "done";
    }
    
	public void finished() {
        if( errorMessage == null ){
            TreePath tp = owner.tree.getSelectionPath();
            if( tp != null) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)tp.getLastPathComponent();
                MutableTreeNode   parent = (MutableTreeNode)tn.getParent();
                if( parent != null) {
                    owner.treeModel.removeNodeFromParent(tn);
                    if(owner.rootNode.getChildCount() >= 0) {
                        owner.tree.setSelectionPath(owner.tree.getPathForRow(0));
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(owner.frame,errorMessage,Messages.translate("LocalClient.Error_Deleting_Mailing_List"),JOptionPane.WARNING_MESSAGE);
        }
        owner.setBusy(false);
    }
}
