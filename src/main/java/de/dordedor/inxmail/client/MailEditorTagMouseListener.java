/*
 * Mouse listener that inserts the selected tag on a double click, taking it from memberTagList
 * when tab 0 is showing and systemTagList when tab 1 is.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MailEditorTagMouseListener extends MouseAdapter
{

     public void mouseClicked(MouseEvent me)
     {
          // Only a click count of exactly 2 counts; a triple click reports 3 and is ignored.
          if (me.getClickCount() == 2)
               switch (outer.tabbedPane.getSelectedIndex())
               {
                    case 0:
                         outer.insertTag((String)outer.memberTagList.getSelectedValue());
                         break;

                    case 1:
                         outer.insertTag((String)outer.systemTagList.getSelectedValue());
                         break;
               }
     }

     MailEditorTagMouseListener(MailEditorPanel outer)
     {
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
