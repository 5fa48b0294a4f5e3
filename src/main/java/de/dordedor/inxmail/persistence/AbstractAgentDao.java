/*
 * Reads and changes agents and their assignments to lists, using the agent table for names and
 * implementing classes and the list_agent table for per-list rows holding precedence, an active
 * bit and a creation time in milliseconds. Every method follows one pattern: take a buffer from
 * the shared pool, append literal SQL and integer ids, borrow a connection from the inherited
 * getConnection, run the statement, release the buffer, and close the result set and statement and
 * return the connection in finally. The only shared state is the static buffer pool.
 * addAgentToList writes the creation time that getAgentCreationDate later reads back as a long.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.inxmail.agent.Agent;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAgentDao extends AbstractDatabasePersistence implements AgentDao{
	/**
	 * Pool looked up once from Messages and shared by every instance of every subclass; each
	 * method acquires a buffer and releases it after its statement has run.
	 */
	protected final static StringBufferPool stringBufferPool=(StringBufferPool)Messages.get("stringBufferPool");
	/**
	 * Always appended straight after an integer id, so its leading space keeps the number and AND
	 * apart.
	 */
	protected final static String AGENT_ID_CONDITION=" AND agent_id = ";
	/**
	 * Must follow SELECT_AGENT_PRECEDENCE plus a list id, or the two tables in its FROM clause are
	 * not joined on agent_id.
	 */
	protected final static String LIST_AGENT_JOIN_CONDITION=	" AND list_agent.agent_id = agent.agent_id";
	protected final static String DELETE_LIST_AGENT="DELETE FROM list_agent WHERE list_id = ";
	/**
	 * SQL bit-value literal for the agent_active column, paired with BIT_TRUE.
	 */
	protected final static String BIT_FALSE="b'0'";
	/**
	 * Values are positional: list id, agent id, precedence, active bit and creation time in
	 * milliseconds, as addAgentToList appends them.
	 */
	protected final static String INSERT_LIST_AGENT="INSERT INTO list_agent VALUES( ";
	//get agent info:
	protected final static String SELECT_AGENT_ACTIVE="SELECT agent_active FROM list_agent WHERE list_id = ";
	protected final static String SELECT_AGENT_CREATION_DATE="SELECT agent_creation_date FROM list_agent WHERE list_id = ";
	
	protected final static String SELECT_AGENT_BASIC="SELECT agent_name, agent_class FROM agent WHERE agent_id = ";
	//get agent precedences:
	protected final static String SELECT_AGENT_PRECEDENCE="SELECT agent.agent_name, list_agent.agent_presedence FROM agent, list_agent WHERE list_agent.list_id = ";
	
	//get agent id by name
	protected final static String SELECT_AGENT_ID_BY_NAME="SELECT agent_id FROM agent WHERE agent_name = '";
	
	//get agentName
	protected final static String SELECT_AGENT_NAME="SELECT agent_name FROM agent WHERE agent_id = ";
	
	//get all agentNames
	protected final static String SELECT_ALL_AGENT_NAMES="SELECT ALL agent_name FROM agent ORDER BY agent_name";
	
	protected final static String BIT_TRUE="b'1'";
	
	protected final static String UPDATE_AGENT_ACTIVE="UPDATE list_agent SET agent_active = ";
	protected final static String WHERE_LIST_ID="WHERE list_id = ";
	
	public AbstractAgentDao(String persistenceName) throws ChainableException {
		super(persistenceName);
	}
	
	public void init(){
		
	}

	/**
	 * Returns an empty map when no agent row matches, otherwise the keys "agentName" and
	 * "agentClass" taken from the first row.
	 */
	public Map getAgentInfo(int agentId)throws ChainableException{
		Map agentInfo = new HashMap();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			StringBuffer listQuery = stringBufferPool.acquire();
			//sample: "SELECT agent_name, agent_class FROM agent WHERE agent_id = "
			listQuery.append(SELECT_AGENT_BASIC).append(agentId);
			con = this.getConnection();
			stmt = con.createStatement();
			rs=stmt.executeQuery(listQuery.substring(0));
			if( rs.next()){
				agentInfo.put("agentName",rs.getString(1));
				agentInfo.put("agentClass",rs.getString(2));
			}
			stringBufferPool.release(listQuery);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Error retreiving basic agent information "+e.getMessage());
			// Any exception, not only SQLException, is printed and then wrapped, so callers see a
			// ChainableException.
			throw new ChainableException("Error retreiving basic agent information",e);
		}finally{
			this.closeResultSetAndStatement(rs, stmt);
			this.returnConnection(con);
		}
		return agentInfo;
	}
	
	
	/**
	 * Returns null when the list has no row for this agent.
	 */
	public Date getAgentCreationDate(int listId, int agentId) throws ChainableException{
		Date creationDate=null;
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			StringBuffer sqlQuery = stringBufferPool.acquire();
			sqlQuery.append(SELECT_AGENT_CREATION_DATE).append(listId).append(AGENT_ID_CONDITION).append(agentId);
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(sqlQuery.substring(0));
			if(rs.next()){
				// The column holds epoch milliseconds, as written by addAgentToList from
				// System.currentTimeMillis, so it maps directly to a Date.
				long longDate = rs.getLong(1);
				creationDate=new Date(longDate);	
			}
			stringBufferPool.release(sqlQuery);
		}catch(SQLException sqle){
			sqle.printStackTrace();
			throw new ChainableException("Error retreiving creation date for agent "+agentId+" in list "+listId);
		}finally{
			this.closeResultSetAndStatement(rs,stmt);
			this.returnConnection(con);
		}
		return creationDate;
	}


	/**
	 * Returns null when no agent has this id.
	 */
	public String getAgentName(int agentId) throws ChainableException{
	    String returnString=null;    
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    try{
	        StringBuffer nameQuery = stringBufferPool.acquire();
	        //sample: "SELECT agent_name FROM agent WHERE agent_id = "
	        nameQuery.append(SELECT_AGENT_NAME).append(agentId);
	        con = this.getConnection();
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(nameQuery.substring(0));
	        if(rs.next()){
	            returnString = rs.getString(1);
	        }
	        stringBufferPool.release(nameQuery);
	    }catch(SQLException sqle){
	        throw new ChainableException("Error retreiving agentName: "+sqle.getMessage());
	    }finally{
	        this.closeResultSetAndStatement(rs, stmt);
	        this.returnConnection(con);
	    }
	    return returnString;
	}
	
	/**
	 * Names come back sorted by agent_name; the collection is empty, not null, when the table has
	 * no rows.
	 */
	public Collection getAllAgentNames() throws ChainableException{
	    Collection agentNames = new ArrayList();
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    try{
	        con = this.getConnection();
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(SELECT_ALL_AGENT_NAMES);
	        while(rs.next()){
	            agentNames.add(rs.getString(1));
	        }
	    }catch(SQLException sqle){
	        throw new ChainableException("Error retreiving all agent names: "+sqle.getMessage());
	    }finally{
	        this.closeResultSetAndStatement(rs, stmt);
	        this.returnConnection(con);
	    }
	    return agentNames;
	}
	
	/**
	 * Without a matching list_agent row the result is false, the same as an inactive agent.
	 */
	public boolean isAgentActive(int listId, int agentId) throws ChainableException{
		boolean active = false;
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			StringBuffer activeQuery = stringBufferPool.acquire();
			//sample: "SELECT agent_active FROM list_agent WHERE list_id = "
			activeQuery.append(SELECT_AGENT_ACTIVE).append(listId).append(AGENT_ID_CONDITION).append(agentId);
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(activeQuery.substring(0));
			if(rs.next()){
				active=rs.getBoolean(1);
			}
			stringBufferPool.release(activeQuery);
		}catch(SQLException sqle){
			throw new ChainableException("Error in isAgentActive",sqle);
		}finally{
			this.closeResultSetAndStatement(rs, stmt);
			this.returnConnection(con);
		}
		return active;
	}
	
	
	/**
	 * True only when exactly one row changed; with no matching assignment, or with several, the
	 * result is false.
	 */
	public boolean setAgentActive(int listId, int agentId, boolean active) throws ChainableException{
		int agentUpdateCount=0;
		Connection con=null;
		Statement stmt=null;
		try{
			StringBuffer updateQuery = stringBufferPool.acquire();
			//sample: "UPDATE list_agent SET agent_active = "
			updateQuery.append(UPDATE_AGENT_ACTIVE);
			updateQuery.append(active?BIT_TRUE:BIT_FALSE);
			updateQuery.append(WHERE_LIST_ID).append(listId);
			updateQuery.append(AGENT_ID_CONDITION).append(agentId);
			
			con=this.getConnection();
			stmt=con.createStatement();
			agentUpdateCount=stmt.executeUpdate(updateQuery.substring(0));
			stringBufferPool.release(updateQuery);
		}catch(SQLException sqle){
			throw new ChainableException("Error updating active status of agent "+agentId,sqle);
		}finally{
			this.closeStatement(stmt);
			this.returnConnection(con);
		}
		return agentUpdateCount==1;
	}

	
	/**
	 * Keys are agent names and values are Integer precedences; two rows with the same name leave
	 * only the value read last.
	 */
	public Map getAgentPrecedences(int listId) throws ChainableException{
		Map precedenceMap = new HashMap();
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			StringBuffer precedenceQuery = stringBufferPool.acquire();
			precedenceQuery.append(SELECT_AGENT_PRECEDENCE).append(listId).append(LIST_AGENT_JOIN_CONDITION);
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(precedenceQuery.substring(0));
			while(rs.next()){
				precedenceMap.put(rs.getString(1), new Integer(rs.getInt(2)));
			}
			stringBufferPool.release(precedenceQuery);
		}catch(SQLException sqle){
			System.out.println("sqle in getListAgents: "+sqle.getMessage());
			throw new ChainableException("Error retreiving agents for list "+listId,sqle);
		}finally{
			this.closeResultSetAndStatement(rs,stmt);
			this.returnConnection(con);
		}
		return precedenceMap;
	}

	
	/**
	 * Replaces the agent's assignment to the list: a delete and an insert run as one batch in one
	 * transaction, so an existing row is swapped for one with the new precedence, the agent's
	 * current active flag and a fresh creation time.
	 */
	public boolean addAgentToList(Agent agent, int listId, int presedence) throws ChainableException{
		boolean committed=false;
		Connection con=null;
		Statement stmt=null;
		try{
			con=this.getConnection();
			// Auto-commit is off so the delete and insert commit or roll back together.
			con.setAutoCommit(false);
			stmt=con.createStatement();
			StringBuffer sqlQuery = stringBufferPool.acquire();
			// Empties the pooled buffer before the first append.
			sqlQuery.delete(0,sqlQuery.length());
			//"DELETE FROM list_agent WHERE list_id = "
			sqlQuery.append(DELETE_LIST_AGENT).append(listId).append(AGENT_ID_CONDITION).append(((BusinessObject)agent).getIntId());
			stmt.addBatch(sqlQuery.substring(0));
			// Clears the delete text so the same buffer can build the insert.
			sqlQuery.delete(0,sqlQuery.length());
			
			//"INSERT INTO list_agent VALUES( "
			sqlQuery.append(INSERT_LIST_AGENT).append(listId).append(',').append(' ');
			sqlQuery.append(((BusinessObject)agent).getIntId()).append(',').append(' ');
			sqlQuery.append(presedence).append(',').append(' ');
			sqlQuery.append(agent.isActive()?BIT_TRUE:BIT_FALSE);
			// For example, list 3, agent 7, precedence 2 and an active agent give "INSERT INTO
			// list_agent VALUES( 3, 7, 2, b'1', <millis>)".
			sqlQuery.append(',').append(' ').append(System.currentTimeMillis()).append(')');
			stmt.addBatch(sqlQuery.substring(0));		
			
			try {
				// If the batch fails and the rollback succeeds, no exception is thrown and the
				// method returns false.
				stmt.executeBatch();
				con.commit();
				committed=true;
				java.lang.System.out.println("Successfully commited batch update.");
			} catch (BatchUpdateException b) {
				
				// Next, handle the errors
				java.lang.System.out.println("Running rollback...");
				try {
					// Only a failed rollback leads to an exception here, and that exception is
					// wrapped again by the outer catch.
					con.rollback();
				} catch (SQLException sqle) {
					System.out.println("Rollback failed.");
					throw new ChainableException("Couldn't add Agent "+agent.getAgentName()+" to list "+((BusinessObject)agent.getListContext()).getIntId(),b);
				}
	
			}
			stringBufferPool.release(sqlQuery);
			
		}catch(Exception e){
			throw new ChainableException("Couldn't add Agent "+agent.getAgentName()+" to list "+((BusinessObject)agent.getListContext()).getIntId(),e);
		}finally{
			this.closeStatement(stmt);
			this.returnConnection(con);
		}
		return committed;
		
	}

	
	/**
	 * True only when exactly one list_agent row was deleted.
	 */
	public boolean removeAgentFromList(int listId, int agentId)throws ChainableException{
		boolean committed=false;
		Connection con=null;
		Statement stmt=null;
		try{
			StringBuffer sqlQuery=stringBufferPool.acquire();
			
			//"DELETE FROM list_agent WHERE list_id = "
			sqlQuery.append(DELETE_LIST_AGENT).append(listId).append(AGENT_ID_CONDITION).append(agentId);
			con=this.getConnection();
			stmt=con.createStatement();
			int result = stmt.executeUpdate(sqlQuery.substring(0));
			if(result==1){
				committed=true;
			}
		}catch(SQLException sqle){
			throw new ChainableException("Couldn't remove agent "+agentId+" from list "+listId,sqle);

		}finally{
			this.closeStatement(stmt);
			this.returnConnection(con);
		}
		return committed;
	}
	
	/**
	 * Returns -1 when no agent has the name; a SQLException is printed and also yields -1 rather
	 * than an exception.
	 */
	public int getAgentIdByName(String agentName){
	    int returnId=-1;
	    Connection con=null;
	    PreparedStatement stmt=null;
	    ResultSet rs=null;
	    try{
	    	StringBuffer queryBuf=stringBufferPool.acquire();
	        // the name is bound as a parameter instead of being quoted into the query
	        queryBuf.append(SELECT_AGENT_ID_BY_NAME, 0, SELECT_AGENT_ID_BY_NAME.length()-1);
	        queryBuf.append('?');
	        con=this.getConnection();
	        stmt=con.prepareStatement(queryBuf.substring(0));
	        stmt.setString(1, agentName);
	        rs=stmt.executeQuery();
	        if(rs.next()){
	            returnId=rs.getInt(1);
	        }
	        stringBufferPool.release(queryBuf);
	    }catch(SQLException sqle){
	        sqle.printStackTrace();
	    }finally{
	        this.closeResultSetAndStatement(rs,stmt);
	        this.returnConnection(con);
	    }
	    
	    return returnId;
	}
		
}
