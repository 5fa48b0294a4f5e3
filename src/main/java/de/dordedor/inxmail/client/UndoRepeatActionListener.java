/*
 * Timer callback that repeats undo while the undo button is held. It clicks the button and, after
 * the first tick, shrinks the timer's delay to 1 ms so later undos follow in quick succession.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UndoRepeatActionListener implements ActionListener {
    
    private final UndoRepeatMouseListener mouseListener;
    
    UndoRepeatActionListener(UndoRepeatMouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }

    public void actionPerformed(ActionEvent e) {
        if (mouseListener.firstPress == 0) {
            mouseListener.editor.undoButton.doClick();
            mouseListener.firstPress = 1;
        }
        else {
            mouseListener.repeatTimer.setDelay(1);
            mouseListener.editor.undoButton.doClick();
        }
    } 
}
