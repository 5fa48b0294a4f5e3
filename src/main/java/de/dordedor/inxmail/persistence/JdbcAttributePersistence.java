package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.StringBufferPool;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Attribute storage over JDBC. New attribute ids are counted in memory, starting from the highest
 * id found at construction.
 */
public class JdbcAttributePersistence extends AbstractDatabasePersistence implements AttributePersistence
{
    /**
     * delete an attribute
     */
    protected static final String DELETE_ATTRIBUTE_SQL = "DELETE FROM attribute WHERE attribute_id = ";

    /**
     * delete all references to an attribute
     */
    protected static final String DELETE_MEMBER_ATTRIBUTE_SQL = "DELETE FROM member_attribute WHERE attribute_id = ";

    /**
     * add attribute
     */
    protected static final String INSERT_ATTRIBUTE_SQL = "INSERT INTO attribute VALUES(";

    /**
     * Select all Attribute names from database.
     */
    protected static final String SELECT_ALL_NAMES_SQL = "SELECT ALL attribute_name FROM attribute";

    /**
     * Select attribute id by name
     * requires an append call with that attribute's name
     */
    protected static final String SELECT_ID_BY_NAME_SQL = "SELECT attribute_id FROM attribute WHERE UPPER(attribute_name) = UPPER(";

    /**
     * Select attribute name by id
     * requires an append call with that attribute's id
     */
    protected static final String SELECT_NAME_BY_ID_SQL = "SELECT attribute_name FROM attribute WHERE attribute_id = ";

    /**
     * Select the highest attribute id
     */
    protected static final String SELECT_MAX_ATTRIBUTE_ID_SQL = "SELECT MAX(attribute_id) FROM attribute";

    /**
     * prefix of update query
     */
    protected static final String UPDATE_NAME_SQL_PREFIX = "UPDATE attribute SET attribute_name=";

    /**
     * where part of update query
     */
    protected static final String UPDATE_WHERE_SQL =  "WHERE attribute_id=";

    // helper, shared StringBuffer pool
    protected static final StringBufferPool STRING_BUFFER_POOL = (StringBufferPool) Messages.get("stringBufferPool");

    // helper
    protected int lastAttributeId;

    /**
     * Constructor
     */
    public JdbcAttributePersistence(String pDatabaseName) throws ChainableException
    {
        super(pDatabaseName);

        // Ids are generated only in this object, so they stay unique only while this instance is
        // the sole writer of attribute rows.
        lastAttributeId = loadLastAttributeId();
    }

    /**
     * initializes the template.
     * This will eventually be handled by an init() / run() module cycle.
    */
    public void init()
    {
        // TODO: Propagate exception (use module cycle)
    }


    /**
     * Adds an Attribute to the datasource
     * @param newAttributeName The name of the new Attribute
     * @return true, if an attribute has been added (if the attribute did not yet exist)
     * @throws IllegalArgumentException, when Attribute name equals empty String or null
     * @throws ChainableException when a general database error occured
     */
    public boolean addAttributeToDatabase(String newAttributeName) throws ChainableException
    {
        // Names are compared case-insensitively, so "Name" and "NAME" count as the same attribute
        // and the second add returns false.
        boolean added = false;

        // database objects
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try
        {
            // process input parameters
            if (newAttributeName == null || newAttributeName.length() == 0)
            {
                throw new IllegalArgumentException("Attribute name must not be empty.");
            }

            // create query
            StringBuffer sqlBuffer = STRING_BUFFER_POOL.acquire();
            sqlBuffer.append(SELECT_ID_BY_NAME_SQL);
            // The placeholder and ")" close the UPPER( call that the constant leaves open.
            sqlBuffer.append("?)");

            // check, if the attribute already exists
            conn = getConnection();
            stmt = conn.prepareStatement(sqlBuffer.substring(0));
            stmt.setString(1, newAttributeName);
            result = stmt.executeQuery();
            if (!result.next())
            {
                // The query statement is closed before stmt is reused for the insert, because the
                // finally block only closes the last statement.
                closeResultSetAndStatement(result, stmt);

                conn.setAutoCommit(false);
                sqlBuffer.delete(0, sqlBuffer.length());
                sqlBuffer.append(INSERT_ATTRIBUTE_SQL);
                sqlBuffer.append("?,?)");
                stmt = conn.prepareStatement(sqlBuffer.substring(0));
                // The id is consumed even if the insert later fails, which leaves a gap in the
                // numbering.
                stmt.setInt(1, nextAttributeId());
                stmt.setString(2, newAttributeName);

                try
                {
                    int rows = stmt.executeUpdate();
                    conn.commit();
                    if (rows == 1)
                    {
                        added = true;
                    }
                }
                catch(SQLException se)
                {
                    // Undo the insert, then rethrow; the outer catch wraps the error in a
                    // ChainableException.
                    conn.rollback();
                    throw se;
                }
            }

            STRING_BUFFER_POOL.release(sqlBuffer);
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
            throw new ChainableException("Error adding attribute '"+newAttributeName+"' to database", sqle);
        }
        finally
        {
            closeResultSetAndStatement(result, stmt);
            returnConnection(conn);
        }

        return added;
    }

