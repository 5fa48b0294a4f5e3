package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Name/value table of the properties of a list context. An edited value is
 * written into its Property at once; the old value is kept until
 * commitChanges() or put back by discardChanges().
 *
 * @see PropertiesEditor
 * @see PropertyView
 */
public class PropertiesTableModel extends AbstractTableModel {

    private ListContext listContext;
    private List properties = new ArrayList();
    private Property editedProperty;
    private String originalValue;
    private boolean modified;

    public PropertiesTableModel() {
    }

    public void setListContext(ListContext listContext) {
        this.listContext = listContext;
    }

    public ListContext getListContext() {
        return listContext;
    }

    /**
     * Shows the properties of the given map (name to Property), sorted by
     * the comparator, or by name if it is null.
     */
    public void setProperties(Map propertyMap, Comparator comparator) {
        List list = new ArrayList(propertyMap.values());
        if (comparator == null) {
            comparator = new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((Property) o1).getName().compareTo(((Property) o2).getName());
                }
            };
        }
        Collections.sort(list, comparator);
        properties = list;
        fireTableDataChanged();
    }

    public Property getProperty(int row) {
        return (Property) properties.get(row);
    }

    public String getPropertyName(int row) {
        return getProperty(row).getName();
    }

    public int getRowCount() {
        return properties.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return Messages.translate(column == 0 ? "PropertiesTableModel.Name" : "PropertiesTableModel.Value");
    }

    public Object getValueAt(int row, int column) {
        Property property = getProperty(row);
        if (column == 0)
            return property.getName();
        return property.getValue();
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1 && getProperty(row).isEditable();
    }

    public void setValueAt(Object value, int row, int column) {
        if (column != 1)
            return;
        Property property = getProperty(row);
        if (property != editedProperty) {
            editedProperty = property;
            originalValue = property.getValue();
        }
        String newValue = value == null ? null : value.toString();
        property.setValue(newValue);
        modified = originalValue == null ? newValue != null : !originalValue.equals(newValue);
        fireTableCellUpdated(row, column);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Returns the property whose value has been edited last.
     */
    public Property getEditedProperty() {
        return editedProperty;
    }

    /**
     * Keeps the edited value.
     */
    public void commitChanges() {
        editedProperty = null;
        originalValue = null;
        modified = false;
    }

    /**
     * Puts the old value back into the edited property.
     */
    public void discardChanges() {
        if (editedProperty != null) {
            editedProperty.setValue(originalValue);
            int row = -1;
            for (int i = 0; i < properties.size(); i++) {
                if (properties.get(i) == editedProperty)
                    row = i;
            }
            editedProperty = null;
            originalValue = null;
            if (row != -1)
                fireTableRowsUpdated(row, row);
        }
        modified = false;
    }
}
