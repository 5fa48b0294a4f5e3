/*
 * Key listener that inserts the tag selected in one of two tag lists when Enter is pressed. The
 * tabbed pane's selected index picks the list: 0 reads memberTagList and 1 reads systemTagList.
 * Any other index, or an empty selection, leaves tag null and inserts nothing.
 */
package de.dordedor.inxmail.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MailEditorTagKeyListener extends KeyAdapter
{

     public void keyPressed(KeyEvent ke)
     {
          // Key code 10 is KeyEvent.VK_ENTER.
          if (ke.getKeyCode() == 10)
          {
               String tag = null;
               switch (outer.tabbedPane.getSelectedIndex())
               {
                    case 0:
                         tag = (String)outer.memberTagList.getSelectedValue();
                         break;

                    case 1:
                         tag = (String)outer.systemTagList.getSelectedValue();
                         break;
               }
               if (tag != null)
                    outer.insertTag(tag);
          }
     }

     MailEditorTagKeyListener(MailEditorPanel outer)
     {
          this.outer = outer;
     }

     private final MailEditorPanel outer;
}
