/*
 * Stores named text modules in the text_module table over JDBC, building each SQL string in a
 * buffer borrowed from a shared pool, running it on a connection obtained from the superclass, and
 * handing back the statement, connection and buffer in finally. The four write methods turn off
 * auto-commit, commit after a single executeUpdate, and report true only when exactly one row
 * changed. On an SQLException they roll back and return false, and they throw ChainableException
 * only when the rollback itself fails. The two read methods wrap any SQLException in
 * ChainableException. Subclasses only supply the persistence manager key.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.StringBufferPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Defines a generic persistence scheme for text modules.
 */
public abstract class TextModulePersistenceBase extends AbstractDatabasePersistence
implements TextModulePersistence {
	/**
	 * One pool is shared by every instance and subclass, looked up in the Messages registry under
	 * "stringBufferPool"; each acquire in this class is paired with a release so buffers go back
	 * for reuse.
	 */
	protected final static StringBufferPool stringBufferPool =
		(StringBufferPool)Messages.get("stringBufferPool");
	/**
	 * Only a prefix: the escaped name and text follow as the two column values, separated by a
	 * comma, so the table's first column must hold the name and its second the data.
	 */
	protected final static String insertSql = "INSERT INTO text_module VALUES(";
	protected final static String deleteSql =
		"DELETE FROM text_module WHERE text_module_name=";
	protected final static String selectDataSql =
		"SELECT text_module_data FROM text_module WHERE text_module_name=";
	protected final static String selectNamesSql =
		"SELECT text_module_name FROM text_module ORDER BY text_module_name";
	protected final static String updateDataSql =
		"UPDATE text_module SET text_module_data=";
	protected final static String updateNameSql =
		"UPDATE text_module SET text_module_name=";
	/**
	 * Starts with a space so it can follow the SET value directly; update and rename both use it.
	 */
	protected final static String whereNameSql = " WHERE text_module_name=";

	/**
	 * The key passed up selects which persistence manager the superclass uses for its connections.
	 */
	public TextModulePersistenceBase(String persistenceManagerKey)
	throws ChainableException {
		super(persistenceManagerKey);
	}

	/**
	 * No setup is needed here; the method exists to satisfy the superclass or interface.
	 */
	public void init() {}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#addTextModule(java.lang.String, java.lang.String)
	 */
	public boolean addTextModule(String moduleName, String moduleText)
        throws ChainableException {
		boolean isOperationSuccessful = false;
		Connection connection = null;
		Statement addModuleStatement = null;
		StringBuffer sb = stringBufferPool.acquire();
		// Only a capacity hint: longer module texts make the buffer grow as needed.
		sb.ensureCapacity(574);

		try {
			// Both values are escaped before any connection is taken, and the escaped values are
			// appended below with no quotes added here.
			moduleName = escapeSql(moduleName, true, false);
			moduleText = escapeSql(moduleText, true, false);
			connection = getConnection();
			// With auto-commit off, the INSERT commits or rolls back explicitly as one
			// transaction.
			connection.setAutoCommit(false);
			addModuleStatement = connection.createStatement();
			sb.append(insertSql);
			// Only add trims the name, and it trims the already escaped form; delete, update and
			// rename use the name untrimmed.
			sb.append(moduleName.trim());
			sb.append(',');
			sb.append(moduleText);
			sb.append(')');

			int rowsAffected = addModuleStatement.executeUpdate(sb.toString());
			connection.commit();

			// One inserted row gives true. Any other count gives false even though the statement
			// was committed.
			if (rowsAffected == 1) isOperationSuccessful = true;
		} catch (SQLException e1) {
			try {
				System.out.println("Saving new text module " + moduleName +
					" failed: " + e1.getMessage());
				System.out.println("Running rollback...");
				// If this rollback succeeds the SQLException is swallowed, and the caller sees
				// only a false return.
				connection.rollback();
			} catch (SQLException e2) {
				System.out.println("Rollback failed.");
				throw new ChainableException(
					"Couldn't save new text module " + moduleName + ".", e1);
			}
		} finally {
			// Cleanup runs on every path. The statement is closed before its connection goes back
			// to the pool, and the buffer is released last.
			closeStatement(addModuleStatement);
			returnConnection(connection);
			stringBufferPool.release(sb);
		}

		return isOperationSuccessful;
	}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#deleteTextModule(java.lang.String)
	 */
	public boolean deleteTextModule(String moduleName)
        throws ChainableException {
		boolean isOperationSuccessful = false;
		Connection connection = null;
		Statement deleteStatement = null;

		try {
			connection = getConnection();
			connection.setAutoCommit(false);
			deleteStatement = connection.createStatement();
			StringBuffer sb = stringBufferPool.acquire();
			sb.ensureCapacity(142);
			moduleName = escapeSql(moduleName, true, false);
			sb.append(deleteSql);
			sb.append(moduleName);
			// substring(0) copies the whole buffer into a String before the buffer is released.
			// This local shadows the static deleteSql field.
			String deleteSql = sb.substring(0);
			int rowsAffected = deleteStatement.executeUpdate(deleteSql);
			connection.commit();
			stringBufferPool.release(sb);

			// Deleting a name that is not stored affects 0 rows, so it commits, prints nothing and
			// returns false without an exception.
			if (rowsAffected == 1) {
				System.out.println("Successfully deleted text module " + moduleName);
				isOperationSuccessful = true;
			}
		} catch (SQLException e1) {
			try {
				System.out.println("Deleting text module " + moduleName + " failed: " + e1.getMessage());
				System.out.println("Running rollback...");
				connection.rollback();
			} catch (SQLException e2) {
				System.out.println("Rollback failed.");
				throw new ChainableException(
					"Couldn't delete text module " + moduleName + ".", e1);
			}
		} finally {
			closeStatement(deleteStatement);
			returnConnection(connection);
		}

		return isOperationSuccessful;
	}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#getTextModule(java.lang.String)
	 */
	public String getTextModule(String moduleName) throws ChainableException {
		String moduleText = null;
		Connection connection = null;
		Statement textModuleStatement = null;
		ResultSet textModuleResults = null;

		try {
			// Reads need no transaction, so auto-commit is left as the connection provides it.
			StringBuffer sb = stringBufferPool.acquire();
			connection = getConnection();
			textModuleStatement = connection.createStatement();
			moduleName = escapeSql(moduleName, true, false);
			sb.append(selectDataSql);
			sb.append(moduleName);
			String selectSQL = sb.substring(0);
			textModuleResults = textModuleStatement.executeQuery(selectSQL);
			stringBufferPool.release(sb);

			// Only the first matching row is read. When no row matches, the method returns null.
			if (textModuleResults.next()) {
				moduleText = textModuleResults.getString(1);
			}
		} catch (SQLException e) {
			System.out.println("SQLException in getTextModule: " + e);
			e.printStackTrace();
			throw new ChainableException(
				"Error retreiving text module " + moduleName, e);
		} finally {
			closeResultSetAndStatement(textModuleResults, textModuleStatement);
			returnConnection(connection);
		}

		return moduleText;
	}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#getTextModuleNames()
	 */
	public Collection getTextModuleNames() throws ChainableException {
		// The TreeSet keeps the names in natural string order and drops duplicates, whatever order
		// the rows come in.
		Set moduleNames = new TreeSet();
		Connection connection = null;
		Statement moduleNamesStatement = null;
		ResultSet moduleNameResults = null;

		try {
			connection = getConnection();
			moduleNamesStatement = connection.createStatement();
			// The query has no parameters, so it runs without a pooled buffer.
			moduleNameResults = moduleNamesStatement.executeQuery(selectNamesSql);

			while (moduleNameResults.next()) {
				moduleNames.add(moduleNameResults.getString(1));
			}
		} catch (SQLException e) {
			System.out.println("sqle in getTextModuleNames: " + e);
			e.printStackTrace();
			throw new ChainableException("Could not retreive text module names", e);
		} finally {
			closeResultSetAndStatement(moduleNameResults, moduleNamesStatement);
			returnConnection(connection);
		}

		return moduleNames;
	}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#updateTextModule(java.lang.String, java.lang.String)
	 */
	public boolean updateTextModule(String name, String moduleText)
        throws ChainableException {
		StringBuffer sb = stringBufferPool.acquire();
		sb.ensureCapacity(574);
		boolean isOperationSuccessful = false;
		Connection connection = null;
		Statement updateModuleStatement = null;

		try {
			name = escapeSql(name, true, false);
			moduleText = escapeSql(moduleText, true, false);
			connection = getConnection();
			connection.setAutoCommit(false);
			updateModuleStatement = connection.createStatement();
			sb.append(updateDataSql);
			sb.append(moduleText);
			sb.append(whereNameSql);
			sb.append(name);
			// The full UPDATE, including the module text, is printed to standard output before it
			// runs.
			System.out.println(sb.substring(0));
			int rowsAffected = updateModuleStatement.executeUpdate(sb.toString());
			connection.commit();

			// Updating a name that does not exist affects 0 rows and returns false.
			if (rowsAffected == 1) isOperationSuccessful = true;
		} catch (SQLException e1) {
			try {
				System.out.println(
					"Saving text module " + name + " failed: " + e1.getMessage());
				System.out.println("Running rollback...");
				connection.rollback();
			} catch (SQLException e2) {
				System.out.println("Rollback failed.");
				throw new ChainableException(
					"Couldn't save text module " + name + ".", e1);
			}
		} finally {
			closeStatement(updateModuleStatement);
			returnConnection(connection);
			stringBufferPool.release(sb);
		}

		return isOperationSuccessful;
	}

	/* (non-Javadoc)
	 * @see de.dordedor.inxmail.persistence.TextModulePersistence#renameTextModule(java.lang.String, java.lang.String)
	 */
	public boolean renameTextModule(String newName, String oldName)
        throws ChainableException {
		boolean isOperationSuccessful = false;
		Connection connection = null;
		Statement renameModuleStatement = null;
		StringBuffer sb = stringBufferPool.acquire();

		try {
			sb.ensureCapacity(142);
			connection = getConnection();
			connection.setAutoCommit(false);
			renameModuleStatement = connection.createStatement();
			newName = escapeSql(newName, true, false);
			oldName = escapeSql(oldName, true, false);
			// The new name goes into the SET clause and the old name into the WHERE clause. For
			// example, renameTextModule("b", "a") builds "UPDATE text_module SET
			// text_module_name=" + escaped "b" + " WHERE text_module_name=" + escaped "a".
			sb.append(updateNameSql);
			sb.append(newName);
			sb.append(whereNameSql);
			sb.append(oldName);

			int rowsAffected = renameModuleStatement.executeUpdate(sb.toString());
			connection.commit();

			// Renaming a name that does not exist affects 0 rows and returns false.
			if (rowsAffected == 1) isOperationSuccessful = true;
		} catch (SQLException e1) {
			try {
				System.out.println("Renaming text module " + oldName + " failed: " + e1.getMessage());
				System.out.println("Running rollback...");
				connection.rollback();
			} catch (SQLException e2) {
				System.out.println("Rollback failed.");

				throw new ChainableException(
					"Couldn't rename text module " + oldName + ".", e1);
			}
		} finally {
			closeStatement(renameModuleStatement);
			returnConnection(connection);
			stringBufferPool.release(sb);
		}

		return isOperationSuccessful;
	}
}
