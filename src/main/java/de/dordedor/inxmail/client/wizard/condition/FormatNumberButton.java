/*
 * Radio button for the number format that sets ConditionValuePanel.valueFormat to null whenever
 * setSelected(false) is called on it.
 */
package de.dordedor.inxmail.client.wizard.condition;

import javax.swing.JRadioButton;

class FormatNumberButton extends JRadioButton {

  private final ConditionValuePanel owner;

  FormatNumberButton(ConditionValuePanel owner, String label) {
    super(label);
    this.owner = owner;
  }

  public void setSelected(boolean b) {
    if (!b)
     this.owner.valueFormat = null;
    super.setSelected(b);
  }
}
