package de.dordedor.inxmail.client;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExplorerTreePopupListener extends MouseAdapter
{
	private final LocalClient owner;
	ExplorerTreePopupListener(LocalClient owner) { this.owner = owner; }
	
	/** selects the tree node under the mouse
     * before the popup menu is shown
     */
	public void mousePressed(MouseEvent me) {
    	Point p = me.getPoint();
    	int row = owner.tree.getRowForLocation((int)p.getX(),(int)p.getY());
    	// A press outside every row gives -1; the old selection is kept and the popup still shows.
    	if( row != -1 ) {
            owner.tree.setSelectionRow(row);
        }
        owner.showPopupMenu(me);
    }
}
