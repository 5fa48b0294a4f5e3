/*
 * Keeps one shared registry of connection descriptors and of the pools opened from them, both
 * keyed by DBMS name. The first instance() call parses the server settings XML file and turns each
 * database-connection element into a descriptor. Pools are only built later, by addConnectionPool,
 * as StackConnectionPool instances. Callers then borrow and return connections by DBMS name, and
 * each call is forwarded to the matching pool.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.inxmail.HtmlRenderable;
import de.dordedor.inxmail.Messages;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *  Manages ConnectionPools themself.
*/
public class ConnectionPoolManager
{
    /**
     * ConnectionPoolManager instance
     */
    private static ConnectionPoolManager instance;

    /**
     * Stores all descriptors for all supported database types.
     */
    private Map connectionDescriptors;

    /**
     * Stores all opened connection pools.
     */
    private Map connectionPools = Collections.synchronizedMap(new HashMap());

    /**
     * The server settings file the descriptors are loaded from.
     */
    private File settingsFile;

    private static final String DATABASE_CONNECTION_ELEMENT = "database-connection";

    private ConnectionPoolManager()
    {
        connectionDescriptors = Collections.synchronizedMap(new HashMap());

        // load descriptors
        Properties properties = (Properties)Messages.get("inxmail.properties");
        // Without the properties bundle, the settings file defaults to inxmail.xml, resolved
        // against the working directory.
        if (properties == null)
        {
            properties = new Properties();
            properties.setProperty("SERVER_SETTINGS_FILE", "inxmail.xml");
        }
        settingsFile = new File(properties.getProperty("SERVER_SETTINGS_FILE"));
        Document xmlDoc;
        try
        {
            xmlDoc = Document.parseFile(settingsFile);
        }
        catch (ParseException e)
        {
            // The exception escapes instance() and leaves instance null, so the next call parses
            // the file again; the ParseException is not attached.
            throw new RuntimeException("Couldn't load ConnectionPoolManager.");
        }

        Elements connections = xmlDoc.getRoot().getElements(DATABASE_CONNECTION_ELEMENT);
        // A later element with the same DBMS name replaces an earlier one in the map.
        while (connections.hasMoreElements())
        {
            Element dbcElement = connections.next();
            TaskDescriptor connectionDescriptor = new DatabaseConnectionConfig(dbcElement);
            connectionDescriptors.put(connectionDescriptor.getDbmsName(), connectionDescriptor);
        }
    }

    /**
     * Synchronized so that two first callers cannot both run the constructor.
     */
    public static synchronized ConnectionPoolManager instance()
    {
        if (instance == null)
        {
            instance = new ConnectionPoolManager();
        }
        return instance;
    }

    /**
     * A name needs a descriptor from the file or from an earlier addConnectionPool(TaskDescriptor)
     * call; an existing pool is kept as it is.
     */
    public synchronized void addConnectionPool(String systemName)
    {
        if (connectionPools.containsKey(systemName))
        {
            return;
        }
        if (connectionDescriptors.containsKey(systemName))
        {
            addConnectionPool((TaskDescriptor)connectionDescriptors.get(systemName));
        }
        else
        {
            throw new IllegalArgumentException("Database system is not supported: " + systemName);
        }
    }

    /**
     * A stored descriptor with the same name is never replaced, yet the new pool is built from the
     * passed descriptor.
     */
    public synchronized void addConnectionPool(TaskDescriptor descriptor)
    {
        String systemName = descriptor.getDbmsName();
        if (connectionPools.containsKey(systemName))
        {
            return;
        }
        if (!connectionDescriptors.containsKey(systemName))
        {
            connectionDescriptors.put(systemName, descriptor);
        }
        connectionPools.put(systemName, new StackConnectionPool(descriptor));
    }

    /**
     * The entry is removed before the pool is closed, so requestConnection stops finding it once
     * closing begins.
     */
    public void removeConnectionPool(String systemName)
    {
        ConnectionPool pool = (ConnectionPool)connectionPools.get(systemName);
        if (pool == null)
        {
            return;
        }
        connectionPools.remove(systemName);
        pool.closeConnectionPool();
    }

    /**
     * An unknown or removed name is a RuntimeException here, unlike returnConnection, which
     * ignores it.
     */
    public Connection requestConnection(String systemName) throws SQLException
    {
        ConnectionPool pool = (ConnectionPool)connectionPools.get(systemName);
        if (pool == null)
        {
            throw new RuntimeException("No database connections for " + systemName);
        }
        return pool.requestConnection();
    }

    /**
     * A connection for an unknown or removed pool is neither pooled nor closed.
     */
    public void returnConnection(Connection conn, String systemName)
    {
        ConnectionPool pool = (ConnectionPool)connectionPools.get(systemName);
        if (pool == null)
        {
            return;
        }
        pool.returnConnection(conn);
    }

    /**
     * Returns a copy, so callers can change it without touching the registry.
     */
    public Map getConnectionDescriptors()
    {
        return new HashMap(connectionDescriptors);
    }

    public boolean containsPool(TaskDescriptor descriptor)
    {
        return connectionPools.containsKey(descriptor.getDbmsName());
    }

    public boolean containsPool(String descriptor)
    {
        return connectionPools.containsKey(descriptor);
    }

    /**
     * Only descriptors implementing HtmlRenderable are written; others are skipped.
     */
    public void saveConnectionDescriptors(PrintWriter writer, int level) throws IOException
    {
        Iterator iter = connectionDescriptors.values().iterator();
        while (iter.hasNext())
        {
            Object descriptor = iter.next();
            if (descriptor instanceof HtmlRenderable)
            {
                ((HtmlRenderable)descriptor).writeHtml(writer, 1);
            }
        }
    }
}
