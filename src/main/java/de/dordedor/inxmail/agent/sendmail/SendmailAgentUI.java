/*
 * Swing panel that lists the mail tasks of one mailing list in a table above a mail editor, and
 * drives creating, deleting, copying, pasting, saving, test-sending, sending, stopping and
 * exporting them. setAgent binds the table model to a SendmailAgent and its list context.
 * Selecting a row passes through confirmPendingChanges and then selectTask, which opens that task
 * in the editor. One set of Action objects feeds the toolbar, the popup menu and getActions, and
 * updateActionStates enables them from the agent's active flag, the selected task's state and the
 * shared clipboard entry. A repeating timer runs while the panel is attached and keeps the info
 * dialog and the action states current.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.awt.ImageLoader;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.ContainerMarker;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentActionProvider;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.agent.textmodule.TextModuleAgent;
import de.dordedor.inxmail.client.HeaderPanel;
import de.dordedor.inxmail.client.MailEditor;
import de.dordedor.inxmail.client.MenuBuilder;
import de.dordedor.inxmail.client.dialogs.LinkTestDialog;
import de.dordedor.inxmail.client.wizard.ExportWizardDialog;
import de.dordedor.inxmail.mail.EditorSettings;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.util.StringUtils;
import de.dordedor.wizard.Wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.help.CSH;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This is the Versenden-Mail-Agent panel.
 */
