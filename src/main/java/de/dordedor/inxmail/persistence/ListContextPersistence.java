package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;

import java.util.Collection;

/**
 * Interface for ListContext persisence (database, filesystem, xml store, etc.)
 */
public interface ListContextPersistence
{
    /**
    * Adds a list to the database.
    * @param listConfig The listConfig to be added
    * @return true, if creation was successful, false if a list with that name already exists
    * @throws ChainableException if any other error occurred
    */
    public boolean addList(ListContext listConfig) throws ChainableException;

    /**
     * Checks, if no list has the given name yet
     * @param listName The list's name
     * @return true, if the name is free
     */
    public boolean isListNameAvailable(String listName);

    /**
     * Returns the ListContext instance identified by its ID
     * @param pListKey The list's identification key
     * @return The List instance with that ID (or null, if it does not exist)
     * @throws ChainableException when any database error occurs
     */
    public ListContext getList(int pListKey) throws ChainableException;

    /**
     * Retrieves a list Identification number from the database
     * @param listName The list's name
     * @return The ID or -1 if no list with that name exists.
     */
    public int getListId(String listName);

    /**
     * Retrieves a list name from the database
     * @param listId The list's id
     * @return The name or null, if no list with that ID exists.
     */
    public String getListName(int listId);

    /**
     * Returns a <code>Collection</code> containing the identifying names
     * (<code>String</code>s) of the lists from the datasource.
     * @return A Collection of List Ids, a list is associated with
     */
    public Collection getLists();

    /**
     * Returns the ListContext instance identified by the list's name
     * @param listName The list's identification name
     * @return The List instance with that name (or null, if it does not exist)
     */
    public ListContext getListByName(String listName) throws ChainableException;

    /**
     * Sets a list's description
     * @param listNumber The list's identification number
     * @param description The list's new description
     * @throws ChainableException, when the update request fails
     * @return True, if the description has been updated. False, otherwise.
     */
    public boolean updateListDescription(int listNumber, String description) throws ChainableException;

    /**
     * Sets a list's new identifying name
     * @param listId The list's identification number
     * @param name The list's new identifying name
     * @throws ChainableException, when the update request fails
     * @return True, if the listname has been updated. False, otherwise.
     */
    public boolean renameList(int listId, String name) throws ChainableException;

    /**
     * Deletes a list
     * @param listId The list's ID
     * @return true, if a list has been deleted
     * @throws ChainableException, when the update request fails
     */
    public boolean deleteList(int listId) throws ChainableException;
}
