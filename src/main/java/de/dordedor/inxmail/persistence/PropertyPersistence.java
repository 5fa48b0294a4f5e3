package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Property;

import java.util.SortedMap;

/**
 * Interface for Property persistence (database, filesystem, xml store, etc.)
 */
public interface PropertyPersistence
{
    /**
     * Returns the ID for the property with the specified name.
     * @param propertyName - name of the property to be retrieved.
     * @return the property's ID, or -1 if no such property is stored
     */
    public int getPropertyId(String propertyName) throws ChainableException;

    /**
     * Returns the specified property's value for the specified list
     * @param listId - the list's ID
     * @param propertyId - the property's Id
     * @throws IllegalArgumentException when invalid input occurs
     * @throws ChainableException when persisting fails.
       @return the property's value, or null if no value is set for this property at the specified list
    */
    public String getPropertyValue(int listId, int propertyId) throws ChainableException;

    /**
     * Stores a listProperty into the database
     * @param listId - the list's ID
     * @param propertyId - the property's Id
     * @param propertyValue - the property's new Value
     * @throws IllegalArgumentException when invalid input occurs
     * @throws ChainableException when persisting fails.
     * @return true, if the value was stored
     */
    public boolean setPropertyValue(int listId, int propertyId, String propertyValue) throws ChainableException;

    /**
     * Removes a list's stored property from the database
     * @param propertyId - the property's Id
     * @param listId The ListProperty's list ID
     * @return True, if the property was deleted
     * @throws IllegalArgumentException when invalid input occurs
     * @throws ChainableException when persisting fails.
     */
    public boolean deletePropertyValue(int propertyId, int listId) throws ChainableException;

    /**
     * Creates a property
     * @param name - The Property's name
     * @param uiFactoryClassName - The class that edits and renders the Property's value. If an empty String or null is passed, none will be added.
     * @param defaultValue - The Property's default value. If an empty String or null is passed, a default value will not be added.
     * @param editable - Flag to mark the Property as editable by the user.
     * @throws IllegalArgumentException When invalid input was given
     */
    public Property createProperty(String name, String uiFactoryClassName, String defaultValue, boolean editable) throws ChainableException;

    /**
     * Returns all properties for a list. It returns all set default or updated Properties
     * of the selected list and the predetermined default Properties of Inxmail.
     * If a property no default value and no instance representation, a property will not be part of the map.
     * @param list - the list instance
     * @return Map containing all properties for the specified list
     * @throws IllegalArgumentException When list value equals null.
     * @throws ChainableException When an error occured while loading list properties
     */
    public SortedMap getListProperties(ListContext list) throws ChainableException;
}
