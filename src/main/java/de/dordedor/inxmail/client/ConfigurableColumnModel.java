package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ProfileSettings;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Column model that shows the visible columns only
 * and stores column order and width.
 * A stored value of -216 means that no value was stored.
 */
public class ConfigurableColumnModel extends DefaultTableColumnModel {
  private String tableName;
  private ArrayList columnNames = new ArrayList();
  private static final int DEFAULT_COLUMN_WIDTH = 200;
  private static final int NO_INDEX = -52;
  private boolean defaultLayout;

  public ConfigurableColumnModel(TableModel tableModel) {
    // The table model must be a MemberTableModel; its list context name keys every setting this
    // model stores.
    tableName = ((MemberTableModel)tableModel).getContainer().getListContext().getName();
    defaultLayout = true;

    // Columns with a stored position, indexed by that position.
    TableColumn[] tcs = new TableColumn[tableModel.getColumnCount()];
    // Columns without a stored position.
    Vector v = new Vector();

    ArrayList undefinedTcs = new ArrayList();

    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      String colName = tableModel.getColumnName(i);
      columnNames.add(colName);
      int index = ProfileSettings.getColumnPosition(tableName, colName);
      // If index was stored under different circumstances...
      if (index >= tableModel.getColumnCount()) {
        // A stored position at or beyond the current column count is treated as free, so the
        // column is appended after the placed ones.
        index = ConfigurableColumnModel.NO_INDEX;
      }

      int columnWidth = getStoredWidth(tableName, colName);

      // If column is not visible then skip the column-specific part:
      if (ProfileSettings.isColumnVisible(tableName, colName)) {
        TableColumn tc = new TableColumn(i);
        tc.setHeaderValue(colName);
        // Without a stored width the column keeps the TableColumn default width.
        if (columnWidth != -216) tc.setPreferredWidth(columnWidth);
        // Add the column either upfront or at end of list
        if (index != -216) {
          // If index is occupied then add it to the end
          if (index == NO_INDEX || tcs[index] != null) {
            // When two columns claim the same position, the first keeps it and the later one is
            // appended.
            undefinedTcs.add(tc);
          }
          else {
            tcs[index] = tc;
          }
        }
        else {
          // Columns without a stored position go in first; positioned columns are then spliced in
          // at their index.
          v.add(tc);
        }
      }
    }

    // Now fill in the elements of the stored index and then the remaining elements of the vector v.
    v.setSize(tableModel.getColumnCount());
    // Padding v with nulls lets add(i, ...) insert at any stored index. Example with three
    // columns, A without position, B at 0, C at 2: [A,null,null], then [B,A,null,null], then
    // [B,A,C,null,null]; the nulls are skipped below, so the order is B, A, C.
    for (int i = 0; i < tcs.length; i++) {
      if (tcs[i] != null) {
        v.add(i, tcs[i]);
        defaultLayout = false;
      }
    }

    // Add the undefinedTcs
    if (undefinedTcs.size() > 0) {
      v.addAll(undefinedTcs);
      defaultLayout = false;
    }

    // Add the columns to the column model.
    for (int i = 0; i < v.size(); i++) {
      if (v.get(i) != null) {
        super.addColumn((TableColumn)v.get(i));
      }
    }

