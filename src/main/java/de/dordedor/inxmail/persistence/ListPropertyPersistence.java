/*
 * Stores property definitions in the property table and each list's values for them in
 * list_property, building the SQL by concatenation in pooled StringBuffers. New property ids are
 * handed out in memory: the constructor loads the current maximum once and nextPropertyId
 * increments it. Each method takes a buffer and a connection, runs its statements, and in finally
 * closes the statement, returns the connection and releases the buffer. Most SQLExceptions are
 * rethrown wrapped in ChainableException.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.util.StringUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class ListPropertyPersistence
  extends AbstractDatabasePersistence
  implements PropertyPersistence
{
  /**
   * Highest property id handed out so far; after construction only nextPropertyId changes it, so
   * ids written to the table by other instances are not seen.
   */
  private int lastPropertyId;

  /**
   * Appended after a WHERE clause that already holds one condition; each fragment starts with AND
   * and ends with '= ', so the number follows directly.
   */
  protected static final String listIdCondition = " AND list_id = ";
  protected static final String propertyIdCondition = " AND property_id = ";

  /**
   * Appended after the list id to join list_property with property and to sort the rows by
   * property name.
   */
  protected final static String joinOrderByNameSuffix =
    " AND list_property.property_id = property.property_id"
      + " ORDER BY property.property_name";

  protected final static String deleteListPropertiesSql =
    "DELETE FROM list_property WHERE list_id = ";

  protected final static String deletePropertyLinksSql =
    "DELETE FROM list_property WHERE property_id = ";

  protected final static String insertListPropertySql =
    "INSERT INTO list_property VALUES(";

  protected final static String insertPropertySql =
    "INSERT INTO property VALUES(";

  protected final static String maxPropertyIdSql =
    "SELECT MAX(property_id) FROM property";

  protected final static String selectPropertyValueSql =
    "SELECT property_value FROM list_property WHERE list_id = ";

  /**
   * Matches with LIKE rather than =; the name, passed through escapeSql, is appended right after
   * it.
   */
  protected final static String selectPropertyIdSql =
    "SELECT property_id FROM property WHERE property_name LIKE ";

  /**
   * Six columns in a fixed order that getListProperties reads by position; adding or reordering
   * columns here means changing the indexes there too.
   */
  protected final static String selectListPropertiesSql =
    "SELECT property.property_name,"
      + " property.property_UIFactory_class,"
      + " property.property_default,"
      + " list_property.property_value,"
      + " property.property_editable,"
      + " property.property_id"
        + " FROM property, list_property"
          + " WHERE list_property.list_id = ";

  /**
   * Shared buffer pool; every acquire in this class is paired with a release in a finally block.
   */
  protected final static StringBufferPool stringBufferPool =
    (StringBufferPool) Messages.get("stringBufferPool");

  //********************************************************************
  //* Constructor
  //********************************************************************

  public ListPropertyPersistence(String dbmsName)
    throws ChainableException
  {
    super(dbmsName);
    // Must run before any createProperty call so new ids start above the existing maximum; for
    // example, a stored maximum of 41 makes the next id 42.
    loadLastPropertyId();
  }

  //********************************************************************
  //* Public methods
  //********************************************************************

  public int getPropertyId(String propertyName)
    throws ChainableException
  {
    // Stays -1 when no property name matches.
    int retVal = -1;

    Connection conn                          = null;
    Statement s                              = null;
    ResultSet rs                             = null;
    StringBuffer sb                          = stringBufferPool.acquire();

    try
    {
      propertyName = escapeSql(propertyName, true, true);
      sb.append(selectPropertyIdSql).append(propertyName);

      conn = getConnection();

      s  = conn.createStatement();
      rs = s.executeQuery(sb.substring(0));
      // Only the first row counts; a LIKE pattern may match several names.
      if(rs.next())
      {
        // Math.max keeps the result at -1 or above, so a negative stored id is reported as not
        // found.
        retVal = Math.max(-1, rs.getInt(1));
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException(
      "Error reading propertyId for property " + propertyName, sqle);
    }
    finally
    {
      closeResultSetAndStatement(rs, s);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }

    return retVal;
  }

  /**
   * Returns null both when the list has no row for the property and when the stored value is SQL
   * NULL.
   */
  public String getPropertyValue(int listId, int propertyId)
    throws ChainableException
  {
    Connection conn                          = null;
    Statement s                              = null;
    ResultSet rs                             = null;
    StringBuffer sb                          = stringBufferPool.acquire();

    String retVal            = null;

    try
    {
      sb.append(selectPropertyValueSql).append(listId);
      sb.append(propertyIdCondition).append(propertyId);

      conn = getConnection();
      s    = conn.createStatement();

      rs = s.executeQuery(sb.substring(0));

      if(rs.next())
      {
        retVal = rs.getString(1);
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException(
      "Error reading property value for property " + propertyId
        + " in list " + listId, sqle);
    }
    finally
    {
      closeResultSetAndStatement(rs, s);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }

    return retVal;
  }

  /**
   * Synchronized so that concurrent callers never get the same id; the database only learns the id
   * through the insert that uses it.
   */
  public synchronized int nextPropertyId()
  {
    return ++lastPropertyId;
  }

  /**
   * Inserts the definition row and, in the same batch, deletes any list_property rows that already
   * reference the new id. It then returns a Property with that id and no value or list.
   */
  public Property createProperty(
    String propertyName,
    String uiFactoryClassName,
    String defaultValue,
    boolean editable)
      throws ChainableException
  {
    Property property = null;

    Connection conn                          = null;
    Statement stmt                           = null;
    StringBuffer sb                          = stringBufferPool.acquire();

    try
    {
      String escapedName = escapeSql(propertyName, true, false);
      String escapedDefault = escapeSql(defaultValue, false, false);
      String escapedFactoryClass =
        escapeSql(StringUtils.neverNull(uiFactoryClassName), false, false);

      // The id is used up before the insert is tried, so a failed insert leaves a gap in the
      // sequence.
      int id = nextPropertyId();

      conn = getConnection();

      // With auto-commit off, the two batch statements can be rolled back together.
      conn.setAutoCommit(false);

      stmt = conn.createStatement();
      sb.append(insertPropertySql).append(id).append(',');
      sb.append(escapedName).append(",'");
      sb.append(StringUtils.neverNull(escapedFactoryClass)).append("','");
      sb.append(StringUtils.neverNull(escapedDefault)).append("',");
      // The editable flag is stored as 1 or 0.
      sb.append((editable) ? 1 : 0).append(')');
      stmt.addBatch(sb.substring(0));

      sb.delete(0, sb.length());
      // Clears list_property rows that still point at this id, for example links left behind by an
      // earlier property that had the same id.
      sb.append(deletePropertyLinksSql).append(id).append(' ');
      stmt.addBatch(sb.substring(0));

      try
      {
        stmt.executeBatch();

        // Value and list context are null because a new definition is not yet attached to any
        // list.
        property = new Property(
          propertyName,
          null,
          defaultValue,
          uiFactoryClassName,
          null,
          editable);

        ( (DefaultBusinessObject) property).setIntId(id);
      }
      catch(BatchUpdateException bue)
      {
        // After a batch failure that rolls back cleanly, property stays null and the caller gets
        // null instead of an exception; only a failed rollback raises ChainableException.
        try
        {
          conn.rollback();
        }
        catch(SQLException sqle)
        {
          throw new ChainableException(
            "Error adding property to database",
            bue);
        }
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException(
        "Error adding property to database", sqle);
    }
    finally
    {
      closeStatement(stmt);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }

    return property;
  }

  /**
   * Replaces a list's value for one property by deleting the old row and inserting the new one in
   * a single batch; returns true only after the commit succeeds.
   */
  public boolean setPropertyValue(int listId, int propertyId, String value)
    throws ChainableException
  {
    boolean retVal                           = false;

    Connection conn                          = null;
    Statement stmt                           = null;
    StringBuffer sb                          = stringBufferPool.acquire();
    sb.delete(0, sb.length());

    try
    {
      // Escaped with the same second flag as the name in createProperty, because the INSERT below
      // adds no quotes of its own around the value.
      value = escapeSql(value, true, false);

      conn = getConnection();

      conn.setAutoCommit(false);

      stmt = conn.createStatement();

      sb.append("DELETE FROM list_property WHERE property_id = ");
      sb.append(propertyId);
      sb.append(" AND list_id = ").append(listId);
      stmt.addBatch(sb.substring(0));

      sb.delete(0, sb.length());

      // No column list is given, so the table's columns must be in the order list id, property id,
      // value.
      sb.append("INSERT INTO list_property VALUES(");
      sb.append(listId).append(',');
      sb.append(propertyId).append(',');
      sb.append(value);
      sb.append(')');
      stmt.addBatch(sb.substring(0));

      try
      {
        stmt.executeBatch();

        conn.commit();

        retVal = true;
      }
      catch(BatchUpdateException bue)
      {
        // A batch failure that rolls back cleanly makes the method return false. If the rollback
        // fails too, the original batch error is rethrown and then wrapped by the outer handler.
        System.out.println(new StringBuffer(
          "Setting property value failed: ")
          .append(bue.getMessage()).toString());
        System.out.println("Running rollback.");
        try
        {
          conn.rollback();
        }
        catch(SQLException sqle)
        {
          System.out.println("Rollback failed.");

          throw bue;
        }
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException("Error setting property value", sqle);
    }
    finally
    {
      closeStatement(stmt);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }

    return retVal;
  }

  /**
   * The parameters come in the order property id, then list id, unlike setPropertyValue; returns
   * true only if at least one row was deleted.
   */
  public boolean deletePropertyValue(int propertyId, int listId)
    throws ChainableException
  {
    boolean retVal = false;

    Connection conn   = null;
    Statement stmt    = null;
    StringBuffer sb   = stringBufferPool.acquire();

    try
    {
      sb.append("DELETE FROM list_property WHERE list_id = ");
      sb.append(listId).append(" AND property_id = ");
      sb.append(propertyId);

      conn = getConnection();

      stmt = conn.createStatement();
      if(stmt.executeUpdate(sb.substring(0)) > 0)
      {
        retVal = true;
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException(
        "Error removing property " + propertyId + " from list " + listId,
        sqle);
    }
    finally
    {
      closeStatement(stmt);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }

    return retVal;
  }

  //********************************************************************
  //* Protected methods
  //********************************************************************

  protected void loadLastPropertyId()
    throws ChainableException
  {
    // Sets the counter to MAX(property_id). An empty table yields SQL NULL, which getInt reads as
    // 0, so the first id handed out is 1.
    Connection conn         = null;
    Statement stmt          = null;
    ResultSet rs            = null;

    try
    {
      conn = getConnection();

      stmt  = conn.createStatement();
      rs    = stmt.executeQuery(maxPropertyIdSql);
      if(rs.next())
      {
        // Math.max also keeps the counter at 0 or above if the stored maximum is negative.
        lastPropertyId = Math.max(0, rs.getInt(1));
      }
    }
    catch(SQLException sqle)
    {
      throw new ChainableException("Error initializing property ids", sqle);
    }
    finally
    {
      closeResultSetAndStatement(rs, stmt);
      returnConnection(conn);
    }
  }

  /**
   * Returns the list's properties keyed and sorted by name, each carrying its value, definition
   * data, list context and id.
   */
  public SortedMap getListProperties(ListContext lc)
    throws ChainableException
  {
    // A TreeMap keeps name order on its own; a later row with the same name replaces an earlier
    // one.
    TreeMap properties = new TreeMap();

    Connection conn    = null;
    Statement stmt     = null;
    ResultSet rs       = null;
    StringBuffer sb    = stringBufferPool.acquire();

    try
    {
      // The list context must also be a BusinessObject, because its int id is read through this
      // cast.
      sb.append(selectListPropertiesSql)
        .append(((BusinessObject)lc).getIntId())
        .append(joinOrderByNameSuffix);
      conn = getConnection();

      stmt = conn.createStatement();
      rs   = stmt.executeQuery(sb.substring(0));

      while(rs.next())
      {
        String propertyName         = rs.getString(1);
        String className            = rs.getString(2);
        String defaultValue         = rs.getString(3);
        String value                = rs.getString(4);
        // Reads the column that createProperty fills with 1 or 0.
        boolean isEditable          = rs.getBoolean(5);

        DefaultBusinessObject prop  = new Property(
          propertyName, value, defaultValue, className, lc, isEditable);

        // The id comes from the sixth selected column; this index must match
        // selectListPropertiesSql.
        prop.setIntId(rs.getInt(6));
        properties.put(propertyName, prop);
      }
    }
    catch(SQLException sqle)
    {
      System.out.println(new StringBuffer()
        .append("sqle in getListProperties: ").append(sqle.getMessage())
          .toString());

      throw new ChainableException(
        "Error retreiving list properties", sqle);
    }
    finally
    {
      closeResultSetAndStatement(rs, stmt);
      returnConnection(conn);
      stringBufferPool.release(sb);
    }
    return properties;
  }
}
