package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.ExportWizardPage;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentPropertyNames;
import de.dordedor.inxmail.mail.MailPersonalizer;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

/**
 *	The Agent that is to send the mails to the test group and the real recipients.
**/
public interface SendmailAgent extends Agent, MailPersonalizer, ExportWizardPage, AgentPropertyNames
{
	/** name of the task property that stores the number of mails that were sent*/
	static final String TASK_SENDMAIL_COUNT 	= "sendmail-count";
	/** name of the task property that stores the number of errors that occured while sending*/
	static final String TASK_SENDMAIL_ERR   	= "sendmail-count-err";
	/** name of the task property that stores the value of the time already spend for sending*/
	static final String TASK_SENDMAIL_USED_TIME = "sendmail-used-time";
	/** name of the task property that stores all events during sending*/
	static final String TASK_SENDMAIL_EVENT_LIST	= "sendmail-event-list";
	/** name of the task property that stores the date when the sending was started*/
	static final String TASK_SENDMAIL_DATE 		= "sendmail-date";
	/** name of the task property that stores the number of mails that were to be sent*/
	static final String TASK_SENDMAIL_MAX 		= "sendmail-count-max";
	/** name of the agent property that stores the path where the templates can be found*/
	static final String TEMPLATE_DIRECTORY_PROPERTY = "template-directory";
	/** Tag used in mail templates to mark the place for an attachment. */
	static final String	ATTACHMENT_TAG		= "%attach";
	/** tag used to mark the place for an embedded image */
	static final String EMB_IMAGE_TAG       = "%embedded-image";
	/** tag used to mark the place for an conditional statement */
	static final String STATEMENT_TAG       = "%if-else";
	
	/**
	 *	Sends a test mail built from the given task.
	 *@param task	The task the mail should be constructed from.
	 *@return Information about the sent mail.
	**/
	String test(MailTask task) throws Exception;

	/**
	 *	Stops sending the given task.
	 *@param task	The task to stop sending.
	**/
	void stopSending(MailTask task);

	/**
	 *	Starts sending the given task.
	 *@param task	The task to start sending.
	**/
	void startSending(MailTask task);
		
	/*
	 * Methods managing the safe restart file of a task.
	 */
	boolean hasSafeRestartFile(MailTask task);
	/**
	 * Returns the restart file of the given task; hasSafeRestartFile reports whether one is
	 * present.
	 */
	File getSafeRestartFile(MailTask task);
	/**
	 * The boolean result tells the caller whether the restart file of the task was deleted.
	 */
	boolean deleteSafeRestartFile(MailTask task);
	
	/*
	 * Sets the tasks to export.
	 */
	void setExportTasks(MailTask[] tasks);
	
	/*
	 * Extracts the links of a task.
	 */
	Vector extractLinks(MailTask task);
	
	/**
	 * Listeners are told of agent property changes, while task properties such as
	 * TASK_SENDMAIL_COUNT are named separately above.
	 */
	void addAgentPropertyChangeListener(PropertyChangeListener pcl);
	/**
	 * Pass the same listener instance that was added, so that it is taken off again.
	 */
	void removeAgentPropertyChangeListener(PropertyChangeListener pcl);
}
