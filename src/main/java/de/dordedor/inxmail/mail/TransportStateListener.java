/*
 * Callbacks a transport or pool fires when its state changes; PooledOutboundStrategy reacts to
 * them by moving transports between its pools and its free list.
 */
package de.dordedor.inxmail.mail;

import javax.swing.event.ChangeEvent;

public interface TransportStateListener
{
    public abstract void onCreated(ChangeEvent evt);
    public abstract void onUnlocked(ChangeEvent evt);
    public abstract void onEnabled(ChangeEvent evt);
    public abstract void onDisabled(ChangeEvent evt);
    public abstract void onOperative(ChangeEvent evt);
    public abstract void onInoperative(ChangeEvent evt);
}
