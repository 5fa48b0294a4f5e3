package de.dordedor.inxmail.client.wizard.importer;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.SortedSet;

/**
 * Public contract of the import settings. It names the mapping accessors getMappedColumns and
 * setMappedColumns, while ImportSettings as shown neither declares this interface nor has methods
 * of those names.
 */
public interface ImportSettingsAccessor
{
	/**
	 * Same contract as ImportSettings.setColumnName: it renames the column, swaps names in the
	 * system attribute pool and refreshes the model.
	 */
	public void setColumnName(int column, String columnName, ImportTableModel model);

	/**
	 * @return Returns the columnNames.
	 */
	public List getColumnNames();
	
	/**
	 * @param columnNames The columnNames to set.
	 */
	public void setColumnNames(List columnNames);
	
	/**
	 * @return Returns the selectedColumn.
	 */
	public int getSelectedColumn();
	
	/**
	 * @param selectedColumn The selectedColumn to set.
	 */
	public void setSelectedColumn(int selectedColumn);

	/**
	 * @return Returns the system Attributes.
	 */
	public SortedSet getSystemAttributes();

	/**
	 * @param systemAttributes The system Attributes to set.
	 */
	public void setSystemAttributes(SortedSet systemAttributes);

	/**
	 * @return Returns the columnMappings.
	 */
	public List getMappedColumns();
	
	/**
	 * @param columnMappings The columnMappings to set.
	 */
	public void setMappedColumns(List columnMappings);

	/**
 	 * @return Returns the filename.
	 */
	public String getImportFileName();
	
	/**
	 * @param importFileName The  filename  to set.
	 */
	public void setImportFileName(String importFileName);
	
	/**
	 * @return Returns the duplicateMode.
	 */
	public int getDuplicateMode();
	
	/**
	 * @param duplicateMode The duplicateMode to set.
	 */
	public void setDuplicateMode(int duplicateMode);
	
    /**
     * Loads preview data into the specified table model.
     * 
     * @param model
     * @throws Exception
     */
    public void loadData(ImportTableModel model) throws Exception;

   /**
     * Handles a property change for the specified table model.
     * 
     * @param event The PropertyChangeEvent.
     * @param model The receiving ImportTableModel.
     */
	public void handleChange(PropertyChangeEvent event, ImportTableModel model);
	
	/**
	 * Resets the settings.
	 */
	public void reset();
    
}
