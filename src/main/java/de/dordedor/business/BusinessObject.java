package de.dordedor.business;

/**
 * An object with an identity that is kept in a {@link BOContainer}.
 */
public interface BusinessObject {

	public Object getId();

	public void setId(Object id);

	/**
	 * Returns the id as an int, 0 if no id has been set yet.
	 */
	public int getIntId();

	public void setIntId(int id);

}
