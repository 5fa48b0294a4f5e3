/*
 * A double click on the included list acts like pressing the include button and moves the selected
 * columns to the excluded list.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IncludeDoubleClickListener extends MouseAdapter {
    private final SelectFieldsPanel owner;

    IncludeDoubleClickListener(SelectFieldsPanel owner) {
        this.owner = owner;
    }

    public void mouseClicked(MouseEvent evt) {
       if (evt.getClickCount() == 2) {
           owner.includeButton.doClick();
       }
    }
}
