package de.dordedor.inxmail.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementations hand out database connections; each connection obtained by requestConnection
 * should come back through returnConnection so it can be reused.
 */
public interface ConnectionPool
{
    /**
     * Returns a connection. If no connection is free a new connection will be created.
     * @return A connection to the database
     */
    public Connection requestConnection() throws SQLException;

    /**
     * Puts the Connection back to the pool.
     */
    public void returnConnection(Connection connection);

    /**
     * Actual number of open connections.
     */
    public int getOpenedConnections();

    /**
     * Closes all connections.
     */
    public void closeConnectionPool();

}
