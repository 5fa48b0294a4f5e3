package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.business.BOContainerEvent;
import de.dordedor.business.BOContainerListener;
import de.dordedor.inxmail.ContainerMarker;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.Agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a mail task table.<br>Applies to all tasks that are connected with a sendmail agent.
 */
public class SendmailTaskTableModel
extends AbstractTableModel
implements BOContainerListener {
	
  //
  // PUBLIC CONSTANTS
  //
  public static final int COL_SUBJECT	= 0;
  /**
   * Column indices must match the order of COLUMN_NAMES.
   */
  public static final int COL_SIZE		= 1;
  public static final int COL_DATE		= 2;
  public static final int COL_STATE		= 3;

  //
  // PRIVATE CONSTANTS
  //
  private static final String[] COLUMN_NAMES =
      {
          Messages.translate("TaskTableModel.COLUMN_NAMES.Subject"),
          Messages.translate("TaskTableModel.COLUMN_NAMES.Size"),
          Messages.translate("TaskTableModel.COLUMN_NAMES.Date"),
          Messages.translate("TaskTableModel.COLUMN_NAMES.Current_State")
      };
	
	//
	// PRIVATE
	//
	private SendmailAgent		agent;
	/**
	 * MailTask rows, newest first. The row index is the list index.
	 */
	private List				tasks = new ArrayList();
	/**
	 * Reused by every formatProgress call. It is created in bindAgent, so bindAgent must run
	 * before progress strings are built.
	 */
	private StringBuffer		statusBuffer;
	private ContainerMarker		taskContainer;	

	/**
	 * Binds model to the given agent and loads tasks for that agent.
	 * @param agent Agent
	 */
	public void bindAgent(SendmailAgent agent) {
		
		// The constructor sets no agent. The owner filters in the task* methods need bindAgent to
		// have been called first.
		this.agent = agent;
		
		statusBuffer = new StringBuffer();
		
		// Load tasks
    	taskContainer = (ContainerMarker) ((Agent) agent).getListContext().get("taskContainert");
		// Skips null entries and tasks owned by other agents.
		for (Iterator iter = taskContainer.iterator(); iter.hasNext();) {
			MailTask mailTask = (MailTask) iter.next();
			if (mailTask == null) continue;
			if (mailTask.getOwnerName().equals(((Agent) agent).getAgentName()) == false) continue;
			tasks.add(mailTask);
		}
		
		// Listen for events
		taskContainer.addBOContainerListener(this);
		
		// Sort by reverse date
		Collections.sort(tasks, new DateDescComparator());
		
		// Sorted before notifying, so the table's first paint is already newest first.
		fireTableDataChanged();
		
	}
	
	/**
	 * Returns mail task on given row.
	 * @param row Row
	 * @return Mail task
	 */
	public MailTask getTask(int row) {
		return (MailTask) tasks.get(row);
	}

	/**
	 * Called when a task of this agent is added.
	 * @param mailTask Mail task
	 */
	public void taskAdded(MailTask mailTask) {
		if (mailTask.getOwnerName().equals(((Agent) agent).getAgentName()) == false) return; // Only own tasks
		// A repeated add event for a task already listed is ignored.
		if (tasks.contains(mailTask)) return;
		// New tasks go to the top without re-sorting, on the assumption that they are the newest.
		tasks.add(0, mailTask);
		fireTableRowsInserted(0, 0);
	}

	/**
	 * Called when a task of this agent is removed.
	 * @param mailTask Mail task
	 */
	public void taskRemoved(MailTask mailTask) {
		if (mailTask.getOwnerName().equals(((Agent) agent).getAgentName()) == false) return; // Only own tasks
		if (tasks.contains(mailTask)) {
			// The index is taken before removal, because fireTableRowsDeleted must report the row
			// the task occupied.
			int indexOf = tasks.indexOf(mailTask);
			tasks.remove(mailTask);			
			fireTableRowsDeleted(indexOf, indexOf);
		}
	}

	/**
	 * Called when a task has been changed.<br>
	 * Copies data into old mail task.
	 * @param mailTask Mail task
	 */
	public void taskChanged(MailTask mailTask) {
		if (mailTask.getOwnerName().equals(((Agent) agent).getAgentName()) == false) return; // Only own tasks
		// Finds the stored task by equals, which may be a different instance from the event's.
		// Copying into it keeps the same object in the row, so references from getTask see the
		// update.
		int i = tasks.indexOf(mailTask);
		MailTask oldTask = (MailTask) tasks.get(i);
		oldTask.setCreationDate(mailTask.getCreationDate());
		oldTask.setState(mailTask.getState());
		oldTask.setDescription(mailTask.getDescription());
		oldTask.setProperties(mailTask.getProperties());
		fireTableRowsUpdated(i, i);
	}

	//
	// Model
	//

	public void setValueAt(Object value, int row, int col) {
		if (col == COL_SUBJECT) {
			MailTask mailTask = (MailTask) tasks.get(row);
			// Only the subject is settable. This class does not override isCellEditable, so JTable
			// editing does not call this method.
			mailTask.setProperty("subject", value.toString());
		} else {
			throw new RuntimeException ("EDIT: NOT SUPPORTED");
		}
	}

	public Object getValueAt(int row, int col) {
		
		MailTask mailTask = (MailTask) tasks.get(row);
		
		switch (col) {
		
			case COL_SUBJECT:
				return mailTask.getProperty("subject");
			
			case COL_SIZE:
				// Look up the task in the container
				mailTask = (MailTask) taskContainer.findById(mailTask.getIntId());
				return new Integer(mailTask.getSize());
			
			case COL_DATE:
				return mailTask.getCreationDate();
			
			case COL_STATE:
				switch (mailTask.getState()) {
					case 1:
						return Messages.translate("TaskTableModel.wait");
					case 0:
						return Messages.translate("TaskTableModel.finished");
					case 3:
						return Messages.translate("TaskTableModel.not_sent");
					case 5:
						return Messages.translate("TaskTableModel.interrupted");
					case 4:
						return Messages.translate("TaskTableModel.stopping");
					case 2:
						// State 2 shows progress counts instead of a fixed label.
						return formatProgress(mailTask);
					default:
						return "?";
				} // switch

			default:
				return "?";
		} // switch
		
	}
	
	/**
	 * Generates progress string.
	 * @param mailTask Mail task
	 * @return Progress string
	 */
	protected String formatProgress(MailTask mailTask) {
		// If any count is missing this returns "-". Otherwise, for example, "120 of 500, 3
		// errors".
		Integer countProperty = (Integer) mailTask.getProperty("sendmail-count");
		Integer countMaxProperty = (Integer) mailTask.getProperty("sendmail-count-max");
		Integer countErrorProperty = (Integer) mailTask.getProperty("sendmail-count-err");
		if (countProperty == null || countMaxProperty == null || countErrorProperty == null) {
			return "-";
		} else {
			statusBuffer.setLength(0);
			statusBuffer.append(countProperty);
			statusBuffer.append(" " + Messages.translate("TaskTableModel.of") + " ");
			statusBuffer.append(countMaxProperty);
			statusBuffer.append(", ");
			statusBuffer.append(countErrorProperty);
			statusBuffer.append(" " + Messages.translate("TaskTableModel.errors"));
			return statusBuffer.toString();
		}
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	public int getRowCount() {
		return tasks.size();
	}

	//
	// BOContainerListener
	//
	
	public void businessObjectAdded(BOContainerEvent event) {
		MailTask addedMailTask = (MailTask)event.getBusinessObject();
		// Forwarded unfiltered. taskAdded drops tasks that belong to other agents.
		taskAdded(addedMailTask);
	}

	public void businessObjectChanged(BOContainerEvent event) {
		MailTask changedMailTask = (MailTask)event.getBusinessObject();
		taskChanged(changedMailTask);
	}

	public void businessObjectRemoved(BOContainerEvent event) {
		MailTask removedMailTask = (MailTask)event.getBusinessObject();
		taskRemoved(removedMailTask);
	}

	//
	// PRIVATE INNER CLASSES
	//
	
    /**
     * Sorter for Mail tasks after creation date in descending order.
     */
    class DateDescComparator
    implements Comparator
    {
        public int compare (Object a, Object b)
        {
        	MailTask mailTaskA = (MailTask) a;
        	MailTask mailTaskB = (MailTask) b;
            // Compare reverse (notice order)
        	return mailTaskB.getCreationDate().compareTo(mailTaskA.getCreationDate());
        }   // Compare

        @Override
		public boolean equals (Object obj)
        {
            return false;
        }   // Equals
        
    }   // DateDescComparator
	
}
