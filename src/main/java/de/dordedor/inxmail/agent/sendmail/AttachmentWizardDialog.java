/*
 * Runs a four-step wizard that picks a file to attach and the name it gets inside the mail. After
 * an intro panel, the file panel lets the user proceed only once its file is valid. A text panel
 * then edits the "mail-file" property, and pressing Enter there finishes the wizard. A
 * property-change listener on the wizard copies the chosen file's base name into "mail-file" when
 * the selected path changes, and refreshes the finish panel's message. Callers read the results
 * through getMailFile() and getChosenFile().
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.FilenameWizardPanel;
import de.dordedor.wizard.TextFieldWizardPanel;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.DefaultListModel;
import javax.swing.JButton;

public class AttachmentWizardDialog extends WizardDialog {

  private Frame owner;
  private HelpBroker helpBroker;
  /**
   * Remembers the last path copied into "mail-file". The listener fires on any property change,
   * including typing in the mail-file field, so the name is reset only when the path itself
   * changes.
   */
  String lastFilename = "";
  private DefaultListModel listModel;
  TextWizardPanel finishPanel;

  public AttachmentWizardDialog(Frame owner) {
    super(owner, Messages.translate("AttachmentWizardDialog.HeaderTitle"));
    helpBroker = (HelpBroker) Messages.get("HELP_BROKER");
    if (helpBroker != null) {
    helpBroker.enableHelpKey(getRootPane(),
          "inxmail.agenten.sendmail.attachments",
          null);
    }
    setWizard(createWizard());

  }

  /**
   * Returns the empty string when no wizard is set; otherwise the "mail-file" property as stored.
   */
  public String getMailFile() {
    if (getWizard() == null) {
      return "";
    }
    return (String) getWizard().getProperty("mail-file");
  }

  /**
   * The key string must match, spelling included, the key under which the chosen file was stored.
   */
  public String getChosenFile() {
    if (getWizard() == null) {
      return "";
    }
    return (String) getWizard().getProperty("choosen-file");
  }

  /**
   * Relies on finishPanel, which createWizard creates before the listener that calls this is
   * registered. Example: mail file "report.pdf" is passed to the format as "'report.pdf'".
   */
  protected void updateFinishText() {
    finishPanel.setText(Messages.translateFormat("AttachmentWizardDialog.Press_Finish", "'" + getMailFile() + "'"));
  }

  private Wizard createWizard() {
    final Wizard wiz = new Wizard();

    if (helpBroker != null) {
      JButton help = new JButton(Messages.translate("Basic.Help"));
      help.setMnemonic(Messages.getMnemonic("Basic.Help"));
      helpBroker.enableHelpOnButton(
           help,
          "inxmail.agenten.sendmail.attachments",
          null);
      help.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));

      wiz.setAdditionalComponent(help);
      
    }

    WizardPanel p1 = new TextWizardPanel(wiz,
      Messages.translate("AttachmentWizardDialog.Attach_a_file"),
      Messages.translate("AttachmentWizardDialog.This_wizard_will_help")
    );

    final WizardPanel filePanel = new FilenameWizardPanel(wiz) {
      public boolean canProceed() {
        return isFileValid();
      }
    };

    TextFieldWizardPanel mailFilePanel = new TextFieldWizardPanel(wiz, "mail-file", Messages.translate("AttachmentWizardDialog.Mail_File"), "");

    // Enter in the mail-file field finishes the wizard directly, without clicking through to the
    // finish panel.
    mailFilePanel.addTextFieldActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        wiz.doClickFinish();
      }
    });

    finishPanel = new TextWizardPanel(wiz,
      Messages.translate("AttachmentWizardDialog.Ready"),
      ""
    );


    p1.addNextPanel(filePanel);
    filePanel.addNextPanel(mailFilePanel);
    mailFilePanel.addNextPanel(finishPanel);

    wiz.setFirstPanel(p1);
    wiz.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent ev) {
        String filename = ((FilenameWizardPanel) filePanel).getFilename();

        // Example: choosing "/tmp/a/report.pdf" sets "mail-file" to "report.pdf". A later edit to
        // that field fires this listener again but keeps the edited name, because the path is
        // unchanged.
        if (!filename.equals(lastFilename) && filename != null && filename.length() > 0) {
          File f = new File(filename);
          getWizard().addProperty("mail-file", f.getName());
          lastFilename = filename;
        }
        updateFinishText();
      }
    });
    return wiz;
  }

}
