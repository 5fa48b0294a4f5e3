/*
 * Keeps the properties of one list context in a map keyed by property name and mirrors changes to
 * the database through a PropertyPersistence obtained from PersistenceManagerFactory. populate
 * replaces the map with what persistence holds for the context. add and update store the value
 * under the context's id and the property's id, and register the property first when persistence
 * does not know its name. The map changes, and listeners are told, only after the persistence call
 * reports success.
 */
package de.dordedor.inxmail;

import de.dordedor.business.AbstractPersistentBOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.inxmail.persistence.PropertyPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyContainer extends AbstractPersistentBOContainer
                                    implements ListContextHolder {

private ListContext listContext;
/**
 * Keyed by property name, so two properties with the same name cannot both be held.
 */
private Map properties;
private PropertyPersistence persistenceManager;

	public PropertyContainer( ListContext listContext ) throws Exception {
		super();
		this.listContext               = listContext;
		this.properties                = new HashMap();
		this.persistenceManager        = PersistenceManagerFactory.getPropertyPersistenceManager();
	}


	public void setListContext( ListContext listContext ) {
		this.listContext = listContext;
	}


	public ListContext getListContext() {
		return listContext;
	}


	public Map getAttributes() {
		return this.properties;
	}


	/**
	 * update decides whether the property is new, so adding and updating share one path.
	 */
	public BusinessObject add( BusinessObject bo ) throws Exception {

		return update( bo, true );

	}


	public BusinessObject createBusinessObject( String name ) {
		throw new RuntimeException( "Not yet implemented" );
	}


	public BusinessObject remove( BusinessObject bo )
			throws Exception {
	Property prop;

		prop = (Property) bo;
		// The map entry is removed and listeners told only when the database delete succeeds; the
		// property is returned either way.
		if ( persistenceManager.deletePropertyValue( ( (DefaultBusinessObject) prop ).getIntId(), ( (BusinessObject) listContext ).getIntId() ) ) {
			properties.remove( prop.getName() );
			fireBusinessObjectRemoved( prop );
		}
		return prop;
	}


	/**
	 * Linear scan over the values, since the map is keyed by name, not id.
	 */
	public BusinessObject findById( int id ) {
	BusinessObject bo = null;

		for ( Iterator e = this.properties.values().iterator(); e.hasNext(); ) {
			bo = ( (BusinessObject) e.next() );
			if ( bo.getIntId() == id ) {
				return bo;
			}
		}
		return null;
	}


	public BusinessObject findById( Object id ) {
		// The id must be an Integer; any other type fails the cast.
		return findById( ( (Integer) id ).intValue() );
	}


	public BusinessObject findByName( String name ) {
		return (BusinessObject) this.properties.get( name );
	}


	public boolean contains( BusinessObject bo ) {
	boolean b;

		b = this.properties.containsKey( ( (Property) bo ).getName() );
		return b;
	}


	public int size() {
		return properties.size();
	}


	public void clear() throws Exception {
		// iterate over a copy, remove() modifies the map
		for ( Iterator i = new ArrayList( properties.values() ).iterator(); i.hasNext(); ) {
			remove( (BusinessObject) i.next() );
		}

	}


	public Iterator iterator() {
		return this.properties.values().iterator();
	}


	public void populate() throws ChainableException {

		// Replaces the whole map instead of merging into it.
		this.properties = persistenceManager.getListProperties( listContext );
	}


	public boolean isPopulated() {
		return properties != null;
	}


	public BusinessObject update( BusinessObject bo ) throws Exception {

		return update( bo, true );
	}


	public BusinessObject update( BusinessObject bo, boolean persist )
			throws Exception {
	Property property = (Property) bo;
	int id = 0;

		// Membership is decided by name, not by id.
		if ( contains( property ) ) {
			// An id of zero is treated as never assigned and is fetched from persistence by name.
			if ( property.getIntId() == 00 ) {
				property.setIntId( persistenceManager.getPropertyId( property.getName() ) );
			}
			if ( persistenceManager.setPropertyValue( ( (BusinessObject) listContext).getIntId(), property.getIntId(), property.getValue() ) ) {
				properties.put( property.getName(), property );
				properties.put( property.getName(), property );
				fireBusinessObjectAdded( property );
				return property;
			}
		}
		else {
			// A lookup result of -1 means persistence has no property of this name, so it is
			// created with its factory class, default value and editable flag before the value is
			// stored.
			if ( persistenceManager.getPropertyId( property.getName() ) == -1 ) {
				if ( persistenceManager.createProperty( property.getName(), property.getUiFactoryClassName(), property.getDefaultValue(), property.isEditable() ) == null ) {
					return null;
				}
			}
			// Reads the id again, since the create call's result is only checked for null.
			property.setIntId( persistenceManager.getPropertyId( property.getName() ) );
			if ( persistenceManager.setPropertyValue( ( (BusinessObject) listContext).getIntId(), property.getIntId(), property.getValue() ) )
			{
				properties.put( property.getName(), property );
				fireBusinessObjectChanged( property );
				return property;
			}
		}
		// Reached when the value could not be stored in either branch.
		return null;
	}


	public String toString() {
	String result;
	BusinessObject bo;

		result = getClass().getName() + "[";
		for ( Iterator i = iterator(); i.hasNext(); ) {
			bo = (BusinessObject) i.next();
			result += ( bo + "," );
		}
		result += "]";

		return result;
	}

}
