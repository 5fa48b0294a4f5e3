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
     * Checks, if a list already has a configuration (has been created in the persistence system)
     * @param listName The list's name
     * @return true, if list is configured
     */
    public boolean containsListName(String listName);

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
     * Sets a list's new identifying name
     * @param listNumber The list's identification number
     * @param newName The list's new identifying name
     * @throws ChainableException, when the update request fails
     * @return True, if the listname has been updated. False, otherwise.
     */
    public boolean renameList(int listNumber, String newName) throws ChainableException;

    /**
     * Sets a list's associated user by username.
     * If the list already has a user, this user will be replaced or removed.
     * If the new users equals null, the list's old user will be removed and no
     * new user will be set for the list.
     * When trying to descuss the list's user, a user's existence will not be verified. This allows to
     * customize the model's authentication mechanism. When passing a new user, the
     * model will try to retrieve it, using the set userFactory, before storing its reference.
     * @param listId The list's identification number
     * @param listOwner The list's associated user name
     * @throws ChainableException, when the update request fails
     * @return True, if a list's owner has been updated. False, otherwise.
     */
    public boolean setListOwner(int listId, String listOwner) throws ChainableException;

    /**
     * Deletes a list
     * @param listId The list's ID
     * @return true, if a list has been deleted
     * @throws ChainableException, when the update request fails
     */
    public boolean deleteList(int listId) throws ChainableException;
}