public class SendmailAgentUI
  extends JPanel
  implements AgentActionProvider, SystemConstants
{
  /** 
   * ms delay between updates of the UI
   */
  private final static int REFRESH_INTERVAL = 2000;
  /**
   * Set only by setAgent and null before that; newTask, deleteTask, saveTask, sendTask,
   * checkSettings and loadEditorSettings use it without a null check, so setAgent must run before
   * those paths are reached.
   */
  SendmailAgent              sendmailAgent;
  /**
   * The task last passed to selectTask, or null; save, send, stop and info work on it, and
   * updateActionStates reads its state.
   */
  MailTask                   selectedTask;
  private HeaderPanel        statusHeader;
  /**
   * Created in initLayout; its getSelectedItem is compared by identity with table rows to restore
   * the selection when the user cancels a switch.
   */
  MailEditor                 editor;
  /**
   * Its model is the SendmailTaskTableModel built in createTablePanel, which is why every access
   * casts getModel() to that type; row indices are passed to getTask unchanged.
   */
  JTable                     taskTable;
  private JPanel             tablePanel;
  private JPopupMenu         popupMenu;
  /**
   * Replaced with a fresh dialog on every newTask call.
   */
  private NewTaskWizardDialog        newTaskDialog;

  private Action newAction; 
  private Action deleteAction;
  private Action saveAction;
  private Action exportAction;
  private Action undoAction;
  private Action sendAction;
  private Action stopAction;
  /**
   * Disabled by testSendTask to block a second start while a test mail is still pending.
   */
  Action         testSendAction;
  private Action infoAction;
  private Action copyAction;
  private Action pasteAction;

  /**
   * Repeating Swing timer, started in addNotify and stopped in removeNotify and testSendTask.
   */
  Timer refreshTimer;
  /**
   * Created lazily by showInfo; from then on selectTask and the timer push the selected task into
   * it, and removing the panel only hides it.
   */
  private SendmailInfoDialog           infoDialog;
  private ImageIcon          editorIcon;
  private TextModuleAgent    textModuleAgent;
  private String             statusText;
  private boolean            refreshing = false;
  private boolean            initialized = false;
  private MailTask[] selectedTasks;
                             
  /**
   * Also seeds the HTML part of every multipart task that newTask creates, before any template
   * content replaces it.
   */
  private final static String EMPTY_HTML = "<html><body>\n\n</body></html>";  // minimal HTML for mails without template
                             
  /**
   * create a new UI  
   */ 
  public SendmailAgentUI()
  {
    // Must run first: it creates taskTable, editor, tablePanel and statusHeader, which every
    // following step uses.
    initLayout();
    EditorSettings  p = new EditorSettings();
    p.setMode(0);
    editor.setEditorSettings(p);
    
    // Get the text module agent
    ListContextContainer listContainer = 
      (ListContextContainer)Messages.get( "systemListContextContainer");
    // Reads the container that Messages holds under "systemListContextContainer", takes the
    // "system" list context from it, and then takes the TextModuleAgent from that context's
    // agentContainer; newTask loads template text through this agent.
    ListContext sysListContext = (ListContext)listContainer.findByName( "system");
    AgentContainer agentContainer = 
      (AgentContainer)sysListContext.get( "agentContainer");
    String agentName = "TextModuleAgent";
    textModuleAgent = (TextModuleAgent)agentContainer.findByName( agentName);

    
    // Reacts only to the final event of a selection gesture. A new row is opened only after
    // confirmPendingChanges agrees; otherwise the selection is pushed back to the editor's task,
    // and the listener returns without updating the actions.
    taskTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
      
      public void valueChanged( ListSelectionEvent e)
      {
        if (e.getValueIsAdjusting()) return;
        if (taskTable.getSelectedRow() != -1)
        {
          MailTask task = 
            ( (SendmailTaskTableModel)taskTable.getModel())
            .getTask( taskTable.getSelectedRow());
          
          if (!confirmPendingChanges())
          {
            // Looks for the row that holds the very object the editor is showing and reselects it,
            // so the table again matches the editor.
            for ( int i = 0; i < taskTable.getRowCount(); i++)
            {
              if ( ( (SendmailTaskTableModel)taskTable.getModel())
                    .getTask( i) == editor.getSelectedItem())
              {
                taskTable.setRowSelectionInterval( i, i);
                return;
              }
            }
            // If no row holds the editor's task, the new row stays selected while the editor keeps
            // showing the old task.
            return;
          }
          
          selectTask( task);
        }
        else
        {
          // An empty selection clears the editor through selectTask(null).
          selectTask( null);
        }

        updateActionStates();
      }
    });
    
    // The same listener is registered on the table and on its parent, the scroll pane's viewport,
    // so clicks in the empty area below the last row are caught as well.
    TaskTableMouseListener adapter = new TaskTableMouseListener(this);
    
    addAncestorListener( new AncestorListener() {
      public void ancestorAdded(AncestorEvent event)
      {
        // Editor settings come from the list's properties, so they are reloaded whenever the panel
        // gets a new ancestor.
        loadEditorSettings();
      }
      public void ancestorMoved(AncestorEvent event)
      {
      }
      public void ancestorRemoved(AncestorEvent event)
      {
        // Hides the info dialog when the panel leaves its ancestor; the dialog object is kept for
        // later reuse.
        if (infoDialog != null) infoDialog.setVisible( false);
      }
      
      
    });

    
    taskTable.addMouseListener( adapter);
    taskTable.getParent().addMouseListener( adapter);
        
    // The UPDATE branch compares the changed row's task with the selected one by int id rather
    // than by identity, so a refreshed copy of the same task is reopened through selectTask and
    // the editor shows current data.
    taskTable.getModel().addTableModelListener( new TableModelListener() {

      public void tableChanged( TableModelEvent e)
      {
        SendmailTaskTableModel model = (SendmailTaskTableModel)e.getSource();
        if (e.getType() == TableModelEvent.UPDATE)
        {
          MailTask task = null;
          // A first-row index outside the model leaves task null, and the update is then ignored.
          try { task = model.getTask( e.getFirstRow());}catch (IndexOutOfBoundsException ex){};
          if (selectedTask != null && task != null && ((DefaultBusinessObject)selectedTask).getIntId() == ((DefaultBusinessObject)task).getIntId())
          {
            selectTask( task);
          }
        }
        else if (e.getType() == TableModelEvent.DELETE)
        {
          // For DELETE the first row is read after the removal, so the lookup may hit another task
          // or fail. Equal ids reopen that task. If either the selected task or the looked-up task
          // is null, the editor is cleared. Two different ids leave the editor unchanged.
          MailTask task = null;
          try { task = model.getTask( e.getFirstRow());}catch (IndexOutOfBoundsException ex){};
          if (selectedTask != null && task != null)
          {
            if (((DefaultBusinessObject)selectedTask).getIntId() == ((DefaultBusinessObject)task).getIntId())
            {
              selectTask( task);
            }
          }
          else
          {
            selectTask( null);
          }
        }
      }
    });
    
    // Has to come before createToolBar and selectTask below, because both read the action fields,
    // and updateActionStates would otherwise dereference null.
    createActions();

    tablePanel.add( createToolBar(), BorderLayout.NORTH);
    // No agent is bound yet, so this opens the editor with a null context and no task, and
    // disables the agent-dependent actions.
    selectTask( null);

    // Every REFRESH_INTERVAL ms (2000) it refreshes the info dialog for the selected task and
    // recomputes the action states, so state changes to the task appear within about two seconds
    // without any user input.
    refreshTimer= new Timer( REFRESH_INTERVAL, new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
				   if (infoDialog != null)
				   {
		        infoDialog.updateInfo( selectedTask);
				   }
           updateActionStates();
				}
			});
		refreshTimer.setRepeats( true);
		
    // Any property change in the editor, such as it becoming dirty, re-evaluates which actions are
    // enabled.
    editor.addChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
			  updateActionStates();
			}
		});
    
    CSH.setHelpIDString(this, "inxmail.agenten.sendmail");
    
    // Only used as the icon of the Editor submenu in the popup menu.
    editorIcon = new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/filler.gif"));
    
   }
  
  /**
   * Runs when the panel becomes displayable: it reloads editor settings, starts the refresh timer,
   * and hands the bound agent, if there is one, to the editor.
   */
  public void addNotify()
  {
    super.addNotify();
    loadEditorSettings();
		refreshTimer.start();
		if (sendmailAgent != null)
		{
      editor.setAgentMessage( sendmailAgent);
		}
  }
  
  /**
   * Stopping the timer here keeps it from polling while the panel is not displayable.
   */
  public void removeNotify()
  {
    super.removeNotify();
    refreshTimer.stop();
  }

  /**
   * check if the currently edited item is committed. Ask the user if it is necessary.
   * @return false if the user cancels the pending request.
   */
  public boolean confirmPendingChanges()
  {

    // Yes returns whatever saveTask returns. No calls undoAllChanges, which asks again with
    // OK/Cancel, and then returns true whatever the answer to that second prompt was. Cancel, or
    // closing the dialog (CLOSED_OPTION, -1), returns false. A clean editor returns true without
    // asking.
    if (editor.isDirty())
    {
      String message = 
        Messages.translateFormat( "Basic.Save_changes", "'" + editor.getTitle() + "'");
      int r = 
        JOptionPane.showConfirmDialog( 
          getTopLevelAncestor(), 
          message, 
          Messages.translate( "Basic.Save"), 
          JOptionPane.YES_NO_CANCEL_OPTION);
      if (r == JOptionPane.YES_OPTION)
      {
        return saveTask();
      }
      else if (r == JOptionPane.NO_OPTION)
      {
        undoAllChanges();
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return true;
    }
  }

  /**
   * Switches the cursor to a wait cursor around the editor reload. The editor is editable only for
   * tasks in state 3. The task is opened in the agent's list context; without an agent both
   * context and task are passed as null.
   */
  protected void selectTask( MailTask task)
  {
    setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    

    selectedTask = task;
    if (infoDialog != null)
    {
      infoDialog.updateInfo(task);
    }
    if (task != null)
    {
      editor.setEditable(task.getState()==3);
      if (sendmailAgent != null)
      {
        editor.open( sendmailAgent.getListContext(), task);
      }
      else
      {
        editor.open(null, null);
      }
    }
    else
    {
      editor.open( sendmailAgent != null ? sendmailAgent.getListContext() : null, null);
    }
    updateActionStates();
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  /**
   * Returns the field as is, so it can be null.
   */
  public MailTask getSelectedTask()
  {
    return selectedTask;
  }
  
	/**
	 * Create a new task and store it in the container
	 */
	public void newTask()
	{
	  // The modal dialog blocks here until it closes, so the wizard's properties can be read
	  // afterwards; a cancelled dialog creates nothing.
	  newTaskDialog = new NewTaskWizardDialog( (Frame)getTopLevelAncestor());
	  newTaskDialog.setModal( true);
	  newTaskDialog.setVisible( true);
	  Wizard wizard = newTaskDialog.getWizard();
	  
	  if (newTaskDialog.isCancelled()) return;
	  
	  // New tasks belong to the agent's name and to the current list's int id, and start in state
	  // 3, the state that selectTask opens as editable.
	  MailTask task = new MailTask( sendmailAgent.getAgentName());
	  task.setListId( new Integer( ((BusinessObject)sendmailAgent.getListContext()).getIntId()));
	  task.setState( 3);
	  
	  task.setProperty( "subject", wizard.getProperty("subject"));
	  
	  // The wizard's template value plus ".tmpl" is the name passed to the text module agent, for
	  // example "newsletter" becomes "newsletter.tmpl".
	  String templateText = (String)wizard.getProperty( "template") + ".tmpl";
	  
	  String mime = (String)wizard.getProperty( "mime-type");
    task.setProperty( "mime-type", mime);
    
    // Without a template, the content key is built as "content:" + mime. For "text/html" the key
    // gets EMPTY_HTML and for any other single type an empty string. For example, "text/plain"
    // yields "content:text/plain" = "".
    if (TemplateWizardPanel.NO_TEMPLATE_TEXT.equals( wizard.getProperty( "template")))
    {
      if (!mime.equals( "multipart"))
      {
        if (mime.equals( "text/html"))
        {
          // put minimal html in editor
  	      task.setProperty( "content:" + mime, EMPTY_HTML);
        }
        else
        {
          // empty text
          task.setProperty( "content:" + mime, "");
        }
      }
      else // multipart
      {
        task.setProperty( "content:text/html", EMPTY_HTML);
        task.setProperty( "content:text/plain", "");
      }
    }
	  else {
	    // predefined template
  	  if (!mime.equals( "multipart"))
  	  {
  	    // For a single mime type, the template text is stored unchanged under that type's content
  	    // key.
  	    task.setProperty( "content:" + mime, textModuleAgent.getTemplateContent( templateText));
  	  }
  	  else // multipart
  	  {
        // set empty HTML in editor
        task.setProperty( "content:text/html", EMPTY_HTML);
        // A multipart task always gets both parts. The trimmed template then replaces only one of
        // them: the HTML part if its text starts with "<html" in any letter case (for example "
        // <HTML><body>" after trimming), otherwise the plain part.
        task.setProperty( "content:text/plain", "");

  	    // get template and create part depending mime type
        String templateContent = textModuleAgent.getTemplateContent( templateText).trim();
        if (templateContent.toLowerCase().startsWith( "<html"))
        {
          // update with content
    	    task.setProperty( "content:text/html", templateContent);
        }
        else
        {
          // update with content
    	    task.setProperty( "content:text/plain", templateContent);
        }
  	  }
	  }
	  
	  // The container's update returns the stored task, and that returned object, not the local
	  // one, is added to the model.
	  try
	  {
      MailTask newTask = 
        (MailTask)((ContainerMarker)sendmailAgent.getListContext().get( "taskContainert"))
          .update( task);
      ( (SendmailTaskTableModel)taskTable.getModel()).taskAdded(newTask);
  		// Selecting row 0 fires the selection listener, which opens that row's task before editing
  		// starts.
  		if (taskTable.getRowCount() > 0) {
        taskTable.changeSelection(0, 0, false, false);
        editor.startEditing();
  		}
	  }
	  catch (Exception e) {
	    // On failure the stack trace is printed, a warning is shown, and the table is left
	    // unchanged.
	    e.printStackTrace();
	    JOptionPane.showMessageDialog( getTopLevelAncestor(), e.getMessage(),
	    "Error saving mail", JOptionPane.WARNING_MESSAGE);
	  }
	}

	/**
	 * Remove selected tasks.
	 */
	public void deleteTask()
	{
		// Anything other than Yes, including closing the dialog, aborts without deleting.
		if (JOptionPane.showConfirmDialog(
	    getTopLevelAncestor(),
	    Messages.translate( "SendmailAgentUI.delete_selected_mail"),
	    Messages.translate( "SendmailAgentUI.Delete_Mail"),
	    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

		MailTask task = null;
		int selectedColumn = taskTable.getSelectedColumn();
		// The tasks are resolved from the selected rows before anything is removed, because each
		// removal shifts the row indices of the rows below it.
		int [] selectedRows = taskTable.getSelectedRows();
		MailTask [] selectedTasks = new MailTask[ selectedRows.length];
		for ( int i = 0; i < selectedRows.length; i++) {
		  selectedTasks[ i] = ( (SendmailTaskTableModel)taskTable.getModel()).getTask( selectedRows[i]);
		}
		
	  boolean success = true;
	  Object object = null;
		ContainerMarker container = (ContainerMarker)sendmailAgent.getListContext().get( "taskContainert");
		// A failed removal does not stop the loop; the remaining tasks are still tried, and only
		// the final report reflects the failure.
		for ( int i = 0; i < selectedTasks.length; i++)
		{
		  try {
		    task = selectedTasks[ i];
        container.remove( task);
		    ( (SendmailTaskTableModel)taskTable.getModel()).taskRemoved( task);
      }
      catch (Exception e) {
        success = false;
      }
		}
	  if (success)
	  {
  	  // An empty table leaves no row to select, so the editor is cleared directly instead of
  	  // through the selection listener.
  	  if (taskTable.getRowCount() == 0)
  	  {
  	    editor.open( sendmailAgent.getListContext(), null);
  	    updateActionStates();
  	  }
  	  else
  	  {
        // Selects the row that now sits where the first deleted row was, or the row above it if
        // that index is past the end. For example, deleting rows 3 and 4 of 5 leaves 3 rows; index
        // 3 is not below 3, so row 2 is selected.
        if (selectedRows[0] < taskTable.getRowCount())
        {
          taskTable.changeSelection( selectedRows[0], selectedColumn, false, false);
        }
        else if (selectedRows[0] > 0) {
          taskTable.changeSelection( selectedRows[0]-1, selectedColumn, false, false);
        }
  	  }
		}
    if (!success)
    {
      JOptionPane.showMessageDialog( 
        getTopLevelAncestor(), 
        Messages.translate( "SendmailAgentUI.Could_not_delete_mail"), 
        Messages.translate( "SendmailAgentUI.Error_deleting_mail"),
        JOptionPane.WARNING_MESSAGE);
    }
	}

	/**
	 * Save the current task.
	 */
	public boolean saveTask()
	{
	  // editor.save() runs before the null check, so the editor is saved even when no task is
	  // selected; only a selected task is then written to the list's task container.
	  editor.save();
	  if (selectedTask == null) return true;
	  
		ContainerMarker container = (ContainerMarker)sendmailAgent.getListContext().get( "taskContainert");
		try {
  		container.update( selectedTask);
  		return true;
      }
    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog( getTopLevelAncestor(), e.getMessage(),
      "Error saving mail", JOptionPane.WARNING_MESSAGE);
      // A false result makes confirmPendingChanges keep the user on the current task.
      return false;
    }
	}
	
	/**
	 * Undo all changes for the current task.
	 */
	public void undoAllChanges()
	{
	  // The prompt quotes the subject of the editor's current item, so an item must be open; the
	  // editor is reverted only on OK.
	  String message = Messages.translateFormat( "Basic.undo_all_changes", "'" + editor.getSelectedItem().getProperty( "subject") + "'");
		if (JOptionPane.showConfirmDialog(
		    getTopLevelAncestor(), 
		    message, 
		    Messages.translate( "Basic.undo"),
		    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
		{
		  editor.revert();
		}
	}

	/**
	 * Copy the selected tasks to the task clipboard
	 */
	public void copyTaskToClipBoard()
	{
	  // Stores the task objects returned by the model, not new ones, as a list under
	  // "taskClipBoard" in Messages. An empty selection stores an empty list, which still enables
	  // paste because updateActionStates only checks whether that entry exists.
	  ArrayList tasks = new ArrayList();
		int [] selectedRows = taskTable.getSelectedRows();
		for ( int i = 0; i < selectedRows.length; i++) {
		  tasks.add( ( (SendmailTaskTableModel)taskTable.getModel()).getTask( selectedRows[i]));
		}
		Messages.put( "taskClipBoard", tasks);
		updateActionStates();
	}

	/**
	 * Paste the tasks from the task clipboard into the container.
	 */
	public void pasteTask()
	{
	  Object clipboard = Messages.get( "taskClipBoard");
	  // Returns without action if the clipboard entry is missing or is not an ArrayList.
	  if (clipboard == null) return;
	  if (!(clipboard instanceof ArrayList)) return;
	  Iterator iterator = ((ArrayList)clipboard).iterator();
	  while (iterator.hasNext())
	  {
		  // The selection is read again on every pass, so each pasted task moves it one row
		  // further: with row 2 selected, the first paste selects row 3 and the next selects row
		  // 4.
		  int selectedRow = taskTable.getSelectedRow();
		  int selectedColumn = taskTable.getSelectedColumn();

		  MailTask oldTask = (MailTask)iterator.next();
		  
		  // Each copy keeps the source task's owner name but takes the list id of the current
		  // agent, and it starts in state 3 whatever state the source was in.
		  MailTask task = new MailTask( oldTask.getOwnerName());
		  task.setListId( new Integer( ((BusinessObject)sendmailAgent.getListContext()).getIntId()));
      task.setState( 3);
      task.setProperty( "subject", oldTask.getProperty( "subject"));
      // Only content parts that exist on the source are copied, so a plain-text task does not gain
      // an HTML part.
      String value = (String)oldTask.getProperty( "content:text/html");
      if (value != null)
      {
        // update with content
        task.setProperty( "content:text/html", value);
        }
      value = (String)oldTask.getProperty( "content:text/plain");
      if (value != null)
      {
        // update with content
        task.setProperty( "content:text/plain", value);
      }
      task.setProperty( "mime-type", oldTask.getProperty( "mime-type"));
      try
      {
        MailTask newTask = 
          (MailTask)((ContainerMarker)sendmailAgent.getListContext().get( "taskContainert"))
            .update( task);
        ( (SendmailTaskTableModel)taskTable.getModel()).taskAdded(newTask);
    		// When the new task is the only row, row 0 is selected, because a row below the
    		// previous selection does not exist.
    		if (taskTable.getRowCount() > 1) {
          taskTable.changeSelection(selectedRow+1, selectedColumn, false, false);
    		}
    		else {
          taskTable.changeSelection(0, 0, false, false);
    		}
      }
      catch (Exception e) {
        // A failed task produces its own warning, and the loop goes on with the next clipboard
        // entry.
        JOptionPane.showMessageDialog( 
          getTopLevelAncestor(), 
          Messages.translate( "SendmailAgentUI.Could_not_paste_mail"), 
          Messages.translate( "SendmailAgentUI.Error_pasting_mail"),
          JOptionPane.WARNING_MESSAGE);
      }
		}
	}
	
	public void sendTask()
	{
		boolean startSending = false;
    // Checks the settings without requiring a test recipient, then needs the outbound transport
    // stored under "systemMailboxContainer" to report that it is ready.
    if (!checkSettings( false)) return;
		if (!((OutboundTransport)Messages.get( "systemMailboxContainer")).isReady()) 
		{
      JOptionPane.showMessageDialog( 
        getTopLevelAncestor(), 
        Messages.translate( "SendmailAgentUI.No_outgoing_mailserver"), 
        Messages.translate( "SendmailAgentUI.Error_sending_mails"), 
        JOptionPane.ERROR_MESSAGE);
		  return;
		}
		// When the agent reports a restart file for this task, the user chooses between
		// continuing, starting over and cancelling, with the second option highlighted by default.
		if (sendmailAgent.hasSafeRestartFile( selectedTask))
		{
      String[] items = 
      { 
        Messages.translate( "SendmailAgentUI.Continue_sending"), 
        Messages.translate( "SendmailAgentUI.Send_from_begin"), 
        Messages.translate( "Basic.Cancel")
      };
      int result =
          JOptionPane.showOptionDialog( 
            getTopLevelAncestor(),
            Messages.translate( "SendmailAgentUI.Sending_was_interrupted"), 
            Messages.translate( "SendmailAgentUI.Sending_Mailing_List"),
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.WARNING_MESSAGE,
            null,
            items,
            items[1]);

      // Index 0 continues and index 1 deletes the restart file before starting; 2 (Cancel) and -1
      // (dialog closed) leave startSending false.
      switch (result) {
        case 0:
          startSending = true;
          break;
        case 1:
          // delete savefile and send
          sendmailAgent.deleteSafeRestartFile( selectedTask);
          startSending = true;
          break;
        case 2:
          break;
        default:
          break;
      }
		}
		else {
      int result =
          JOptionPane.showConfirmDialog( 
            getTopLevelAncestor(),
            Messages.translate( "SendmailAgentUI.Send_mail_now"), 
            Messages.translate( "SendmailAgentUI.Send_mail"),
            JOptionPane.YES_NO_OPTION);
      startSending = result == JOptionPane.YES_OPTION;
		}

		if (startSending)
		{
			// After the agent starts sending, the local task is set to state 1, which
			// updateActionStates puts in the group where only new, copy, paste, stop and info are
			// enabled; the editor becomes read-only to match.
			sendmailAgent.startSending( selectedTask);
      selectedTask.setState( 1);
      taskTable.invalidate();
      taskTable.repaint();
      editor.setEditable( false);
      updateActionStates();
		}
	}

	public void stopSendTask()
	{
    // Asks for no confirmation and does not set a task state itself; the table is only repainted
    // and the editor made editable again.
    sendmailAgent.stopSending( selectedTask);
    taskTable.invalidate();
    taskTable.repaint();
    editor.setEditable( true);
    updateActionStates();
	}
	
	/**
	 * test the links in the current mail
	 */
	public void testLinksTask()
	{
		// Uses the editor's current item rather than selectedTask, and does nothing when the
		// editor is empty.
		MailTask task = editor.getSelectedItem();
		if (task != null)
		{
		  Frame owner = (Frame)getTopLevelAncestor();
			new LinkTestDialog( owner, sendmailAgent.extractLinks( task)).show();
		}
	}

	/**
	 * Start sending a test mail in a background thread
	 */
	public void testSendTask()
	{
    // Requires a test recipient in addition to the normal settings.
    if (!checkSettings( true)) return;
    
    final Component panel = getTopLevelAncestor();

    panel.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
    testSendAction.setEnabled( false); // prevent double click
    // The timer is stopped because its updateActionStates would otherwise re-enable testSendAction
    // within two seconds; nothing in this method restarts it or re-enables the action.
    refreshTimer.stop();
    Thread thread = new TestMailThread(this, panel);

    repaint();
    thread.start();
	}

  /**
   * Check if all necessary properties are set.
   * @param testSend whether a test recipient is required as well
   * @return  true if all necessary properties are set.
   */
  public boolean checkSettings( boolean testSend)
  {
    // First, do a checkup of the settings
    if (((MemberRepository)sendmailAgent.getListContext().get( "memberContainer")).size() == 0)
    {
      // The checks run in a fixed order (members, sender address, test recipient), and the first
      // failure shows its error and returns false.
      JOptionPane.showMessageDialog( 
        getTopLevelAncestor(), 
        Messages.translate( "SendmailAgentUI.Mailing_list_is_empty"), 
        Messages.translate( "Basic.Error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    ListContextHolder propertyContainer = (ListContextHolder)sendmailAgent.getListContext().get( "propertyContainer");

    String val = ((Property)propertyContainer.findByName( "sender-address")).getValue();
    // A value made only of whitespace counts as missing.
    if (val == null || val.trim().length() == 0)
    {
      JOptionPane.showMessageDialog( 
        getTopLevelAncestor(), 
        Messages.translateFormat( "SendmailAgentUI.No_property_value", 
            "'" + Messages.translate( "PropertiesEditor.sender-address") + "'"), 
        Messages.translate( "Basic.Error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }

    val = ((Property)propertyContainer.findByName( "test-recipient")).getValue();
    // A blank test recipient is rejected only when testSend is true.
    if ((val == null || val.trim().length() == 0) && testSend)
    {
      JOptionPane.showMessageDialog( 
        getTopLevelAncestor(), 
        Messages.translateFormat( "SendmailAgentUI.No_property_value", 
            "'" + Messages.translate( "PropertiesEditor.test-recipient") + "'"), 
        Messages.translate( "Basic.Error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  public void showInfo()
  {
    // Created on first use with the top-level window as owner, then reused; showTask may receive
    // null when no task is selected.
    if (infoDialog == null)
    {
      infoDialog = new SendmailInfoDialog( (JFrame)getTopLevelAncestor());
    }
    infoDialog.showTask(  selectedTask);
  }
  
  final void exportTasks()
  {
    // Hands the selected tasks to the agent before opening the export wizard on that same agent.
    sendmailAgent.setExportTasks( getSelectedTasks());
    new ExportWizardDialog( 
      (Frame)getTopLevelAncestor(), sendmailAgent).setVisible( true);
  }
  
  /**
   * Maps the selected rows to tasks in selection order; the result is an empty array when nothing
   * is selected.
   */
  private MailTask [] getSelectedTasks()
  {
    int [] selectedRows = taskTable.getSelectedRows();
    MailTask [] tasks = new MailTask[ selectedRows.length];
    for ( int i = 0; i < selectedRows.length; i++) {
      tasks[ i] = ( (SendmailTaskTableModel)taskTable.getModel()).getTask( selectedRows[i]);
    }
    return tasks;
  }
  
  protected void showPopupMenu( MouseEvent e)
  {
    // Built on the first call and reused. Save, undo and paste are not in it, while export and
    // info are. The Editor submenu turns null entries from editor.getActions into separators, the
    // same convention getActions uses.
    if (popupMenu == null)
    {
      popupMenu = new JPopupMenu();
      popupMenu.add( newAction);
      popupMenu.add( deleteAction);
      popupMenu.addSeparator();
      popupMenu.add( copyAction);
      popupMenu.addSeparator();
      popupMenu.add( testSendAction);
      popupMenu.add( sendAction);
      popupMenu.add( stopAction);
      popupMenu.addSeparator();
      popupMenu.add( exportAction);
      popupMenu.addSeparator();
      popupMenu.add( infoAction);
      JMenu menu = new JMenu( Messages.translate( "Basic.Editor"));
      menu.setIcon( editorIcon);
      popupMenu.add( menu);
    
      Action [] actions = editor.getActions();
      for ( int i = 0; i < actions.length; i++)
      {
        if (actions[i] == null)
        {
          menu.addSeparator();
        }
        else
        {
          menu.add( actions[i]);
        }
      }
      
    }
    // The menu opens at the mouse position, relative to whichever component was clicked, the table
    // or its viewport.
    popupMenu.show( (Component)e.getSource(), e.getX(), e.getY());
  }
  
  private void loadEditorSettings()
  {
    // check if there is a number of maximum columns defined
    Property property = (Property)((ListContextHolder)sendmailAgent.getListContext()
      .get( "propertyContainer")).findByName( "editor-max-columns");
    String val = null;
    if (property != null)
    {
      val = StringUtils.trimNoVoid( property.getValue());
    }
    if (val != null)
    {
      try {
        // A numeric value is passed to the editor, for example "80" becomes setRow(80); a
        // non-numeric value is ignored silently.
        editor.setRow( Integer.parseInt( val));
      }
      catch (NumberFormatException nfe) {
        ;
      }
    }
  }
  
  /**
   * set the agent-object in the ui and update the status display (top).
   * @param agent the sendmail agent to show
   */
  public void setAgent( Agent agent)
  {
    // Set the agent object
    sendmailAgent = (SendmailAgent)agent;
    // Cleared so that no task from the previous agent stays selected.
    selectedTask = null;
    
    // we must change the title of the top panel
    if (agent.isActive())
    {
	    // The header shows the translated agent name and the list name, for example "name : list",
	    // and inactive agents get a translated "deactivated" suffix.
	    statusHeader.setTitle( Messages.translate( agent.getAgentName()) + " : " +  agent.getListContext().getName());
    }
    else
    {
      statusHeader.setTitle( Messages.translate( agent.getAgentName()) + " : " + 
          agent.getListContext().getName() + " (" + Messages.translate( "SendmailAgentUI.deactivated") + ")");
    }
    
    // rebind the model
    ( (SendmailTaskTableModel)taskTable.getModel()).bindAgent( sendmailAgent);
    
    // Update the state of the actions
    updateActionStates();
    
    if (taskTable.getRowCount() > 0)
    {
      taskTable.changeSelection( 0, 0, false, false);
    }

    // Runs after the first row has been selected, and also happens again in addNotify when the
    // panel is reattached.
    editor.setAgentMessage( agent);
  }

  public Action[] getActions()
  {
    Action [] editorActions = editor.getActions();
    // Thirteen fixed slots followed by the editor's actions, with null slots acting as separators.
    // For example, 5 editor actions give an array of 18 with those actions at indices 13 to 17.
    // infoAction is not included.
    Action [] actions = new Action[ 13 + editorActions.length];
    actions[ 0] = newAction;
    actions[ 1] = deleteAction;
    actions[ 2] = saveAction;
    actions[ 3] = undoAction;
    actions[ 4] = null;
    actions[ 5] = copyAction;
    actions[ 6] = pasteAction;
    actions[ 7] = null;
    actions[ 8] = testSendAction;
    actions[ 9] = sendAction;
    actions[ 10] = stopAction;
    actions[ 11] = null;
    actions[ 12] = exportAction;

    for ( int i = 0; i < editorActions.length; i++)
    {
      actions[ 13 + i] = editorActions[i];
    }
    return actions;
  }
  
  /** 
   * Enable or disable the actions according to the agent and the selected task
   */
  protected void updateActionStates()
  {
    // Enabled or disable the buttons as a result of the selected task
    if (sendmailAgent == null || !((Agent)sendmailAgent).isActive())
    {
      // With no agent, or an inactive one, eight actions are disabled; save, undo and export are
      // never changed by this method.
      newAction.        setEnabled( false);
      deleteAction.     setEnabled( false);
      sendAction.       setEnabled( false);
      testSendAction.   setEnabled( false);
      stopAction.       setEnabled( false);
      infoAction.       setEnabled( false);
      copyAction.       setEnabled( false);
      pasteAction.      setEnabled( false);
    }
    else
    {
        //   A task is selected
	    if (selectedTask != null)
	    {
        // Info is enabled for any selected task, even when its state matches none of the cases
        // below.
        infoAction.setEnabled( true);
		    switch (selectedTask.getState())
		    {
          // In state 0 a task can be deleted and copied but not sent or test-sent.
          case 0:
		        newAction.        setEnabled( true);
		        deleteAction.     setEnabled( true);
		        sendAction.       setEnabled( false);
		        testSendAction.   setEnabled( false);
		        stopAction.       setEnabled( false);
		        copyAction.       setEnabled( true);
            // Paste depends only on whether a clipboard entry exists, not on its content; the same
            // test recurs in each branch.
            if (Messages.get( "taskClipBoard") == null)
            {
              pasteAction.      setEnabled( false);
            }
            else
            {
              pasteAction.      setEnabled( true);
            }
		        break;
  		    // States 3 and 5 allow sending and test-sending; stop stays off.
  		    case 3:
  		    case 5:
		        newAction.        setEnabled( true);
		        deleteAction.     setEnabled( true);
		        sendAction.       setEnabled( true);
		        testSendAction.   setEnabled( true);
		        stopAction.       setEnabled( false);
		        copyAction.       setEnabled( true);
            if (Messages.get( "taskClipBoard") == null)
            {
              pasteAction.      setEnabled( false);
            }
            else
            {
              pasteAction.      setEnabled( true);
            }
		        break;
		      // States 1, 2 and 4 only allow stopping, not deleting or sending.
		      case 1:
		      case 2:
		      case 4:
		        newAction.        setEnabled( true);
		        deleteAction.     setEnabled( false);
		        sendAction.       setEnabled( false);
		        testSendAction.   setEnabled( false);
		        stopAction.       setEnabled( true);
		        copyAction.       setEnabled( true);
            if (Messages.get( "taskClipBoard") == null)
            {
              pasteAction.      setEnabled( false);
            }
            else
            {
              pasteAction.      setEnabled( true);
            }
		        break;
		      // Any other state leaves the other actions as the previous call set them.
		      default:
		        break;
			}
		}
		else
		{
      infoAction.       setEnabled( false);
      // With nothing selected, only new and, if the clipboard holds something, paste are enabled.
      newAction.        setEnabled( true);
      deleteAction.     setEnabled( false);
      sendAction.       setEnabled( false);
      testSendAction.   setEnabled( false);
      stopAction.       setEnabled( false);
      copyAction.       setEnabled( false);
      if (Messages.get( "taskClipBoard") == null)
      {
        pasteAction.      setEnabled( false);
      }
      else
      {
        pasteAction.      setEnabled( true);
      }
    }
  }
  }

	private void createActions()
	{
    // Each action is given this panel, a translated label and an icon; new, delete, copy and paste
    // also receive keys through MenuBuilder.applyActionKeys.
    newAction =
      new NewTaskAction( this,
        Messages.translate( "SendmailAgentUI.New mail"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/new16.gif")));
    MenuBuilder.applyActionKeys( newAction, "SendmailAgentUI.New mail");

    deleteAction =
      new DeleteTaskAction( this,
        Messages.translate( "SendmailAgentUI.Delete mail"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/delete16.gif")));
    MenuBuilder.applyActionKeys( deleteAction, "SendmailAgentUI.Delete mail");
    
    saveAction =
      new SaveTaskAction( this,
        Messages.translate( "Basic.Save"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/save16.gif")));
    // Save gets only an accelerator, and undo gets neither keys nor an accelerator.
    MenuBuilder.applyActionAccelerator( saveAction, "Basic.Save");

    undoAction =
      new RestoreTaskAction( this,
        Messages.translate( "SimpleMailEditor.Restore"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/undo_all.gif")));
    
    sendAction = 
      new SendTaskAction( this,
        Messages.translate( "SendmailAgentUI.Send_now"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/send_mail.gif")));

    stopAction = 
      new StopSendingAction( this,
        Messages.translate( "SendmailAgentUI.Stop sending"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/stop_mail.gif")));

    testSendAction =
      new TestSendAction( this,
        Messages.translate( "SendmailAgentUI.Send test mail"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/test_mail.gif")));

    infoAction = 
      new ShowInfoAction( this,
        Messages.translate( "SendmailAgentUI.Show information"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/info16.gif")));

    copyAction =
      new CopyTaskAction( this,
        Messages.translate( "SendmailAgentUI.Copy mail"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/copy16.gif")));
    MenuBuilder.applyActionKeys( copyAction, "SendmailAgentUI.Copy mail");

    pasteAction =
      new PasteTaskAction( this,
        Messages.translate( "SendmailAgentUI.Paste mail"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/paste16.gif")));
    MenuBuilder.applyActionKeys( pasteAction, "SendmailAgentUI.Paste mail");
    
    exportAction =
      new ExportTasksAction( this,
        Messages.translate( "SendmailAgentUI.Export mails"),
        new ImageIcon( ImageLoader.loadImage( "de/dordedor/inxmail/images/export.gif")));
      
	  // Nine actions get tooltips; save and undo have none.
	  newAction.        putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Create_new_mail.ToolTip"));
	  deleteAction.     putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Delete_mail.ToolTip"));
	  stopAction.       putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Stop_sending.ToolTip"));
	  sendAction.       putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Start sending.ToolTip"));
	  testSendAction.   putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Send_test_mail.ToolTip"));
    copyAction.       putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Copy_mail.ToolTip"));
    pasteAction.      putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Paste_mail.ToolTip"));
	  infoAction.       putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Show_information.ToolTip"));
	  exportAction.     putValue( Action.SHORT_DESCRIPTION, Messages.translate( "SendmailAgentUI.Export_mails.ToolTip"));
	 }

	/**
	* Create the layout with the task table above the mail editor.
 	*/
	private void initLayout()
	{
		setLayout( new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The inline assignments set the tablePanel and editor fields, which the constructor
		// relies on right after initLayout returns.
		splitPane.setTopComponent( tablePanel = (JPanel)createTablePanel());
		splitPane.setBottomComponent( editor = new MailEditor());
		// The table area starts 150 pixels high, and one-touch arrows let the user collapse either
		// side.
		splitPane.setDividerLocation( 150);
		splitPane.setOneTouchExpandable(true);
		
 		// The header sits above the split pane; setAgent later writes its title.
 		add( statusHeader = new HeaderPanel(), BorderLayout.NORTH);

		add( splitPane);
	}

	
	/**
	 * Erzeuge das Panel mit der Tabelle.
	 */
	private JComponent createTablePanel()
	{
    taskTable = new JTable( new SendmailTaskTableModel());
    // The column is looked up by its translated header text, so the model's column name must equal
    // that translation, or JTable.getColumn throws IllegalArgumentException.
    taskTable.getColumn( Messages.translate( "TaskTableModel.COLUMN_NAMES.Subject")).setPreferredWidth( 210);
    taskTable.setShowGrid( false);
    taskTable.getTableHeader().setReorderingAllowed( false);
    // The renderer is registered for Object, so it applies to every column type that has no more
    // specific renderer.
    taskTable.setDefaultRenderer( Object.class, new MailTableCellRenderer());
    JScrollPane tableScrollPane = new javax.swing.JScrollPane( taskTable);
    // The viewport is painted white so the empty area below the last row matches the table
    // background.
    tableScrollPane.getViewport().setBackground( Color.white);
    JPanel panel = new JPanel( new BorderLayout());
    panel.add( tableScrollPane);
    return panel;
	}

	/**
	 * Must be called after createActions, since the buttons are created from the action fields.
	 * Each add(Action) returns the new button, whose margin is set to zero. Export is not on the
	 * toolbar.
	 */
	private JComponent createToolBar()
	{
    JToolBar toolBar = new JToolBar( JToolBar.HORIZONTAL);
    toolBar.setFloatable( false);
    toolBar.setBorderPainted( false);
    
    toolBar.add( newAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( saveAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( deleteAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( undoAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.addSeparator();
    toolBar.add( copyAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( pasteAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.addSeparator();
    toolBar.add( testSendAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( sendAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.add( stopAction).setMargin( new Insets( 0, 0, 0, 0));
    toolBar.addSeparator();
    toolBar.add( infoAction).setMargin( new Insets( 0, 0, 0, 0));
    
    return toolBar;
	}
}
