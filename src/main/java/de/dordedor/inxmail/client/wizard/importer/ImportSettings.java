package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Messages;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Abstract base class for import settings.
 */
public abstract class ImportSettings implements ImportConstants
{
    protected int previewRowCount = 10;
	protected List columnNames = null;
	protected List columnMappings;
    /**
     * A column that loses the " email " role gets this name back if no earlier name was
     * remembered.
     */
    public static final String OLD_EMAIL_COLUMN = "old eMail column";
    protected String oldEmailColumnName = OLD_EMAIL_COLUMN;
    protected SortedSet systemAttributes;
    
	/**
	 * -1 means no column is selected.
	 */
	protected int selectedColumn = -1;
    
	protected String importFileName;
	protected int duplicateMode = 3;
    
	private boolean importing = false;
	
	/**
	 * Initializes a new instance of ImportSettings.
	 */
	public ImportSettings()
	{
		columnNames = new ArrayList();
		columnMappings = new ArrayList();
        
        systemAttributes = new TreeSet();
        
        // systemAttributes starts as a sorted copy of all known attribute names. setColumnName
        // later moves names in and out of it.
        Iterator i = ((AttributeManager)Messages.get("systemAttributeContainer")).getAttributeNames().iterator();
        
        while (i.hasNext())
        {
            systemAttributes.add(i.next());
        }
	}
	
	/**
	 * Renames the given column and updates the system attributes and the table model.
	 */
	public void setColumnName(int column, String columnName, ImportTableModel model)
	{
		// The marker " email ", with its spaces, tags the column that holds the address.
		System.out.println("Setting name for column " + column);

        // a column that was the email column gets its old name back

		if (((String) columnNames.get(column)).equals(" email "))
		{
			columnNames.set(column, this.oldEmailColumnName);
        }

		// Remembers the name the column had before it became the email column, so a later rename
		// can restore it.
		if (columnName.equals(" email "))
		{
			this.oldEmailColumnName = (String) columnNames.get(column);
        }

		// The new name leaves the pool of free attributes, and the name it replaces goes back in.
		// For example, renaming column 2 from "city" to "zip" removes "zip" and adds "city".
		this.systemAttributes.remove(columnName);
		
        this.systemAttributes.add(columnNames.set(column, columnName));

        // The table must redraw so headers show the new name.
        model.fireTableDataChanged();
	}
	
	/**
	 * @return Returns the columnNames.
	 */
	public List getColumnNames()
	{
		return this.columnNames;
	}
	
	/**
	 * @param columnNames The columnNames to set.
	 */
	public void setColumnNames(List columnNames)
	{
		this.columnNames = columnNames;
	}
	
	/**
	 * @return Returns the selectedColumn.
	 */
	public int getSelectedColumn()
	{
		return selectedColumn;
	}
	
	/**
	 * @param selectedColumn The selectedColumn to set.
	 */
	public void setSelectedColumn(int selectedColumn)
	{
		this.selectedColumn = selectedColumn;
	}
	
	
    
	/**
	 * @return Returns the system Attributes.
	 */
	public SortedSet getSystemAttributes()
	{
		return this.systemAttributes;
	}

	/**
	 * @param systemAttributes The system Attributes to set.
	 */
	public void setSystemAttributes(SortedSet systemAttributes)
	{
		this.systemAttributes = systemAttributes;
	}
	
	/**
	 * @return Returns the columnMappings.
	 */
	public List getColumnMappings()
	{
		return this.columnMappings;
	}
	
	/**
	 * @param columnMappings The columnMappings to set.
	 */
	public void setColumnMappings(List columnMappings)
	{
		this.columnMappings = columnMappings;
	}

	/**
 	 * @return Returns the filename.
	 */
	public String getImportFileName()
	{
		return this.importFileName;
	}
	
	/**
	 * @param importFileName The  filename  to set.
	 */
	public void setImportFileName(String importFileName)
	{
		this.importFileName = importFileName;
	}
	
	/**
	 * @return Returns the duplicateMode.
	 */
	public int getDuplicateMode()
	{
		return duplicateMode;
	}
	
	/**
	 * @param duplicateMode The duplicateMode to set.
	 */
	public void setDuplicateMode(int duplicateMode)
	{
		this.duplicateMode = duplicateMode;
	}
	
	/**
	 * @param importing boolean flag
	 */
	public void setImporting(boolean importing)
	{
		this.importing = importing;
	}
	
	/**
	 * @return boolean flag, if importing
	 */
	public boolean isImporting()
	{
		return this.importing;
	} 
	
    /**
     * Loads preview data into the specified table model.
     * 
     * @param model
     * @throws Exception
     */
    public abstract void loadData(ImportTableModel model) throws Exception;

   /**
     * Handles a property change for the specified table model.
     * 
     * @param event The PropertyChangeEvent.
     * @param model The receiving ImportTableModel.
     */
	public abstract void handleChange(PropertyChangeEvent event, ImportTableModel model);
	
	/**
	 * Resets the settings.
	 */
	public abstract void reset();
	
}
