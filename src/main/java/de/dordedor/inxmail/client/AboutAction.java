/*
 * Shows the server's about text in a plain message dialog over the client's main frame, using a
 * wrapping text area as the dialog body.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
* Action which opens a dialog with the about text.
*/
class AboutAction extends AbstractAction {
	
	private final LocalClient owner;
	AboutAction(LocalClient owner, String label) { 
		super(label); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){
        DescriptionTextArea dta = new DescriptionTextArea(owner.server.getAboutText(), 12, 30);
        // Top 6, left 0, bottom 5, right 6 pixels of padding separate the 12-row, 30-column text
        // from the dialog edges.
        dta.setBorder(new EmptyBorder(6,0,5, 6));
        JOptionPane.showMessageDialog(owner.frame, dta,
                            Messages.translate("About Inxmail"), JOptionPane.PLAIN_MESSAGE);
    }
}
