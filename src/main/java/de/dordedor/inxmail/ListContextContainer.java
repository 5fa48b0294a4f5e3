/*
 * Adds list-context operations to a persistent business object container: listing context names,
 * changing a context's description or name, and checking whether a name is free.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;

import java.util.Collection;

public interface ListContextContainer extends PersistentBOContainer {

  Collection getListContextNames();


  boolean updateListDescription(ListContext listContext, String description)
          throws ChainableException;

  boolean renameListContext(ListContext listContext, String name)
          throws ChainableException;

  boolean isListNameAvailable(String name, boolean enabled);

} // ListContextContainer
