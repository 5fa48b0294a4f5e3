/*
 * Shows the members of one MemberRepository as an editable Swing table with a row-number header,
 * sortable column headers, and a popup menu and key bindings for member and column actions.
 * setMemberContainer must run before the table is used; it populates the repository, rebuilds the
 * table and column models, and rebinds the delete and remove keys. Cell edits reach the repository
 * through commitEditing, which reads the model's edit state and starts an add or update worker.
 * Bulk copy, paste and delete run in SwingWorker subclasses that share the worker field and one
 * lazily created progress dialog. Repository events arrive through a shared PropertyChangeSupport,
 * which also receives this view's "clientBusy" announcements.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.FindDialog;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.ProgressBarDialog;
import de.dordedor.awt.SwingWorker;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.util.IntList;
import de.dordedor.util.RFCUtils;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.client.wizard.ImportWizardDialog;
import de.dordedor.inxmail.client.wizard.importer.CsvImporter;
import de.dordedor.inxmail.client.wizard.importer.ImportConstants;
import de.dordedor.inxmail.client.wizard.importer.ImportTableModel;
import de.dordedor.inxmail.client.wizard.importer.OrderedColumnModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves its actions through getActions, reacts to repository events in propertyChange, and clears
 * the in-application member clipboard in lostOwnership.
 */
