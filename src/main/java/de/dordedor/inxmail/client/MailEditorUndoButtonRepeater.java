/*
 * Mouse listener that makes the panel's undo button auto-repeat while it is held: mousePressed
 * starts a timer and mouseReleased stops it. The first tick, 200 ms after the press, clicks the
 * button once and sets pressCount to 1. Each later tick drops the delay to 1 ms and clicks again,
 * so undo repeats almost without pause.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

class MailEditorUndoButtonRepeater extends MouseAdapter
{

     public void mousePressed(MouseEvent me)
     {
          repeatTimer.start();
     }

     public void mouseReleased(MouseEvent me)
     {
          repeatTimer.stop();
     }

     MailEditorUndoButtonRepeater(MailEditorPanel outer)
     {
          this.outer = outer;
          pressCount = 0;
          // first tick clicks once, later ticks repeat without delay while the button is held
          repeatTimer = new Timer(200, new ActionListener()
          {

               public void actionPerformed(ActionEvent ae)
               {
                    if (pressCount == 0)
                    {
                         outer.undoButton.doClick();
                         pressCount = 1;
                         return;
                    }
                    else
                    {

                         repeatTimer.setDelay(1);
                         outer.undoButton.doClick();
                         return;
                    }
               }



          });
     }

     final MailEditorPanel outer;
     Timer repeatTimer;
     /**
      * 0 before the first timer tick and 1 after it; only the first branch of the tick handler
      * changes it.
      */
     int pressCount;
}
