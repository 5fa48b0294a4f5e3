package de.dordedor.inxmail.client.wizard.importer;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model for a jtable that keeps the columns ordered when using
 * addColumn(TableColumn column)
 *
 * Currently only the adding method keeps the ordering.
 *
 */
public class OrderedColumnModel
    extends DefaultTableColumnModel {

  private ImportTableModel tableModel;

  public OrderedColumnModel(ImportTableModel tableModel) {
    super();
    this.tableModel = tableModel;
    // für jede Spalte des Modells eine TableColumn erzeugen
    for (int i = 0; i < tableModel.getColumnCount(); i++) {
        TableColumn column = new TableColumn(i);
        column.setHeaderValue(tableModel.getColumnName(i));
        this.addColumn(column);
    }
  }

  /**
   * Places the new column by its position in the session's column names. Example: with names [a,
   * b, c] and columns [a, c], adding b moves it to index 1.
   */
  public void addColumn(TableColumn column) {
    super.addColumn(column);
    int columnIndex = tableModel.getSession().getColumnNames().indexOf(column.getIdentifier());
    int j = 0;
    // The new column sits last and never outranks itself, so it stays at the end if no later-named
    // column exists.
    for (int i = 0; i < tableColumns.size(); i++) {
      if (columnIndex < tableModel.getSession().getColumnNames().indexOf(tableColumns.get(i).
          getIdentifier())) {
        moveColumn(tableColumns.size() - 1, i);
        this.fireColumnMoved(new TableColumnModelEvent(this,
            column.getModelIndex(),
            i));
        break;
      }
    }
  }
}
