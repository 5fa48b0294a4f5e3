package de.dordedor.inxmail.client.wizard.importer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * is a TableModel containing the data of the import file to be chosen.
 * The first line is handled to be a normal data line, so the number of rows 
 * can be from 1 to n.<br>
 * The class is used in UI-direct modus only, so type safety is not implemented.
 */
public class ImportTableModel extends AbstractTableModel implements
		ImportConstants, PropertyChangeListener {

	private int previewRowLimit = 10;
	private List cachedRows;

	private ImportSettings session;
	
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			// Each entry of getColumnMappings is one row, given as a list of cell values.
			return ((List) session.getColumnMappings().get(rowIndex)).get(columnIndex) != null
				? ((List) session.getColumnMappings().get(rowIndex)).get(columnIndex)
				: ""; // this may NOT be null - otherwise: NPE in render classes
		} catch (IndexOutOfBoundsException IOOB) {
			// Rows shorter than the column count, and indexes past the data, show an empty cell.
			return "";
		}
	}
	
	public void setCell(int row, String name) {
		session.setColumnName(row, name, this);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return session.getColumnNames().size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		return (String) session.getColumnNames().get(columnIndex);
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		//no previewRowLimit-changes supported
		return Math.min(previewRowLimit, session.getColumnMappings().size()); 
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// All panel property changes, such as "delimiterCharacter" and "firstLineMetaData", go to
		// the session together with this model.
		session.handleChange(evt, this);
	}
	
	public static final String OLD_EMAIL_COLUMN = "old eMail column";
	protected String oldEmailColumn = OLD_EMAIL_COLUMN;
	
	public ImportSettings getSession() {
		return session;
	}

	public void setSession(ImportSettings session) {
		this.session = session;
	}

}
