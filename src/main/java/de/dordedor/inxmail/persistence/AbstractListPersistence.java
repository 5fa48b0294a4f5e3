/*
 * Keeps an in-memory cache of mailing-list ids and names from the list table, and creates, reads,
 * renames, describes and deletes lists through pooled connections. init must run first. loadLists
 * fills listIds in query order and listNames with id-to-name pairs. loadLastListId then seeds the
 * counter from MAX(list_id), so nextListId hands out ids above every stored one. addList reloads
 * the cache when it finishes, renameList patches listNames in place, and deleteList prunes
 * listIds. Name lookups such as isListNameAvailable, getListId and getLists read only the cache,
 * never the database.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListDefinition;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.util.StringUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractListPersistence extends AbstractDatabasePersistence
											implements ListContextPersistence
{
	/** database specific bit literals */
	protected static final String FALSE_BIT = "b\'0\'";
	protected static final String TRUE_BIT = "b\'1\'";
	
	/**
	 * Each fragment is completed by appending an int id or a value quoted by escapeSql, e.g.
	 * SQL_DELETE_LIST plus 7 gives DELETE FROM list WHERE list_id = 7.
	 */
	protected static final String SQL_DELETE_LIST = "DELETE FROM list WHERE list_id = ";
	/**
	 * No column list is given, so addList must supply values in table order: id, name,
	 * description, system bit, creation time.
	 */
	protected static final String SQL_INSERT_LIST = "INSERT INTO list VALUES (";
	/**
	 * loadLists reads these columns by position, with 2 as the name and 3 as the id.
	 */
	protected static final String SQL_SELECT_LISTS =
		"SELECT list_system_list, list_name, list_id FROM list ORDER BY list_system_list, list_name";
	protected static final String SQL_SELECT_MAX_LIST_ID = "SELECT MAX(list_id) FROM list";
	/**
	 * getList reads the result by position 1 to 5, in the same column order that SQL_INSERT_LIST
	 * writes.
	 */
	protected static final String SQL_SELECT_LIST_BY_ID = "SELECT * FROM list WHERE list_id = ";
	protected static final String SQL_UPDATE_DESCRIPTION = "UPDATE list SET list_description=";
	protected static final String SQL_UPDATE_NAME = "UPDATE list SET list_name=";
	protected static final String SQL_WHERE_LIST_ID = " WHERE list_id=";
	
	/**
	 * listIds keeps the system-flag-then-name order of SQL_SELECT_LISTS, and listNames maps
	 * Integer ids to names.
	 */
	protected List listIds = Collections.synchronizedList(new ArrayList());
	protected Map listNames = Collections.synchronizedMap(new HashMap());
	/**
	 * Highest id handed out so far; it is read and incremented only through the synchronized
	 * nextListId.
	 */
	private int lastListId;

	/**
	 * Shared buffers; each method acquires one and releases it after building its SQL.
	 */
	protected static final StringBufferPool stringBufferPool =
		(StringBufferPool) Messages.get("stringBufferPool");

	public AbstractListPersistence(String configFile) throws ChainableException
	{
		super(configFile);
	}

	/** {@inheritDoc} */
	public void init() throws ChainableException
	{
		// loadLists runs before loadLastListId, which seeds the counter that nextListId
		// increments.
		loadLists();
		loadLastListId();
	}
	
	/** {@inheritDoc} */
	public boolean addList(ListContext list) throws ChainableException
	{
		// Stays false when the batch fails but the rollback succeeds; the id reserved just below
		// is used up in either case.
		boolean added = false;

		//use to make sure we don't create a list using a previously used Id
		int id = nextListId();

		Connection con = null;
		Statement stmt = null;
		
		try
		{
			String name = list.getName();
			String description = StringUtils.neverNull(list.getListDescription());
			// escapeSql with quoting turns O'Neil into 'O\'Neil', ready to drop into the VALUES
			// list.
			String longName = escapeSql(name, true, false);
			String longDescription = escapeSql(description, true, false);
			
			con = getConnection();
			con.setAutoCommit(false);

			stmt = con.createStatement();

			StringBuffer buf = stringBufferPool.acquire();
			buf.append(SQL_INSERT_LIST);
			buf.append(id).append(',');
			buf.append(longName).append(',');
			buf.append(longDescription).append(',');
			buf.append(FALSE_BIT);
			buf.append(",\'");
			// The same millisecond value is stored quoted in the row and set on the list, so the
			// in-memory creation date matches the database, e.g. VALUES
			// (8,'News','',b'0','<millis>').
			long dateValue = System.currentTimeMillis();
			buf.append(dateValue).append("\')");

			stmt.addBatch(buf.toString());

			stringBufferPool.release(buf);
					
			try
			{
				System.out.println("Creating new list " + list.getName() + " in batch update mode.");
				stmt.executeBatch();
				
				// The id and date are set on the object only after the commit succeeds.
				con.commit();	
				((BusinessObject)list).setId(new Integer(id));
				list.setCreationDate(new Date(dateValue));
				
				if (list.getListDescription() == null)
				{
					list.setListDescription("");
				}
				
				added = true;
				
				System.out.println("Successfully commited batch update.");
			}
			catch (BatchUpdateException bue)
			{
				System.out.println("Creating list " + list.getName() + " failed: " + bue.getMessage());
				System.out.println("Running rollback...");
				
				try
				{
					// If the rollback succeeds, no exception is raised and the method returns
					// false.
					con.rollback();
				}
				catch (SQLException sqle2)
				{
					System.out.println("Rollback failed.");
					throw new ChainableException("Couldn't create mailing list \'" + list.getName() + "\'.", bue);
				}
			}
		}
		catch (SQLException sqle)
		{
			System.out.println(sqle.getMessage());

			// Other SQLExceptions, such as from getConnection, createStatement or commit, end up
			// here; no rollback is attempted on this path.
			throw new ChainableException("Couldn't create mailing list \'" + list.getName() + "\'.", sqle);
		}
		finally
		{
			closeStatement(stmt);
			returnConnection(con);
			
			// Reloading in finally makes the cache match the database after success or failure; if
			// loadLists throws, its ChainableException takes the place of any exception in flight.
			loadLists();
		}

		return added;
	}
	
	/** {@inheritDoc} */
	public boolean isListNameAvailable(String name)
	{
		// returns false if a list with this name (ignoring case) already exists
		Object[] nameArray = getLists().toArray();

		for (int i=0; i < nameArray.length; i++)
		{
			// Case-insensitive, so an existing "News" makes "news" unavailable.
			if (((String) nameArray[i]).equalsIgnoreCase(name))
			{
				return false;
			}
		}

		return true;
	}
	
	/** {@inheritDoc} */
	public int getListId(String listName)
	{
		// Linear scan with an exact, case-sensitive match; if two ids share a name, the first one
		// the map iteration reaches wins.
		Iterator iter = listNames.entrySet().iterator();
		Map.Entry entry;

		while (iter.hasNext())
		{
			entry = (Map.Entry) iter.next();

			if (entry.getValue().equals(listName))
			{
				return ((Integer) entry.getKey()).intValue();
			}
		}

		System.out.println("Returned -1 for list name " + listName);

		// getListByName passes -1 on to getList, which returns null unless some row has list_id
		// -1.
		return -1;
	}

	/** {@inheritDoc} */
	public String getListName(int listId)
	{
		return (String) listNames.get(new Integer (listId));
	}

	/** {@inheritDoc} */
	public Collection getLists()
	{
		// The result keeps the order of listIds, which is the order of the last loadLists query.
		ArrayList lists = new ArrayList(listIds.size());

		for (Iterator iter = listIds.iterator(); iter.hasNext(); )
		{
			lists.add(getListName(((Integer) iter.next()).intValue()));
		}

		return lists;
	}

	/** {@inheritDoc} */
	public ListContext getListByName(String name) throws ChainableException
	{
		return getList(getListId(name));
	}

	/** {@inheritDoc} */
	public ListContext getList(int listId) throws ChainableException
	{
		ListContext list = null;

		Statement stmt = null;
		Connection con = null;

		ResultSet rs = null;

		try
		{
			con = getConnection();
			stmt = con.createStatement();

			StringBuffer buf = stringBufferPool.acquire();
			
			buf.append(SQL_SELECT_LIST_BY_ID);
			buf.append(listId);

			// substring(0) yields the buffer contents as a String.
			rs = stmt.executeQuery(buf.substring(0));

			// When no row matches, list stays null and null is returned.
			if (rs.next())
			{
				list = new ListDefinition(rs.getInt(1), rs.getString(2));
				list.setListDescription(rs.getString(3));
				list.setSystemContext(rs.getBoolean(4));
				// The creation column holds the millisecond text that addList wrote, read here as
				// a long.
				list.setCreationDate(new Date(rs.getLong(5)));
			}
			
			stringBufferPool.release(buf);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sqle in getList: " + e.getMessage());
			throw new ChainableException("Error creating list context", e);
		}
		finally
		{
			closeResultSetAndStatement(rs, stmt);
			returnConnection(con);
		}

		return list;
	}

	/** @return The greatest current list Id incremented by one **/
	protected synchronized int nextListId()
	{
		// Pre-increment: if loadLastListId found 7, the first call returns 8.
		return ++lastListId;
	}
	
	/** loads all lists and fills the list names map with name list_id tuples, where list_id
	 *  is the key
	 **/
	protected void loadLists() throws ChainableException
	{
		Connection con = null;
		Statement stmt = null;

		ResultSet rs = null;

		// Both caches are emptied before the query, so a failed query leaves them empty.
		listIds.clear();
		listNames.clear();

		try
		{
			con = getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(SQL_SELECT_LISTS);

			while (rs.next())
			{
				Integer i = new Integer(rs.getInt(3));
				listIds.add(i);
				listNames.put(i, rs.getString(2));
			}
		}
		catch (Exception sqle)
		{
			sqle.printStackTrace();
			throw new ChainableException("Error in AbstractRDBPersistenceManager.initLists()", sqle);
		}
		finally
		{
			closeResultSetAndStatement(rs, stmt);
			returnConnection(con);
		}
	}
	
	private void loadLastListId() throws ChainableException
	{
		Connection con = null;
		Statement stmt = null;

		ResultSet rs = null;

		try
		{
			con = getConnection();
			stmt = con.createStatement();
			
			rs= stmt.executeQuery(SQL_SELECT_MAX_LIST_ID);
			
			// MAX over an empty table is SQL NULL, which getInt reads as 0, and Math.max clamps
			// negatives to 0, so the first new id is 1.
			if (rs.next()) lastListId = Math.max(0, rs.getInt(1));
		}
		catch (SQLException sqle)
		{
			throw new ChainableException("Error setting last list id", sqle);
		}
		finally
		{
			closeResultSetAndStatement(rs, stmt);
			returnConnection(con);
		}
	}
	
	/** {@inheritDoc} */
	public boolean updateListDescription(int listId, String description) throws ChainableException
	{
		boolean updated = false;
		
		Connection con = null;
		Statement stmt = null;

		try
		{
			// A null description stays null and is appended as the bare word null, which sets the
			// column to SQL NULL.
			String longDescription = escapeSql(description, true, false);
			
			StringBuffer buf = stringBufferPool.acquire();
			
			buf.append(SQL_UPDATE_DESCRIPTION).append(longDescription);
			buf.append(SQL_WHERE_LIST_ID).append(listId);
			
			con = getConnection();
			stmt = con.createStatement();
			
			int rows = stmt.executeUpdate(buf.substring(0));
			
			// Zero rows, as with an unknown id, gives false; the cache holds no descriptions, so
			// nothing there needs updating.
			if (rows == 1) updated = true;
			
			stringBufferPool.release(buf);
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			throw new ChainableException("Error updating list description for list " + listId, sqle);
		}
		finally
		{
			closeStatement(stmt);
			returnConnection(con);
		}
		
		return updated;	
	}
	
	/** {@inheritDoc} */
	public boolean renameList(int listId, String name) throws ChainableException
	{
		//check for unique list name
		if (listNames.values().contains(name)) return false;
		
		// The uniqueness check above is exact and case-sensitive against the cached names, unlike
		// isListNameAvailable.
		boolean updated = false;
		
		Connection con = null;
		Statement stmt = null;

		try
		{
			String longName = escapeSql(name, true, false);
			
			StringBuffer buf = stringBufferPool.acquire();
			
			buf.append(SQL_UPDATE_NAME).append(longName);
			buf.append(SQL_WHERE_LIST_ID).append(listId);
			
			con = getConnection();
			stmt = con.createStatement();
			
			int rows = stmt.executeUpdate(buf.substring(0));
			
			if (rows == 1)
			{
				updated = true;
				// Only listNames changes, so getLists keeps the old sort position until the next
				// loadLists.
				listNames.put(new Integer(listId), name);
			}
			
			stringBufferPool.release(buf);
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			throw new ChainableException("Error updating list name for list " + listId, sqle);
		}
		finally
		{
			closeStatement(stmt);
			returnConnection(con);
		}
		
		return updated;	
	}
	
	/** {@inheritDoc} */
	public boolean deleteList(int listId) throws ChainableException
	{
		boolean deleted = false;

		System.out.println("list to delete: " + listId);

		Connection con = null;
		Statement stmt = null;
		
		try
		{
			StringBuffer buf = stringBufferPool.acquire();
			buf.append(SQL_DELETE_LIST).append(listId);
			
			con = getConnection();
			stmt = con.createStatement();

			int rows = stmt.executeUpdate(buf.substring(0));

			if (rows == 1) deleted = true;
			
			stringBufferPool.release(buf);	
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			// Only the message is kept; the SQLException is not chained as a cause.
			throw new ChainableException("Error deleting list "
				+ listId + " from database");
		}
		finally
		{
			closeStatement(stmt);
			returnConnection(con);
			
			// Runs even when the delete failed or matched no row; listNames is left untouched, so
			// getListName and getListId still resolve the id until the next loadLists.
			for (Iterator iter = listIds.iterator(); iter.hasNext(); )
			{
				if (((Integer) iter.next()).intValue() == listId) iter.remove();
			}
		}

		return deleted;
	}
}