public class MemberContainerView extends JPanel implements ActionProvider,
	                                                   PropertyChangeListener, SystemConstants,
	                                                   ImportConstants,
							                                       ClipboardOwner
{
  public final static int POSITION_FIRST = -2;  // Move the selection to the first Tablecell
  public final static int POSITION_PREVIOUS = -1;  // Move the selection to the previous Tablecell
  public final static int POSITION_NEXT = 1;  // Move the selection to the next Tablecell
  public final static int POSITION_SECOND_LAST = 2;  // Move the selection to the second-to-last Tablecell
  public final static int POSITION_LAST = 3;  // Move the selection to the last Tablecell

  private static final String VISIBLE_COLUMNS_KEY = "visibleColumnsKey";

  /**
   * Shared event bus taken from the Messages registry; this view both listens on it and fires
   * "clientBusy" through it.
   */
  private PropertyChangeSupport changeSupport;

  /**
   * System clipboard read for text pastes and checked by updateActionStates to decide whether
   * paste is enabled.
   */
  final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  /**
   * Shares the table's selection model (see initLayout), so clicking a row number selects the same
   * table row.
   */
  JList rowHeaderList;
  MemberTable table;
  /**
   * Replaced on every setMemberContainer call and null before the first one, which is why
   * propertyChange checks it for null.
   */
  MemberTableModel memberModel;
  /**
   * Rebuilt for each container; deleteColumn casts the table's column model to this type when it
   * hides a column.
   */
  ConfigurableColumnModel columnModel;
	MemberRepository memberContainer;
	MemberRepository copySourceContainer;
	AttributeManager attributeContainer;
  private Action newMemberAction;
  private Action removeMemberAction;
  private Action deleteMemberAction;
  private Action copyMemberAction;
  private Action pasteMemberAction;
  private Action findMemberAction;
  private Action findNextMemberAction;
  private Action viewSubscriptionsAction;

  private Action addColumnAction;
  private Action selectVisibleColumnsAction;
  private Action renameColumnAction;
  private Action deleteColumnAction;

  /**
   * Search state: the dialog is created lazily, and cachedRows is reset to null whenever the
   * container, its sort order or the dialog changes.
   */
  FindDialog findDialog;
  String cachedSearchString;
  boolean cachedMatchCase;
  boolean cachedWholeWord;
  int searchColumn;
  ArrayList cachedRows;
  int lastFoundRow;
  String lastSearchString;
  /**
   * Created on first bulk operation and reused afterwards; each operation resets its title,
   * maximum and increment.
   */
  ProgressBarDialog progressDialog;
  /**
   * Holds the most recently started worker; every new operation overwrites it, and the progress
   * dialog's cancel button interrupts whatever it refers to at that moment.
   */
  private SwingWorker worker;

  private static final int FLAG_SET = 1;
  private static final int FLAG_UNSET = -1;
  /**
   * Receives the 1-based column and row of the selection and a notice on removal; may be null, so
   * every use is guarded.
   */
  private EditorCallback positionView;
  /**
   * While true, "memberContainerPopulated" events do not refresh the table; the import-finished
   * event reloads it instead.
   */
  private boolean importInProgress = false;


  /**
   * Order matters: initLayout creates the table and row header that addTableListeners and
   * createActions register on. memberContainer stays null until setMemberContainer is called.
   */
  public MemberContainerView()
	{
    initLayout();
    addTableListeners();

    createActions();

    attributeContainer = (AttributeManager)Messages.
                          get("systemAttributeContainer");

    changeSupport = (PropertyChangeSupport)Messages.get(
        "systemPropChgEventSupport");
    changeSupport.addPropertyChangeListener(this);

    // Attaches the context-sensitive help ID for the member table.
    CSH.setHelpIDString(this,"inxmail.mitglieder_tabelle");

    // Taken from the UIManager defaults and therefore possibly null.
    setPositionView((EditorCallback)UIManager.get(
        "Inxmail.positionView"));
  }

	public void setPositionView(EditorCallback positionView)
	{
		this.positionView = positionView;
	}

	/**
	 * Any running edit is stopped first so the editor's value reaches the model through the editor
	 * listener before the selection moves.
	 */
	public void moveSelection(int position)
	{
    if (table.getCellEditor() != null)
    {
      table.getCellEditor().stopCellEditing();
    }
		ListSelectionModel lsModel = table.getSelectionModel();
		int newPosition = table.getSelectedRow();

		// Any other position value keeps the currently selected row. With 5 rows: FIRST selects 0,
		// SECOND_LAST 3, LAST 4; PREVIOUS from row 0 and NEXT from row 4 stay where they are.
		switch (position)
		{
			case POSITION_FIRST:
				newPosition = 0;
				break;
			case POSITION_PREVIOUS:
				if (newPosition>0)
				{
					newPosition--;
				}
				break;
			case POSITION_NEXT:
				if (newPosition<table.getModel().getRowCount()-1)
				{
					newPosition++;
				}
				break;
			case POSITION_SECOND_LAST:
				newPosition = table.getModel().getRowCount() -2;
				break;
			case POSITION_LAST:
				newPosition = table.getModel().getRowCount() -1;
				break;
		}

		lsModel.setSelectionInterval(newPosition, newPosition);

    // Scroll position is estimated proportionally. Example: maximum 2000, 100 rows, target row 40
    // gives 2000/100*40 = 800. Integer division runs first, so the result is coarse. Any
    // exception, such as division by zero with no rows or a parent that is not a scroll pane,
    // skips scrolling.
    if (table.getParent() instanceof javax.swing.JViewport)
    {
      try
      {
        javax.swing.JScrollPane sp = (javax.swing.JScrollPane)table.getParent().getParent();
        final JScrollBar sb = sp.getVerticalScrollBar();
        final int scrollValue  = sb.getMaximum()/ table.getModel().getRowCount() *newPosition;
        // Deferred to a later event-queue turn, after the current event has been handled.
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
          public void run()
          {
            sb.setValue(scrollValue);
          }
        });
      } catch (Exception e){
      }
    }

    // LAST also opens the editor on the "email" column of the final row and focuses it;
    // getColumnIndex throws if no column has that identifier.
    if (position == POSITION_LAST)
    {
      int emailColumn = table.getColumnModel().getColumnIndex("email");
      table.selectCell(table.getRowCount()-1, emailColumn, true);
    }
	}

	/**
	 * Tells the position callback after Swing has detached this panel.
	 */
	public void removeNotify()
	{
		super.removeNotify();
		if(positionView != null)
		{
			positionView.onRemoved();
		}
	}

  /**
   * With disposeEditor the editor's current value is written to the model first. Either way, the
   * model's edit state then decides whether a new member is added (1), an existing one is updated
   * (2), or nothing happens (0). Both paths start a worker and return at once.
   */
  protected void commitEditing(boolean disposeEditor)
  {
    if (disposeEditor)
    {
      int editingRow = table.getEditingRow();
      // Converts the view column to a model index so the value lands in the right model column
      // even after columns are moved or hidden.
      int editingColumn = table.getColumnModel().getColumn(table.getEditingColumn()).getModelIndex();
      String newValue = (String)table.getCellEditor().getCellEditorValue();

      // Values for model column 0 are written only when RFCUtils.getEMailConformity returns 1;
      // other columns always take the value.
      if (editingColumn != 0 || RFCUtils.getEMailConformity(newValue) == 1)
      {
        table.getModel().setValueAt(newValue,editingRow,editingColumn);
      }
    }

    if (memberModel.getEditState() == 1)
    {
      addNewMember();
    } else
    if (memberModel.getEditState() == 2)
    {
      updateMember();
    }
  }

  /**
   * Handles four named events in independent checks: import start and end, repository populated,
   * repository filtered, and UI deallocation.
   */
  public void propertyChange(PropertyChangeEvent pce)
  {
    if (pce.getPropertyName().equals("importInProgress"))
    {
      // When an import ends, reloading the same container rebuilds the model and columns;
      // setMemberContainer toggles busy itself, so the busy events nest.
      if (!((Boolean)pce.getNewValue()).booleanValue())
      {
        setClientBusy(true);
        setMemberContainer(this.memberContainer);
        importInProgress = false;
        setClientBusy(false);
      } else
      {
        importInProgress = true;
      }
    }

    // A repopulation during an import is skipped because the import-finished branch reloads
    // everything afterwards.
    if (pce.getPropertyName().equals("memberContainerPopulated") && !importInProgress && memberModel!=null)
    {
      ((AbstractTableModel)this.memberModel).fireTableDataChanged();
      rowHeaderList.revalidate();
      rowHeaderList.repaint();
    }

    if (pce.getPropertyName().equals("memberContainerFiltered") && memberModel!=null)
    {
      // The filter text names the sorted column; a filter event resets that header's arrow to 0
      // and clears the text before the rows are redrawn.
      MemberFilter mf = memberContainer.getMemberFilter();
      String colName = mf.getFilterText();
      if (colName!=null)
      {
        SortHeaderRenderer renderer = (SortHeaderRenderer)table.getColumn(colName).getHeaderRenderer();
        renderer.setSortState(0);
        mf.clearFilterText();
        table.getTableHeader().invalidate();
        table.getTableHeader().repaint();
      }

      ((AbstractTableModel)this.memberModel).fireTableDataChanged();
      rowHeaderList.invalidate();
      rowHeaderList.repaint();
    }

    // On deallocation the view detaches from the shared bus so no further events reach it.
    if (pce.getPropertyName().equals("UIAllocated"))
    {
      if (!((Boolean)pce.getNewValue()).booleanValue())
      {
    		changeSupport.removePropertyChangeListener(this);
      }
    }
  }

  /**
   * Steps: commit any edit against the old container, switch, populate if needed, then rebuild
   * models, listeners and key bindings. A populate failure is printed, and the table is still
   * built on the container.
   */
  public void setMemberContainer(MemberRepository mg)
	{
		this.setClientBusy(true);

		if (memberContainer!=null)
		{
      // The pending edit is committed against the old container before the field is replaced.
      if (table.isEditing())
        commitEditing(true);
		}
		memberContainer = mg;

    try
    {
      if (!((PersistentBOContainer)memberContainer).isPopulated())
        ((PersistentBOContainer)memberContainer).populate();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    this.memberModel = new MemberTableModel(mg);
    // A fresh empty column model is installed first, so the columns setModel creates go into a
    // throwaway model that ConfigurableColumnModel then replaces.
    table.setColumnModel(new DefaultTableColumnModel());
    table.setModel(this.memberModel);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    columnModel = new ConfigurableColumnModel(memberModel);
    table.setColumnModel(columnModel);

    // Registered again for each container because the column model is new each time; row moves are
    // reported by the listener added in initLayout.
    table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            if(positionView != null)
            {
							positionView.onPositionChanged(table.getSelectedColumn() + 1, table.getSelectedRow() + 1);
            }
          }
        });

    // Leaves the table showing no selected row after the model switch.
    table.changeSelection(0, 0, false, false);
    table.clearSelection();

		// draw arrows in the right direction on column headers
    updateColumnHeaders();
		updateActionStates();

    // The remove keystroke is first unbound, the delete action is bound to its own keystroke, and
    // then the remove keystroke is rebound. In the system context it also triggers delete, so both
    // keys delete there.
    KeyStroke removeKeyStroke = (KeyStroke)removeMemberAction.getValue(Action.ACCELERATOR_KEY);
    // unregister existing key binding for removeMemberAction
    table.unregisterKeyboardAction(removeKeyStroke);

    KeyStroke deleteKeyStroke = (KeyStroke)deleteMemberAction.getValue(Action.ACCELERATOR_KEY);
    // register key binding for deleteMemberAction
    table.registerKeyboardAction(deleteMemberAction,
			                     (String)deleteMemberAction.getValue(Action.NAME),
                           deleteKeyStroke,
                           JComponent.WHEN_FOCUSED);

    // set key binding back to removeMemberAction
    KeyStroke keyStroke = (KeyStroke)removeMemberAction.getValue(Action.ACCELERATOR_KEY);
		// System Context does not need binding for removeMemberAction
		if (memberContainer.getListContext().isSystemContext())
		{
      table.registerKeyboardAction(deleteMemberAction,
				                           (String)deleteMemberAction.getValue(Action.NAME),
                         				   keyStroke,
                         				   JComponent.WHEN_FOCUSED);
		} else
		{
      table.registerKeyboardAction(removeMemberAction,
				                           (String)removeMemberAction.getValue(Action.NAME),
                         				   keyStroke,
                         				   JComponent.WHEN_FOCUSED);
		}

		// The row set may have changed, so any cached search rows are dropped.
		this.cachedRows = null;

    this.setClientBusy(false);
	}

	/**
	 * Gives each column a new header renderer with state 0, except the column named by the filter
	 * text, which gets 1 when the filter is enabled and -1 when it is not.
	 */
	public void updateColumnHeaders()
	{
		// draw arrows in the right direction on column headers
		int columnCount = table.getColumnCount();
    for (int i=0; i < columnCount ; i++)
		{
      SortHeaderRenderer renderer = new SortHeaderRenderer(0);
      if (table.getColumnName(i).equals(memberContainer.getMemberFilter().getFilterText()))
      {
        if (memberContainer.getMemberFilter().isEnabled())
        {
          renderer.setSortState(1);
        }
        else
        {
          renderer.setSortState(-1);
        }
      }
      table.getColumn(table.getColumnName(i)).setHeaderRenderer(renderer);
    }
  }

	/**
	 * @param mode Whether the client is busy or not.
	 */
  final void setClientBusy(boolean mode)
	{
		if (mode)
		{
      changeSupport.firePropertyChange("clientBusy",false,true);
		} else
		{
      changeSupport.firePropertyChange("clientBusy",true,false);
		}
	}


	/**
	 * The dialog is built once; its next and previous buttons call findMember, and the same
	 * instance is shown again on later calls.
	 */
	final void showFindDialog()
	{
		if (findDialog == null)
		{
			findDialog = new FindDialog((Frame)this.getTopLevelAncestor(), "");

      lastFoundRow = -1;
			cachedRows = null;

      findDialog.addFindDialogListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (ae.getActionCommand().equals("nextButtonPressed"))
          {
            findMember(POSITION_NEXT);
          } else if (ae.getActionCommand().equals("previousButtonPressed"))
          {
            findMember(POSITION_PREVIOUS);
          }
        }
      });
      findDialog.addWindowListener(new FindDialogActivationListener(this));
		}
		findDialog.show();
	}

	final void findMember(int direction)
	{
    // An empty search string opens the dialog instead of searching; otherwise a MemberSearchWorker
    // runs the search in the given direction.
    if (findDialog==null ||
			  ((findDialog!=null && findDialog.getSearchString().length() == 0)))
		{
			showFindDialog();
    } else
		{
      worker = new MemberSearchWorker(this, direction, Thread.NORM_PRIORITY);
      worker.start();
		}
	}

	/**
	 * Opens one SubscriptionsDialog for each selected row in turn, reusing the dialog through
	 * load, and skips the last row, which is the new-record row. Cancelling stops the loop. The
	 * container is then repopulated, with errors ignored, and the first previously selected row,
	 * or row 0, is selected again.
	 */
	final void editMembers()
	{
    SubscriptionsDialog dialog = null;
    int[] rowNumbers = table.getSelectedRows();
    int newRecord = table.getRowCount() - 1;
    for (int i = 0; i < rowNumbers.length; i++)
    {
			if (rowNumbers[i] != newRecord)
			{
				Member m = memberModel.getMember(rowNumbers[i]);
				if (dialog == null)
				{
					dialog = new SubscriptionsDialog((Frame)this.getTopLevelAncestor(), m, memberContainer.getListContext());
				} else
				{
					dialog.load(m);
				}

        dialog.setVisible(true);
        if (dialog.isCancelled())
          break; // end loop
      }
    }
		try
		{
  		((PersistentBOContainer)memberContainer).populate();
    } catch (Exception f)
		{
		}
  	((AbstractTableModel)this.memberModel).fireTableDataChanged();
    int rowToSelect = 0;
    if ((rowNumbers[0] >= 0) && (rowNumbers[0] <= table.getRowCount()))
    {
      rowToSelect = rowNumbers[0];
    }
    table.selectCell(rowToSelect,0,false);
  }

	/**
	 * getNewMember returning null means there is nothing to add; otherwise busy is set here and
	 * the worker does the insert in the background.
	 */
	private void addNewMember()
  {
		Member member = memberModel.getNewMember();
		if (member == null)
			return;

		this.setClientBusy(true);
    worker = new AddMemberWorker(this, member, Thread.NORM_PRIORITY);
    worker.start();
  }

  /**
   * Same pattern as addNewMember for an edited existing member; busy is set here and is not
   * cleared in this method.
   */
  public void updateMember()
  {
    Member member = memberModel.getEditedMember();
    if (member == null)
      return;

    System.out.println("updateMember");
    this.setClientBusy(true);
    worker = new UpdateMemberWorker(this, member, Thread.NORM_PRIORITY);
    worker.start();
  }

	/**
	 * Pending edits are discarded, not committed. Only the Proceed option (index 0) continues;
	 * Cancel (1) or closing the dialog (-1) returns. The wording depends on context: the system
	 * context deletes members, other contexts remove them from the list.
	 */
	public void deleteMembers(MemberRepository container)
  {
    if (table.getCellEditor() != null)
    {
      table.getCellEditor().cancelCellEditing();
    }
    String option0String = Messages.translate("LocalClient.options.Proceed");
    String option2String = Messages.translate("LocalClient.options.Cancel");
    Object[] options = new Object[]
        {
        option0String, option2String};
		String message;
		String title;
		if (container.getListContext().isSystemContext())
		{
			message = Messages.translate("MemberContainerView.irreversibly_delete_members");
			title = Messages.translate("MemberContainerView.Delete_Members");
		} else
		{
			message = Messages.translate("MemberContainerView.remove_members_from_list");
			title = Messages.translate("MemberContainerView.Remove_Members");
		}
		int choice =
      JOptionPane.showOptionDialog(
          this.getTopLevelAncestor(),
					message,
					title,
      JOptionPane.DEFAULT_OPTION,
      JOptionPane.WARNING_MESSAGE,
					null, // default icon
					options,
					options[1]); // default = Cancel
    if (choice != 0)
    {
      return;
    }
    // the last row (new record) is never removed
    table.removeRowSelectionInterval(table.getRowCount()-1,table.getRowCount()-1);
    final int[] rowNumbers = table.getSelectedRows();

    if (rowNumbers.length == 0)
      return;

    this.setClientBusy(true);
    final long start = System.currentTimeMillis();
    // More than 50 rows shows a progress dialog; smaller deletions run without one.
    final boolean showProgress = rowNumbers.length > 50;

    worker = new RemoveMembersWorker(this, rowNumbers, container, showProgress, start, Thread.NORM_PRIORITY);
    if (showProgress)
    {
      if (progressDialog == null)
        createProgressDialog();

			if (container.getListContext().isSystemContext())
			{
        progressDialog.setTitle(Messages.translate("MemberContainerView.Deleting_Members"));
			} else
			{
        progressDialog.setTitle(Messages.translate("MemberContainerView.Removing_Members"));
			}
      progressDialog.setLocationRelativeTo((Frame)this.getTopLevelAncestor());

      // The maximum is rounded up to a multiple of the 50-row block. Example: 120 rows gives
      // remainder 20, and 50 - (120 - 100) = 30 is added, so the maximum is 150.
      int block = 50;
      int quot = rowNumbers.length % block;
      int maxValue = rowNumbers.length;
      if (quot > 0)
      {
        maxValue += block - (rowNumbers.length - block * (rowNumbers.length / block));
      }
      progressDialog.setIncrement(block);
      progressDialog.setMaxValue(maxValue);
    }
    // The worker is started before the dialog is shown, so it is already running when the dialog
    // appears.
    worker.start();
    if (showProgress)
    {
      progressDialog.setVisible(true);
    }
  }

  /**
   * Once another program takes the clipboard, the in-application member list is dropped and the
   * paste action is re-evaluated.
   */
  public void lostOwnership(Clipboard clip, Transferable trans) {
    System.out.println("MemberContainerView: lost clipboard ownership.");
    Messages.remove("memberClipBoard");
    this.updateActionStates();
  }

  public void copyMembers()
  {
    final int[] rowNumbers = table.getSelectedRows();
    if (rowNumbers.length == 0)
      return;

    // At least 100 rows shows progress in single steps; the maximum is the row count minus one.
    final boolean showProgress = rowNumbers.length >= 100;
    this.setClientBusy(true);

    worker = new CopyMembersWorker(this, rowNumbers, showProgress, Thread.NORM_PRIORITY);

		if (showProgress)
		{
			if (progressDialog == null)
				createProgressDialog();

      progressDialog.setTitle(Messages.translate("MemberContainerView.Copying_Members"));
      progressDialog.setLocationRelativeTo((Frame)this.getTopLevelAncestor());
      progressDialog.setMaxValue(rowNumbers.length-1);
      progressDialog.setIncrement(1);
    }
    worker.start();
    if (showProgress)
    {
      progressDialog.setVisible(true);
    }
  }

  /**
   * Prefers the non-empty IntList stored under "memberClipBoard" by an in-application copy; a
   * missing, non-IntList or empty entry falls back to pasting text from the system clipboard. Ten
   * or more entries show progress.
   */
  public void pasteMembers()
  {
    Object clipboardSerial = Messages.get("memberClipBoard");
    if (clipboardSerial == null)
    {
      pasteFromClipboard();
      return;
    }
    if (!(clipboardSerial instanceof IntList))
    {
      pasteFromClipboard();
      return;
    }
    final IntList pasteList = (IntList)clipboardSerial;
    if (pasteList.size()==0)
    {
      pasteFromClipboard();
      return;
    }
    final boolean showProgress = pasteList.size() >= 10;

    this.setClientBusy(true);
    worker = new PasteMembersWorker(this, pasteList, showProgress, Thread.NORM_PRIORITY);

    if (showProgress)
    {
      if (progressDialog == null)
        createProgressDialog();

      progressDialog.setTitle(Messages.translate("MemberContainerView.Pasting_Members"));
      progressDialog.setLocationRelativeTo((Frame)this.getTopLevelAncestor());
      progressDialog.setMaxValue(pasteList.size()-1);
      progressDialog.setIncrement(1);
    }
    worker.start();
    if (showProgress)
    {
      progressDialog.setVisible(true);
    }
  }

  /**
   * The target cell is the anchor of the row and column selection models, with the column
   * converted to a model index. Text is classified by EmailParser.classifyAddress, and codes 0, 1
   * and 3 are handled directly. Any other code goes through row parsing and falls back to the
   * import wizard when parsing fails.
   */
  private void pasteFromClipboard()
  {
   Vector results = null;
   String clipboardText = "";
   boolean isEMailField = true;
   int valueCountColumn = memberModel.getColumnCount();
   int clipboardStringType = 0;

   System.out.println("Trying to Paste");
   int rowIndex = table.getSelectionModel().getAnchorSelectionIndex();
   int colIndex = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
   System.out.println("Cell: (" + rowIndex +  "," + colIndex + ")");
   colIndex = table.getColumnModel().getColumn(colIndex).getModelIndex();
   System.out.println("Mapped Cell: (" + rowIndex +  "," + colIndex + ")");

   try
   {
     // Content without a string flavor throws here and ends in the outer catch's failure message.
     Transferable contents = clipboard.getContents(this);
     clipboardText = (String)contents.getTransferData(DataFlavor.stringFlavor);
     clipboardText = clipboardText.trim();

     clipboardStringType = EmailParser.classifyAddress(clipboardText);
     System.out.println("clipboard String type: "+clipboardStringType);
     switch (clipboardStringType)
     {
       // Code 0: never into model column 0, and elsewhere only into a row whose column 0 is not
       // empty.
       case 0:
         // Try to update the table cell one after the other
         if (colIndex == 0)
         {
           JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                         Messages.translate("MemberContainerView.Error_pasting_into_cell"),
                                         Messages.translate("MemberContainerView.Pasting_failed"),
                                         JOptionPane.ERROR_MESSAGE);
          }
          else if (!((String)table.getValueAt(rowIndex, 0)).equals(""))
          {
            table.getModel().setValueAt(clipboardText,rowIndex, colIndex);
            table.revalidate();
            table.repaint();
          }
          else
          {
            JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                          Messages.translate("MemberContainerView.Pasting_without_member"),
                                          Messages.translate("MemberContainerView.Pasting_failed"),
                                          JOptionPane.ERROR_MESSAGE);
          }
          return;
        // Code 1 into model column 0 is placed in the cell editor rather than the model; it is
        // committed only when editing stops, through the editor listener and commitEditing.
        case 1:
          if (colIndex != 0)
          {
            if (!((String)table.getValueAt(rowIndex, 0)).equals(""))
            {
              table.getModel().setValueAt(clipboardText,rowIndex, colIndex);
              table.revalidate();
              table.repaint();
            }
            else
            {
              JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                            Messages.translate("MemberContainerView.Pasting_without_member"),
                                            Messages.translate("MemberContainerView.Pasting_failed"),
                                            JOptionPane.ERROR_MESSAGE);
            }
          }
          else
          {
            table.editCellAt(rowIndex, 0);
            ((javax.swing.JTextField)table.getEditorComponent()).setText(clipboardText);
            table.revalidate();
            table.repaint();
          }
          return;
         case 3:
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                        Messages.translate("MemberContainerView.Content_not_valid"),
                                        Messages.translate("MemberContainerView.Pasting_failed"),
                                        JOptionPane.ERROR_MESSAGE);
          return;
       // Tries parseEmailRows first. If that yields no rows, a table is accepted only when it has
       // more than one row and its first row names every model column in order, ignoring case.
       // With model columns email,name a header "Email, Name" passes and "Name, Email" fails.
       default:
         System.out.println("Trying to parse clipboard content as an Outlook address book...");
         results = EmailParser.parseEmailRows(clipboardText);
         if (results.size()==0)
         {
           System.out.println("Didn't work. Trying to use Office table format (Excel, Access, etc.) ...");
           results = EmailParser.parseTable(clipboardText);
           System.out.println("Vector: "+results);
           if (results.size()>1)
           {
             // the first row has to name the table's columns
             if (valueCountColumn == ((java.util.Vector)results.elementAt(0)).size())
             {
               for (int i=0;i<valueCountColumn;i++)
               {
                 table.getColumnModel().
                     getColumn(i).
                     getModelIndex();
                 String name = (String)((java.util.Vector)results.elementAt(0)).elementAt(i);

				 if (!memberModel.getColumnName(i).equalsIgnoreCase(name))
                 {
                   isEMailField = false;
                   break;
                 }
               }
             } else
             {
    		         isEMailField = false;
             }
    	     }
    	     else
    		   {
    		       isEMailField = false;
    		   }
         }

         // After a failed parse the user may open the import wizard; No or closing the dialog
         // pastes nothing.
         if(!isEMailField)
         {
           System.out.println("Parsing failed. Nothing pasted.");
           int mayStartImport = JOptionPane.showConfirmDialog(this.getTopLevelAncestor(),
               Messages.translate("MemberContainerView.Pasting_failed_wizard"),
               Messages.translate("MemberContainerView.Pasting_failed"),
               JOptionPane.YES_NO_OPTION);
           if (mayStartImport == JOptionPane.NO_OPTION || mayStartImport == JOptionPane.CLOSED_OPTION)
           {
             return;
           }
           // Put clipBoardString into a temp File
           java.io.File temp = java.io.File.createTempFile("import","temp");
           java.io.FileOutputStream fos = new java.io.FileOutputStream(temp);
           java.io.PrintStream ps = new java.io.PrintStream(fos);

           // Writes each line trimmed to a temporary file; StringTokenizer skips empty tokens, so
           // "a\n\nb" becomes two lines.
           StringTokenizer st = new StringTokenizer(clipboardText,"\n");
           while(st.hasMoreTokens())
           {
             ps.println(st.nextToken().trim());
             ps.flush();
           }

           fos.close();

           try{
             // Start the import wizard on the temp file
  	         WizardDialog wizardDialog =
                new ImportWizardDialog((Frame)this.getTopLevelAncestor(), memberContainer.getListContext());

  	         Wizard wiz = wizardDialog.getWizard();

              // The CSV session reads the temporary file into the import table model, and the
              // wizard receives both models as named properties; the session is reset after the
              // wizard closes.
              CsvImporter session = new CsvImporter();
    	        session.setImportFileName(temp.getPath());
              session.setImporting(true);

              ImportTableModel importModel = new ImportTableModel();
              importModel.setSession(session);
              session.loadData(importModel);

              wiz.addProperty("importTableModel", importModel);
              wiz.addProperty("tableColumnModel", new OrderedColumnModel(importModel));
              wizardDialog.setVisible(true);

              session.reset();
           }catch (Exception importException){
                importException.printStackTrace();
                JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                      Messages.translate("MemberContainerView.Access_error"),
                      Messages.translate("MemberContainerView.Could_not_pass_data"),
                      JOptionPane.ERROR_MESSAGE);
           }
           return;
         }
         break;
     }
   } catch (Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                    Messages.translate("MemberContainerView.Pasting_failed"),
                                    Messages.translate("MemberContainerView.Pasting_not_successful"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Only if parsing succeeded can we arrive at this point.
   final java.util.Vector pasteVector = results;
   final int valueCount = pasteVector.size();
   final boolean showProgress = valueCount >= 10;

   this.setClientBusy(true);
   worker = new PasteClipboardRowsWorker(this, valueCountColumn, valueCount, pasteVector, showProgress, Thread.NORM_PRIORITY);
    if (showProgress)
    {
      if (progressDialog == null)
        createProgressDialog();

      progressDialog.setTitle(Messages.translate("MemberContainerView.Pasting_Members"));
      progressDialog.setLocationRelativeTo((Frame)this.getTopLevelAncestor());
      progressDialog.setMaxValue(valueCount-1);
      progressDialog.setIncrement(1);
    }
    worker.start();
    if (showProgress)
    {
      progressDialog.setVisible(true);
    }
  }

  /**
   * Lists every attribute name for the current table; changes apply only on OK, while busy is
   * announced whichever button was pressed.
   */
  public void selectVisibleColumns()
  {
    SelectVisibleColumnsPanel columnPanel = new SelectVisibleColumnsPanel();
    columnPanel.setTable(table);
    columnPanel.addColumns(attributeContainer.getAttributeNames());
    int optionPaneSelection = JOptionPane.showConfirmDialog(this.getTopLevelAncestor(),columnPanel,
                              Messages.translate("MemberContainerView.Select_Visible_Columns"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);

    this.setClientBusy(true);
    if (optionPaneSelection == JOptionPane.OK_OPTION)
    {
      // execute all changes
      columnPanel.applyColumnSelection();
    }
    this.setClientBusy(false);
  }

  public void addColumn()
  {
    String columnName = JOptionPane.showInputDialog(this.getTopLevelAncestor(),Messages.translate("MemberContainerView.Enter_new_column")+" ",
        Messages.translate("MemberContainerView.Add_Column"), JOptionPane.INFORMATION_MESSAGE);
    if (columnName==null) return;
    String trimmedName = columnName.trim();
    // validateName gets the untrimmed input, while the messages and the worker use the trimmed
    // name. Results 0 and -1 stop with a message; any other result adds the column.
    int isConform = attributeContainer.validateName(columnName);
    if (isConform == 0)
    {
      // For result 0 the message depends on whether a column of that name is currently shown.
      if (!columnModel.isColumnShown(trimmedName))
      {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
            translateFormat("MemberContainerView.Column_name_not_valid_hiding",trimmedName),
              Messages.translate("MemberContainerView.Error_Adding_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      } else
      {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
              translateFormat("MemberContainerView.Column_name_not_valid_visible",trimmedName),
              Messages.translate("MemberContainerView.Error_Adding_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      }
        return;
    } else if (isConform == -1)
    {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
              translateFormat("MemberContainerView.Column_name_not_valid",trimmedName),
              Messages.translate("MemberContainerView.Error_Adding_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    this.setClientBusy(true);
    worker = new AddColumnWorker(this, trimmedName, Thread.NORM_PRIORITY);
    worker.start();
  }

  /**
   * The email column, matched ignoring case, can't be renamed. The user confirms, enters a new
   * name that passes the same validateName checks as addColumn, and RenameColumnWorker receives
   * the old name and the trimmed new one.
   */
  public void renameColumn(){
    String oldColumnName = "";
    String columnName = table.getColumnName(table.getSelectedColumn());

    if (columnName.equalsIgnoreCase("email"))
    {
      String message = Messages.translate(
          "MemberContainerView.Column_email_cannot_be_renamed");
      JOptionPane.showMessageDialog(this.getTopLevelAncestor(), message,
                                    Messages.translate("MemberContainerView.Error_Renaming_Column"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }


    String message = Messages.translateFormat("MemberContainerView.Renaming_a_column","'"+columnName+"'");
    String option0String = Messages.translate("LocalClient.options.Proceed");
    String option2String = Messages.translate("LocalClient.options.Cancel");
    Object[] options = new Object[]
        {
        option0String, option2String};
    int selectedColumn =
      JOptionPane.showOptionDialog(this.getTopLevelAncestor(), message,
                                   Messages.translate("MemberContainerView.Rename_Column"),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null, // default icon
                                   options,
                                   options[1]); // default = Cancel

    // Cancel sits at index 1, which equals JOptionPane.NO_OPTION, so it returns here just as
    // closing the dialog (-1) does.
    if (selectedColumn==JOptionPane.CLOSED_OPTION |
        selectedColumn==JOptionPane.NO_OPTION)
    {
      return;
    }
    message = Messages.translateFormat("MemberContainerView.enter_name_of_column","'"+columnName+"'");
    String newColumnName = JOptionPane.showInputDialog(this.getTopLevelAncestor(),message, Messages.translate("MemberContainerView.Rename_Column"),JOptionPane.INFORMATION_MESSAGE);
    if(newColumnName==null)
      return;
    String trimmedName = newColumnName.trim();
    int isConform = attributeContainer.validateName(newColumnName);
    if (isConform == 0)
    {
      // For result 0 the message here is chosen the opposite way round from addColumn.
      if (columnModel.isColumnShown(trimmedName))
      {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
            translateFormat("MemberContainerView.Column_name_not_valid_visible",trimmedName),
              Messages.translate("MemberContainerView.Error_Renaming_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      } else
      {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
              translateFormat("MemberContainerView.Column_name_not_valid_hiding",trimmedName),
              Messages.translate("MemberContainerView.Error_Renaming_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      }
        return;
    } else if (isConform == -1)
    {
          JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.
              translateFormat("MemberContainerView.Column_name_not_valid",trimmedName),
              Messages.translate("MemberContainerView.Error_Renaming_Column"),
              JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    this.setClientBusy(true);
    worker = new RenameColumnWorker(this, columnName, trimmedName, Thread.NORM_PRIORITY);
    worker.start();
  }

	/**
	 * @return The action that displays the modal 'Find member' dialog
	 */
	public Action getFindMemberAction()
	{
		return findMemberAction;
	}

	/**
	 * @return The action which removes the currently selected member
	 * from the list
	 */
	public Action getRemoveMemberAction()
	{
		return removeMemberAction;
	}

	/**
	 * @return The action which deletes the currently selected member
	 * from the system
	 */
	public Action getDeleteMemberAction()
	{
		return deleteMemberAction;
	}

	/**
	 * @return The action which starts a new record
	 */
	public Action getNewMemberAction()
	{
		return newMemberAction;
	}

  /**
   * Relies on the action being enabled only when a column is selected (see updateActionStates).
   * The email column is refused. Hide (0) only marks the column invisible in
   * ConfigurableColumnModel; Delete (1) starts DeleteColumnWorker with the name and the view
   * index; Abort (2) or closing does nothing.
   */
  public void deleteColumn(){
    int columnIndex = table.getSelectedColumn();
    final String columnName = table.getColumnName(columnIndex);

    if (columnName.equalsIgnoreCase("email"))
    {
      JOptionPane.showMessageDialog(this.getTopLevelAncestor(), Messages.translate(
          "MemberContainerView.Column_email_cannot_be_deleted"),
          Messages.translate("MemberContainerView.Error_Deleting_Column"),
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    String message = Messages.
        translateFormat("MemberContainerView.irreversibly_delete_column","'"+columnName+"'")
        +"\n\n";

    String option0String = Messages.translate("MemberContainerView.Hide_Column");
    String option1String = Messages.translate("MemberContainerView.Delete_Column");
    String option2String = Messages.translate("MemberContainerView.Abort");
    Object[] options = new Object[]{option0String, option1String, option2String};
    int choice =
        JOptionPane.showOptionDialog(
        this.getTopLevelAncestor(),
        message,
        Messages.translate("MemberContainerView.Delete_Column"),
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null, // default icon
        options,
        options[2]); // default = Abort

    if(choice == -1)
      return;

    if(choice == 0)
    {
      // HIDE COLUMN
      TableColumnModel model = table.getColumnModel();
      // The cast holds because setMemberContainer always installs a ConfigurableColumnModel.
      TableColumn column = model.getColumn(model.getColumnIndex(columnName));
      ((ConfigurableColumnModel)model).setColumnVisible(column,false);
    } else if(choice == 1)
    {
      // TRY TO DELETE COLUMN
      this.setClientBusy(true);
      worker = new DeleteColumnWorker(this, columnName, columnIndex, Thread.NORM_PRIORITY);
      worker.start();
    }
    updateActionStates();
  }

  /**
   * A new menu is built on every call and shown at the mouse position on whichever component
   * received the click.
   */
  protected void showPopupMenu(MouseEvent me)
  {
    JPopupMenu pm = new JPopupMenu();
    pm.add(newMemberAction);
    pm.add(removeMemberAction);
    pm.add(deleteMemberAction);
    pm.add(copyMemberAction);
    pm.add(pasteMemberAction);
    pm.addSeparator();
    pm.add(viewSubscriptionsAction);
    pm.add(findMemberAction);
    pm.add(findNextMemberAction);
    pm.addSeparator();
    pm.add(selectVisibleColumnsAction);
    pm.add(renameColumnAction);
    pm.add(addColumnAction);
    pm.add(deleteColumnAction);
    pm.show((Component)me.getSource(), me.getX(), me.getY());
  }

  /**
   * Each action gets a translated label and an icon, and MenuBuilder.applyActionKeys sets its
   * keys. Copy, paste, find, find-next and view-subscriptions accelerators are bound on the table
   * here. The delete and remove accelerators are bound in setMemberContainer, and the column
   * actions get no table binding.
   */
  private void createActions()
  {
    ImageIcon imageFiller = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filler.gif"));
    ImageIcon imageCopy = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/copy16.gif"));
    ImageIcon imageImport = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/import.gif"));
    ImageIcon imagePaste = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/paste16.gif"));
    ImageIcon imageFind = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif"));

    Action action = null;
    KeyStroke keyStroke = null;
    String str = null;

    newMemberAction = new NewMemberAction(this, Messages.translate("New Member"),new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/new16.gif")));
    MenuBuilder.applyActionKeys(newMemberAction, "New Member");
    newMemberAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("New Member"));

    removeMemberAction = new RemoveMemberAction(this, Messages.translate("Remove Member"),new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/remove_row.gif")));
    MenuBuilder.applyActionKeys(removeMemberAction, "Remove Member");
    removeMemberAction.putValue(Action.SHORT_DESCRIPTION, Messages.
                                translate("Remove Member"));

    deleteMemberAction = new DeleteMemberAction(this, Messages.translate("Delete Member"),new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/delete16.gif")));
    MenuBuilder.applyActionKeys(deleteMemberAction, "Delete Member");
    deleteMemberAction.putValue(Action.SHORT_DESCRIPTION, Messages.
                                translate("Delete Member"));

    copyMemberAction = new CopyMemberAction(this, Messages.translate("Copy Member"),imageCopy);
    MenuBuilder.applyActionKeys(copyMemberAction, "Copy Member");
    keyStroke = (KeyStroke)copyMemberAction.getValue(Action.ACCELERATOR_KEY);
    String key = (String)copyMemberAction.getValue(Action.NAME);
    table.registerKeyboardAction(copyMemberAction, key, keyStroke,
                                 JComponent.WHEN_FOCUSED);

    pasteMemberAction = new PasteMemberAction(this, Messages.translate("Paste Member"),imagePaste);
    MenuBuilder.applyActionKeys(pasteMemberAction, "Paste Member");
    keyStroke = (KeyStroke)pasteMemberAction.getValue(Action.ACCELERATOR_KEY);
    key = (String)pasteMemberAction.getValue(Action.NAME);
    table.registerKeyboardAction(pasteMemberAction, key, keyStroke,
                                 JComponent.WHEN_FOCUSED);

    findMemberAction = new FindMemberAction(this, Messages.translate("Find Member"),imageFind);
    MenuBuilder.applyActionKeys(findMemberAction, "Find Member");
    findMemberAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate(
      "Find Member"));
    keyStroke = (KeyStroke)findMemberAction.getValue(Action.ACCELERATOR_KEY);
    key =  (String)findMemberAction.getValue(Action.NAME);
    table.registerKeyboardAction(findMemberAction, key, keyStroke,
                                 JComponent.WHEN_FOCUSED);

    findNextMemberAction = new FindNextMemberAction(this, Messages.translate("Find Next Member"),imageFiller);
    MenuBuilder.applyActionKeys(findNextMemberAction, "Find Next Member");
    keyStroke = (KeyStroke)findNextMemberAction.getValue(
        Action.ACCELERATOR_KEY);
    key = (String)findNextMemberAction.getValue(Action.NAME);
    table.registerKeyboardAction(findNextMemberAction, key, keyStroke,
                                 JComponent.WHEN_FOCUSED);

    viewSubscriptionsAction = new ViewSubscriptionsAction(this, Messages.translate("View Subscriptions"),imageFiller);
    MenuBuilder.applyActionKeys(viewSubscriptionsAction, "View Subscriptions");
    keyStroke = (KeyStroke)viewSubscriptionsAction.getValue(
        Action.ACCELERATOR_KEY);
    key = (String)viewSubscriptionsAction.getValue(Action.NAME);
    table.registerKeyboardAction(viewSubscriptionsAction, key, keyStroke,
                                 JComponent.WHEN_FOCUSED);

    addColumnAction = new AddColumnAction(this, Messages.translate("Add Column"),imageFiller);
    MenuBuilder.applyActionKeys(addColumnAction, "Add Column");
    selectVisibleColumnsAction = new SelectVisibleColumnsAction(this, Messages.translate("Select Visible Columns"),imageFiller);
    MenuBuilder.applyActionKeys(selectVisibleColumnsAction, "Select Visible Columns");

    renameColumnAction = new RenameColumnAction(this, Messages.translate("Rename Column"),imageFiller);
    MenuBuilder.applyActionKeys(renameColumnAction, "Rename Column");
    deleteColumnAction = new DeleteColumnAction(this, Messages.translate("Delete Column"),imageFiller);
    MenuBuilder.applyActionKeys(deleteColumnAction, "Delete Column");

    // Simulate Tab when pressing Return
    ActionListener tabAction = new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
        if (ae.getActionCommand().equals("EnterAction"))
        {
          table.selectNextCell(false);
        }
      }
    };
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
    table.registerKeyboardAction(tabAction, "EnterAction", keyStroke,
                             JComponent.WHEN_FOCUSED);
  }

  /**
   * Null entries mark separator positions for callers building menus or toolbars.
   */
  public Action[] getActions()
  {
    return new Action[] {
    		newMemberAction,
    		removeMemberAction,
    		deleteMemberAction,
    		copyMemberAction,
    		pasteMemberAction,
    		null,
    		viewSubscriptionsAction,
    		findMemberAction,
    		findNextMemberAction,
        null,
    		selectVisibleColumnsAction,
    		addColumnAction,
    		renameColumnAction,
    		deleteColumnAction};
  }

  /**
   * Dereferences memberContainer, so a container must be set before this runs. Outside the system
   * context members may be removed from the list. Copy, delete and view-subscriptions need a
   * selected row, and remove also needs a non-system context. Paste is enabled by an
   * in-application clipboard entry outside the system context, or by string content on the system
   * clipboard.
   */
  public void updateActionStates()
  {
		boolean mayUpdate = !memberContainer.getListContext().isSystemContext();

		newMemberAction.setEnabled(true);

  	boolean cellClicked = table.getSelectedRow()!=-1;
  	boolean canDelete = cellClicked;
  	boolean columnReselected = table.getSelectedColumn()!=-1;

		boolean isEnabled = false;

		// remove member from list or delete from system?
		deleteMemberAction.setEnabled(canDelete);
		removeMemberAction.setEnabled(mayUpdate && canDelete);

		copyMemberAction.setEnabled(canDelete);
		pasteMemberAction.setEnabled(false);
		Transferable transferable = clipboard.getContents(this);
		boolean okPaint = (transferable != null && transferable.isDataFlavorSupported(DataFlavor.stringFlavor));
		if (Messages.get("memberClipBoard")!=null && mayUpdate)
		{
			isEnabled = true;
		} else
		{
			if (okPaint)
				isEnabled = true;
		}
		pasteMemberAction.setEnabled(isEnabled);

  	viewSubscriptionsAction.setEnabled(canDelete);
    renameColumnAction.setEnabled(columnReselected);
    deleteColumnAction.setEnabled(columnReselected);
    findMemberAction.setEnabled(true);
    findNextMemberAction.setEnabled(true);
  }


  /**
   * Created with the top-level window as parent. On a "buttonPressed" event with value true it
   * closes the dialog and interrupts the worker currently held in the worker field.
   */
  private void createProgressDialog()
  {
    this.progressDialog = new ProgressBarDialog((Frame)this.getTopLevelAncestor(),
                                                "",
                                                Messages.translate("MemberContainerView.Abort"), 100, 1);

    this.progressDialog.addPropertyChangeListener(new PropertyChangeListener(){
      public void propertyChange(PropertyChangeEvent pce){
        // cancel button closes the dialog and interrupts the running worker
        if(pce.getPropertyName().equals("buttonPressed")){
          if(((Boolean)pce.getNewValue()).booleanValue()){
            ((Dialog)progressDialog).dispose();
            if(worker != null){
                worker.interrupt();
            }
          }
        }
        if (pce.getPropertyName().equals("UIAllocated"))
        {
          if (!((Boolean)pce.getNewValue()).booleanValue())
          {
            changeSupport.removePropertyChangeListener(this);
          }
        }
      }
    });
  }

  private void addTableListeners(){
    // One popup listener serves the table, its viewport, the column header and the row header, so
    // right-clicks anywhere in the grid open the same menu.
    MemberTablePopupListener ma = new MemberTablePopupListener(this);
    table.addMouseListener(ma);
    table.getParent().addMouseListener(ma);
    table.getTableHeader().addMouseListener(ma);
    rowHeaderList.addMouseListener(ma);

  TableCellEditor ed = table.getDefaultEditor(Object.class);
    ed.addCellEditorListener(new CellEditorListener(){
    public void editingCanceled(ChangeEvent event){
    }
    // When the model holds a pending edit, the commit is wrapped in an adjusting selection so the
    // row-selection listener, which returns on adjusting events, does not commit the same edit a
    // second time. The selection then moves to the next cell.
    public void editingStopped(ChangeEvent event){
	  if (memberModel.getEditState()!=0)
	  {
  	  MemberContainerView.this.table.getSelectionModel().setValueIsAdjusting(true);
      MemberContainerView.this.commitEditing(false);
  	  MemberContainerView.this.table.getSelectionModel().setValueIsAdjusting(false);
    }
  MemberContainerView.this.table.selectNextCell(false);
}
});


    table.addAncestorListener(new AncestorListener(){
      public void ancestorAdded(AncestorEvent ae)
      {
      }

      public void ancestorMoved(AncestorEvent ae)
      {
      }

      // When the table leaves the component hierarchy, an open editor is committed with its value,
      // or a pending model edit is committed without one.
      public void ancestorRemoved(AncestorEvent ae)
      {
				if (table.isEditing())
				{
					MemberContainerView.this.commitEditing(true);
				} else
				{
					if (MemberContainerView.this.memberModel.getEditState() != 0)
					{
						MemberContainerView.this.commitEditing(false);
					}
				}
      }
    });

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent lse)
      {
        // Adjusting events are ignored, so only the final change of a selection triggers commits
        // and action updates.
        if(lse.getValueIsAdjusting())
          return;

        // Moving off a row in the focused table commits an edited existing member (state 2); new
        // members (state 1) are committed through the editor listener instead.
        if (table.hasFocus() &&
            (memberModel.getEditState()==2))
        {
          MemberContainerView.this.commitEditing(false);
        }

        // Column-selection mode, which a header click switches on, is turned back into row
        // selection while the same column stays selected.
        if ((table.getColumnSelectionAllowed())&& (table.getSelectedRow() != -1))
        {
          int selectedColumn = table.getSelectedColumn();

          if (selectedColumn != -1)
          {
            table.removeColumnSelectionInterval(selectedColumn,selectedColumn);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);
            table.addColumnSelectionInterval(selectedColumn,selectedColumn);
          }
        }

        MemberContainerView.this.updateActionStates();
      }
    });
  }

  private void initLayout()
  {
    this.setLayout(new BorderLayout());
    table = new MemberTable(this);

    // Columns keep their widths and the table scrolls horizontally.
    table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
    table.getTableHeader().addMouseListener(new ColumnHeaderMouseAdapter(this));

    MemberCellEditor ed = new MemberCellEditor(new MemberPasteTextField(this));
    table.setDefaultEditor(Object.class, ed);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            if(positionView != null)
            {
            	positionView.onPositionChanged(table.getSelectedColumn() + 1, table.getSelectedRow() + 1);
            }
          }
        });


    // The upper-left corner button selects every cell in the table.
    JButton cornerPanel = new JButton("");

    cornerPanel.setOpaque(true);
    cornerPanel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    cornerPanel.setForeground(table.getTableHeader().getForeground());
    cornerPanel.setBackground(table.getTableHeader().getBackground());
    cornerPanel.setFont(table.getTableHeader().getFont());
    cornerPanel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        table.selectAll();
      }
    });

    JLabel filler = new JLabel("");

    filler.setOpaque(true);
    filler.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    filler.setForeground(table.getTableHeader().getForeground());
    filler.setBackground(table.getTableHeader().getBackground());
    filler.setFont(table.getTableHeader().getFont());

    JScrollPane scrollPane = new JScrollPane(table);

    scrollPane.setCorner("UPPER_LEFT_CORNER", cornerPanel);
    scrollPane.setCorner("LOWER_LEFT_CORNER", filler);

    // Fixed at 20 pixels wide, with each cell as tall as a table row so the numbers line up with
    // their rows.
    rowHeaderList = new JList(new RowHeaderListModel(this));
    rowHeaderList.setFixedCellWidth(20);
    rowHeaderList.setFixedCellHeight(table.getRowHeight());
    rowHeaderList.setCellRenderer(new NewRecordCellRenderer(table));

    rowHeaderList.setForeground(table.getTableHeader().getForeground());
    rowHeaderList.setBackground(table.getTableHeader().getBackground());
    rowHeaderList.setSelectionBackground(Color.gray);
    rowHeaderList.setSelectionForeground(Color.gray);
    rowHeaderList.setSelectionModel(table.getSelectionModel());
    scrollPane.setRowHeaderView(rowHeaderList);
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.getRowHeader().setForeground(table.getTableHeader().getForeground());
    scrollPane.getRowHeader().setBackground(table.getTableHeader().getBackground());
    setBackground(Color.white);
    add(scrollPane, BorderLayout.CENTER);

  }


  /**
   * JTable with the view's cell-selection helpers; the table and its editor listener use them to
   * move through cells.
   */
  static class MemberTable extends JTable {

    private final MemberContainerView owner;

		MemberTable(MemberContainerView view) {
      this.owner = view;
    }

    protected void paintComponent(Graphics g)
    {
			// fill the clip area with the parent's background first
      if (getParent() != null)
      {
        // Fills the clip area with the parent's background before normal painting.
        Rectangle clipB = g.getClipBounds();
        g.setColor(getParent().getBackground());
        g.fillRect(clipB.x, clipB.y, clipB.width, clipB.height);
      }
      super.paintComponent(g);
    }

		/**
		 * The adjusting flag makes selection listeners skip the intermediate events, so they react
		 * once when the flag is cleared. With editCell the editor is opened and given focus.
		 */
		public void selectCell(int row, int column, boolean editCell)
		{
			this.getSelectionModel().setValueIsAdjusting(true);
			this.changeSelection(row, column, false, false);
			this.getSelectionModel().setValueIsAdjusting(false);

			if (editCell && this.editCellAt(row,column))
			{
				this.getEditorComponent().requestFocus();
			}
		}

    /**
     * Moves in row-major order. With 3 columns, (2,2) becomes (3,0); past the last row nothing
     * changes.
     */
    public void selectNextCell(boolean editCell) {
      int row = getSelectedRow();
      int column = getSelectedColumn();
      column++;
      if (column == getColumnCount()) {
        row++;
        column = 0;
      }
      if (row < getRowCount()) {
				selectCell(row, column, editCell);

      }
    }
  }

  /**
   * Header click handler: a double-click cycles the sort order, a single click switches to column
   * selection.
   */
  static class ColumnHeaderMouseAdapter extends MouseAdapter {

    private final MemberContainerView owner;

		ColumnHeaderMouseAdapter(MemberContainerView view) {
        this.owner = view;
    }

    public void mouseClicked (MouseEvent me) {
      TableColumnModel columnModel = owner.table.getColumnModel();
      int columnIndex = owner.table.convertColumnIndexToModel(columnModel.getColumnIndexAtX(me.getX()));
      final MemberFilter memberSet = owner.memberContainer.getMemberFilter();

      if (me.getClickCount() == 2 && columnIndex != -1){

        // sorting is disabled
        boolean disableSort = memberSet.isActive();
        // Sorting is not offered while the member filter reports itself active.
        if (disableSort)
        {
          return;
        }
        owner.setClientBusy(true);
        String oldSortColumn = owner.memberContainer.getMemberFilter().getFilterText();
        String columnName = owner.table.getColumnName(owner.table.convertColumnIndexToView(columnIndex));
        SortHeaderRenderer renderer = null;
        if(oldSortColumn != null && !columnName.equals(oldSortColumn)){
          // reset sort flag for previously sorted column
          renderer = (SortHeaderRenderer)owner.table.getColumn(oldSortColumn).getHeaderRenderer();
          renderer.setSortState(0);
        }
        renderer = (SortHeaderRenderer)owner.table.getColumn(columnName).getHeaderRenderer();

        // The filter text is set before the checks, even when the branch below clears it again.
        memberSet.setFilterText(columnName);

        // Cycle for one column: a new column goes ascending (state 1), a second double-click goes
        // descending (-1), and a third clears sorting (0). A double-click on another column starts
        // ascending again and resets the old column's arrow.
        if (columnName.equals(oldSortColumn) && !memberSet.isEnabled())
        {
          // same column, descending: clear sorting
          memberSet.clearFilterText();
          renderer.setSortState(0);
        } else if (columnName.equals(oldSortColumn))
        {
          // same column: toggle direction
          memberSet.setEnabled(!memberSet.isEnabled());
          if (memberSet.isEnabled())
            renderer.setSortState(1);
          else
						renderer.setSortState(-1);
        } else
          {
          // new column: sort ascending
          memberSet.setEnabled(true);
          renderer.setSortState(1);
        }
        // Repopulating applies the new order; the cached search rows are invalid afterwards.
        try
        {
          ((PersistentBOContainer)owner.memberContainer).populate();
        }catch (Exception e1)
        {
          e1.printStackTrace();
        }
        owner.cachedRows = null;
        owner.setClientBusy(false);
      } else
       if (me.getClickCount() == 1)
      {
				// A single click turns off row selection so the whole clicked column can be
				// selected; a click beyond the last column gives -1 and selects nothing.
				if (owner.table.getRowSelectionAllowed())
				{
					owner.table.setColumnSelectionAllowed(true);
					owner.table.setRowSelectionAllowed(false);
				}
        owner.table.clearSelection();
        owner.table.getTableHeader().requestFocus();
        columnIndex = owner.table.convertColumnIndexToView(columnIndex);
        if (columnIndex != -1)
        {
				  owner.table.addColumnSelectionInterval(columnIndex,columnIndex);
        }
      }
      // Runs after every click so the column actions follow the new selection.
      owner.updateActionStates();
    }


  }

}
