package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.inxmail.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A one-column table of the names of all text modules and templates of a
 * text-module agent, sorted by name.
 */
public class TextModuleTableModel extends AbstractTableModel
{

  private TextModuleAgent agent;
  private List names = new ArrayList();

  public void setAgent(TextModuleAgent agent)
  {
    this.agent = agent;
    reload();
  }

  public TextModuleAgent getAgent()
  {
    return agent;
  }

  private void reload()
  {
    names = new ArrayList(agent.getTextModuleNames(true));
    fireTableDataChanged();
  }

  public void addTextModule(String name)
  {
    if (!names.contains(name))
      {
        names.add(name);
        Collections.sort(names);
      }
    fireTableDataChanged();
  }

  public void removeTextModule(String name)
  {
    names.remove(name);
    fireTableDataChanged();
  }

  public int getRowCount()
  {
    return names.size();
  }

  public int getColumnCount()
  {
    return 1;
  }

  public String getColumnName(int column)
  {
    return Messages.translate("TextModuleAgentUI.textmodule"); //$NON-NLS-1$
  }

  public Object getValueAt(int row, int column)
  {
    if (row < 0 || row >= names.size())
      return null;
    return names.get(row);
  }

  public boolean isCellEditable(int row, int column)
  {
    return true;
  }

  /**
   * Called when the cell editor has renamed a module: reloads the names from
   * the agent.
   */
  public void setValueAt(Object value, int row, int column)
  {
    reload();
  }
}
