package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;
import de.dordedor.util.RFCUtils;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell editor of the member table. In the e-mail column (model column 0) an
 * edit is only accepted if it is a valid e-mail address; an empty address
 * cancels the edit.
 */
class MemberCellEditor extends DefaultCellEditor
{
  private JTable table;
  private int modelColumn;

  MemberCellEditor(JTextField textField)
  {
    super(textField);
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    this.table = table;
    modelColumn = table.convertColumnIndexToModel(column);
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  public boolean stopCellEditing()
  {
    if (modelColumn == 0)
    {
      String value = ((String)getCellEditorValue()).trim();
      if (value.length() == 0)
      {
        cancelCellEditing();
        return true;
      }
      if (RFCUtils.getEMailConformity(value) != 1)
      {
        JOptionPane.showMessageDialog(table.getTopLevelAncestor(),
                                      Messages.translate("EmailCellEditor.Enter_valid_email_address"),
                                      Messages.translate("EmailCellEditor.Illegal_Value"),
                                      JOptionPane.WARNING_MESSAGE);
        return false;
      }
      ((JTextField)getComponent()).setText(value);
    }
    return super.stopCellEditing();
  }
}
