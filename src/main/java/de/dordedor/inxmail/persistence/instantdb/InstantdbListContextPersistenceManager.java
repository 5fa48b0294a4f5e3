/*
 * Creates and loads mailing lists in the InstantDB list table. addList gets a new id from
 * nextListId() before any SQL runs and inserts the row as a one-statement batch inside a
 * transaction. Only after the commit does it copy the id, creation time and a non-null description
 * back onto the given ListContext. It then always refreshes the cached lists through loadLists()
 * in finally. getList reads one row by id into a new ListDefinition, or returns null when the id
 * is absent.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListDefinition;
import de.dordedor.inxmail.persistence.AbstractListPersistence;
import de.dordedor.util.StringUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * This class persists ListContexts using the InstantDB provider.
 */
public final class InstantdbListContextPersistenceManager extends AbstractListPersistence {
    private static final String TRUE_VALUE = "'true'";
    private static final String FALSE_VALUE = "'false'";

    public InstantdbListContextPersistenceManager() throws ChainableException {
        super(InstantdbConstants.INSTANTDB);
    }

    public boolean addList(ListContext list) throws ChainableException {
        boolean isOperationSuccessful = false;
        int listId = nextListId();

        Connection connection = null;
        Statement statement = null;

        try {
            String listName = list.getName();
            // The description passes through StringUtils.neverNull before it is escaped.
            String listDescription =
                StringUtils.neverNull(list.getListDescription());
            listName = escapeSql(listName, true, false);
            listDescription = escapeSql(listDescription, true, false);
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            StringBuffer sb = stringBufferPool.acquire();
            sb.append("INSERT INTO list VALUES (");
            sb.append(listId).append(',');
            // Name and description are appended in escaped form, with no quotes added here.
            sb.append(listName).append(',');
            sb.append(listDescription).append(',');
            // The fourth column is always written as FALSE_VALUE for a new list. The fifth is the
            // creation time in milliseconds inside quotes, for example "INSERT INTO list VALUES
            // (12,<name>,<description>,'false','<millis>')".
            sb.append(FALSE_VALUE).append(",'");
            // The same value is stored in the row and later set as the list's creation date, so
            // the two match.
            long creationTime = System.currentTimeMillis();
            sb.append(creationTime).append("')");
            statement.addBatch(sb.substring(0));
            stringBufferPool.release(sb);

            try {
                System.out.println(
                    "Creating new list " + list.getName() + " in batch update mode.");
                statement.executeBatch();
                connection.commit();
                ((BusinessObject) list).setId(new Integer(listId));
                list.setCreationDate(new Date(creationTime));

                if (list.getListDescription() == null)
                    list.setListDescription("");

                isOperationSuccessful = true;
                System.out.println("Successfully commited batch update.");
            } catch (BatchUpdateException bue) {
                // After a batch failure and a successful rollback, the method returns false
                // instead of throwing.
                System.out.println(
                    "Creating list " + list.getName() + " failed: " + bue.getMessage());
                System.out.println("Running rollback...");

                try {
                    connection.rollback();
                } catch (SQLException e2) {
                    System.out.println("Rollback failed.");
                    throw new ChainableException(
                        "Couldn't create mailing list '"
                            + list.getName()
                            + "'.", bue);
                }
            }
        } catch (SQLException e1) {
            // Other SQLExceptions, such as ones from getting the connection or from the commit,
            // are printed and wrapped here.
            System.out.println(e1.getMessage());
            throw new ChainableException(
                "Couldn't create mailing list '" + list.getName() + "'.",
                e1);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
            // The lists are reloaded on every path, including failure and exception.
            loadLists();
        }

        return isOperationSuccessful;
    }

    public ListContext getList(int listId) throws ChainableException {
        ListContext list = null;

        Connection connection = null;
        Statement statement = null;
        ResultSet dbResult = null;
        StringBuffer sb = stringBufferPool.acquire();

        try {
            connection = getConnection();
            statement = connection.createStatement();
            // SELECT * relies on the column order id, name, description, system flag, creation
            // time.
            sb.append("SELECT * FROM list WHERE list_id = ").append(listId);

            dbResult = statement.executeQuery(sb.substring(0));

            // Only the first row is used. An unknown id leaves list as null.
            if (dbResult.next()) {
                list =
                    new ListDefinition(dbResult.getInt(1), dbResult.getString(2));
                list.setListDescription(dbResult.getString(3));
                // The list is a system context only when the fourth column reads as 1.
                list.setSystemContext(((dbResult.getInt(4) == 1) ? true : false));
                list.setCreationDate(new Date(dbResult.getLong(5)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sqle in getList: " + e.getMessage());
            // Any exception, not just SQLException, is wrapped in ChainableException.
            throw new ChainableException("Error creating list context", e);
        } finally {
            closeResultSetAndStatement(dbResult, statement);
            returnConnection(connection);
        }

        return list;
    }
}
