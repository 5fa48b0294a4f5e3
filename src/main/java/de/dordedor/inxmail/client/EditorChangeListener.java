/*
 * Callbacks for an editor starting, stopping or reverting its edit state.
 */
package de.dordedor.inxmail.client;

import javax.swing.event.ChangeEvent;

public interface EditorChangeListener {
    public void editStarted(ChangeEvent e);
    public void editStopped(ChangeEvent e);
    public void editReverted(ChangeEvent e);
}
