/*
 * Blocks input to a frame while the shared "clientBusy" property is true. The constructor installs
 * a transparent glass pane with a wait cursor and registers for that property. Each change is
 * moved onto the event thread and passed to setBusy. When busy, setBusy shows the pane and gives
 * it focus; when no longer busy, it hides the pane and returns focus to the component that held it
 * before.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the busy state of the main window: while the "clientBusy" property
 * of the system property change support is true, a glass pane with a wait
 * cursor covers the frame and swallows mouse and key input.
 */
public class WindowHelper implements PropertyChangeListener {

    private JFrame frame;

    private JPanel glassPane;

    private Component lastFocusOwner;

    public WindowHelper(JFrame frame) {
        this.frame = frame;
        glassPane = new JPanel();
        glassPane.setOpaque(false);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // An empty mouse listener is enough: a component with mouse listeners receives mouse
        // events itself, so clicks do not reach the components under the pane.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                e.consume();
            }

            public void keyReleased(KeyEvent e) {
                e.consume();
            }

            public void keyTyped(KeyEvent e) {
                e.consume();
            }
        });
        // Without this, Tab and Shift+Tab would move focus off the pane to the components behind
        // it.
        glassPane.setFocusTraversalKeysEnabled(false);
        frame.setGlassPane(glassPane);
        ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).addPropertyChangeListener("clientBusy", this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Any value other than Boolean.TRUE, null included, means not busy.
        final boolean busy = Boolean.TRUE.equals(evt.getNewValue());
        if (SwingUtilities.isEventDispatchThread()) {
            setBusy(busy);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setBusy(busy);
                }
            });
        }
    }

    private void setBusy(boolean busy) {
        // A repeated event with the same state does nothing, so a second busy event cannot
        // overwrite the saved focus owner with the glass pane itself.
        if (busy == glassPane.isVisible())
            return;
        if (busy) {
            lastFocusOwner = frame.getFocusOwner();
            glassPane.setVisible(true);
            glassPane.requestFocusInWindow();
        } else {
            glassPane.setVisible(false);
            if (lastFocusOwner != null)
                lastFocusOwner.requestFocusInWindow();
            lastFocusOwner = null;
        }
    }
}
