/*
 * Starts a repeat timer when the mouse is pressed on the redo button and stops it on release; the
 * timer's listener performs the redos.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

class RedoRepeatMouseListener extends MouseAdapter {
    
    /**
     * instance members
     */
    int firstPress = 0;
    
    Timer repeatTimer;
    
    final SimpleMailEditor editor;

    RedoRepeatMouseListener(final SimpleMailEditor editor) {
        this.editor = editor;
        repeatTimer = new Timer(200, new RedoRepeatActionListener(this));

    }
    
    public void mousePressed(MouseEvent e) {
        repeatTimer.start();
    }

    public void mouseReleased(MouseEvent e) {
        repeatTimer.stop();
    }
}
