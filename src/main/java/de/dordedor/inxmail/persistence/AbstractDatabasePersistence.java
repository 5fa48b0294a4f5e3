package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base for modules that keep their connections in a pool from ConnectionPoolManager; connections
 * are requested and returned under the module's name.
 */
public abstract class AbstractDatabasePersistence extends AbstractModule
{
	private static final String BACKSLASH = "\\";
	private static final String DOUBLE_BACKSLASH = "\\\\";
	private static final String QUADRUPLE_BACKSLASH = "\\\\\\\\";
	private static final String QUOTE = "\'";
	private static final String ESCAPED_QUOTE = "\\\'";

	public AbstractDatabasePersistence(String configFile) throws ChainableException
	{
		super(configFile);
		
		try
		{
			// The pool is registered before any connection is requested, and any failure here
			// makes the constructor fail with a ChainableException.
			ConnectionPoolManager.instance().addConnectionPool(configFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ChainableException("Error initializing ConnectionPool", e);
		}
	}

	/** Escapes backslashes and single quotes for use inside an SQL string literal and
	 * optionally encloses the result in single quotes.
	 *
	 * @param sql - The string to escape
	 * @param encloseInQuotes - Encloses <code>sql</code> in single quotes
	 * @param useDoubleBackslash - Replaces each backslash with four backslashes instead of two
	 * @return The escaped string, or null if <code>sql</code> is null
	 **/
	protected String escapeSql(String sql, boolean encloseInQuotes, boolean useDoubleBackslash)
	{
		if (sql != null)
		{
			// Backslashes must be escaped before quotes; otherwise the backslash added before each
			// quote would be doubled too, e.g. a'b -> a\'b -> a\\'b, which ends the literal early.
			if (sql.indexOf(BACKSLASH) != -1)
			{
				// With useDoubleBackslash, a\b becomes a\\\\b instead of a\\b.
				if (useDoubleBackslash)
				{
					sql = StringUtils.replaceAll(sql, BACKSLASH, QUADRUPLE_BACKSLASH);
				}
				else
				{
					sql = StringUtils.replaceAll(sql, BACKSLASH, DOUBLE_BACKSLASH);
				}
			}

			if (sql.indexOf(QUOTE) != -1)
			{
				sql = StringUtils.replaceAll(sql, QUOTE, ESCAPED_QUOTE);
			}

			// Quoting comes last so the enclosing quotes are not escaped; a null input stays null
			// even when encloseInQuotes is set.
			if (encloseInQuotes)
			{
				sql = QUOTE + sql + QUOTE;
			}
		}

		return sql;
	}
	
	/** Executes an SQL update statement given by <code>statement</code>.
	 * 
	 * @param statement - The SQL statement to execute
	 * @return The number of rows affected by the statement or -1 if the statement failed
	 * and was rolled back
	 **/
	protected int executeUpdateStatement(String statement) throws SQLException
	{
		int resultCount = -1;
		
		Connection con = null;
		Statement stmt = null;
		
		try
		{
			con = getConnection();
			// Auto-commit is off so the update only takes effect on commit and a failed statement
			// can be rolled back.
			con.setAutoCommit(false);
			stmt = con.createStatement();
			
			System.out.println("Executing update statement: " + statement);
			
			resultCount = stmt.executeUpdate(statement);
			
			con.commit();
			
			return resultCount;
		}
		catch (SQLException sqle)
		{
			// If the rollback succeeds the SQLException is not rethrown and the method returns -1;
			// the original exception is rethrown only when the rollback also fails.
			try
			{
				System.out.println("Executing update statement failed: " + statement);
				if (sqle.getMessage() != null) System.out.println("Error was: " + sqle.getMessage()); 
				System.out.println("Running rollback...");
				con.rollback();
			}
			catch (SQLException sqle2)
			{
				System.out.println("Rollback failed.");
				throw sqle;
			}
		}
		finally
		{
			// Runs on every path, including the early return, so the statement is closed before
			// the connection goes back to the pool.
			closeStatement(stmt);
			returnConnection(con);
		}
		
		return resultCount;
	}

	/** Removes the database connection pool
	 *
	 **/
	public void run()
	{
		ConnectionPoolManager.instance().removeConnectionPool(name);
	}

	protected Connection getConnection() throws SQLException
	{
		return ConnectionPoolManager.instance().requestConnection(name);
	}
	
	protected void returnConnection(Connection con)
	{
		ConnectionPoolManager.instance().returnConnection(con, name);
	}
	
	protected void closeResultSet(ResultSet rs)
	{
		try
		{
			rs.close();
		}
		catch (Exception e)
		{
			// ignore close errors
		}
		finally
		{
			// Clearing the parameter affects only this copy; a null argument is tolerated because
			// the resulting exception is ignored like any close error.
			rs = null;
		}
	}
	
	protected void closeStatement(Statement stmt)
	{
		try
		{
			stmt.close();
		}
		catch (Exception e)
		{
			// ignore close errors
		}
		finally
		{
			stmt = null;
		}
	}

	protected void closeResultSetAndStatement(ResultSet rs, Statement stmt)
	{
		try
		{
			rs.close();
		}
		catch (Exception e)
		{
			// ignore close errors
		}
		finally
		{
			rs = null;
		}

		// A separate try, so the statement is still closed when closing the result set fails.
		try
		{
			stmt.close();
		}
		catch (Exception e)
		{
			// ignore close errors
		}
		finally
		{
			stmt = null;
		}
	}

	/** Closes a given ResultSet and Statement
	 *
	 * @param stmt - the Statement to close
	 * @param rs - the ResultSet to close
	 **/
	protected void closeStatementAndResultSet(Statement stmt, ResultSet rs)
	{
		closeResultSetAndStatement(rs, stmt);
	}
}
