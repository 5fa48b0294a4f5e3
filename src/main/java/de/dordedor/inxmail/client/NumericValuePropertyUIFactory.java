/*
 * Supplies numeric cell editors and default renderers for JTable and JList, and returns null for
 * any other component class. The two Class objects are looked up on first use and cached in static
 * fields that all instances share.
 */
package de.dordedor.inxmail.client;

import javax.swing.DefaultListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class NumericValuePropertyUIFactory implements EditorRendererProvider {
	
	
	static Class jTableClass;
	static Class jListClass;
	
	public Object getEditor(Class componentClass) {
		if (componentClass == (jTableClass == null ? (jTableClass = classForName("javax.swing.JTable")) : jTableClass ) || 
			componentClass == (jListClass == null ? (jListClass = classForName("javax.swing.JList")) : jListClass)) {			
                return new NumericCellEditor(new TabbingTextField());
            }
		return null;
	}
	
    /**
     * Same test as the one-argument form, but it passes low and high on to the numeric editor.
     */
    public Object getEditor(Class componentClass, int low, int high) {
        if (componentClass == (jTableClass == null ? (jTableClass = classForName("javax.swing.JTable")) : jTableClass ) || 
            componentClass == (jListClass == null ? (jListClass = classForName("javax.swing.JList")) : jListClass)) {          
                return new NumericCellEditor(new TabbingTextField(), low, high);
        }
        return null;
    }
    
    
	public Object getRenderer(Class componentClass) {
		if (componentClass == (jTableClass == null ? (jTableClass = classForName("javax.swing.JTable")) : jTableClass ))
			return new DefaultTableCellRenderer();
		if (componentClass == (jListClass == null ? (jListClass = classForName("javax.swing.JList")) : jListClass ))
			return new DefaultListCellRenderer();
			
		return null;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * lookup can sit inside the caching expressions above.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
