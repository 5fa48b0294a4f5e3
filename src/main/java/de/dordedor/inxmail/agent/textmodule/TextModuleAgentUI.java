/*
 * Lets the user list, create, delete and edit the text modules and ".tmpl" template files of a
 * TextModuleAgent. A table at the top lists the names, and selecting a row loads that entry into a
 * MailEditorPanel below, packed into a MailTask whose "name" and "content:text/plain" properties
 * carry the data. When an edit stops, ModuleContentListener reads those two properties back from
 * the editor and writes them through the agent, which chooses template file or module by the
 * ".tmpl" suffix. setAgent must run before rows are shown, because showTextModule and the
 * listeners use the agent field. rescueEdits is called before the shown entry is replaced and
 * before removal from the component tree, so unsaved editor changes are saved or reverted first.
 */
package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.awt.ImageLoader;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentActionProvider;
import de.dordedor.inxmail.client.EditorChangeListener;
import de.dordedor.inxmail.client.HeaderPanel;
import de.dordedor.inxmail.client.MailEditorPanel;
import de.dordedor.inxmail.client.MenuBuilder;
import de.dordedor.inxmail.mail.MailMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TextModuleAgentUI extends JPanel implements AgentActionProvider, SystemConstants
{

  /**
   * Null until setAgent is called; every agent call in this panel depends on it.
   */
  private TextModuleAgent agent;
  private JPanel contentPanel;
  JTable table;
  /**
   * Assigned in updateFromAgent from the table's own model, so it refers to the same object the
   * table shows.
   */
  private TextModuleTableModel tableModel;
  private JButton toolButton;
  private JTextArea contentArea;
  private JList moduleList;
  private DefaultListModel listModel;
  private HeaderPanel agentHeader;
  private JSplitPane splitPane;
  private MailEditorPanel editor;
  private JPopupMenu popupMenu;
  private Action newAction;

  private Action deleteAction;

  /**
   * The order matters: the editor must exist before getActions reads its actions, and the actions
   * must exist before the toolbar and popup are built from them.
   */
  public TextModuleAgentUI()
  {
    super();
    editor = new MailEditorPanel(false, false);
    createActions();
    initLayout();
    createPopupMenu();
    editor.addEditListener(new ModuleContentListener());
    CSH.setHelpIDString(this, "inxmail.agenten.textmodule"); //$NON-NLS-1$

  }

  /**
   * A full data-changed event makes the JTable drop its selection, so the row index is saved first
   * and selected again afterwards.
   */
  private void refreshSelectedRow()
  {
    int selectedRow = table.getSelectedRow();
    ((TextModuleTableModel) table.getModel()).fireTableDataChanged();
    table.changeSelection(selectedRow, selectedRow, false, false);
  }

  private void initLayout()
  {
    setLayout(new BorderLayout());
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setTopComponent(createTablePanel());
    splitPane.setBottomComponent(editor);
    // Gives the table strip 150 pixels above the editor.
    splitPane.setDividerLocation(150);
    add(splitPane, BorderLayout.CENTER);
    agentHeader = new HeaderPanel();
    add(agentHeader, BorderLayout.NORTH);
    setVisible(true);
  }

  private Component createTablePanel()
  {
    TextModuleTableModel model = new TextModuleTableModel();
    table = new JTable(model)
    {
      // While a cell is being edited, every key goes to the cell editor so Delete removes
      // characters; otherwise Delete deletes the selected module and returns true to consume the
      // key.
      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
      {
        if (table.isEditing())
          return super.processKeyBinding(ks, e, condition, pressed);

        if (ks.getKeyCode() == KeyEvent.VK_DELETE && deleteAction.isEnabled())
          {
            deleteSelectedModule();
            return true;
          }

        return super.processKeyBinding(ks, e, condition, pressed);
      }
    };
    table.setDefaultRenderer(Object.class, new TextModuleCellRenderer());
    table.setDefaultEditor(Object.class, new TextModuleCellEditor());
    table.getTableHeader().setReorderingAllowed(false);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // The equality test matches only a plain right-button press; with Shift or Ctrl held the
        // masks differ and nothing happens.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
          {
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            // Editing in another cell is stopped so its value is committed before the selection
            // moves to the clicked cell.
            if (table.isEditing() && (row != table.getEditingRow() || column != table.getEditingColumn()))
              table.getCellEditor().stopCellEditing();
            // A click below the last row gives -1, which leaves the row selection as it was.
            if (row != -1)
              {
                table.getSelectionModel().setSelectionInterval(row, row);
              }
            if (column != -1)
              table.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
          }
      }

      // The popup opens on release, after mousePressed has already moved the selection to the
      // clicked cell.
      public void mouseReleased(MouseEvent e)
      {
        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
          {
            showPopup((Component) e.getSource(), e.getX(), e.getY());
          }
      }
    });
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        // Intermediate events during a drag are skipped so the editor is reloaded once per final
        // selection.
        if (evt.getValueIsAdjusting())
          return;

        if (table.getSelectedRow() != -1)
          {
            int selectedRow = table.getSelectedRow();
            // Pending edits of the previously shown entry are settled before showTextModule
            // replaces the editor content.
            rescueEdits();
            showTextModule((String) table.getModel().getValueAt(selectedRow, 0));
            // If the steps above left no row selected, the row chosen by the user is selected
            // again.
            if (table.getSelectedRow() == -1)
              {
                table.changeSelection(selectedRow, 0, false, false);
              }
          }
        // Delete is enabled only while a row is selected; both the toolbar button and the Delete
        // key check this.
        deleteAction.setEnabled(table.getSelectedRow() != -1);
      }
    });
    table.setShowGrid(false);
    JPanel panel = new JPanel(new BorderLayout());
    JScrollPane listScroller = new JScrollPane(table);
    listScroller.getViewport().setBackground(Color.white);
    panel.add(listScroller, BorderLayout.CENTER);
    panel.add(createToolBar(), BorderLayout.NORTH);
    return panel;
  }

  private Component createToolBar()
  {
    JToolBar toolBar = new JToolBar();
    JButton createModule = toolBar.add(newAction);
    createModule.setMargin(new Insets(0, 0, 0, 0));
    JButton deleteModule = toolBar.add(deleteAction);
    deleteModule.setMargin(new Insets(0, 0, 0, 0));
    toolBar.setFloatable(false);
    return toolBar;
  }

  private void createPopupMenu()
  {
    popupMenu = new JPopupMenu();
    // getActions puts a null at index 2 as a separator; nulls are skipped here, so the popup lists
    // only real actions.
    Action[] actions = getActions();
    for (int i = 0; i < actions.length; i++)
      {
        if (actions[i] != null)
          popupMenu.add(actions[i]);
      }
  }

  public void showPopup(Component invoker, int x, int y)
  {
    popupMenu.show(invoker, x, y);
  }

  private void createActions()
  {
    newAction = new AbstractAction(Messages.translate("TextModuleAgentUI.New"))
    {
      public void actionPerformed(ActionEvent evt)
      {
        rescueEdits();
        createNewModule();
      }
    };
    MenuBuilder.applyActionKeys(newAction, "TextModuleAgentUI.New_Text_Module");
    newAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("TextModuleAgentUI.New_module"));
    newAction.putValue(Action.SMALL_ICON, new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/new16.gif")));
    deleteAction = new AbstractAction(Messages.translate("TextModuleAgentUI.Delete"))
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteSelectedModule();
      }
    };
    MenuBuilder.applyActionKeys(deleteAction, "TextModuleAgentUI.Delete_Text_Module");
    deleteAction.putValue(Action.SHORT_DESCRIPTION, Messages.translate("TextModuleAgentUI.Delete_module"));
    deleteAction.putValue(Action.SMALL_ICON, new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/delete16.gif")));
    // Stays disabled until the table selection listener finds a selected row.
    deleteAction.setEnabled(false);
  }

  public void setAgent(Agent agent)
  {
    this.agent = (TextModuleAgent) agent;
    updateFromAgent();
  }

  /**
   * Points the editor and the table model at the agent, titles the header "<translated agent name>
   * : <context name>", and loads the first row if there is one.
   */
  private void updateFromAgent()
  {
    editor.setContext(agent.getListContext());
    tableModel = (TextModuleTableModel) table.getModel();
    tableModel.setAgent(agent);
    String contextName = agent.getListContext().getName();
    // Only system context names are passed through translation; other names are shown as stored.
    if (agent.getListContext().isSystemContext())
      contextName = Messages.translate(contextName);
    agentHeader.setTitle(Messages.translate("TextModuleAgent") + " : " + contextName);
    if (table.getRowCount() > 0)
      {
        table.changeSelection(0, 0, false, false);
        showTextModule((String) tableModel.getValueAt(0, 0));
      }
  }

  public void removeNotify()
  {
    rescueEdits();
    super.removeNotify();
  }

  /**
   * If confirmSave(0) returns false, the editor's changes are reverted and the active documents
   * marked saved, so the same changes are not offered again.
   */
  public void rescueEdits()
  {
    if (!editor.confirmSave(0))
      {
        editor.revertChanges(false);
        editor.getActiveDocuments().setSaved(true);
      }
  }

  /**
   * Makes one module visible.
   */
  private void showTextModule(String moduleName)
  {
    // Null names, such as from an empty table cell, leave the editor unchanged.
    if (moduleName == null) return;
    MailMessage mail = null;
    MailTask mailTask = new MailTask(agent.getAgentName());
    mailTask.setHasToSave(false);
    // Template text comes from the file through getTemplateContent, with carriage returns removed;
    // module text comes from the TextModule object.
    String text = moduleName.endsWith(".tmpl") ? agent.getTemplateContent(moduleName) : agent.getTextModule(moduleName).getText();
    // The id is derived from the name alone, so reopening the same name always gives the same id.
    mailTask.setIntId(moduleName.hashCode());
    // These two properties are exactly what ModuleContentListener.editStopped reads back when
    // saving.
    mailTask.setProperty("content:text/plain", text);
    mailTask.setProperty("name", moduleName);
    editor.setMail(agent.getListContext(), mailTask);
  }

  /**
   * The result has three leading slots plus the editor's actions; with four editor actions it
   * holds seven entries: new, delete, null, then those four at indexes 3 to 6.
   */
  public Action[] getActions()
  {
    Action actions[] = editor.getActions();
    Action result[] = new Action[3 + actions.length];
    int index = 0;

    result[index++] = newAction;
    result[index++] = deleteAction;
    result[index++] = null; // Separator

    for (int i = 0; i < actions.length; i++)
      result[index + i] = actions[i];

    return result;
  }

  final void deleteSelectedModule()
  {
    // Takes the name from column 0 of the selected row; callers run this only while deleteAction
    // is enabled, which needs a selected row.
    String tmpSelectedModuleName = (String) table.getModel().getValueAt(table.getSelectedRow(), 0);
    if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.Delete_text_module_name", "'" + tmpSelectedModuleName + "'"), Messages
        .translate("TextModuleAgentUI.Delete_Text_Module"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
        // Focus goes back to the table after the dialog so keyboard handling, including Delete,
        // keeps working there.
        table.requestFocus();
        try
          {
            if (!agent.deleteTextModule(tmpSelectedModuleName))
              {
                JOptionPane.showMessageDialog(getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.Could_not_delete_text_module", "'" + tmpSelectedModuleName + "'"), Messages
                    .translate("TextModuleAgentUI.Error_Deleting_Text_Module"), JOptionPane.WARNING_MESSAGE);
              }
            ((TextModuleTableModel) table.getModel()).removeTextModule(tmpSelectedModuleName);
            editor.setMail(null, null);
            deleteAction.setEnabled(false);
          }
        catch (Exception e)
          {
            String errMsg = Messages.translateFormat("TextModuleAgentUI.Could_not_delete_text_module", "'" + tmpSelectedModuleName + "'");
            // For a ChainableException with an origin, the origin's message is added on a new line
            // below the generic text.
            if (e instanceof ChainableException)
              if (((ChainableException) e).hasOriginException())
                errMsg += "\n" + ((ChainableException) e).getOriginException().getMessage();
            JOptionPane.showMessageDialog(getTopLevelAncestor(), errMsg, Messages.translate("TextModuleAgentUI.Error_Deleting_Text_Module"), JOptionPane.WARNING_MESSAGE);
          }
      }
    // Whether or not the deletion was confirmed, the first row is selected and shown again.
    if (table.getRowCount() > 0)
      {
        table.changeSelection(0, 0, false, false);
        showTextModule((String) table.getModel().getValueAt(0, 0));
      }
  }

  final void createNewModule()
  {
    Object[] options =
    { Messages.translate("TextModuleAgentUI.textmodule"), Messages.translate("TextModuleAgentUI.template"), Messages.translate("Basic.Cancel") };
    // Option 0 is a text module, 1 a template, and 2 cancels; closing the dialog returns -1, which
    // also falls into the cancel branch.
    int choice = JOptionPane.showOptionDialog(getTopLevelAncestor(), Messages.translate("TextModuleAgentUI.new.textmodule_or_template_question"), Messages
        .translate("TextModuleAgentUI.new.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    String tmpNewModuleName = null;
    if (choice == 0) // textmodule
      {
        tmpNewModuleName = JOptionPane.showInputDialog(getTopLevelAncestor(), Messages.translate("TextModuleAgentUI.enter_name_of_module"), Messages
            .translate("TextModuleAgentUI.New_Text_Module"), JOptionPane.PLAIN_MESSAGE);
      }
    else if (choice == 1) // template
      {
        tmpNewModuleName = JOptionPane.showInputDialog(getTopLevelAncestor(), Messages.translate("TextModuleAgentUI.enter_name_of_template"), Messages
            .translate("TextModuleAgentUI.New_Template"), JOptionPane.PLAIN_MESSAGE);
        // Template names get the suffix here, so entering "footer" creates "footer.tmpl" in the
        // template directory.
        if (tmpNewModuleName != null)
          tmpNewModuleName += ".tmpl";
      }
    else
      //cancel
      return;
    // A cancelled input dialog gives null and an empty entry gives "", and both end the method
    // without creating anything.
    if (tmpNewModuleName != null && !tmpNewModuleName.equals("")) //$NON-NLS-1$
      {
        if (agent.containsTextModule(tmpNewModuleName))
          {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.text_module_already_exists", "'" + tmpNewModuleName + "'"), Messages
                .translate("TextModuleAgentUI.Module_Name_Already_Present"), JOptionPane.WARNING_MESSAGE);
            // On a duplicate name the whole dialog sequence starts again, and the outer call
            // returns once the nested one has finished.
            createNewModule();
            return;
          }
        try
          {
            // The agent returns false for blank module names and for template files it cannot
            // write; then nothing is added to the table.
            if (!agent.addTextModule(tmpNewModuleName, "")) //$NON-NLS-1$
              {
                JOptionPane.showMessageDialog(getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + tmpNewModuleName + "'"), Messages
                    .translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.ERROR_MESSAGE);
                return;
              }
            ((TextModuleTableModel) table.getModel()).addTextModule(tmpNewModuleName);
            // The table model decides where the new name lands, so the rows are scanned for it
            // instead of assuming a position.
            for (int i = 0; i < table.getModel().getRowCount(); i++)
              {
                if (table.getModel().getValueAt(i, 0).equals(tmpNewModuleName))
                  {
                    table.changeSelection(i, i, false, false);
                  }
              }
            showTextModule(tmpNewModuleName);
          }
        catch (Exception e)
          {
            String errMsg = Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + tmpNewModuleName + "'");
            if (e instanceof ChainableException)
              if (((ChainableException) e).hasOriginException())
                errMsg += "\n" + ((ChainableException) e).getOriginException().getMessage();
            JOptionPane.showMessageDialog(getTopLevelAncestor(), errMsg, Messages.translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.WARNING_MESSAGE);
          }
      }
  }

  class ModuleContentListener implements EditorChangeListener
  {
    public void editStarted(ChangeEvent event)
    {
    }

    public void editReverted(ChangeEvent event)
    {
    }

    /**
     * Fires when the user finishes an edit; the entry shown is identified by the "name" property
     * that showTextModule stored in the MailTask.
     */
    public void editStopped(ChangeEvent event)
    {
      if (editor.commitMail() != null)
        {
          String name = (String) editor.commitMail().getProperty("name");
          // A committed mail without a name has no entry to save, so only the table is refreshed.
          if (name != null)
            {
              try
                {
                  // The same call handles both kinds: ".tmpl" names rewrite the template file,
                  // other names update the module's text in the container.
                  if (!agent.updateTextModuleData(name, (String) editor.commitMail().getProperty("content:text/plain")))
                    {
                      JOptionPane.showMessageDialog(getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + name + "'"), Messages
                          .translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.WARNING_MESSAGE);
                    }
                }
              catch (Exception e)
                {
                  String errMsg = Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + name + "'");
                  if (e instanceof ChainableException)
                    if (((ChainableException) e).hasOriginException())
                      {
                        errMsg += "\n" + ((ChainableException) e).getOriginException().getMessage();
                      }
                  JOptionPane.showMessageDialog(getTopLevelAncestor(), errMsg, Messages.translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
      // Runs after every stopped edit, saved or not, so the table redraws while keeping the
      // current row selected.
      refreshSelectedRow();
    }
  }
}
