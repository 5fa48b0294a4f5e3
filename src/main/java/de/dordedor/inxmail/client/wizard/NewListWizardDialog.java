/*
 * Wizard dialog that creates a new mailing list. buildWizard creates an empty list context up
 * front, publishes it under the list-context property, and chains welcome, name and description,
 * agent chooser, agent properties and ready panels. Any wizard property change rewrites the ready
 * text with the list's current name. finish hides the dialog and, in a background worker, adds the
 * list to the system list container, creates each chosen agent, and stores each collected property
 * in either the system list or the new list. Failures are reported afterwards in warning dialogs,
 * and callers read the result through getListContext.
 */
package de.dordedor.inxmail.client.wizard;

import de.dordedor.awt.SwingWorker;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.PropertyContainer;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.agent.AgentDescriptor;
import de.dordedor.inxmail.client.wizard.newlist.AgentChooserPanel;
import de.dordedor.inxmail.client.wizard.newlist.AgentsPropertiesPanel;
import de.dordedor.inxmail.client.wizard.newlist.NameAndDescriptionPanel;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class NewListWizardDialog extends WizardDialog
  implements SystemConstants
{
  /**
   * Wizard property keys shared with the step panels; finish reads agent-list and property-list
   * back from the wizard.
   */
  public static String LIST_CONTEXT_PROPERTY = "list-context";
  public static String AGENT_LIST_PROPERTY = "agent-list";
  public static String PROPERTY_LIST_PROPERTY = "property-list";

  /**
   * Created by buildWizard before any panel exists and shared with the panels as the list-context
   * property.
   */
  ListContext listContext;
  private TextWizardPanel readyPanel;
  private HelpBroker helpBroker;

  public NewListWizardDialog(Frame f)
  {
      super(f, Messages.translate("NewListWizardDialog.HeaderTitle"));
    setModal(true);

    this.helpBroker = ((HelpBroker)Messages.get("HELP_BROKER"));
    if (this.helpBroker != null) {
      this.helpBroker.enableHelpKey(getRootPane(), "inxmail.listen.anlegen", null);
    }
    // helpBroker must already be set here, because buildWizard decides from it whether to add a
    // help button.
    buildWizard();
  }
  public ListContext getListContext() {
    return this.listContext;
  }
  protected void finish() {
    // The wizard is hidden at once; outcomes are reported later by finished().
    setVisible(false);

    SwingWorker sw = new SwingWorker(Thread.NORM_PRIORITY)
    {
      boolean created = false;
      // Built when the worker is created, after the wizard steps, so it quotes the list name as
      // entered.
      String message = Messages.translateFormat("NewListWizardDialog.Could_not_create_mailing_list", new StringBuffer().append("'").append(NewListWizardDialog.this.listContext.getName()).append("'").toString());
      TreeSet failedAgents = new TreeSet();

      public Object construct() { ListContextContainer listCont = (ListContextContainer)Messages.get("systemListContextContainer");

        AgentContainer agentCont = (AgentContainer)NewListWizardDialog.this.listContext.get("agentContainer");

        ArrayList agentList = (ArrayList)NewListWizardDialog.this.getWizard().getProperty(NewListWizardDialog.AGENT_LIST_PROPERTY);
        try
        {
          // created stays false when add returns null or throws, and that triggers the warning in
          // finished().
          this.created = (listCont.add(NewListWizardDialog.this.listContext) != null);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

        // Needs the agent-list property to be set, since it is iterated without a null check;
        // agents are still processed when adding the list failed.
        for (Iterator it = agentList.iterator(); it.hasNext(); ) {
          AgentDescriptor ad = (AgentDescriptor)it.next();

          Agent agent = null;
          try {
            agent = (Agent)agentCont.createBusinessObject(ad.getAgentName());
            // A null agent is skipped without a report; only exceptions record the agent, by
            // translated name, and the TreeSet keeps those names sorted and without duplicates.
            if (agent != null) {
              System.out.println(new StringBuffer().append("Adding agent ").append(agent).toString());
              agentCont.add(agent);
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
            this.failedAgents.add(Messages.translate(ad.getAgentName()));
          }

        }

        ArrayList propertyList = (ArrayList)NewListWizardDialog.this.getWizard().getProperty(NewListWizardDialog.PROPERTY_LIST_PROPERTY);

        if (propertyList != null) {
          PropertyContainer newListPropCont = (PropertyContainer)NewListWizardDialog.this.listContext.get("propertyContainer");

          // Properties flagged as system go into the list named system, all others into the new
          // list's own container; a failure on one property is printed and the loop continues.
          PropertyContainer systemListPropCont = (PropertyContainer)((ListContext)listCont.findByName("system")).get("propertyContainer");

          for (Iterator it = propertyList.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            try {
              if (prop.isSystem())
                systemListPropCont.add(prop);
              else
                newListPropCont.add(prop);
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }

          }

        }

        return "done"; }

      // After construct returns, reports first a failed list creation and then a single combined
      // message for all failed agents.
      public void finished() {
        if (!this.created) {
          JOptionPane.showMessageDialog(NewListWizardDialog.this, this.message, Messages.translate("NewListWizardDialog.Error_Creating_New_Mailing_List"), JOptionPane.WARNING_MESSAGE);
        }

        if (!this.failedAgents.isEmpty()) {
          this.message = Messages.translateFormat("NewListWizardDialog.agent_could_not_be_created", new StringBuffer().append("'").append(NewListWizardDialog.this.listContext.getName()).append("'").toString());
          for (Iterator it = this.failedAgents.iterator(); it.hasNext(); ) {
            // Each failed agent adds one line "- name" to the message, so two failures give the
            // header followed by two dash lines in sorted order.
            this.message = new StringBuffer().append(this.message).append("- ").append((String)it.next()).append("\n").toString();
          }
          JOptionPane.showMessageDialog((Frame)NewListWizardDialog.this.getOwner(), this.message, Messages.translate("NewListWizardDialog.Error_Creating_List_Agents"), JOptionPane.WARNING_MESSAGE);
        }
      }
    };
    sw.start();

    if (sw.get() != null);
  }

  private void updateReadyText()
  {
    // The list name is wrapped in quotes, so a list named News puts 'News' into the Press_Finish
    // text.
    this
      .readyPanel.setText(Messages.translateFormat("NewListWizardDialog.Press_Finish", new StringBuffer().append("'").append(this.listContext.getName()).append("'").toString()));
  }

  private void buildWizard()
  {
    Wizard wizard = new Wizard();

    if (this.helpBroker != null) {
      AbstractButton helpButton = new JButton(Messages.translate("Basic.Help"));
      helpButton.setMnemonic(Messages.getMnemonic("Basic.Help"));
      // The help button opens the list-creation topic through context-sensitive help.
      this.helpBroker.enableHelpOnButton(helpButton, "inxmail.listen.anlegen", null);
      helpButton.addActionListener(new CSH.DisplayHelpFromSource(this.helpBroker));

      wizard.setAdditionalComponent(helpButton);
    }

    try
    {
      // The list starts with an empty name; a failure here aborts construction of the dialog with
      // a RuntimeException carrying only the cause's message.
      this.listContext = ((ListContext)((ListContextContainer)Messages.get("systemListContextContainer")).createBusinessObject(""));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex.getMessage());
    }
    wizard.addProperty(LIST_CONTEXT_PROPERTY, this.listContext);

    TextWizardPanel welcomePanel = new TextWizardPanel(wizard);
    welcomePanel.setHeaderText(Messages.translate("NewListWizardDialog.New_mailing_list"));
    welcomePanel.setText(Messages.translate("NewListWizardDialog.Wizard_will_help"));

    WizardPanel descriptionPanel = new NameAndDescriptionPanel(wizard);

    WizardPanel agentChooserPanel = new AgentChooserPanel(wizard);
    WizardPanel propertiesPanel = new AgentsPropertiesPanel(wizard);

    this.readyPanel = new TextWizardPanel(wizard);
    this.readyPanel.setHeaderText(Messages.translate("NewListWizardDialog.Ready"));

    wizard.setFirstPanel(welcomePanel);
    welcomePanel.addNextPanel(descriptionPanel);
    descriptionPanel.addNextPanel(agentChooserPanel);
    agentChooserPanel.addNextPanel(propertiesPanel);
    propertiesPanel.addNextPanel(this.readyPanel);

    // Every wizard property change, not only a name change, rewrites the ready page text, so it
    // reflects the latest list name.
    wizard.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        NewListWizardDialog.this.updateReadyText();
      }
    });
    setWizard(wizard);
  }
}
