/*
 * Supplies a cell editor for properties holding a directory path, plus default renderers for
 * tables and lists; any other type gets null. The editor is a panel with a text field and a "..."
 * button that opens a directory-only chooser. Pressing Enter in the field, or approving a
 * directory in the chooser, ends editing, and the edited value is the field's trimmed text.
 */
package de.dordedor.inxmail.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Property UI factory for properties that hold the path of a directory
 * (the template directory). The path can be typed or chosen with "...".
 */
public class FilePropertyUIFactory implements EditorRendererProvider {

	public FilePropertyUIFactory() {
	}

	public Object getEditor(Class type) {
		Object result;
		// Exact class identity is compared, so subclasses of JTable or JList get null.
		if (type == JTable.class || type == JList.class) {
			result = new DirectoryEditor();
		}
		else {
			result = null;
		}
		return result;
	}

	public Object getRenderer(Class type) {
		Object result;
		if (type == JTable.class) {
			result = new DefaultTableCellRenderer();
		}
		else if (type == JList.class) {
			result = new DefaultListCellRenderer();
		}
		else {
			result = null;
		}
		return result;
	}

	private static class DirectoryEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

		private JPanel panel;
		private JTextField textField;

		public DirectoryEditor() {
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(false);
			textField = new TabbingTextField();
			textField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enter commits the field's trimmed text.
					stopCellEditing();
				}
			});
			panel.add(textField, BorderLayout.CENTER);
			JButton button = new JButton("...");
			panel.add(button, BorderLayout.EAST);
			button.addActionListener(this);
		}

		/**
		 * Lets the user choose a directory.
		 */
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// If the typed path is an existing directory, the chooser opens in its parent with it
			// selected. For example, "/data/templates" opens in "/data" with "templates" selected.
			// Otherwise the chooser opens at its default location.
			File current = new File(textField.getText().trim());
			if (current.isDirectory()) {
				chooser.setCurrentDirectory(current.getAbsoluteFile().getParentFile());
				chooser.setSelectedFile(current.getAbsoluteFile());
			}
			// Cancelling the chooser leaves the text and the editing state unchanged.
			if (chooser.showOpenDialog(panel.getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
				textField.setText(chooser.getSelectedFile().getPath());
				stopCellEditing();
			}
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// A null value shows as an empty field.
			textField.setText(value == null ? "" : value.toString());
			return panel;
		}

		public Object getCellEditorValue() {
			return textField.getText().trim();
		}
	}
}
