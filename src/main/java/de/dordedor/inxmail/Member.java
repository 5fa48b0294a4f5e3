/*
 * Holds one member: an email address, attributes keyed by attribute id, and the ids of the lists
 * it belongs to. Changing the id, email or lists sets one of three change flags, isChanged reports
 * whether any of them is set, and resetChanged clears all three. copyAttributesFrom merges another
 * member's attributes and lists without overwriting existing ones.
 */
package de.dordedor.inxmail;

import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.util.IntList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Member extends DefaultBusinessObject
	{
	private String email;
	private IntList listIds;
	private Map attributes;

	private boolean idChanged;
	private boolean listsChanged;
	private boolean emailChanged;

	public Member(String email)
		{
		this.email = email;
		this.attributes = new HashMap();
		listIds = new IntList(5);

		// A member created with an address counts as having a changed email; the no-arg
		// constructor clears this again after delegating here.
		emailChanged = true;
		}

	public Member()
		{
		this(null);
		emailChanged = false;
		}

	/**
	 * Any id assignment marks the member changed, even when the id is the same.
	 */
	public void setId(Object id)
		{
		super.setId(id);
		idChanged = true;

		}

	public String getEmail()
		{
		return email;
		}

	public void setEmail(String email)
		{
		this.email = email;
		emailChanged = true;
		}

	public MemberAttribute getAttribute(Integer id)
		{
		return (MemberAttribute)attributes.get(id);
		}

	public void addAttribute(MemberAttribute mattr)
		{
		attributes.put(mattr.getAttributeId(), mattr);
		}

	public boolean hasAttribute(Integer id)
		{
		return attributes.containsKey(id);
		}

	public Collection getAttributeMap()
		{
		return attributes.values();
		}

	public Iterator iterateAttributeIds()
		{
		return attributes.keySet().iterator();
		}

	public void addToList(int listId)
		{
		// The system list id is never stored and a duplicate id is ignored; listsChanged is set
		// only when an id is really added.
		if (listId != SystemConstants.SYSTEM_LIST_CONTEXT_ID.intValue() && !listIds.contains(listId))
			{
			listIds.add(listId);
			listsChanged = true;
			}
		}

	public void removeFromList(int listId)
		{
		if (listIds.indexOf(listId) != -1)
			{
			listIds.remove(listIds.indexOf(listId));
			listsChanged = true;
			}
		}

	public void clearLists()
		{
		listIds.clear();
		// Sets listsChanged even when the member had no lists.
		listsChanged = true;
		}

	public boolean belongsToList(int listId)
		{
		return listIds.contains(listId);
		}

	public Collection getListIdList()
		{
		// Builds a new collection of boxed ids on each call.
		Collection temp = new ArrayList(listIds.size());
		for (int i = 0; i < listIds.size(); i++)
			{
			temp.add(new Integer(listIds.get(i)));
			}
		return temp;
		}

	/**
	 * @return true when the member has pending changes and has to be saved.
	 */
	public boolean isChanged()
		{
		return idChanged | listsChanged | emailChanged;
		}

	public boolean isEmailChanged()
		{
		return emailChanged;
		}

	public boolean isIdChanged()
		{
		return idChanged;
		}

	public boolean isListsChanged()
		{
		return listsChanged;
		}

	public void resetChanged()
		{
		idChanged = listsChanged = emailChanged = false;
		}

	/**
	 * Only attribute ids this member lacks are copied, as new dirty MemberAttribute objects
	 * holding the other member's value; if this member has attribute 1 and the other has 1 and 2,
	 * only 2 is added. Lists follow through addToList, so duplicates and the system list are
	 * skipped.
	 */
	public void copyAttributesFrom(Member member)
		{
		for (Iterator i = member.iterateAttributeIds(); i.hasNext();)
			{
			Integer key = (Integer) i.next();
			if (!attributes.containsKey(key))
				{
				MemberAttribute attr = new MemberAttribute(key);
				attr.setValue(member.getAttribute(key).getValue());
				this.addAttribute(attr);
				}
			}
		this.addListsFrom(member);
		}

	public void addListsFrom(Member member)
		{
		for (Iterator i = member.getListIdList().iterator(); i.hasNext();)
			{
			this.addToList(((Integer) i.next()).intValue());
			}
		}

	public String toString()
		{
		StringBuffer buff = new StringBuffer("member[ email=").append(email);
		buff.append(", id=" + getIntId());
		buff.append(", attributes=[");
		for (Iterator i = attributes.values().iterator(); i.hasNext();)
			{
			buff.append(i.next().toString()).append(',');
			}
		buff.append("], belongs-to-lists" + listIds);
		buff.append("]");

		return buff.toString();

		}
	}
