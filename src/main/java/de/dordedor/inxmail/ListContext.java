package de.dordedor.inxmail;

import de.dordedor.business.BusinessObject;

import java.util.Date;
import java.util.Iterator;

/**
 * A mailing list: its name, description and creation date, and the entries
 * (containers of members, properties, tasks and agents) kept under a key.
 */
public interface ListContext extends BusinessObject
	{
	public Object get(Object key);

	public void put(Object key, Object value);

	/**
	 * Iterates over the entries of this list.
	 */
	public Iterator iterator();

	public String getName();

	public void setName(String name);

	public String getListDescription();

	public void setListDescription(String listDescription);

	/**
	 * Whether this list is the system context, the list of all members.
	 */
	public boolean isSystemContext();

	public void setSystemContext(boolean systemContext);

	public Date getCreationDate();

	public void setCreationDate(Date creationDate);
	}
