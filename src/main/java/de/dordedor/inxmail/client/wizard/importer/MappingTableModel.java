package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table of two member records: " email " is always the first column, followed by attribute names,
 * and each row holds one record's values in column order.
 */
public class MappingTableModel extends AbstractTableModel implements
		ImportConstants {
	private ArrayList columnNames;

	// two rows, each of which is a list of values for the columns
	private ArrayList rows;

	private ArrayList firstRowValues;
	private ArrayList secondRowValues;

	private ArrayList firstRowMerged;

	private ArrayList secondRowMerged;
	private Member secondRecord;
	private Member firstRecord;
	private AttributeManager systemAttributes;

	/**
	 * initData must run before the merges, since both merges read firstRowValues and
	 * secondRowValues.
	 */
	public MappingTableModel(Member secondRecord, Member firstRecord) {
		this.secondRecord = secondRecord;
		this.firstRecord = firstRecord;
		systemAttributes = (AttributeManager) Messages.get("systemAttributeContainer");
		columnNames = new ArrayList();
		rows = new ArrayList();
		initData();
		buildFirstRow();
		buildSecondRow();
	}

	/**
	 * Needs an " email " column name and at least two rows. rebuildRecords only fills the two
	 * value lists in that case, and both merges read them.
	 */
	public MappingTableModel(Vector rows, Vector columnNames) {
		this.columnNames = new ArrayList(columnNames);
		systemAttributes = (AttributeManager) Messages.get("systemAttributeContainer");
		this.rows = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof List) {
				List temp = (List) rows.get(i);
				ArrayList newList = new ArrayList(temp.size());
				for (int j = 0; j < temp.size(); j++) {
					newList.add(temp.get(j));
				}
				this.rows.add(newList);
			} else {
				// A row that is not a list becomes a one-cell row.
				ArrayList newList = new ArrayList();
				newList.add(rows.get(i));
				this.rows.add(newList);
			}

		}
		rebuildRecords();
		buildSecondRow();
		buildFirstRow();
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 * @return The number of rows in the model.
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 * @param column
	 *            The index of the column to be queried.
	 * @return The name of the column.
	 */
	public String getColumnName(int column) {
		return (String) columnNames.get(column);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 * @return The number of columns.
	 */
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 * @param row
	 *            The row to query.
	 * @param column
	 *            The column to query.
	 */
	public Object getValueAt(int row, int column) {
		// sanity check
		Object result = null;
		// Returns null for indexes past the data and for a row that is not a list.
		if (row < rows.size() && column < columnNames.size()) {
			// get the row, return the value at the column.
			if (rows.get(row) instanceof List) {
				result = ((List) rows.get(row)).get(column);
			}

			return result;
		} else
			return null;
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
	 * @param row
	 *            The row to be set.
	 * @param column
	 *            The column to be set.
	 * @param value
	 *            The value to set.
	 */
	public void setValueAt(Object value, int row, int column) {
		if (row < rows.size() && column < columnNames.size()) {
			((List) rows.get(row)).set(column, value);
		}
		// Edits to the first two rows rebuild the member records from the row lists.
		if (row == 0 || row == 1) {
			this.rebuildRecords();
		}
	}

	/**
	 * Builds the merged first row: a copy of the first row's values in which
	 * blank entries are taken from the second row.
	 */
	protected void buildFirstRow() {
		// add the first set in. Blank entries are then filled from the second
		// list.
		firstRowMerged = new ArrayList();
		// Assumes secondRowValues is at least as long as firstRowValues.
		for (int i = 0; i < firstRowValues.size(); i++) {
			// begin with firstRecord
			firstRowMerged.add(i, firstRowValues.get(i));
		}

		for (int i = 0; i < firstRowMerged.size(); i++) {
			// " " and "" both count as blank. Example: first [a@x, "", Bob] and second [b@y, Ann,
			// Rob] give [a@x, Ann, Bob]. A cell blank in both takes the second row's blank.
			if (firstRowMerged.get(i).equals(" ")
					|| firstRowMerged.get(i).equals("")) {
				// therefore not found in first record so
				// set from second record, even if it is empty.
				firstRowMerged.set(i, secondRowValues.get(i));
			}// eof if blank in first
		}// eof for each entry in first record
	}

	protected void buildSecondRow() {
		// add the second set in. Blank entries are then filled from the first
		// list.
		secondRowMerged = new ArrayList();
		for (int i = 0; i < secondRowValues.size(); i++) {
			// begin with secondRecord
			secondRowMerged.add(i, secondRowValues.get(i));
		}

		for (int i = 0; i < secondRowMerged.size(); i++) {
			// Same rule mirrored: second [b@y, "", Rob] with first [a@x, Ann, Bob] gives [b@y,
			// Ann, Rob].
			if (secondRowMerged.get(i).equals(" ")
					|| secondRowMerged.get(i).equals("")) {
				// therefore not found in second record so
				// set from first record, even if it is empty.
				secondRowMerged.set(i, firstRowValues.get(i));
			}// eof if blank in second
		}// eof for each entry in second record
	}

	protected void showFirstRow() {
		rows.clear();
		// The list itself is added, not a copy, so later setValueAt calls write into it. After any
		// show method the table has exactly one row.
		this.rows.add(firstRowMerged);
		fireTableDataChanged();
	}

	protected void showSecondRow() {
		rows.clear();
		this.rows.add(secondRowMerged);
		fireTableDataChanged();
	}

	protected void showOriginalFirstRow() {
		rows.clear();
		this.rows.add(firstRowValues);
		fireTableDataChanged();
	}

	protected void showOriginalSecondRow() {
		rows.clear();
		this.rows.add(secondRowValues);
		fireTableDataChanged();
	}

	private void rebuildRecords() {
		if (!columnNames.contains(" email ") || columnNames == null
				|| rows == null || rows.size() < 1) {
			return;
		}
		// The row 0 list itself becomes firstRowValues, so the row and the value field stay the
		// same object.
		ArrayList aRow = (ArrayList) rows.get(0);
		firstRowValues = aRow;
		int emailIndex = columnNames.indexOf(" email ");
		firstRecord = new Member((String) aRow.get(emailIndex));
		MemberAttribute nextAttribute;
		Integer id;
		for (int i = 0; i < aRow.size(); i++) {
			// The email cell becomes the Member's address. Every other column is mapped to an
			// attribute id by its name.
			if (i != emailIndex) {
				// map name to id
				id = systemAttributes
						.getAttributeId((String) columnNames.get(i));
				nextAttribute = new MemberAttribute(id, (String) aRow.get(i));
				firstRecord.addAttribute(nextAttribute);
			}// eof if not the email
		}// eof for each attribute

		// process row 2 if present.
		if (rows.size() >= 2) {
			aRow = (ArrayList) rows.get(1);
			secondRowValues = aRow;
			secondRecord = new Member((String) aRow.get(emailIndex));
			for (int i = 0; i < aRow.size(); i++) {
				if (i != emailIndex) {
					id = systemAttributes
							.getAttributeId((String) columnNames
									.get(i));
					nextAttribute = new MemberAttribute(id,
							(String) aRow.get(i));
					secondRecord.addAttribute(nextAttribute);
				}// eof if not the email
			}// eof for all attributes
		}// eof if secondRecord is to be built.
	}

	private void initData() {
		// The email column always comes first, so it has index 0 in both value lists.
		columnNames.add(" email "); //$NON-NLS-1$
		MemberAttribute ma;
		String columnName;
		String firstName;
		String secondName;
		Integer attributeId;
		Iterator iter = firstRecord.getAttributeMap().iterator();
		while (iter.hasNext()) {
			ma = (MemberAttribute) iter.next();
			columnNames.add(StringUtils.neverNull(ma.getName()));
		}
		// Names found only in the second record are appended once. Example: first has Name, City
		// and second has Name, Zip, giving [" email ", Name, City, Zip].
		Iterator secondIter = secondRecord.getAttributeMap().iterator();
		while (secondIter.hasNext()) {
			ma = (MemberAttribute) secondIter.next();
			columnName = ma.getName();
			if (!columnNames.contains(columnName)) {
				columnNames.add(columnName);
			}
		}
		firstRowValues = new ArrayList(columnNames.size());
		secondRowValues = new ArrayList(columnNames.size());
		for (int i = 0; i < columnNames.size(); i++) {
			// add placeholders for displayed data
			firstRowValues.add(" ");
			secondRowValues.add(" ");
		}
		// for each column, lookup the attribute id and store
		// the values

		AttributeManager attributeManager = (AttributeManager) Messages
				.get("systemAttributeContainer");
		MemberAttribute firstAttribute = null;
		MemberAttribute secondAttribute = null;
		int columnCount = 0;
		for (Iterator it = columnNames.iterator(); it.hasNext();) {
			columnName = (String) it.next();
			if (columnName != null) {
				if (columnName.equals(" email ")) {
					firstRowValues.set(columnCount, firstRecord.getEmail());
					secondRowValues.set(columnCount, secondRecord.getEmail());
				} else {
					// handles all attributes
					attributeId = attributeManager.getAttributeId(columnName);
					firstAttribute = firstRecord.getAttribute(attributeId);
					if (firstAttribute != null) {
						firstName = StringUtils.neverNull(firstAttribute.getValue());
						firstRowValues.set(columnCount, firstName);
					} else {
						// A missing attribute is stored as "", so the merge takes the other
						// record's value.
						firstRowValues.set(columnCount, "");
					}
					// lookup second records equivalent attribute
					secondAttribute = secondRecord.getAttribute(attributeId);
					if (secondAttribute != null) {
						secondName = StringUtils
								.neverNull(secondAttribute.getValue());
						secondRowValues.set(columnCount, secondName);
					} else {
						secondRowValues.set(columnCount, "");
					}
				}
			}// eof if columnName not null
			// Counts every column, null names included, so the index stays aligned with
			// columnNames.
			columnCount++;
		}// eof for all columns
		// The rows hold the same lists as the value fields, not copies.
		rows.add(firstRowValues);
		rows.add(secondRowValues);
	}

}
