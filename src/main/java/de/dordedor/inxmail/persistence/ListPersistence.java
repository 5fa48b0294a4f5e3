/*
 * Contract for storing mail tasks: add, delete, load and update a single task, and list the task
 * ids for a given id; failures surface as ChainableException.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.MailTask;
import de.dordedor.util.IntList;

public interface ListPersistence
{
  public boolean addTask(MailTask list)
    throws ChainableException;

  public boolean deleteTask(int listId)
    throws ChainableException;

  public MailTask getTask(int listId)
    throws ChainableException;

  public boolean updateTask(MailTask list)
    throws ChainableException;

  public IntList getTaskIds(int listId)
    throws ChainableException;
}
