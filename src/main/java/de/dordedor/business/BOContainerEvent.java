package de.dordedor.business;

import java.util.EventObject;

/**
 * Tells a {@link BOContainerListener} which business object was added to,
 * changed in or removed from the container that is the event's source.
 */
public class BOContainerEvent extends EventObject {

	private BusinessObject businessObject;

	public BOContainerEvent(Object source, BusinessObject businessObject) {
		super(source);
		this.businessObject = businessObject;
	}

	public BusinessObject getBusinessObject() {
		return businessObject;
	}

}
