/*
 * Manages rows of the attribute table on InstantDB and matches attribute names with LIKE followed
 * by IGNORE CASE. addAttributeToDatabase first looks up an existing id for the name. Only when
 * none is found does it insert a new row, numbered by nextAttributeId(), in its own transaction.
 * getAttributeId returns the first matching id or -1.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.persistence.JdbcAttributePersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class InstantdbAttributePersistenceManager extends JdbcAttributePersistence {
       /**
        * Appended after the LIKE operand, with a separating space, so that names differing only in
        * case match.
        */
       private static final String IGNORE_CASE_CLAUSE = "IGNORE CASE";
       /**
        * Ends with LIKE and a space, so the escaped name follows directly as the pattern.
        */
       private static final String ATTRIBUTE_ID_QUERY =
               "SELECT attribute_id FROM attribute WHERE attribute_name LIKE ";

       /**
        * Constructor for InstantdbAttributePersistenceManager.
        * 
        * @throws Exception
        */
       public InstantdbAttributePersistenceManager() throws Exception {
               super(InstantdbConstants.INSTANTDB);
       }

       /**
        * Adds the attribute unless one with the same name (ignoring case) exists.
        */
       public boolean addAttributeToDatabase(String attributeName)
       throws ChainableException {
               boolean isOperationSuccessful = false;
               Connection connection = null;
               Statement statement = null;
               ResultSet queryResult = null;

               try {
                       StringBuffer sb = STRING_BUFFER_POOL
                                       .acquire();
                       sb.append(ATTRIBUTE_ID_QUERY);
                       // The lookup escapes the name with the third flag set to true, while the
                       // INSERT below escapes it with that flag set to false.
                       sb.append(escapeSql(attributeName, true, true))
                                       .append(' ');
                       sb.append(IGNORE_CASE_CLAUSE);
                       connection = getConnection();
                       statement = connection.createStatement();
                       queryResult = statement.executeQuery(sb.substring(0));

                       // If a matching name already exists, nothing is inserted and the method
                       // returns false without an error.
                       if (!queryResult.next()) {
                               // The lookup's result set and statement are closed before the
                               // statement variable is reused for the INSERT.
                               closeResultSetAndStatement(queryResult, statement);
                               connection.setAutoCommit(false);
                               statement = connection.createStatement();
                               sb.delete(0, sb.length());
                               sb.append("INSERT INTO attribute VALUES(");
                               // The new id is fetched while this insert is being built, before
                               // any row is written.
                               sb.append(nextAttributeId());
                               sb.append(',');
                               sb.append(escapeSql(attributeName, true, false));
                               sb.append(')');
                               System.out.println(sb.substring(0));

                               try {
                                       int rowsAffected = statement
                                                       .executeUpdate(sb.substring(0));
                                       connection.commit();

                                       // One inserted row gives true.
                                       if (rowsAffected == 1) isOperationSuccessful = true;
                               } catch (SQLException e1) {
                                       // The insert is rolled back and the SQLException rethrown,
                                       // so the outer catch wraps it in ChainableException.
                                       connection.rollback();
                                       throw e1;
                               }
                       }

                       // This is reached only when no SQLException occurred.
                       STRING_BUFFER_POOL.release(sb);
               } catch (SQLException e1) {
                       e1.printStackTrace();
                       throw new ChainableException("Error adding attribute '"
                                       + attributeName + "' to database", e1);
               } finally {
                       closeResultSetAndStatement(queryResult, statement);
                       returnConnection(connection);
               }

               return isOperationSuccessful;
       }

       public int getAttributeId(String attributeName)
       throws ChainableException {
               // -1 is returned when no attribute name matches.
               int attributeId = -1;
               Connection connection = null;
               Statement statement = null;
               ResultSet queryResults = null;

               try {
                       attributeName = escapeSql(attributeName, true, true);
                       StringBuffer sb = STRING_BUFFER_POOL
                                       .acquire();
                       sb.append(ATTRIBUTE_ID_QUERY);
                       sb.append(attributeName);
                       sb.append(' ');
                       sb.append(IGNORE_CASE_CLAUSE);
                       connection = getConnection();
                       statement = connection.createStatement();
                       queryResults = statement.executeQuery(sb.substring(0));

                       if (queryResults.next()) {
                               // Negative ids are clamped to -1, so a stored -5 is reported as -1,
                               // while 0 or any positive id passes through unchanged.
                               attributeId = Math.max(queryResults.getInt(1), -1);
                       }

                       STRING_BUFFER_POOL.release(sb);
               } catch (SQLException e1) {
                       e1.printStackTrace();
                       // attributeName was reassigned above, so this message shows the escaped
                       // form of the name.
                       throw new ChainableException(
                                       "Error retreiving attribute Id for attribute "
                                                       + attributeName);
               } finally {
                       closeResultSetAndStatement(queryResults, statement);
                       returnConnection(connection);
               }

               return attributeId;
       }
}
