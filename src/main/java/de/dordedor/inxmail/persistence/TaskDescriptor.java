package de.dordedor.inxmail.persistence;

/**
 * Members describe a database connection: URL, driver class, DBMS name, credentials, and initial
 * and maximum connection counts.
 */
public interface TaskDescriptor{

	public boolean isEnabled();
	public boolean isPooled();
	public boolean isEncrypted();
	
	/** The title of this task */
	public String getConnectionUrl();

	/** The description of this task */
	public String getDriverClass();
	
	/**
	 * The data for this task.
	 */
	public String getDbmsName();
		
	/**
	 * A short string qualifying the data for this task.
	 */
	public String getUserName();

	/**
	 * Returns the current state of this task.
	 */
	public String getPassword();
	
	/**
	 * The priority of this task, depending on the actual state of the task.
	 */
	public int getInitialConnections();

	/**
	 * Gets the numerical representation of the current state
	 */
	public int getMaxConnections();
	
	/**
	 * Returns whether this task is available for scheduling
	 */
	public boolean isOdbcDriver();

}
