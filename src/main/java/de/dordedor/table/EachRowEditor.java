/*
 * Delegates cell editing per row: each row can have its own TableCellEditor, kept by row number,
 * and other rows use the default editor. getTableCellEditorComponent or isCellEditable picks the
 * editor for a row into the editor field. The later calls of the same edit (value, stop, cancel,
 * shouldSelectCell) go to that choice, so one of those two must run first. The helper listens to
 * every editor it holds and passes their stop and cancel events on to its own listeners as coming
 * from itself.
 */
package de.dordedor.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that hands each row to an editor of its own; rows
 * without one are edited by the default editor.
 */
public class EachRowEditor implements TableCellEditor, CellEditorListener {

	/**
	 * Maps a row number, as Integer, to that row's editor.
	 */
	private Hashtable editors;
	private TableCellEditor defaultEditor;
	/**
	 * Editor chosen for the current edit; null until a row has been selected.
	 */
	private TableCellEditor editor;
	/**
	 * Last table seen, kept so isCellEditable can find a row for events that do not come from a
	 * table.
	 */
	private JTable table;
	private EventListenerList listenerList;

	public EachRowEditor() {
		editors = new Hashtable();
		listenerList = new EventListenerList();
	}

	public void setDefaultCellEditor(TableCellEditor defaultEditor) {
		if (this.defaultEditor != null) {
			this.defaultEditor.removeCellEditorListener(this);
		}
		this.defaultEditor = defaultEditor;
		// A default editor must be set before any row without its own editor is edited.
		defaultEditor.addCellEditorListener(this);
	}

	/**
	 * Sets the editor of the given row.
	 */
	public void setCellEditor(int row, TableCellEditor rowEditor) {
		// Replacing a row's editor unregisters the old one, so its events are no longer forwarded.
		TableCellEditor old = (TableCellEditor) editors.put(new Integer(row), rowEditor);
		if (old != null) {
			old.removeCellEditorListener(this);
		}
		rowEditor.addCellEditorListener(this);
	}

	private void selectEditor(int row) {
		editor = (TableCellEditor) editors.get(new Integer(row));
		if (editor == null) {
			editor = defaultEditor;
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.table = table;
		selectEditor(row);
		return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/**
	 * Selects the editor of the row the event happened in (the row under the
	 * mouse, else the selected row) and asks it.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent != null && anEvent.getSource() instanceof JTable) {
			table = (JTable) anEvent.getSource();
		}
		if (anEvent instanceof MouseEvent && table != null) {
			// rowAtPoint gives -1 when the point lies below the last row; -1 then falls back to
			// the default editor unless an editor was set for row -1.
			selectEditor(table.rowAtPoint(((MouseEvent) anEvent).getPoint()));
		}
		else if (table != null) {
			selectEditor(table.getSelectionModel().getLeadSelectionIndex());
		}
		else {
			// With no table known yet, only the default editor can answer.
			editor = defaultEditor;
		}
		return editor.isCellEditable(anEvent);
	}

	public Object getCellEditorValue() {
		return editor.getCellEditorValue();
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return editor.shouldSelectCell(anEvent);
	}

	public boolean stopCellEditing() {
		return editor.stopCellEditing();
	}

	public void cancelCellEditing() {
		editor.cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	/**
	 * Passes the end of editing of the row's editor on to our listeners.
	 */
	public void editingStopped(ChangeEvent e) {
	Object[] listeners = listenerList.getListenerList();
	// A new event with this helper as source, so the table sees the editor it installed rather
	// than the row's editor.
	ChangeEvent event = new ChangeEvent(this);

		// The listener list holds class and listener pairs; stepping by two from the end notifies
		// the listener added last first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				((CellEditorListener) listeners[i + 1]).editingStopped(event);
			}
		}
	}

	public void editingCanceled(ChangeEvent e) {
	Object[] listeners = listenerList.getListenerList();
	ChangeEvent event = new ChangeEvent(this);

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				((CellEditorListener) listeners[i + 1]).editingCanceled(event);
			}
		}
	}

}
