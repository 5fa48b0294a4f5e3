/*
 * Builds a wizard dialog that collects one conditional template statement and turns it into a
 * bracketed directive string. The first panel picks the statement kind. "if" and "elseif" continue
 * through the variable, operator and value panels, while "else" goes straight to the ready panel.
 * Each panel leaves its choice as a wizard property, and finish() reads these back to assemble the
 * text and close the dialog. getResult() returns null until finish() has run.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.sendmail.statement.OperatorPanel;
import de.dordedor.inxmail.agent.sendmail.statement.StatementChooserPanel;
import de.dordedor.inxmail.agent.sendmail.statement.ValuePanel;
import de.dordedor.inxmail.agent.sendmail.statement.VariablePanel;
import de.dordedor.wizard.Condition;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.util.Collection;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;

public class AddStatementWizardDialog extends WizardDialog {

  private Collection statements;
  private Frame owner;
  private String result;
  private TextWizardPanel readyPanel;
  private HelpBroker helpBroker;

  public AddStatementWizardDialog(Frame owner, Collection statements) {
    super(owner, Messages.translate("AddStatementWizardDialog.HeaderTitle"));
    this.statements = statements;
     helpBroker = (HelpBroker) Messages.get("HELP_BROKER");
    if (helpBroker != null) {
      helpBroker.enableHelpKey(getRootPane(),
          "inxmail.agenten.sendmail.profilieren",
          null);
    };
    // The help broker is looked up before this call because createWizard adds the help button only
    // when helpBroker is non-null.
    setWizard(createWizard());

  }

  /**
   * Example: statement "if", variable "x", operator "=", value "5" gives "[%if x = 5]", a blank
   * line, "[%endif]" and a newline. "elseif" gives only its opening line. Any other statement,
   * such as "else", gives "[%else]" plus a newline, and the other properties are ignored.
   */
  public void finish() {
    Wizard wizard = getWizard();
    String statement = (String) wizard.getProperty("statement");
    String variable = (String) wizard.getProperty("variable");
    String operator = (String) wizard.getProperty("operator");
    String value = (String) wizard.getProperty("value");

    if (statement.equals("if")) {
      result = "[%if " + variable + " " + operator + " " + value + "]" + "\n\n" + "[%endif]" + "\n";
    } else if (statement.equals("elseif")) {
      result = "[%elseif " + variable + " " + operator + " " + value + "]" + "\n";
    } else {
      result = "[%" + statement + "]" + "\n";
    }

    dispose();
  }

  private Wizard createWizard() {
    final Wizard wiz = new Wizard();

    if (helpBroker != null) {
      JButton help = new JButton(Messages.translate("Basic.Help"));
      help.setMnemonic(Messages.getMnemonic("Basic.Help"));
      helpBroker.enableHelpOnButton(
          help,
          "inxmail.agenten.sendmail.statement",
          null);
      help.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
      wiz.setAdditionalComponent(help);
    }
    final StatementChooserPanel p1 = new StatementChooserPanel(wiz);
    WizardPanel p2 = new VariablePanel(wiz, statements);
    WizardPanel p3 = new OperatorPanel(wiz);
    WizardPanel p4 = new ValuePanel(wiz);

    readyPanel = new TextWizardPanel(wiz,
      Messages.translate("AddStatementWizardDialog.Ready"),
      Messages.translate("AddStatementWizardDialog.Press_Finish"));

    // Both conditions read p1's statement each time they are checked, so the route follows the
    // user's current choice rather than the value at construction.
    Condition ifCondition = new Condition() {
      public boolean isValid() {
        return p1.getStatement().equals("if") || p1.getStatement().equals("elseif");
      }
    };

    Condition elseCondition = new Condition() {
      public boolean isValid() {
        return p1.getStatement().equals("else");
      };
    };

    p1.addNextPanel(p2, ifCondition);
    p1.addNextPanel(readyPanel, elseCondition);
    p2.addNextPanel(p3);
    p3.addNextPanel(p4);
    p4.addNextPanel(readyPanel);
    wiz.setFirstPanel(p1);

    return wiz;
  }

  public String getResult() {
    return result;
  }

}
