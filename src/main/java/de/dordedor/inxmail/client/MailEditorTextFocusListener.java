/*
 * Focus listener that sets the owning panel's editor field to its textArea each time the watched
 * component gains focus.
 */
package de.dordedor.inxmail.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MailEditorTextFocusListener extends FocusAdapter
{

     public void focusGained(FocusEvent fe)
     {
           outer.editor = outer.textArea;
     }

     MailEditorTextFocusListener(MailEditorPanel outer)
     {
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
