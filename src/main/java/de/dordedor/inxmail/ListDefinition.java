/*
 * Represents a list context with an id, a name, a description, a creation date and a flag marking
 * the system context, plus a map of arbitrary key/value entries that get, put and iterator read
 * and write.
 */
package de.dordedor.inxmail;

import de.dordedor.business.DefaultBusinessObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A named list context that holds arbitrary entries.
*/
public class ListDefinition extends DefaultBusinessObject implements ListContext, SystemConstants
	{
	private String name;
	private String listDescription;
	
	private Date creationDate;
	private boolean systemContext;
	


	
	private Map entries;

	public ListDefinition(int id, String name)
		{
		super(id);
		systemContext = false;
		this.name = name;
		// The entry map is created here, so get and put work right after construction.
		this.entries = new HashMap();
		}

	public ListDefinition()
		{
		// Yields id 0 and a null name, so toString returns null until setName is called.
		this(0, null);
		}

	
	public Object get(Object key)
		{
		return entries.get(key);
		}

	public void put(Object key, Object value)
		{
	entries.put(key, value);
		}

	public void containsValue(Object value){
	    entries.containsValue(value);
	}
	
	/**
	 * Iterates the entry values only; keys are not exposed.
	 */
	public Iterator iterator(){
	    return entries.values().iterator();
	}
	
	public void setName(String name)
		{
		this.name = name;
		}

	public String getName()
		{
		return name;
		}

	/** 
	* Marks whether this list is the system context.
	*/
	public void setSystemContext(boolean systemContext)
		{
		this.systemContext = systemContext;
		}

	/**
	* @see #setSystemContext(boolean)
	*/
	public boolean isSystemContext()
		{
		return systemContext;
		}

	public String toString(){
	    return name;
	}
	
	public Date getCreationDate()
		{
		return creationDate;
		}
	
	public void setCreationDate(Date creationDate)
		{
		this.creationDate = creationDate;
		}
	/**
	 * @return the description text of this list.
	 */
	public String getListDescription()
		{
		return listDescription;
		}
	
	/**
	 * Sets the description text of this list.
	 */
	public void setListDescription(String listDescription)
		{
		this.listDescription = listDescription;
		}

	}
