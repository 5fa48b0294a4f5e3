/*
 * Edits a module or template name in the text module table. Editing starts on a double click.
 * getTableCellEditorComponent must run before stopCellEditing, because it stores the table and the
 * old name. stopCellEditing normalizes the typed name, cancels pointless edits, and refuses names
 * already in use. It then asks the table model's agent to rename and on success hands the final
 * name to the table. Templates are names ending in ".tmpl" and always keep that suffix.
 */
package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Messages;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits the name of a text module or template in the table of a
 * TextModuleAgentUI; stopping the edit renames the module (or the template
 * file) through the agent.
 */
public class TextModuleCellEditor extends DefaultCellEditor
{

  private JTable table;
  private String oldName;

  public TextModuleCellEditor()
  {
    super(new JTextField());
    // Two clicks are needed before editing starts.
    setClickCountToStart(2);
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    this.table = table;
    // The cell value must be a String name, otherwise this cast fails.
    oldName = (String) value;
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  public boolean stopCellEditing()
  {
    String newName = ((String) getCellEditorValue()).trim();
    // Example: old name "letter.tmpl" and typed "offer" give "offer.tmpl".
    boolean isTemplate = oldName.endsWith(".tmpl"); //$NON-NLS-1$
    if (isTemplate && !newName.endsWith(".tmpl")) //$NON-NLS-1$
      newName += ".tmpl"; //$NON-NLS-1$
    // Cancels an unchanged name and an empty one. An empty template name has become ".tmpl" above,
    // so that check catches it. Also cancels turning a plain module into a template, for example
    // "greeting" to "greeting.tmpl".
    if (newName.equals(oldName) || newName.length() == 0 || newName.equals(".tmpl") || (!isTemplate && newName.endsWith(".tmpl"))) //$NON-NLS-1$ //$NON-NLS-2$
      {
        cancelCellEditing();
        return true;
      }
    TextModuleAgent agent = ((TextModuleTableModel) table.getModel()).getAgent();
    if (agent.containsTextModule(newName))
      {
        JOptionPane.showMessageDialog(table.getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.text_module_already_exists", "'" + newName + "'"), Messages //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .translate("TextModuleAgentUI.Module_Name_Already_Present"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
        // Returning false keeps the editor open so the user can correct the name.
        return false;
      }
    try
      {
        // Note the argument order: new name first, then old name.
        if (!agent.renameTextModule(newName, oldName))
          {
            JOptionPane.showMessageDialog(table.getTopLevelAncestor(), Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + oldName + "'"), Messages //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
            cancelCellEditing();
            return true;
          }
      }
    catch (Exception e)
      {
        String errMsg = Messages.translateFormat("TextModuleAgentUI.Could_not_save_text_module", "'" + oldName + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A chained exception's origin message is added on a new line below the generic text.
        if (e instanceof ChainableException)
          if (((ChainableException) e).hasOriginException())
            errMsg += "\n" + ((ChainableException) e).getOriginException().getMessage(); //$NON-NLS-1$
        JOptionPane.showMessageDialog(table.getTopLevelAncestor(), errMsg, Messages.translate("TextModuleAgentUI.Error_Saving_Text_Module"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
        cancelCellEditing();
        return true;
      }
    ((JTextField) getComponent()).setText(newName);
    // The normalized name was put into the field first, so the table stores the final name. For
    // example, "offer.tmpl" is stored rather than "offer". The model reacts by reloading its
    // sorted names, so the renamed row can move.
    super.stopCellEditing();
    // the table model has reloaded its names: select and show the renamed module
    for (int i = 0; i < table.getRowCount(); i++)
      {
        // Finds the renamed entry in the reloaded rows and selects it.
        if (newName.equals(table.getValueAt(i, 0)))
          table.changeSelection(i, 0, false, false);
      }
    return true;
  }
}
