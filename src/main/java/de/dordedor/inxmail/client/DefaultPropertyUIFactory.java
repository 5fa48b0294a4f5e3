/*
 * Supplies cell editors and renderers for a requested type: a class registered in static maps,
 * shared by every instance, is instantiated afresh on each call; otherwise JTable and JList get
 * Swing defaults and any other type gets null.
 */
package de.dordedor.inxmail.client;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultPropertyUIFactory implements EditorRendererProvider {
	
	/**
	 * Keyed by the requested type; because the map is checked first, a registration for JTable or
	 * JList overrides the built-in default.
	 */
	private static Map editorClasses = new HashMap();

	private static Map rendererClasses = new HashMap();
	
	public static void registerEditor(Class type, Object editorClass) {
		editorClasses.put(type, editorClass);
	}
	
	public static void registerRenderer(Class type, Object rendererClass) {
		rendererClasses.put(type, rendererClass);
	}
	
	public DefaultPropertyUIFactory() {
	}
	
	public Object getEditor(Class type) {
		Object result = null;
		if (editorClasses.containsKey(type)) {
			Class editorClass = (Class)editorClasses.get(type);
			try {
				// Needs an accessible no-argument constructor; on failure the stack trace is
				// printed and null is returned.
				result = editorClass.newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (type == JTable.class || type == JList.class) {
			result = new DefaultCellEditor(new TabbingTextField());
		}
		return result;
	}

	public Object getRenderer(Class type) {
		Object result = null;
		if (rendererClasses.containsKey(type)) {
			Class rendererClass = (Class)rendererClasses.get(type);
			try {
				result = rendererClass.newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (type == JTable.class) {
			result = new DefaultTableCellRenderer();
		}
		else if (type == JList.class) {
			result = new DefaultListCellRenderer();
		}
		return result;
	}

}
