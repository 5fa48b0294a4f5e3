/*
 * Starts the export wizard for the member repository of the list selected in the client. If that
 * repository has no members, it shows an information message instead.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ExportWizardPage;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.WizardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
* Action to export Entries
*/
class ExportMembersAction extends AbstractAction {
	
	private final LocalClient owner;
	ExportMembersAction(LocalClient owner, String label, Icon icon) { 
		super(label, icon); 
		this.owner = owner;
	}
	
    public void actionPerformed(ActionEvent e){ 
        ListContext lc = owner.getSelectedContext();        
        // Members sit in the context under the key "memberContainer". The repository object is
        // handed straight to the wizard as its page, so it must also implement ExportWizardPage,
        // or the cast below throws ClassCastException.
        MemberRepository mc = (MemberRepository) lc.get("memberContainer");
        if(mc.size() == 0){
            String message =  Messages.translate("LocalClient.No_members_to_export");
            JOptionPane.showMessageDialog( 
                owner.frame,message,
                    Messages.translate("LocalClient.Export_Entries"),JOptionPane.INFORMATION_MESSAGE);
        } else {
            MemberRepository mcont = (MemberRepository) lc.get("memberContainer");
            WizardDialog wd = new de.dordedor.inxmail.client.wizard.ExportWizardDialog(owner.frame,(ExportWizardPage) mcont);
            wd.setVisible(true);
        }
    }
}
