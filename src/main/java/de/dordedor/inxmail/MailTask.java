/*
 * Holds the data of one mail task: owner, list id, state, size, description, creation date and an
 * optional property map, plus a hasToSave flag that starts true. The property map is created on
 * the first setProperty, and the other property accessors treat a missing map as empty. clone
 * builds a copy with its own property map, and equals compares tasks by int id and list id.
 */
package de.dordedor.inxmail;

import de.dordedor.business.DefaultBusinessObject;

import java.util.Date;
import java.util.HashMap;

/**
 * This class contains the information of one task, that means one mail that has to be sent.
 */
public class MailTask extends DefaultBusinessObject implements Cloneable
	{
	////
	// Attributes
	

	private java.util.Date creationDate;
	private java.lang.String owner;
	private Integer listId;
	private int state;
	private int size;
	private String description;
	/** Miscellaneous key value pairs of this task */
	private HashMap properties;
	/** Defines whether this object has changed and has to be saved. */
	private boolean hasToSave = true;

	////
	// Constructors
	

	public MailTask(String owner)
		{
		super();
		this.owner = owner;

		}
	
	/**
	 * The property map is cloned shallowly, so keys and values stay shared; the creation Date
	 * reference is shared as well.
	 */
	public Object clone(){
	    MailTask mt = new MailTask(owner);
	    mt.setIntId(this.getIntId());
	    mt.listId = listId;
	    mt.creationDate = creationDate;
	    mt.state = state;
	    mt.size = size;
	    mt.description = description;
	    if(properties != null){
	        mt.properties = (HashMap)properties.clone();	        
	    }
	    mt.hasToSave = hasToSave;
	    return mt;
	}


	public void setHasToSave(boolean hasToSave)
		{
		this.hasToSave = hasToSave;
		}
	
	public boolean isHasToSave()
	    {
	    return hasToSave;
	    }
	

	public Date getCreationDate()
		{
		return creationDate;
		}
	

	public void setCreationDate(Date date)
		{
		creationDate = date;
		}

	public String getOwner()
		{
		return owner;
		}

	public String getOwnerName()
		{
		return owner;
		}
	

	public int getState()
		{
		return state;
		}
	

	public void setState(int state)
		{
		this.state = state;
		}
	

	public void setDescription(String text)
		{
		this.description = text;
		}
	

	public String getDescription()
		{
		return description;
		}
	

	public Integer getListId()
		{
		return listId;
		}
	

	public void setListId(Integer id)
		{
		this.listId = id;
		}

	public Object getProperty(String key)
	    {
	    if(properties != null){
	        return properties.get(key);
	    } 
	    
	    return null;
	    }

	/**
	 * Creates the map on first use; while it is absent, getProperty returns null, hasProperty
	 * returns false and removeProperty does nothing.
	 */
	public void setProperty(String key, Object value)
	    {
	    if(properties == null){
	        properties = new HashMap();
	    }
	    
	    properties.put(key, value);	    
	    }
	
	public boolean hasProperty(String key)
	    {
	    if(properties != null){
	        return properties.containsKey(key);
	    }
	    
	    return false;
	    }
	
	public void removeProperty(String key)
	    {
	    if(properties == null){
	        return;
	    }
	    
	    properties.remove(key);
	    }

	/**
	 * Sets the properties of this mail task.
	 * @param map the properties of this mail task.
	 * @see #getProperties()
	 */
	public void setProperties(HashMap map)
		{
		// Stores the given map itself, not a copy, and then rewrites it: {text=Hi,
		// mime-type=text/plain} becomes {content:text/plain=Hi, mime-type=text/plain}, while an
		// existing content entry for that type is kept and the text value is dropped. The map must
		// not be null.
		this.properties = map;
		
		// move a plain "text" entry to "content:<mime-type>"
		
		if(map.containsKey("text") && map.containsKey("mime-type")){
		    String mimeType = (String)map.get("mime-type");
		    if(!map.containsKey("content:" + mimeType)){
		        map.put("content:" + mimeType, map.get("text"));		        
		    }
		    map.remove("text");
		}
		}
	
	/** 
	 * Returns the properties of this mail task.
	 */
	
	public HashMap getProperties(){
	    return properties;
	}

	/**
	 * Tasks are equal when their int ids match and their list ids are both null or equal: id 3
	 * with list 7 equals id 3 with list 7, but not id 3 with no list.
	 */
	public boolean equals(Object o)
		{
		if (o instanceof MailTask)
			{
			if (this.getIntId() == ((MailTask) o).getIntId())
				{
				if (this.listId == null && ((MailTask) o).listId == null)
					{
					return true;
					}
				else
					{
					return listId != null && listId.equals(((MailTask) o).listId);
					}
				}
			else
				return false;
			}
		else
			{
			return false;
			}
		}
	
	public String toString(){
	    // Size, description and properties are left out of this text.
	    StringBuffer buffy = new StringBuffer();
	    buffy.append("task[");
	    buffy.append("id ").append(this.getId());
	    buffy.append(" listId ").append(listId);	    
	    buffy.append(" owner ").append(owner);
	    buffy.append( " hasToSave ").append(hasToSave);
	    buffy.append(" state ").append(state);
	    buffy.append(" creationDate ").append(creationDate);
	    buffy.append("]");
	    
	    return buffy.toString();
	}
	
	public int getSize()
	    {
	    return size;
	    }

	public void setSize(int sequence)
	    {
	    this.size = sequence;
	    }

	}
