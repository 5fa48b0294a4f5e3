package de.dordedor.inxmail.client.wizard.importer;

import javax.swing.JTable;

/**
 * Internal class for preview table
 * to prevent focus
 */
class PreviewTable extends JTable {
    public boolean isFocusTraversable() {return false;}

    PreviewTable(SelectFieldsPanel owner) {
        this.owner = owner;
    }

    private final SelectFieldsPanel owner;
}
