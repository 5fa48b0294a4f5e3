/*
 * Supplies the Swing actions a component offers, as an array.
 */
package de.dordedor.inxmail.client;

import javax.swing.Action;

public interface ActionProvider {
    public Action[] getActions();
}
