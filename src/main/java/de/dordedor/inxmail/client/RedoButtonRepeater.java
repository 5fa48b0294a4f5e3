/*
 * Mouse listener on the redo button that starts a 200 ms timer on press and stops it on release;
 * the timer's listener performs the repeated clicks using the shared clickCount, timer and editor
 * fields.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

class RedoButtonRepeater extends MouseAdapter {
    int clickCount;
    Timer timer;
    final PlainTextEditor editor;

    RedoButtonRepeater(PlainTextEditor editor) {
        this.editor = editor;
        clickCount = 0;
        timer = new javax.swing.Timer(200, new RedoButtonRepeatListener(this));
    }

    public void mousePressed(MouseEvent e) {
        timer.start();
    }

    public void mouseReleased(MouseEvent e) {
        timer.stop();
    }
}
