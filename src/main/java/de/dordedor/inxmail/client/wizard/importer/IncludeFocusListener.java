/*
 * When the included list gains focus, the exclude button is disabled and the remembered include
 * index is pulled back into range and selected.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class IncludeFocusListener extends  FocusAdapter {
    private final SelectFieldsPanel owner;

    IncludeFocusListener( SelectFieldsPanel owner) {
        this.owner = owner;
    }

     public void focusGained(FocusEvent e) {
         owner.excludeButton.setEnabled(false);
         if (owner.includeList.getModel().getSize() != 0) {
            // The stored index can equal the size after its item was moved out, so index 4 in a
            // list of 4 becomes 3, and -1 becomes 0. With an empty list nothing is selected and
            // the include button stays as it was.
            if (owner.selectedIncludeIndex == owner.includeList.getModel().getSize())
                --owner.selectedIncludeIndex;
            else if (owner.selectedIncludeIndex == -1) ++owner.selectedIncludeIndex;
            owner.includeList.setSelectedIndex(owner.selectedIncludeIndex);
            owner.includeList.ensureIndexIsVisible(owner.selectedIncludeIndex);
            owner.includeButton.setEnabled(true);
         }
     }
}
