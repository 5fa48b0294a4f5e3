/*
 * Swing action that redoes the last undone edit through the owning panel's activeDocuments each
 * time it is activated.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotRedoException;

class MailEditorRedoAction extends AbstractAction
{

     public void actionPerformed(ActionEvent ae)
     {
          // A CannotRedoException, such as when nothing is left to redo, is caught and dropped, so
          // the action then does nothing.
          try
          {
               outer.activeDocuments.redo();
          }
          catch (CannotRedoException ignored) { }
     }

     MailEditorRedoAction(MailEditorPanel outer, String name, Icon icon)
     {
          super(name, icon);
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
