package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;

import java.util.Collection;

public interface ListContextContainer extends PersistentBOContainer {

  Collection getListContextNames();


  boolean renameListContext(ListContext listContext, String name)
          throws ChainableException;

  boolean copyListContext(ListContext listContext, String name)
          throws ChainableException;

  boolean setListContextEnabled(String listContext, boolean enabled);

} // ListContextContainer
