/*
 * Holds one named string setting with a default value, the class name of the UI factory that edits
 * it, the list context it belongs to and a modifiable flag. Every short constructor chains to the
 * full one, leaving the default value null and modifiable false. Whether a property counts as
 * system-level, and whether it may be edited, both depend on its list context being the one named
 * system.
 */
package de.dordedor.inxmail;

import de.dordedor.business.DefaultBusinessObject;

public class Property extends DefaultBusinessObject {

/**
 * Used by every short constructor except the one that takes a factory class name.
 */
private static final String defaultUiFactoryClass = "de.dordedor.inxmail.client.DefaultPropertyUIFactory";
private String name;
private String value;
private String defaultValue;
private String uiFactoryClassName;
private ListContext listContext;
private boolean modifiable = false;

	public Property( String name
					, String value
					, String defaultValue
					, String uiFactoryClassName
					, ListContext context
					, boolean modifiable ) {
		this.name                 = name;
		this.value                = value;
		this.defaultValue         = defaultValue;
		this.uiFactoryClassName   = uiFactoryClassName;
		this.listContext          = context;
		this.modifiable           = modifiable;
	}


	public Property( String name, String value ) {
		this( name, value, null, defaultUiFactoryClass, null, false );
	}


	public Property( String name, ListContext listContext ) {
		this( name, null, null, defaultUiFactoryClass, listContext, false );
	}

	public Property( String name, String value, ListContext listContext ) {
		this( name, value, null, defaultUiFactoryClass, listContext, false );
	}

	public Property( String name, String value, String uiFactoryClassName ) {
		this( name, value, null, uiFactoryClassName, null, false );
	}

	public Property() {
		this( null, null, null, defaultUiFactoryClass, null, false );
	}


	public String getName() {
		return name;
	}


	public void setName( String name ) {
		this.name = name;
	}


	public String getValue() {
		return value;
	}


	public void setValue( String value ) {
		this.value = value;
	}


	public void setDefaultValue( String value ) {
		this.defaultValue = value;
	}


	public String getDefaultValue() {
		return defaultValue;
	}
	
	
	/**
	 * Copies the default into the value; with no default set, this makes the value null.
	 */
	public void resetValue() {
		this.value = defaultValue;
	}


	/**
	 * Equality looks only at name and value; id, default, factory class, context and modifiable
	 * flag are ignored.
	 */
	public boolean equals( Object obj ) {
	Property property;

		if ( !( obj instanceof Property ) ) {
			return false;
		}
		property = (Property) obj;
		return name.equals( property.getName() ) && value.equals( property.getValue() );
	}


	/**
	 * Matches the context by name; a property without a context is reported on stderr and counted
	 * as not system.
	 */
	public boolean isSystem() {
		if ( listContext == null ) {
			System.err.println( "Property " +getName() + " w/t context!" );
			return false;
		}
		else {
			return "system".equals( listContext.getName() );
		}
	}


	/**
	 * Compares by reference with the context that the registered list context container returns
	 * for system; properties of any other context are editable, system ones only when modifiable
	 * is set.
	 */
	public boolean isEditable() {
	ListContextContainer listContextContainer;

		listContextContainer = (ListContextContainer) Messages.get( SystemConstants.LIST_CONTEXT_CONTAINER );
		if ( listContext != listContextContainer.findByName( "system" ) ) {
			return true;
		}
		else {
			return modifiable;
		}
	}


	public void setModifiable( boolean modifiable ) {
		this.modifiable = modifiable;
	}


	public String getUiFactoryClassName() {
		return uiFactoryClassName;
	}


	public void setUiFactoryClassName( String uiFactoryClassName ) {
		this.uiFactoryClassName = uiFactoryClassName;
	}


	public ListContext getListContext() {
		return listContext;
	}


	public void setListContext( ListContext listContext ) {
		this.listContext = listContext;
	}


	/**
	 * Shows the context by name only, and writes null when none is set.
	 */
	public String toString() {
		StringBuffer buffer;

		buffer = new StringBuffer();
		buffer.append( "Property[" );
		buffer.append( "Name=" );
		buffer.append( name );
		buffer.append( ", Id=" );
		buffer.append( getId() );
		buffer.append( ", Value=" );
		buffer.append( value );
		buffer.append( ", DefaultValue=" );
		buffer.append( defaultValue );
		buffer.append( ", UIFactoryClassName=" );
		buffer.append( uiFactoryClassName );
		buffer.append( ", ListContext=" );
		buffer.append( listContext == null ? "null" : listContext.getName() );
		buffer.append( "]" );
		return buffer.toString();
	}


}
