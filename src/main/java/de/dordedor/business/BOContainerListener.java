package de.dordedor.business;

import java.util.EventListener;

/**
 * Gets notified of the changes in a {@link BOContainer}.
 */
public interface BOContainerListener extends EventListener {

	public void businessObjectAdded(BOContainerEvent event);

	public void businessObjectChanged(BOContainerEvent event);

	public void businessObjectRemoved(BOContainerEvent event);

}
