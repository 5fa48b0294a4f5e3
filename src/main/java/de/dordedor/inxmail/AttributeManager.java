/*
 * Declares name/id lookup, add, rename and remove of attributes, plus validation results expressed
 * with the integer constants below.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;

import java.util.Collection;

public interface AttributeManager {

	/**
	 * NOT_FOUND means no existing attribute has the name, FOUND means one does, and INVALID means
	 * the name is not allowed.
	 */
	int NOT_FOUND = 1;

	int FOUND = 0;
	
	int INVALID = -1;
	
	String ERR_EXISTS = "attribute already exists";
	
	String ERR_INVALID = "attribute is invalid";
	
	Collection getAttributeNames();

	Integer getAttributeId(String attrName);
	
	String getAttributeName(Integer attrId);

	boolean addAttribute(String attrName) throws ChainableException;

	boolean renameAttribute(String oldAttrName, String newAttrName) throws ChainableException;
	
	boolean removeAttribute(String attributeName) throws ChainableException;
	
	int validateName(String attrName);
	
	int validateRename(String oldAttrName, String newAttrName);
}
