package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.wizard.WizardPanel;

import javax.swing.JTable;

/**
 * Internal class for preview table
 * to prevent focus
 */
class PreviewTable extends JTable {
    /**
     * Returning false keeps the preview out of keyboard focus traversal.
     */
    public boolean isFocusTraversable() {return false;}

    PreviewTable(WizardPanel owner) {
        this.owner = owner;
    }

    private final WizardPanel owner;
}
