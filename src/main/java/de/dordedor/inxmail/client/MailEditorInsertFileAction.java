/*
 * Swing action that hands each activation to the owning MailEditorPanel's insertFile; the action
 * itself keeps only its name, icon and that panel.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class MailEditorInsertFileAction extends AbstractAction
{

     public void actionPerformed(ActionEvent ae)
     {
          outer.insertFile();
     }

     MailEditorInsertFileAction(MailEditorPanel outer, String name, Icon icon)
     {
          super(name, icon);
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
