/*
 * Collects SQL write statements and runs them as one JDBC batch in a single transaction on the
 * connection it was given. Callers add statements, call executeBatch, then read isSucceeded and
 * the update-count arrays. A failed batch is rolled back and recorded rather than thrown;
 * statements stay in the list after execution, so a second call runs all of them again.
 */
package de.dordedor.inxmail.persistence;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchUpdater {
	private Connection connection;
	private List statements;
	private boolean succeeded;
	private int[] updateCounts;
	private int[] failedUpdateCounts;

	public BatchUpdater(Connection connection) {
		this.connection = connection;
		statements = new ArrayList(5);
	}


	public void addStatement(String statement) {
		// The check is a case-insensitive substring test anywhere in the text, not only at the
		// start of the statement.
		if (statement.toLowerCase().indexOf("update") != -1
			|| statement.toLowerCase().indexOf("delete") != -1
			|| statement.toLowerCase().indexOf("insert") != -1) {
			System.out.println("Adding batch statement: " + statement);
			statements.add(statement);
		} else {
			throw new IllegalArgumentException("Add SQL update statements only: " + statement);
		}
	}

	public void executeBatch() throws SQLException {
		// An empty batch counts as success without touching the connection; updateCounts then
		// stays null.
		if(statements.size()==0){
		//nothing to do
			succeeded=true;
			return;
		}
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			connection.setAutoCommit(false);
			for (Iterator it = statements.iterator(); it.hasNext();) {
				String sql = (String) it.next();
				stmt.addBatch(sql);
			}

			try {
				System.out.println("Running batch update.");
				updateCounts = stmt.executeBatch();
				connection.commit();
				succeeded = true;
				java.lang.System.out.println("Successfully commited batch update.");
			} catch (BatchUpdateException b) {
				java.lang.System.out.println("A database error occurred: " + b.getMessage());
				// Keeps the counts the driver reported before the failure; succeeded stays false
				// and no exception leaves the method.
				failedUpdateCounts = b.getUpdateCounts();
				// Next, handle the errors
				java.lang.System.out.println("running rollback");
				try {
					connection.rollback();
				} catch (SQLException sqle) {
					System.out.println("Rollback failed.");
				}

			}
		} catch (SQLException e) {
			java.lang.System.out.println("A database error occurred: " + e.getMessage());
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public int getStatementCount() {
		return statements.size();
	}

	/**
	 * Null until a non-empty batch has committed.
	 */
	public int[] getUpdateCounts() {
		return updateCounts;
	}

	/**
	 * Returns the update counts reported by the failed batch, or null if the batch did not fail.
	 */
	public int[] getFailedUpdateCounts() {
		return failedUpdateCounts;
	}


	public boolean isSucceeded() {
		return succeeded;
	}

}
