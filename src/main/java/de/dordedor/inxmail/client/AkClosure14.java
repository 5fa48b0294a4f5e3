package de.dordedor.inxmail.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AkClosure14 extends FocusAdapter
{

     public void focusGained(FocusEvent fe)
     {
          outer.editor = outer.subjectField;
     }

     AkClosure14(MailEditorPanel outer)
     {
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
