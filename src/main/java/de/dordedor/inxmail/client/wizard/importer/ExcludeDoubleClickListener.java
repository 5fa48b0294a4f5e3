/*
 * A double click on the excluded list acts like pressing the exclude button and moves the selected
 * columns back to the included list.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExcludeDoubleClickListener extends MouseAdapter {
    ExcludeDoubleClickListener(SelectFieldsPanel owner) {
        this.owner = owner;
    }

    private final SelectFieldsPanel owner;

    public void mouseClicked(MouseEvent evt) {
       if (evt.getClickCount() == 2) {
           owner.excludeButton.doClick();
       }
    }
}
