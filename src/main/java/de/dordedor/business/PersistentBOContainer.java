package de.dordedor.business;

/**
 * A {@link BOContainer} whose content is kept in a persistent store.
 */
public interface PersistentBOContainer extends BOContainer {

	/**
	 * Loads the content of this container from the store.
	 */
	public void populate() throws Exception;

	public boolean isPopulated();

	/**
	 * Creates a new business object of the kind this container holds.
	 * It is not added to the container.
	 */
	public BusinessObject createBusinessObject(String name);

}
