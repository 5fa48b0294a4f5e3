/*
 * Wraps an import table model so its column names appear as an extra first row. Row 0 shows the
 * names, and row n shows source row n-1.
 */
package de.dordedor.inxmail.client.wizard.importer;

import javax.swing.table.AbstractTableModel;

/**
 *  this provides a wrapper that changes the visual appearance of the original data...  
 * 
 *  i.e. first row is columnlabels 
 *  
 */
public class ImportPreviewTableModel extends AbstractTableModel {
    
    private ImportTableModel sourceModel;
    
    public ImportPreviewTableModel(ImportTableModel sourceModel){
        this.sourceModel = sourceModel;   
    }
    
    public int getRowCount() {
        // One extra row for the column-name header.
        return sourceModel.getRowCount() + 1;
    }
    
    public int getColumnCount() {
        return sourceModel.getColumnCount();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex == 0) return sourceModel.getColumnName(columnIndex);
        return sourceModel.getValueAt(rowIndex-1, columnIndex);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only header cells are editable, so column names can be renamed, except the one above the
        // e-mail column selected in the session.
        return ((rowIndex==0) && (columnIndex != sourceModel.getSession().getSelectedColumn()));
    }

}
