/*
 * Turns a plain left click on a header of the e-mail panel's column table into a column choice:
 * the panel stores it and then applies it.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnHeaderClickListener
            extends MouseAdapter {

        private final EMailFieldPanel owner;

        ColumnHeaderClickListener(EMailFieldPanel owner) {
            this.owner = owner;
        }

        public void mouseClicked(MouseEvent e) {
            // Only an exact plain left click counts. A click beside all columns gives -1, which
            // applyColumnSelection ignores.
            if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                // for headers
                owner.selectedColumnIndex =
                    owner.columnTable.getTableHeader().columnAtPoint(e.getPoint());
                owner.applyColumnSelection();
            }
        }
    }
