package de.dordedor.table;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that hands each row to a renderer of its own; rows
 * without one are drawn by a DefaultTableCellRenderer.
 */
public class EachRowRenderer implements TableCellRenderer {

	private Hashtable renderers;
	private TableCellRenderer defaultRenderer;

	public EachRowRenderer() {
		renderers = new Hashtable();
		defaultRenderer = new DefaultTableCellRenderer();
	}

	/**
	 * Sets the renderer of the given row.
	 */
	public void setCellRenderer(int row, TableCellRenderer renderer) {
		renderers.put(new Integer(row), renderer);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	TableCellRenderer renderer = (TableCellRenderer) renderers.get(new Integer(row));

		if (renderer == null) {
			renderer = defaultRenderer;
		}
		return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
