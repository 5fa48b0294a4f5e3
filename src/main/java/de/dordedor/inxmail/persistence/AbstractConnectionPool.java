package de.dordedor.inxmail.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
* This class provides the basic functionality required by a connection pool.
*
* Implementors of this class provide their own closeConnectionPool().
*/
public abstract class AbstractConnectionPool implements ConnectionPool {
       /**
        * Set by the constructor and handed out unchanged by getConnectionSource(); nothing in this
        * class reassigns it.
        */
       protected TaskDescriptor connectionSource;
       /**
        * This class only reads the count, so it stays 0 unless an implementor updates it.
        */
       protected int openedConnections;

       /**
        * Constructs a new Connection pool with a given task descriptor
        * 
        * @param connectionSource the task descriptor to be used
        */
       public AbstractConnectionPool(TaskDescriptor connectionSource) {
               this.connectionSource = connectionSource;
       }

       /**
        * Returns the number of open connections
        *
        * @return the number of open connections
        */
       public int getOpenedConnections() {
               return openedConnections;
       }

       /**
        * Returns the source to this connection pool
        *
        * @return the source to this connection pool as a TaskDescriptor
        */
       public TaskDescriptor getConnectionSource() {
               return connectionSource;
       }

       /**
        * Implementors decide what closing does to connections that are still out.
        */
       public abstract void closeConnectionPool();
       public abstract void returnConnection(Connection con);
       public abstract Connection requestConnection()
       throws SQLException;
}
