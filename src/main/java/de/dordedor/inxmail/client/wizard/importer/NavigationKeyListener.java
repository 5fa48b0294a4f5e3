/*
 * Maps key releases in the e-mail column table to the wizard: Escape triggers its cancel action
 * and Enter its next action, both reached through the owning panel.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NavigationKeyListener
            extends KeyAdapter {
        private final EMailFieldPanel owner;

        NavigationKeyListener(EMailFieldPanel owner) {
            this.owner = owner;
        }

        public void keyReleased(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                owner.getWizard().doClickCancel();
            } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                owner.getWizard().doClickNext();
            }
        }
    }
