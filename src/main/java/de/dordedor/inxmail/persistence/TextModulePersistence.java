package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;

import java.util.Collection;

/**
 * Persists text modules.
 */
public interface TextModulePersistence {
	/**
	 * Adds the specified text module to the database.
	 *
	 * @param name The name of the module to add.
	 * @param text The text of the module to add.
	 * @return True if operation was successful, false otherwise.
	 */
	public boolean addTextModule(String name, String text)
        throws ChainableException ;

	/**
	 * Deletes a text module from the database.  If the name does not
	 * exist in the database, nothing is done.
	 *
	 * @param name The name of the module to delete.<br>
         *
	 * @return True if operation was successful, false otherwise.
	 */
	public boolean deleteTextModule(String name)
        throws ChainableException ;

	/**
	 * Loads the text of the specified text module from the database.
	 *
	 * @param name The name of the module to load.
	 * @return The text of the text module or null if it could not be found.
	 * @throws ChainableException
	 */
	public String getTextModule(String name)
        throws ChainableException ;

	/**
	 * Retrieves all text module names from the database.
	 *
	 * @return A collection of strings that are the names of all
	 *    text modules stored in the database.
	 * @throws ChainableException
	 */
	public Collection getTextModuleNames() throws ChainableException ;

	/**
	 * Renames a text modules.
	 *
	 * @param newName The new name.
	 * @param oldName The old name.
	 * @return True if operation was successful, false otherwise.
	 */
	public boolean renameTextModule(String newName, String oldName)
        throws ChainableException ;

	/**
	 * Updates a text module.
	 *
	 * @param oldName The name of the text module to update
	 * @param updatedModule The new text of the module
	 * @return True if operation was successful, false otherwise.
	 */
	public boolean updateTextModule(String oldName, String updatedModule)
        throws ChainableException ;
}
