/*
 * Shows a wizard that collects one filter condition in three steps: choosing a variable, choosing
 * an operator and entering a value, followed by a ready page. The step panels leave their choices
 * as wizard properties. finish copies those properties into fields so the caller can read them
 * through the getters after the dialog closes. A help key and help button are added only when a
 * help broker has been registered under HELP_BROKER.
 */
package de.dordedor.inxmail.client.wizard;

import de.dordedor.inxmail.client.wizard.condition.ConditionValuePanel;
import de.dordedor.inxmail.client.wizard.condition.OperatorChooserPanel;
import de.dordedor.inxmail.client.wizard.condition.VariableChooserPanel;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.util.Collection;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JButton;

public class AddFilterConditionWizardDialog extends WizardDialog
  implements FilterConstants
{
  /**
   * Property keys under which the step panels store the user's choices; finish reads the same
   * literal strings.
   */
  public static final String OPERATOR_PROPERTY = "operator";
  public static final String VARIABLE_NAME_PROPERTY = "variableName";
  public static final String REQUIRED_VALUE_PROPERTY = "requiredValue";
  public static final String VALUE_FORMAT_PROPERTY = "valueFormat";
  private String variableName;
  private String operator;
  private String requiredValue;
  private String valueFormat;
  /**
   * Looked up once per dialog; null when no help broker is registered, which leaves out both the
   * help key and the help button.
   */
  private HelpBroker helpBroker = (HelpBroker)Messages.get("HELP_BROKER");

  public AddFilterConditionWizardDialog(Frame f, Collection variables) {
      super(f, Messages.translate("AddFilterConditionWizardDialog.title"));
    if (this.helpBroker != null) {
      this.helpBroker.enableHelpKey(getRootPane(), "inxmail.mitglieder_tabelle.filtern", null);
    }

    setWizard(createWizard(variables));
  }

  /**
   * The properties must be copied before super.finish() so the getters have values; if finish
   * never runs, for example after a cancel, every getter returns null.
   */
  public void finish()
  {
    Wizard wizard = getWizard();
    this.variableName = ((String)wizard.getProperty("variableName"));
    this.operator = ((String)wizard.getProperty("operator"));
    this.requiredValue = ((String)wizard.getProperty("requiredValue"));
    this.valueFormat = ((String)wizard.getProperty("valueFormat"));

    super.finish();
  }
  public String getVariableName() {
    return this.variableName;
  }
  public String getValueFormat() {
    return this.valueFormat;
  }
  public String getOperator() {
    return this.operator;
  }
  public String getRequiredValue() {
    return this.requiredValue;
  }
  /**
   * Panels are chained in the fixed order p0, p1, p2, p3, and p0 becomes the first panel shown.
   */
  private Wizard createWizard(Collection variables) {
    Wizard wizard = new Wizard();

    if (this.helpBroker != null) {
      AbstractButton helpButton = new JButton(Messages.translate("Basic.Help"));
      helpButton.setMnemonic(Messages.getMnemonic("Basic.Help"));
      // The help button is only placed into the wizard; no action listener is attached to it here.
      wizard.setAdditionalComponent(helpButton);
    }

    WizardPanel p0 = new VariableChooserPanel(wizard, variables);

    WizardPanel p1 = new OperatorChooserPanel(wizard);

    WizardPanel p2 = new ConditionValuePanel(wizard);

    TextWizardPanel p3 = new TextWizardPanel(wizard, Messages.translate("AddFilterConditionWizardDialog.title.Ready"), Messages.translate("AddFilterConditionWizardDialog.title.Press_Finish"));

    p0.addNextPanel(p1);

    p1.addNextPanel(p2);

    p2.addNextPanel(p3);

    wizard.setFirstPanel(p0);

    return wizard;
  }
}
