/*
 * Timer callback of RedoButtonRepeater: the first tick clicks the redo button once and sets
 * clickCount, and each later tick shortens the timer delay to 1 ms and clicks again, so holding
 * the button redoes rapidly.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedoButtonRepeatListener implements ActionListener {

	private final RedoButtonRepeater repeater;

    RedoButtonRepeatListener(RedoButtonRepeater repeater) {
        this.repeater = repeater;
    }
    public void actionPerformed(ActionEvent e) {
        if (repeater.clickCount == 0) {
            repeater.editor.redoButton.doClick();
            repeater.clickCount = 1;
        } else {
            repeater.timer.setDelay(1);
            repeater.editor.redoButton.doClick();
        }
    }
}
