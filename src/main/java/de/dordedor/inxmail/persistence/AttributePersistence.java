/*
 * Contract for storing named attributes: listing names, mapping between an attribute's name and
 * its integer id, and adding, removing or renaming one; every operation may throw
 * ChainableException.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;

import java.util.Collection;

public interface AttributePersistence
{
  public Collection getAttributeNames()
    throws ChainableException;

  public String getAttributeName(int id)
    throws ChainableException;

  public int getAttributeId(String attributeName)
    throws ChainableException;

  /**
   * Only a success flag comes back, so a caller that needs the new attribute's id must look it up
   * afterwards through getAttributeId.
   */
  public boolean addAttributeToDatabase(String attributeName)
    throws ChainableException;

  public boolean removeAttribute(int attributeId)
    throws ChainableException;

  public boolean renameAttribute(int attributeId, String name)
    throws ChainableException;

}
