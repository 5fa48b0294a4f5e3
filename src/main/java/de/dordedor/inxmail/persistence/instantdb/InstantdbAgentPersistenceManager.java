/*
 * Records an agent's membership in a mailing list as a list_agent row holding the list id, agent
 * id, priority, active flag and a millisecond timestamp. addAgentToList replaces any existing row
 * for the agent and list pair by batching a DELETE and then an INSERT in one transaction.
 * isAgentActive reads the stored flag back for a pair of ids. The buffer pool and the connection
 * and statement helpers come from AbstractAgentDao.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.persistence.AbstractAgentDao;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Agent persistence for InstantDB.
 */
public final class InstantdbAgentPersistenceManager extends AbstractAgentDao {
       /**
        * These are quoted SQL literals, ready to be spliced into the INSERT text as they are.
        */
       private static final String TRUE_VALUE = "'true'";
       private static final String FALSE_VALUE = "'false'";

       /**
        * Creates a new AgentPersistenceManager for InstantDB
        *
        * @throws ChainableException
        */
       public InstantdbAgentPersistenceManager() throws ChainableException {
               super(InstantdbConstants.INSTANTDB);
       }

       public boolean addAgentToList(Agent agent, int listId, int priority)
       throws ChainableException {
               boolean operationSuccessful = false;
               StringBuffer sb = stringBufferPool.acquire();
               Connection connection = null;
               Statement statement = null;

               try {
                       connection = getConnection();
                       connection.setAutoCommit(false);
                       statement = connection.createStatement();
                       // Empties the pooled buffer before the DELETE is built. It is emptied again
                       // before the INSERT so that both statements can be taken from the same
                       // buffer.
                       sb.delete(0, sb.length());
                       sb.append("DELETE FROM list_agent WHERE list_id = ");
                       // The list id in both statements is read from the agent's own list context,
                       // cast to BusinessObject.
                       sb.append(((BusinessObject) agent.getListContext())
                                       .getIntId());
                       sb.append(" AND agent_id = ");
                       sb.append(((BusinessObject) agent).getIntId());
                       // The DELETE is queued first, so re-adding an agent to the same list
                       // replaces its row instead of adding a second one.
                       statement.addBatch(sb.substring(0));
                       sb.delete(0, sb.length());
                       // Column order is list id, agent id, priority, active flag, time. For list
                       // 3, agent 7, priority 2 and an active agent this gives "INSERT INTO
                       // list_agent VALUES( 3, 7, 2, 'true', <current millis>)".
                       sb.append("INSERT INTO list_agent VALUES( ");
                       sb
                                       .append(((BusinessObject) agent.getListContext())
                                                       .getIntId()).append(',').append(' ');
                       sb.append(((BusinessObject) agent).getIntId()).append(
                                       ',').append(' ');
                       sb.append(priority).append(',').append(' ');
                       sb.append(agent.isActive() ? TRUE_VALUE : FALSE_VALUE)
                                       .append(',').append(' ');
                       sb.append(System.currentTimeMillis()).append(')');
                       statement.addBatch(sb.substring(0));

                       try {
                               // Both queued statements run together and are committed only if the
                               // batch succeeds.
                               statement.executeBatch();
                               connection.commit();
                               operationSuccessful = true;
                               System.out
                                               .println("Successfully commited batch update.");
                       } catch (BatchUpdateException bue) {
                               // After a batch failure and a successful rollback, the method
                               // returns false instead of throwing.
                               System.out.println("Running rollback...");

                               try {
                                       connection.rollback();
                               } catch (SQLException e2) {
                                       System.out.println("Rollback failed.");
                                       // A failed rollback is rethrown and then wrapped by the
                                       // outer catch below.
                                       throw e2;
                               }
                       }
               } catch (Exception e1) {
                       // Any exception, checked or runtime, from building or running the batch
                       // ends up here. The message includes the agent name and the list id.
                       throw new ChainableException("Couldn't add Agent "
                                       + agent.getAgentName() + " to list "
                                       + ((BusinessObject) agent.getListContext())
                                                       .getIntId(), e1);
               } finally {
                       closeStatement(statement);
                       returnConnection(connection);
                       stringBufferPool.release(sb);
               }

               return operationSuccessful;
       }

       public boolean isAgentActive(int listId, int agentId)
       throws ChainableException {
               boolean isAgentActive = false;
               Connection connection = null;
               Statement statement = null;
               ResultSet queryResult = null;

               try {
                       StringBuffer sb = stringBufferPool
                                       .acquire();
                       sb
                                       .append("SELECT agent_active FROM list_agent WHERE list_id = ");
                       sb.append(listId);
                       sb.append(" AND agent_id = ").append(agentId);
                       connection = getConnection();
                       statement = connection.createStatement();
                       queryResult = statement.executeQuery(sb.substring(0));

                       // When no row exists for the pair, the agent counts as inactive.
                       if (queryResult.next()) {
                               // The first column is read as an int, and any nonzero value counts
                               // as active.
                               isAgentActive = queryResult.getInt(1) != 0;
                       }

                       stringBufferPool.release(sb);
               } catch (SQLException e1) {
                       throw new ChainableException("Error in isAgentActive", e1);
               } finally {
                       closeResultSetAndStatement(queryResult, statement);
                       returnConnection(connection);
               }

               return isAgentActive;
       }
}
