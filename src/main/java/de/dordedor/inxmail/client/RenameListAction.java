/*
 * Starts in-place editing of the tree node at the client's stored selection path, and does nothing
 * while that path is null.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
* Action which is invoked to rename a TreeNode
*/
class RenameListAction extends AbstractAction {
	
	private final LocalClient owner;
	RenameListAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){    
        if(owner.selectionPath != null)
            owner.tree.startEditingAtPath(owner.selectionPath);
    }
}