    /**
    * Returns the id number of an Attribute by its name
    * @param attributeName The Attribute's name
    * @return The ID of the Attribute, if it exists a ds, otherwise it returns -1
    * @throws ChainableException when a general database error occured
    */
    public int getAttributeId(String attributeName) throws ChainableException
    {
        // Returns -1 when no attribute matches. The match is case-insensitive, and if several rows
        // match, the first row's id is used.
        int idNumber = -1;

        // database objects
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try
        {
            StringBuffer buffer = STRING_BUFFER_POOL.acquire();
            buffer.append(SELECT_ID_BY_NAME_SQL);
            buffer.append("?)");

            // send query
            conn = getConnection();
            stmt = conn.prepareStatement(buffer.substring(0));
            stmt.setString(1, attributeName);
            result = stmt.executeQuery();

            // hopefully returnes just one id
            if (result.next())
            {
                // Any stored id below -1 is reported as -1, for example -5 becomes -1.
                idNumber = Math.max(result.getInt(1), -1);
            }

            STRING_BUFFER_POOL.release(buffer);
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
            // The SQLException is not passed on as the cause.
            throw new ChainableException("Error retreiving attribute Id for attribute " + attributeName);
        }
        finally
        {
            closeResultSetAndStatement(result, stmt);
            returnConnection(conn);
        }

        return idNumber;
    }

    /**
     * Returns the name of the Attribute with the specified Id.
     * @param attributeId - the attribute's id to look for
     * @return the attribute's name (or null, if no attribute with that id exists)
     * @throws ChainableException when a general database error occured
     * @see AttributePersistence
     */
    public String getAttributeName(int attributeId) throws ChainableException
    {
        String attributeName = null;

        // database objects
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;

        try
        {
            StringBuffer buffer = STRING_BUFFER_POOL.acquire();
            buffer.append(SELECT_NAME_BY_ID_SQL);
            // The id is an int, so it can be appended directly to the SQL without quoting.
            buffer.append(attributeId);

            // send query
            conn = getConnection();
            stmt = conn.createStatement();
            result = stmt.executeQuery(buffer.substring(0));

            // hopefully returnes just one name
            if (result.next())
            {
                attributeName = result.getString(1);
            }

            STRING_BUFFER_POOL.release(buffer);
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
            throw new ChainableException("Error retreiving attribute name for id " + attributeId);
        }
        finally
        {
            closeResultSetAndStatement(result, stmt);
            returnConnection(conn);
        }

        return attributeName;
    }


    /**
     * Returns a <code>Collection</code> containing the identifying names
     * (<code>String</code>s) of the Attributes from the datasource.
     * @return A Collection of Attribute names
     * @throws ChainableException when a general database error occured
     */
    public Collection getAttributeNames() throws ChainableException
    {
        // A TreeSet returns the names sorted and without duplicates. A null attribute_name would
        // make add throw NullPointerException.
        Set attributes  = new TreeSet();

        //database objects
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            result = stmt.executeQuery(SELECT_ALL_NAMES_SQL);

            while (result.next())
            {
                attributes.add(result.getString(1));
            }
        }
        catch (SQLException sql)
        {
            sql.printStackTrace();
            throw new ChainableException("Error retreivint attribute names", sql);
        }
        finally
        {
            closeResultSetAndStatement(result, stmt);
            returnConnection(conn);
        }

