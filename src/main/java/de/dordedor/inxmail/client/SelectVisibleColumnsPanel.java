/*
 * Panel listing table column names as check entries so the user can choose which columns of a
 * JTable are shown. Names collected through the add methods are kept sorted and free of
 * duplicates. Each change rebuilds one ButtonModel per name, checked when the table's column model
 * currently holds that column. Mouse, Space and the select-all box only flip these models; nothing
 * reaches the table until applyColumnSelection adds or hides columns through the
 * ConfigurableColumnModel. setTable must be called before names are added, since rebuilding does
 * nothing without a table and setTable does not rebuild.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SelectVisibleColumnsPanel extends JPanel {
	/**
	 * Package-visible so the toggle mouse and key adapters can read its selection and repaint it.
	 */
	JList columnList;
	/**
	 * TreeSet keeps names sorted and drops duplicates, e.g. adding "Name" twice yields one entry.
	 */
	private Set columnNames;
	private JTable table;
	private ButtonModel[] items;
	private JCheckBox selectAllBox;

	public SelectVisibleColumnsPanel() {
		buildUi();
		clearColumns();
	}

	public void clearColumns() {
		columnNames = new TreeSet();
		rebuildItems();
	}

	public void addColumnsFrom(TableColumnModel tcm) {
		for (Enumeration it = tcm.getColumns(); it.hasMoreElements();) {
			TableColumn tc = (TableColumn) it.nextElement();
			String name = tc.getHeaderValue().toString();
			columnNames.add(name);
		}
		rebuildItems();
	}

	public void addColumns(Collection columns) {
		columnNames.addAll(columns);
		rebuildItems();
	}

	public void addColumn(String columnName) {
		columnNames.add(columnName);
		rebuildItems();
	}

	public void applyColumnSelection() {
		ListModel lm = columnList.getModel();
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < lm.getSize(); i++) {
			DefaultButtonModel item = (DefaultButtonModel) lm.getElementAt(i);
			String columnName = item.getActionCommand();

			if (item.isSelected()) {
				// add the column if not already
				try {
					// getColumnIndex throws IllegalArgumentException for an absent column, and
					// that exception is what triggers adding it.
					tcm.getColumn(tcm.getColumnIndex(columnName));
				}
				catch (IllegalArgumentException iae) {
					// Requires the table model to be an AbstractTableModel and the column model a
					// ConfigurableColumnModel; the new column is bound to the model column with
					// the same name.
					int modelIndex = ((AbstractTableModel) table.getModel())
							.findColumn(columnName);
					TableColumn tc = new TableColumn(modelIndex);
					tc.setHeaderValue(columnName);
					tc.setHeaderRenderer(new SortHeaderRenderer(0));

					ConfigurableColumnModel ccm = (ConfigurableColumnModel) tcm;
					ccm.setColumnVisible(tc, true);
					System.out.println("added:" + columnName);
				}

			}
			else {
				// make sure column is hidden
				try {
					System.out.println("hiding: " + columnName);
					int index = tcm.getColumnIndex(columnName);
					TableColumn tc = tcm.getColumn(index);
					ConfigurableColumnModel ccm = (ConfigurableColumnModel) tcm;
					ccm.setColumnVisible(tc, false);
				}
				catch (IllegalArgumentException iae) {
					// ignore - we want the column to be hidden
				}
			}
		}
	}

	/**
	 * build the list of items and set selection status
	 */
	protected void rebuildItems() {
		if (table == null)
			return;

		// Items are rebuilt from scratch, so any checks not yet applied are lost on each add or
		// clear.
		items = new ButtonModel[columnNames.size()];

		TableColumnModel tcm = table.getColumnModel();
		int index = 0;
		for (Iterator nameIt = columnNames.iterator(); nameIt.hasNext();) {
			String name = (String) nameIt.next();
			items[index] = new DefaultButtonModel();

			items[index].setActionCommand(name);

			// check if the column is in the table column model
			try {
				tcm.getColumnIndex(name);
				items[index].setSelected(true);
			}
			catch (IllegalArgumentException iae) {
				// column not present in the table's TableColumnModel
				items[index].setSelected(false);
			}
			index++;
		}

		columnList.setListData(items);

		// only select the selectAll box if all columns are selected
		boolean selectAll = true;
		// Example: three names with two present in the table give false; an empty list leaves it
		// true.
		for (int i = 0; i < items.length; i++) {
			selectAll &= items[i].isSelected();
		}
		selectAllBox.setSelected(selectAll);
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	private void buildUi() {
		setLayout(new BorderLayout());
		columnList = new JList();
		columnList.setVisibleRowCount(10);

		columnList.setCellRenderer(new ModelCheckBoxRenderer());
		add(new JScrollPane(columnList));

		ColumnToggleMouseAdapter ml = new ColumnToggleMouseAdapter(this);
		columnList.addMouseListener(ml);
		columnList.addKeyListener(new ColumnToggleKeyAdapter(this));

		selectAllBox = new JCheckBox(Messages
				.translate("SelectVisibleColumnsPanel.Select_all"));
		add(selectAllBox, BorderLayout.SOUTH);

		selectAllBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sets every entry to the box's state, then repaints because the list is not
				// notified of model changes.
				boolean selectAll = selectAllBox.isSelected();
				for (int i = 0; i < items.length; i++) {
					items[i].setSelected(selectAll);
				}
				columnList.revalidate();
				columnList.repaint();
			}
		});

	}
}
