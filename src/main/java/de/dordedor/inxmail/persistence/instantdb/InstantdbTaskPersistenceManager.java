/*
 * Task persistence for InstantDB. All behavior is inherited from AbstractTaskDao, and this class
 * only passes the InstantDB key to its constructor.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.persistence.AbstractTaskDao;

public final class InstantdbTaskPersistenceManager extends AbstractTaskDao {

       /**
        * Constructor for TaskPersistenceManager.
        *
        * @throws ChainableException
        */
       public InstantdbTaskPersistenceManager() throws ChainableException {
               super(InstantdbConstants.INSTANTDB);
       }

}