    // Rewrites positions as 0..n-1 in the actual order, so gaps, duplicates and out-of-range
    // values are not stored again.
    if (!defaultLayout) {
      // Register all columns.
      for (int i = 0; i < tableColumns.size(); i++) {
        ProfileSettings.setColumnPosition(tableName, (String)tableColumns.get(i).getHeaderValue(), i);
      }
    }
  }

  /**
   * Overridden for storing column positions by column name.
   */
  public void moveColumn(int fromIndex, int toIndex) {
    // Afterwards the moved column is at toIndex and its neighbour at fromIndex, so both positions
    // are stored. Equal indexes change nothing and store nothing.
    super.moveColumn(fromIndex, toIndex);
    if (fromIndex != toIndex) {
      ProfileSettings.setColumnPositions(
          tableName,
          (String)getColumn(fromIndex).getHeaderValue(),
          fromIndex,
          (String)getColumn(toIndex).getHeaderValue(),
          toIndex
      );
    }
  }

  /**
   * Adds the column and keeps only the visible columns, with their stored widths.
   */
  public void addColumn(TableColumn column) {
    super.addColumn(column);
    // Rebuilds the list with visible columns only and reapplies their stored widths; a hidden
    // column is dropped, including the one just added.
    Vector placedTableColumns = new Vector();
    for (int i = 0; i < tableColumns.size(); i++) {
      TableColumn tc = tableColumns.get(i);
      int value = getStoredWidth(tableName, (String)tc.getHeaderValue());
      // If column is not visible then skip the column-specific part:
      if (ProfileSettings.isColumnVisible(tableName, (String)tc.getHeaderValue())) {
        if (value != -216) {
          tableColumns.get(i).setPreferredWidth(value);
        }
        placedTableColumns.add(tableColumns.get(i));
      }
    }
    tableColumns = placedTableColumns;

    // Register the newly created column.
    if (registerColumnName(column)) {
      // Register all columns.
      for (int i = 0; i < tableColumns.size(); i++) {
        ProfileSettings.setColumnPosition(tableName, (String)tableColumns.get(i).getHeaderValue(), i);
      }
    }
  }

  /**
   * Appends a new column with the given name and makes it visible.
   */
  public void appendColumn(String colName) {
    // The model index is the count of known names, i.e. the index after the last known column.
    int index = columnNames.size();
    TableColumn tableColumn = new TableColumn(index);
    tableColumn.setHeaderValue(colName);
    tableColumn.setHeaderRenderer(new SortHeaderRenderer(0));

    columnNames.add(colName);

    setColumnVisible(tableColumn, true);
  }

  /**
   * Removes the column with the given name.
   */
  public void removeColumnByName(String colName) {
    // getColumnIndex throws IllegalArgumentException for a name that is not shown.
    TableColumn column = getColumn(getColumnIndex(colName));
    ProfileSettings.removeColumn(tableName, (String)column.getHeaderValue());
    super.removeColumn(column);

    columnNames.remove(colName);

    // Adjust indexes of moved columns and synchronize stored positions with new position
    // as well as the stored column width of the moved columns.
    for (int i = 0; i < tableColumns.size(); i++) {
      TableColumn tc = tableColumns.get(i);
      int ind = tc.getModelIndex();
      // Model indexes above the removed one shift down by one; removing index 2 turns 3 into 2.
      // Only these columns get position and width stored again.
      if (ind > column.getModelIndex()) {
        tc.setModelIndex(--ind);
        ProfileSettings.setColumnPosition(tableName, (String)tc.getHeaderValue(), i);
        ProfileSettings.setColumnWidth(tableName, (String)tc.getHeaderValue(), tc.getWidth());
      }
    }
  }

  public void setColumnVisible(TableColumn column, boolean bVisible) {
    ProfileSettings.setColumnVisible(tableName, (String)column.getHeaderValue(), bVisible);
    if (bVisible) {
      super.addColumn(column);
      ProfileSettings.setColumnPosition(tableName, (String)column.getHeaderValue(), column.getModelIndex());
    }
    else {
      super.removeColumn(column);
      ProfileSettings.setColumnPosition(tableName, (String)column.getHeaderValue(), -216);
    }
    // The stored width is cleared when showing and when hiding, so a shown column starts with the
    // default width.
    ProfileSettings.setColumnWidth(tableName, (String)column.getHeaderValue(), -216);

    // Synchronize all columns.
    for (int i = 0; i < tableColumns.size(); i++) {
      ProfileSettings.setColumnPosition(tableName, (String)tableColumns.get(i).getHeaderValue(), i);
    }
  }

  /**
   * Also stores the column width.
   */
  public void propertyChange(PropertyChangeEvent pce) {
    super.propertyChange(pce);
    // Every Integer-valued change of a column is stored as its width; the source must be a
    // TableColumn with a String header.
    if (pce.getNewValue() instanceof Integer) {
      ProfileSettings.setColumnWidth(
          tableName,
          (String)((TableColumn)pce.getSource()).getHeaderValue(),
          ((Integer)pce.getNewValue()).intValue()
      );
    }
  }

  public void renameColumn(String oldColName, String newColName) {
    ProfileSettings.renameColumn(oldColName, newColName);
    int nameIndex = columnNames.indexOf(oldColName);
    if (nameIndex != -1) columnNames.set(nameIndex, newColName);
    // The column is found by its old header, so the header is renamed last.
    getColumn(getColumnIndex(oldColName)).setHeaderValue(newColName);
  }

  /**
   * Returns -216 when no width is stored, except for "email", which falls back to 200.
   */
  private int getStoredWidth(String tableName, String colName) {
    int value = ProfileSettings.getColumnWidth(tableName, colName);
    if (value == -216) {
      if (colName.equals("email")) value = DEFAULT_COLUMN_WIDTH;
    }
    return value;
  }

  /**
   * Returns true only for a header not yet in columnNames, after adding it.
   */
  private boolean registerColumnName(TableColumn column) {
    if (columnNames.indexOf(column.getHeaderValue()) == -1) {
      columnNames.add(column.getHeaderValue());
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isColumnShown(String columnName) {
    return ProfileSettings.isColumnVisible(tableName, columnName);
  }
}
