/*
 * Pools JDBC connections for one descriptor, keeping idle ones on a stack so the most recently
 * returned connection is handed out next. The constructor opens the configured initial
 * connections. requestConnection pops one, opens another while the maximum allows, or blocks until
 * returnConnection pushes one back and calls notifyAll. The three public methods are synchronized
 * on the pool, which wait and notifyAll require. After closeConnectionPool the pool hands out null
 * and ignores returned connections.
 */
package de.dordedor.inxmail.persistence;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Stack;

/*
 * Connection pool keeping its idle connections on a stack.
 */
public class StackConnectionPool extends AbstractConnectionPool
{
    private Stack idleConnections;
    private boolean closed;

    public StackConnectionPool(TaskDescriptor dbcConfig)
    {
        super(dbcConfig);
        // create the initial connections
        idleConnections = new Stack();

        System.out.println("Creating connection pool using "+connectionSource);
        // A failure on any initial connection aborts construction with a RuntimeException carrying
        // only the message.
        for (int i = 0; i < dbcConfig.getInitialConnections(); i++)
        {
            try
            {
                Connection newConn = openConnection();
                idleConnections.push(newConn);
            }
            catch (SQLException se)
            {
                /** @todo : Besser nur loggen, nicht gleich werfen */
                throw new RuntimeException(se.getMessage());
            }
        }
        System.out.println("Connection pool created: "+this);
    }

    /**
     * Opens a new connection and checks the database product.
     * @return   the connection.
     * @throws   SQLException if the connection could not be opened
     */
    private Connection openConnection() throws SQLException
    {
        try
        {
            Connection aConnection;
            Class.forName(connectionSource.getDriverClass());
            aConnection =
                DriverManager.getConnection(connectionSource.getConnectionUrl());
            // With auto-commit off, a borrower's work is committed by its own commit or when the
            // connection is returned.
            aConnection.setAutoCommit(false);

            // test the dbtype
            DatabaseMetaData dbmd = aConnection.getMetaData();
            String prodName = dbmd.getDatabaseProductName();
            dbmd.getDatabaseProductVersion();

            // The lower-cased product name must contain the DBMS name as configured, so a
            // configured name with upper-case letters never matches.
            if (prodName.toLowerCase().indexOf((String)connectionSource.getDbmsName()) == -1)
            {
                throw new RuntimeException("DBMS '"+prodName+"' is not supported.");
            }
            // Counted only after the product check passes, so a rejected connection does not use
            // up the maximum.
            openedConnections++;
            System.out.println("Created connection no. "+openedConnections+". Connection is "+ aConnection);
            return aConnection;
        }
        catch (Exception any)
        {
            /** @todo : Logger? */
            String msg = "Couldn't connect to Inxmail database.";
            if (any.getMessage() != null)
            {
                msg += '\n' + any.getMessage();
            }
            // Every failure, including the unsupported-DBMS check and a missing driver class,
            // becomes an SQLException with the combined message and no cause.
            throw new SQLException(msg);
        }
    }

    public synchronized Connection requestConnection() throws SQLException
    {
        /*
         * If the pool is closed, return null
         */
        if (idleConnections == null | closed)
        {
            return null;
        }
        else
        {
            if (idleConnections.size() == 0)
            {
                // A maximum of -1 means no limit. With maximum 3 and 2 opened, a third is opened;
                // with 3 opened, the caller waits.
                if ( (connectionSource.getMaxConnections() == -1) ||
                    (openedConnections < connectionSource.getMaxConnections()))
                {
                    idleConnections.push(openConnection());
                }
                else
                {
                    // There are no idle connections and no more
                    // connections can be opened. Wait for notification.
                    while (idleConnections.size() == 0)
                    {
                        /** @todo : Nur loggen, nicht ausgeben */
                        System.err.println("Waiting for connection, stack trace = ....");
                        new Throwable().printStackTrace();
                        try
                        {
                            // wait releases the monitor so returnConnection can push and notify.
                            // The loop re-checks because another waiter may take the connection
                            // first, and an interrupt only prints and waits again.
                            wait();
                        }
                        catch (InterruptedException ie)
                        {
                            /** @todo : Nur loggen, nciht ausgeben */
                            System.err.println(ie);
                        }
                    }
                }
            }
            return (Connection) idleConnections.pop();
        }
    }

    public synchronized void returnConnection(Connection aConn)
    {
        /*
         * If the pool is closed, do nothing
         */
        if (idleConnections == null | closed)
        {
            return;
        }

        try
        {
            // A failed commit is printed and the connection is pooled anyway.
            aConn.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        idleConnections.push(aConn);
        notifyAll();
    }

    public synchronized void closeConnectionPool()
    {
        // Set first so that later requests get null and returns are ignored.
        closed = true;
        System.out.println("Closing connection pool for "+connectionSource.getDbmsName());
        // Only idle connections are closed and subtracted from the count; borrowed ones stay open.
        int alreadyOpen = idleConnections.size();
        for(int i = 0; i < alreadyOpen ; i++)
        {
            Connection c = (Connection)idleConnections.pop();
            System.out.println("Closing "+c);
            try
            {
                c.close();
            }
            catch(SQLException sqle)
            {
                System.err.println("Error closing connection: "+sqle.getMessage());
            }
            openedConnections--;
            c = null;
            Runtime.getRuntime().gc();
        }
        System.out.println("Connection pool closed.");
    }
}
