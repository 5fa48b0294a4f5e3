/*
 * Handles key presses on VariableChooserPanel's variable list: space triggers the wizard's Next
 * button, but only while the list has focus and an entry is selected.
 */
package de.dordedor.inxmail.client.wizard.condition;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class VariableListKeyAdapter extends KeyAdapter {

  private final VariableChooserPanel owner;

  VariableListKeyAdapter(VariableChooserPanel owner) {
    this.owner = owner;
  }

  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_SPACE
        && this.owner.variableList.hasFocus()
        && ! this.owner.variableList.isSelectionEmpty() ) {
      this.owner.getWizard().doClickNext();
    }
  }

}
