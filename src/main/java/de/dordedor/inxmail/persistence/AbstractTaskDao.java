/*
 * Stores, loads, updates and deletes mail tasks in the task table, whose columns are read and
 * written by position: task id, list id, owner name, state, creation time and a properties object.
 * Task ids are generated in memory: the constructor seeds lastTaskId from the largest id in the
 * table, and addTask draws each new id from the synchronized nextTaskId. Write methods turn off
 * auto-commit and commit or roll back themselves, and every method returns its connection in
 * finally.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.util.IntList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

public abstract class AbstractTaskDao extends AbstractDatabasePersistence implements ListPersistence{

	
	/**
	 * Highest task id handed out so far; read and written through nextTaskId only after
	 * construction.
	 */
	protected int lastTaskId;
	protected final static StringBufferPool stringBufferPool=(StringBufferPool)Messages.get("stringBufferPool");
	
	//updateTask
	protected final static String UPDATE_TASK=	"UPDATE task SET task_state = ?, task_data = ? WHERE task_id = ?";
	
	//delete task
	protected final static String DELETE_TASK="DELETE FROM task WHERE task_id = ";
	
	//getListIds
	protected final static String SELECT_TASK_IDS_BY_LIST="SELECT task_id FROM task WHERE list_id = ";
	protected final static String ORDER_BY_TASK_ID=" ORDER BY task_id";
	
	//getList (task)
	protected final static String SELECT_TASK="SELECT * FROM task WHERE task_id = ";
	
	//loadLastTaskId
	protected final static String SELECT_MAX_TASK_ID="SELECT MAX(task_id) FROM task";
	
	public AbstractTaskDao(String persistenceName) throws ChainableException {
		super(persistenceName);
		// Must run before any addTask call, so new ids continue after those already stored.
		lastTaskId=this.loadLastTaskId();
	}
	
	/**
	 * Reads last task id from database
	 * @return last task id
	 */
	private int loadLastTaskId()throws ChainableException{
		int returnId=0;
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(SELECT_MAX_TASK_ID);
			// MAX over an empty table yields SQL NULL, which getInt reads as 0, so the first task
			// gets id 1.
			if(rs.next()){
				returnId=rs.getInt(1);	
			}
		}catch(SQLException sqle){
			sqle.printStackTrace();
			throw new ChainableException("Error retreiving last task ID from database",sqle);
		}finally{
			this.closeResultSetAndStatement(rs,stmt);
			this.returnConnection(con);
		}
		return returnId;
	}
	
	public void init() throws ChainableException{
		
	}
	/**
	 * The id is taken from nextTaskId before the insert, so a failed insert leaves a gap in the
	 * ids. When the insert fails and the rollback succeeds, the method returns false without
	 * throwing.
	 */
	public boolean addTask(MailTask list) throws ChainableException{
		Connection con=null;
		PreparedStatement prStmt=null;
		boolean committed=false;
		try{		
			con=this.getConnection();
			con.setAutoCommit(false);
			prStmt = con.prepareStatement("INSERT INTO task VALUES( ?, ?, ?, ?, ?, ? )" );
			int listId=this.nextTaskId();
			prStmt.setInt(1,listId);
			prStmt.setInt(2,list.getListId());
			prStmt.setString(3,list.getOwnerName());
			prStmt.setInt(4,list.getState());
			long creationTime =System.currentTimeMillis();
			prStmt.setDouble(5,creationTime);
			prStmt.setObject(6,list.getProperties());
			int result= prStmt.executeUpdate();	
			// Commit happens before the row count is checked; only with exactly one inserted row
			// are the id and creation date copied onto the task object.
			con.commit();
			if(result==1){
				System.out.println("Successfully added new task to database with id "+listId);
				((DefaultBusinessObject)list).setId(new Integer(listId));
				list.setCreationDate(new Date(creationTime));
				committed = true;
			}
		}catch(SQLException sqle){
			System.out.println("Saving new task failed: "+sqle.getMessage());
			System.out.println("Running rollback.");
			try{
				con.rollback();
			}catch(SQLException sqle2){
				System.out.println("Rollback failed.");
				throw new ChainableException("Couldn't save task.",sqle);
			}
		}finally{
			this.closeStatement(prStmt);
			this.returnConnection(con);
		}
		return committed;
	}
	
	
	
	/**
	 * saves a task to the datastore
	 * @param list
	 * @return if update was successful
	 * @throws ChainableException
	 */
	public boolean updateTask(MailTask list)throws ChainableException{
		boolean updated=false;
		Connection con=null;
		PreparedStatement stmt=null;
		try{
			con=getConnection();
			con.setAutoCommit(false);
			stmt = con.prepareStatement(UPDATE_TASK);
			stmt.setInt(1, list.getState() );
			stmt.setObject(2, list.getProperties() );
			stmt.setInt(3, ((DefaultBusinessObject)list).getIntId() );
			// Errors from the update itself are caught here, rolled back and reported only as
			// false; errors while preparing or binding reach the outer catch and are thrown.
			try{
				int result=stmt.executeUpdate();
				con.commit();
				if(result==1){
					updated=true;
					System.out.println("Successfully updated task "+((DefaultBusinessObject)list).getId());
				}
			}catch(SQLException s){
				con.rollback();	
			}
		}catch(SQLException sqle){
			System.out.println("Updating task "+((DefaultBusinessObject)list).getId()+" failed: "+sqle.getMessage());
			throw new ChainableException("Couldn't save mail.", sqle);
		}finally{
			closeStatement(stmt);
			returnConnection(con);
		}
		
		return updated;
	}
	public  boolean deleteTask(int taskId) throws ChainableException{
		Connection con=null;
		Statement stmt=null;
		boolean deleted = false;
		try{
			StringBuffer deleteSQL=stringBufferPool.acquire();
			deleteSQL.append(DELETE_TASK).append(taskId);
			
			con = getConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			int result=stmt.executeUpdate(deleteSQL.substring(0));
			con.commit();
			// True only when exactly one row was deleted; a missing id commits nothing and returns
			// false.
			if(result==1){
				deleted=true;
			}	
			stringBufferPool.release(deleteSQL);	
		}catch(SQLException sqle){
			System.out.println("Deleting task "+taskId+" failed: "+sqle.getMessage());
			System.out.println("Running rollback.");
			try{
				con.rollback();
			}catch(SQLException sqle2){
				System.out.println("Rollback failed.");
				throw new ChainableException("Couldn't delete mail.", sqle);
			}

		}finally{
			this.closeStatement(stmt);
			this.returnConnection(con);
		}
		return deleted;
	}
	
	
	
	/**
	 * Returns null when no row has this id; the properties column is cast to HashMap, so it must
	 * hold that type.
	 */
	public MailTask getTask(int taskId) throws ChainableException{
		MailTask returnTask=null;
		Connection con=null;
		Statement stmt = null;
		ResultSet rs=null;
		
		try{
			StringBuffer sqlBuf = stringBufferPool.acquire();	
			sqlBuf.append(SELECT_TASK).append(taskId);
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(sqlBuf.substring(0));
	
			//"SELECT * FROM task WHERE task_id = "
			if(rs.next()){
				// Column 3 is the owner name, passed to the constructor; the other columns are set
				// afterwards by position.
				returnTask=new MailTask(rs.getString(3));
				((DefaultBusinessObject)returnTask).setId(new Integer(rs.getInt(1)));
				returnTask.setListId(new Integer(rs.getInt(2)));
				returnTask.setState(rs.getInt(4));
				returnTask.setCreationDate(new Date(rs.getLong(5)));
				returnTask.setProperties((HashMap)rs.getObject(6));
			}
			stringBufferPool.release(sqlBuf);
		}catch(SQLException sqle){
			System.out.println("Couldn't read task with id "+taskId+" from database.");
			System.out.println("Error was:"+sqle.getMessage());
			throw new ChainableException("Could not read task with ID "+taskId,sqle);
		}finally{
			this.closeResultSetAndStatement(rs, stmt);
			this.returnConnection(con);
		}
		return returnTask;
	}
	
	
	/**
	  * returns a set a integers representing taskIds:
	  * All task ids of the given list, ordered by id
	  * @param listId
	  * @return list of task ids
	  */
	public IntList  getTaskIds(int listId) throws ChainableException{
		IntList tasklist = new IntList();
		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			StringBuffer query = stringBufferPool.acquire();
			//"SELECT task_id FROM task WHERE list_id = "
			query.append(SELECT_TASK_IDS_BY_LIST).append(listId);
			// Ascending order by id is what getTaskIds promises in its documentation.
			query.append(ORDER_BY_TASK_ID);
			con=this.getConnection();
			stmt=con.createStatement();
			rs=stmt.executeQuery(query.substring(0));
			while(rs.next()){
				tasklist.add(rs.getInt(1));
			}
			stringBufferPool.release(query);
		}catch(SQLException sqle){
			System.out.println("sqle in getListTasks: "+sqle.getMessage());
			throw new ChainableException("Error retreiving task list",sqle);
		}finally{
			this.closeResultSetAndStatement(rs,stmt);
			this.returnConnection(con);
		}
		return tasklist;
	} 
	
	
	/**
	 * generates new, unique taskId. This method is synchronized to make sure
	 * to avoid two tasks having the same id
	 * 
	 * @return new taskId
	 */
	protected synchronized int nextTaskId(){
		// For example, with lastTaskId at 41 the call stores and returns 42; synchronization keeps
		// two callers from getting the same value.
		lastTaskId++;
		return lastTaskId;
	}
	
}
