/*
 * Timer callback that repeats redo while the redo button is held. It clicks the button and, after
 * the first tick, shrinks the timer's delay to 1 ms so later redos follow in quick succession.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedoRepeatActionListener implements ActionListener {
    
    private final RedoRepeatMouseListener mouseListener;
    
    RedoRepeatActionListener(RedoRepeatMouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }

    public void actionPerformed(ActionEvent e) {
        if (mouseListener.firstPress == 0) {
            mouseListener.editor.redoButton.doClick();
            mouseListener.firstPress = 1;
        }
        else {
            mouseListener.repeatTimer.setDelay(1);
            mouseListener.editor.redoButton.doClick();
        }
    } 
}
