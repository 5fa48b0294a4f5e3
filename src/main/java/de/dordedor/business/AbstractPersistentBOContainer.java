/*
 * Keeps the container listeners and turns added, changed and removed notifications into
 * BOContainerEvent calls. Subclasses implement the container operations and call the protected
 * fire methods after each change.
 */
package de.dordedor.business;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base of the persistent containers: keeps the listeners and sends them
 * the container events.
 */
public abstract class AbstractPersistentBOContainer implements PersistentBOContainer {

	/**
	 * Duplicates are allowed, and removeElement removes only the first matching entry.
	 */
	private Vector listeners;

	public AbstractPersistentBOContainer() {
		listeners = new Vector();
	}

	public void addBOContainerListener(BOContainerListener l) {
		listeners.addElement(l);
	}

	public void removeBOContainerListener(BOContainerListener l) {
		listeners.removeElement(l);
	}

	protected void fireBusinessObjectAdded(BusinessObject bo) {
	BOContainerEvent event = new BOContainerEvent(this, bo);

		// Iterates over a clone, so listeners may add or remove listeners while being notified
		// without disturbing this loop.
		for (Iterator i = ((Vector) listeners.clone()).iterator(); i.hasNext(); ) {
			((BOContainerListener) i.next()).businessObjectAdded(event);
		}
	}

	protected void fireBusinessObjectChanged(BusinessObject bo) {
	BOContainerEvent event = new BOContainerEvent(this, bo);

		for (Iterator i = ((Vector) listeners.clone()).iterator(); i.hasNext(); ) {
			((BOContainerListener) i.next()).businessObjectChanged(event);
		}
	}

	protected void fireBusinessObjectRemoved(BusinessObject bo) {
	BOContainerEvent event = new BOContainerEvent(this, bo);

		for (Iterator i = ((Vector) listeners.clone()).iterator(); i.hasNext(); ) {
			((BOContainerListener) i.next()).businessObjectRemoved(event);
		}
	}

}
