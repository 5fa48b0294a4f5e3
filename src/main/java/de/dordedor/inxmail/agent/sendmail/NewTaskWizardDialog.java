/*
 * Runs a wizard that creates a new mail task. It moves from an intro panel to a subject panel,
 * then a template panel, then a ready panel whose message quotes the entered subject. Every wizard
 * property change calls updateSummary to rewrite that message. When a help broker is registered, a
 * help button and the help key both open the same help topic.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;

public class NewTaskWizardDialog extends WizardDialog {

  private boolean initialized;

  private TextWizardPanel resultPanel;

  public NewTaskWizardDialog(Frame frame) {
    super(frame, Messages.translate("NewTaskWizardDialog.HeaderTitle"));
    setWizard(createWizard());
  }

  /**
   * Example: subject "Weekly" is passed to the format as "'Weekly'". If no subject is set yet,
   * string concatenation yields "'null'".
   */
  protected void updateSummary() {
    resultPanel.setText(Messages.translateFormat("NewTaskWizardDialog.Press_Finish", "'" + getWizard().getProperty("subject") + "'"));
  }

  private Wizard createWizard() {
    Wizard wizard = new Wizard();

    HelpBroker helpBroker = (HelpBroker) Messages.get("HELP_BROKER");
    if (helpBroker != null) {
      JButton help = new JButton(Messages.translate("Basic.Help"));
      help.setMnemonic(Messages.getMnemonic("Basic.Help"));
      helpBroker.enableHelpOnButton(
          help,
          "inxmail.agenten.sendmail.erstellen",
          null);
      help.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
      helpBroker.enableHelpKey(getRootPane(),
        "inxmail.agenten.sendmail.erstellen",null);
      wizard.setAdditionalComponent(help);
  }
    WizardPanel p1 = new TextWizardPanel(wizard,
      Messages.translate("NewTaskWizardDialog.Create_new_mail"),
      Messages.translate("NewTaskWizardDialog.This_wizard_will_help")
    );
    WizardPanel p2 = new NewTaskSubjectPanel(wizard);
    WizardPanel p3 = new TemplateWizardPanel(wizard);

    p1.addNextPanel(p2);
    // resultPanel is assigned inline here, before the listener below is registered, so
    // updateSummary never runs through that listener with it unset.
    p3.addNextPanel(resultPanel = new TextWizardPanel(wizard, Messages.translate("NewTaskWizardDialog.Ready"), ""));
    p2.addNextPanel(p3);
    wizard.setFirstPanel(p1);

    wizard.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent ev) {
        updateSummary();
      }
    });

    return wizard;
  }

}
