/*
 * Thread that loads the help set named by the translated "helpset" key and builds the client's
 * help broker with the logo icon. It binds the help key to the frame's root pane under the
 * "inxmail" id and publishes the broker through Messages as "HELP_BROKER".
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.Messages;

import java.net.URL;

import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

class HelpSetLoader extends Thread {
	
	private final LocalClient owner;
	private final JFrame frame;
	HelpSetLoader(LocalClient owner, JFrame frame) { 
		this.owner = owner; this.frame = frame;
	}
	
    public void run() { 
        try {
            URL hsURL = HelpSet.findHelpSet(null, Messages.translate("helpset"));
            owner.helpSet = new HelpSet(null, hsURL);
            owner.helpBroker = new LocalClient.IconHelpBroker(owner, owner.helpSet, new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/inxmail_logo.gif")));
            owner.helpBroker.enableHelpKey(frame.getRootPane(), "inxmail", null);
            Messages.put("HELP_BROKER", owner.helpBroker);
            owner.helpBroker.initPresentation();
		
        }
        catch (Exception ex) {
            // Failures are only printed to standard error, and every step after the failing one is
            // skipped, so help may be left unset.
            System.err.println(new StringBuffer().append("Error creating Help : ").append(ex).toString());
        }
	
    }
}
