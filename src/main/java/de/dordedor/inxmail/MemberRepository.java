/*
 * Declares what a member store offers within a ListContext: loading one member by id, iterating
 * and searching members, saving and deleting arrays of members, and reporting pending changes and
 * modification dates. As a PropertyChangeListener it also receives property change events.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;

import java.util.Date;
import java.util.Iterator;

public interface MemberRepository extends java.beans.PropertyChangeListener, PersistentBOContainer
	{
	public boolean hasPendingChanges();

	public Member loadMember(int id, boolean fullAttributeSet) throws ChainableException;

	public MemberFilter getMemberFilter();

	/**
	 * Loads all the data this object depends on refreshing our data.
	 */

	public void refresh() throws Exception;

	public ListContext getListContext();

	public Iterator iterateMembers(boolean loadAttributes, boolean loadLists);

	public java.util.ArrayList searchMembers(String field, String pattern, boolean isCaseSensitive, boolean isExactSearch)
		throws Exception;

	public int saveMembers(Member[] members) throws Exception;

	/**
	 * @return the number of deleted members
	 */
	public int deleteMembers(Member[] members) throws ChainableException;

	public Date getModifiedDate(Member member);

	}
