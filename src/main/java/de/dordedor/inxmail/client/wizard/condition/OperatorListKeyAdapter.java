/*
 * Handles key presses on OperatorChooserPanel's operator list: space triggers the wizard's Next
 * button, but only while the list has focus and a row is selected.
 */
package de.dordedor.inxmail.client.wizard.condition;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class OperatorListKeyAdapter extends KeyAdapter {

  private final OperatorChooserPanel owner;

  OperatorListKeyAdapter(OperatorChooserPanel owner) {
    this.owner = owner;
  }

  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_SPACE
        && this.owner.operatorList.hasFocus()
        && ! this.owner.operatorList.isSelectionEmpty() ) {
      this.owner.getWizard().doClickNext();
    }
  }

}
