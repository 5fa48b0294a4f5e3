/*
 * Timer callback of UndoButtonRepeater: the first tick clicks the undo button once and sets
 * clickCount, and each later tick shortens the timer delay to 1 ms and clicks again, so holding
 * the button undoes rapidly.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UndoButtonRepeatListener implements ActionListener {

	private final UndoButtonRepeater repeater;

    UndoButtonRepeatListener(UndoButtonRepeater repeater) {
        this.repeater = repeater;
    }
    public void actionPerformed(ActionEvent e) {
        if (repeater.clickCount == 0) {
            repeater.editor.undoButton.doClick();
            repeater.clickCount = 1;
        } else {
            repeater.timer.setDelay(1);
            repeater.editor.undoButton.doClick();
        }
    }
}
