/*
 * Holds the id as an Object; the int accessors wrap it in an Integer and unwrap it again.
 */
package de.dordedor.business;

/**
 * Default implementation of {@link BusinessObject}: holds the id.
 */
public class DefaultBusinessObject implements BusinessObject {

	private Object id;

	public DefaultBusinessObject() {
		this.id = null;
	}

	public DefaultBusinessObject(int id) {
		setIntId(id);
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public int getIntId() {
		// An unset id reads as 0.
		if (id == null) {
			return 0;
		}
		// The cast fails with ClassCastException if setId stored anything other than an Integer.
		return ((Integer) id).intValue();
	}

	public void setIntId(int id) {
		setId(new Integer(id));
	}

}
