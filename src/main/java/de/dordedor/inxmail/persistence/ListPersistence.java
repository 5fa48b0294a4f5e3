package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.MailTask;
import de.dordedor.util.IntList;

public interface ListPersistence
{
  public boolean containsList(MailTask list)
    throws ChainableException;

  public boolean deleteList(int listId)
    throws ChainableException;

  public MailTask getList(int listId)
    throws ChainableException;

  public boolean saveList(MailTask list)
    throws ChainableException;

  public IntList getListIds(int listId)
    throws ChainableException;
}
