/*
 * Maps attribute names to numeric ids and back through the attribute persistence manager, caching
 * each answer in two in-memory maps so that repeated lookups skip the database. Rename and remove
 * first resolve the id through getAttributeId, then drop both cache entries, and only then call
 * persistence. Validation checks names against the full persistent name list, not against the
 * caches.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.persistence.AttributePersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AttributeContainer implements AttributeManager {

	private AttributePersistence persistence;

	/**
	 * Filled lazily by getAttributeName; entries leave only through renameAttribute and
	 * removeAttribute.
	 */
	private HashMap idToName;

	/**
	 * Filled lazily by getAttributeId.
	 */
	private HashMap nameToId;

	public AttributeContainer() throws Exception {
		persistence = PersistenceManagerFactory
				.getAttributePersistenceManager();
		idToName = new HashMap();
		nameToId = new HashMap();
	}

	public Collection getAttributeNames() {
		try {
			return persistence.getAttributeNames();
		} catch (ChainableException e) {
			// Wraps the checked persistence failure so the interface method needs no throws
			// clause; only the message is carried over.
			throw new RuntimeException("Error accessing database: "+e.getMessage());
		}
	}

	public Integer getAttributeId(String attributeName) {
		// nice side-effects:
		// 1. tests, if attributeName exists at all - if ID is not null!
		// 2. stores ID for later access

		Integer attributeId = (Integer) nameToId.get(attributeName);
		
		// On a cache miss, persistence is asked and the answer is kept. A persistence failure
		// gives null, which callers read as "no such attribute". Failures are not cached, so the
		// next call asks again.
		if (attributeId==null) {
			try {
				attributeId = new Integer(persistence.getAttributeId(
						attributeName));
				nameToId.put(attributeName, attributeId);
			} catch (ChainableException e) {
				return null;
			}
		}
		
		return attributeId;
	}

	public String getAttributeName(Integer attributeId) {
		String attributeName = (String)idToName.get(attributeId);
		if (attributeName==null) {
			try {
				attributeName = persistence.getAttributeName(attributeId);
				idToName.put(attributeId, attributeName);
			} catch (ChainableException e) {
				return null;
			}
		}
		return attributeName;
	}

	public boolean addAttribute(String attributeName)
			throws ChainableException {
		return persistence.addAttributeToDatabase(attributeName);
	}

	public boolean renameAttribute(String oldAttrName, String newAttrName)
			throws ChainableException {
		// The id must be read before the cache entries are removed, because getAttributeId may
		// take it from nameToId.
		Integer attrId = getAttributeId(oldAttrName);
		nameToId.remove(oldAttrName);
		idToName.remove(attrId);
		return persistence.renameAttribute(attrId, newAttrName);
	}

	public boolean removeAttribute(String attributeName)
			throws ChainableException {
		Integer attrId = getAttributeId(attributeName);
		nameToId.remove(attributeName);
		idToName.remove(attrId);
		return persistence.removeAttribute(attrId);
	}

	/**
	 * Gives INVALID for null, blank or "email" in any case, FOUND if a stored name matches
	 * ignoring case, and otherwise NOT_FOUND. For example, "Email" gives INVALID, and "city" gives
	 * FOUND when "City" exists.
	 */
	public int validateName(String attributeName) {
		if (attributeName == null || attributeName.trim().length() == 0)
			return INVALID;
		if (attributeName.equalsIgnoreCase("email"))
			return INVALID;
		Iterator it = getAttributeNames().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			if (name.equalsIgnoreCase(attributeName))
				return FOUND;
		}
		return NOT_FOUND;
	}
	
	public int validateRename(String oldAttrName, String newAttrName) {
		// A rename that changes only the case, such as "city" to "City", is rejected here; the
		// existence check below would otherwise report FOUND. oldAttrName must not be null.
		if (newAttrName != null && oldAttrName.equalsIgnoreCase(newAttrName))
			return INVALID;
		return validateName(newAttrName);
	}

}
