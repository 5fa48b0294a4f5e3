package de.dordedor.inxmail.persistence;

public interface TaskDescriptor{

	public boolean isEnabled();
	public boolean isRecurring();
	public boolean isFinished();
	
	/** The title of this task */
	public String getTitle();

	/** The description of this task */
	public String getDescription();
	
	/**
	 * The data for this task.
	 */
	public String getData();
		
	/**
	 * A short string qualifying the data for this task.
	 */
	public String getType();

	/**
	 * Returns the current state of this task.
	 */
	public String getLabel();
	
	/**
	 * The priority of this task, depending on the actual state of the task.
	 */
	public int getPriority();

	/**
	 * Gets the numerical representation of the current state
	 */
	public int getState();
	
	/**
	 * Returns whether this task is available for scheduling
	 */
	public boolean isPending();

}