        return attributes;
    }

    /**
     * Removes an attribute
     * @param attributeId The ID of the Attribute to remove.
     * @return True, if the Attribute has been successfully removed.
     * @throws ChainableException when a general database error occured
     */
    public boolean removeAttribute(int attributeId) throws ChainableException
    {
        // Member references are deleted before the attribute itself, in one batch with one commit,
        // so member_attribute is never left pointing at a missing attribute.
        boolean removed = false;

        // database objects
        Connection conn = null;
        Statement stmt = null;

        // TODO: Implement delete rights check here.

        try
        {
            conn = getConnection();
            stmt = conn.createStatement();

            // create query and perform operation
            // ALSO delete all references to an attribute.
            // @todo Tables stored in handled contexts have to be updated as well.

            StringBuffer sqlBuffer = STRING_BUFFER_POOL.acquire();

            // delete references in member table
            sqlBuffer.append(DELETE_MEMBER_ATTRIBUTE_SQL);
            sqlBuffer.append(attributeId);
            stmt.addBatch(sqlBuffer.substring(0));

            // delete attribute
            sqlBuffer.delete(0, sqlBuffer.length());
            sqlBuffer.append(DELETE_ATTRIBUTE_SQL);
            sqlBuffer.append(attributeId);
            stmt.addBatch(sqlBuffer.substring(0));

            STRING_BUFFER_POOL.release(sqlBuffer);

            try
            {
                System.out.println("Deleting attribute " + attributeId + " in batch update mode.");
                stmt.executeBatch();
                conn.commit();
                removed = true;
                System.out.println("Successfully commited batch update.");
            }
            catch (BatchUpdateException bue)
            {
                System.out.println("Running rollback...");
                try
                {
                    conn.rollback();
                }
                catch (SQLException sqle)
                {
                    System.out.println("Rollback failed.");
                    // We should log the original exception as well
                    throw new ChainableException("Error deleting attribute with id " + attributeId, bue);
                }
            }
        }
        catch (SQLException sql)
        {
            sql.printStackTrace();
            throw new ChainableException("Error deleting attribute with id " + attributeId, sql);
        }
        finally
        {
            closeStatement(stmt);
            returnConnection(conn);
        }

        return removed;
    }

    /**
     * Replaces an Attribute's name with a new name.
     * @param attributeId The Attribute's ID
     * @param newAttributeName The Attribute's new name
     * @return true, if the Attribute was renamed
     * @throws IllegalArgumentException When newAttributeName equals an empty String or null
     * @throws ChainableException when a general database error occured
     */
    public boolean renameAttribute(int attributeId, String newAttributeName) throws ChainableException
    {
        // Returns true only if exactly one row changed, so an unknown id yields false. Another
        // attribute may already carry the new name; that is not checked here.
        boolean renamed = false;

        // database objects
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            if (newAttributeName == null || newAttributeName.length() == 0)
            {
                throw new IllegalArgumentException("Attribute name must not be empty.");
            }

            StringBuffer sqlBuffer = STRING_BUFFER_POOL.acquire();

            sqlBuffer.append(UPDATE_NAME_SQL_PREFIX);
            // The trailing space separates the placeholder from the WHERE clause that follows.
            sqlBuffer.append("? ");
            sqlBuffer.append(UPDATE_WHERE_SQL).append('?');

            conn = getConnection();
            stmt = conn.prepareStatement(sqlBuffer.substring(0));
            stmt.setString(1, newAttributeName);
            stmt.setInt(2, attributeId);

            int updatedRecords = stmt.executeUpdate();
            if (updatedRecords == 1)
            {
                renamed = true;
            }

            STRING_BUFFER_POOL.release(sqlBuffer);
        }
        catch (SQLException sql)
        {
            sql.printStackTrace();
            throw new ChainableException("Error updating attribute " + attributeId, sql);
        }
        finally
        {
            closeStatement(stmt);
            returnConnection(conn);
        }

        return renamed;
    }

    /**
     * Helper method, used to provide ID numbers.
     */
    protected synchronized int nextAttributeId()
    {
        // Synchronized so concurrent adds in this instance never receive the same id. With a
        // highest stored id of 7, the first call returns 8.
        return ++lastAttributeId;
    }

    /**
     * Helper method, which determines the highest ID used yet
     */
    private int loadLastAttributeId() throws ChainableException
    {
        // On an empty table MAX yields SQL NULL, which getInt reads as 0. That is raised to 1, so
        // the first new id is 2.
        int lastId = 1;

        // database objects
         Connection conn = null;
         Statement stmt = null;
         ResultSet resultSet = null;

        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery(SELECT_MAX_ATTRIBUTE_ID_SQL);
            if (resultSet.next())
            {
                lastId = Math.max(1, resultSet.getInt(1));
            }
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
            throw new ChainableException("Error retreiving last attributeId", sqle);
        }
        finally
        {
            closeResultSetAndStatement(resultSet, stmt);
            returnConnection(conn);
        }

        return lastId;
    }
}
