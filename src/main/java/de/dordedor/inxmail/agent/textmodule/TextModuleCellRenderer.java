package de.dordedor.inxmail.agent.textmodule;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the name of a text module or template; templates are shown in italics.
 */
public class TextModuleCellRenderer extends DefaultTableCellRenderer
{

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    if (value != null && value.toString().endsWith(".tmpl")) //$NON-NLS-1$
      setFont(table.getFont().deriveFont(Font.ITALIC));
    else
      setFont(table.getFont());
    return this;
  }
}
