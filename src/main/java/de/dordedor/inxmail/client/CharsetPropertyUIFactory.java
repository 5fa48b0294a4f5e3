/*
 * Supplies Swing editors and renderers for a charset property, showing each charset as its display
 * name from a resource bundle. The bundle is loaded once in the constructor and reached through
 * the factory reference by the combo box editor, both renderers and the comparator. The editor's
 * choices are the bundle's key prefixes plus an empty entry, sorted by display name.
 * describeCharset formats every shown value and clears one shared buffer on each call.
 */
package de.dordedor.inxmail.client;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Property UI factory for the charset property.
 * The property is edited in a combobox; charsets are shown with the
 * display names from the charsets resource bundle.
 */
public class CharsetPropertyUIFactory implements EditorRendererProvider {
	private static final String bundleName = "de.dordedor.inxmail.charsets";
	
	/**
	 * Reused by every describeCharset call; it is cleared first, and the method returns a new
	 * String built from it.
	 */
	private StringBuffer buffer = new StringBuffer();
	private ResourceBundle bundle;

	public CharsetPropertyUIFactory() {
		loadBundle();
	}
	
	private void loadBundle() {
		try {
			// If loading throws, the stack trace is printed and bundle stays null.
			bundle = ResourceBundle.getBundle(bundleName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a key "UTF-8.name" of "Unicode" this gives "Unicode (UTF-8)". A name with no key gives
	 * the bare name. Null or empty gives a single space.
	 */
	final String describeCharset(String name) {
		buffer.setLength(0);
		if (name != null && name.length() != 0) {
			try {
				buffer.append(bundle.getString(name + ".name"));
				buffer.append(" (");
				buffer.append(name);
				buffer.append(')');
			}
			catch (MissingResourceException e) {
				buffer.append(name);
			}
		}
		else {
			buffer.append(" ");
		}
		return buffer.toString();
	}

	public Object getEditor(Class type) {
		Object result;
		// Only table and list hosts get an editor; any other type gets null.
		if (type == JTable.class || type == JList.class) {
			result = new CharsetCellEditor(this);
		}
		else {
			result = null;
		}
		return result;
	}

	public Object getRenderer(Class type) {
		Object result;
		if (type == JTable.class) {
			result = new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					return super.getTableCellRendererComponent(table, describeCharset((String)value), isSelected, hasFocus, row, column);
				}
			};
		}
		else if (type == JList.class) {
			result = new CharsetCellRenderer(this);
		}
		else {
			result = null;
		}
		return result;
	}
	
	static class CharsetCellEditor extends AbstractCellEditor implements TableCellEditor {

		private JComboBox comboBox;
		private final CharsetPropertyUIFactory factory;
		
		public CharsetCellEditor(CharsetPropertyUIFactory factory) {
			this.factory = factory;
			Vector v = new Vector();
			// The empty entry lets the user pick no charset, which describeCharset shows as a
			// single space.
			v.add("");
	
			// bundle keys have the form "<charset>.name"
			for (Enumeration keys = factory.bundle.getKeys(); keys.hasMoreElements(); ) {
				String key = (String)keys.nextElement();
				int index = key.indexOf('.');
				// Keeps the text before the first dot, so "UTF-8.name" adds "UTF-8".
				v.add(key.substring(0, index));
			}
			// The comparator is an inner class, so it is created through the factory to reach its
			// bundle.
			Collections.sort(v, factory.new CharsetNameComparator());
			
			comboBox = new JComboBox(new DefaultComboBoxModel(v));
			comboBox.setRenderer(new CharsetCellRenderer(factory));
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			comboBox.setSelectedItem(value);
			return comboBox;
		}

		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}
	}
	
	static class CharsetCellRenderer extends DefaultListCellRenderer {

		private final CharsetPropertyUIFactory factory;

		CharsetCellRenderer(CharsetPropertyUIFactory factory) {
			this.factory = factory;
		}
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return super.getListCellRendererComponent(list, factory.describeCharset((String)value), index, isSelected, cellHasFocus);
		}
	}
	
	class CharsetNameComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			try {
				// Orders by display name; if either name has no bundle entry, both raw names are
				// compared instead.
				return bundle.getString(((String)o1) + ".name").compareTo(bundle.getString(((String)o2) + ".name"));
			}
			catch (Exception e) {
				return ((String)o1).compareTo((String)o2);
			}
		}
	}
}
