/*
 * Swing action that undoes the last edit through the owning panel's activeDocuments each time it
 * is activated.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotUndoException;

class MailEditorUndoAction extends AbstractAction
{

     public void actionPerformed(ActionEvent ae)
     {
          // A CannotUndoException, such as when there is nothing left to undo, is caught and
          // dropped, so the action then does nothing.
          try
          {
               outer.activeDocuments.undo();
          }
          catch (CannotUndoException ignored) { }
     }

     MailEditorUndoAction(MailEditorPanel outer, String name, Icon icon)
     {
          super(name, icon);
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
