/*
 * When the excluded list gains focus, the include button is disabled and the remembered exclude
 * index is pulled back into range and selected.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ExcludeFocusListener extends  FocusAdapter {

    private final SelectFieldsPanel owner;

    ExcludeFocusListener( SelectFieldsPanel owner) {
        this.owner = owner;
    }

     public void focusGained(FocusEvent e) {
         owner.includeButton.setEnabled(false);
         if (owner.excludeList.getModel().getSize() != 0) {
            // After the last item is moved out, the stored index equals the new size, so size 2
            // with index 2 steps back to 1. An index of -1 becomes 0.
            if (owner.selectedExcludeIndex == owner.excludeList.getModel().getSize())
                --owner.selectedExcludeIndex;
            else if (owner.selectedExcludeIndex == -1) ++owner.selectedExcludeIndex;
            owner.excludeList.setSelectedIndex(owner.selectedExcludeIndex);
            owner.excludeList.ensureIndexIsVisible(owner.selectedExcludeIndex);
            owner.excludeButton.setEnabled(true);
         }

     }
}
