/*
 * First-run setup wizard made of a welcome page, an outgoing mail host page, an administrator
 * address page and a ready page. finish fixes the database type, prepares the database through a
 * setup dialog and exits the process if that throws. A background worker then configures the first
 * outbound mail transport with the entered host and enables it only when a connection test passes.
 * Its finished step reports a failed test, records in the shared properties when setup ran, and
 * hides the dialog; callers then query isDatabaseCreated and getAdminEmailAddress.
 */
package de.dordedor.inxmail.client.wizard;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.client.wizard.setup.AdminEmailPanel;
import de.dordedor.inxmail.client.wizard.setup.DatabaseSetupDialog;
import de.dordedor.inxmail.client.wizard.setup.OutgoingHostPanel;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.inxmail.mail.SMTPOutboundMailTransport;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.util.StringUtils;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Cursor;
import java.awt.Frame;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class SetupWizardDialog extends WizardDialog
  implements SystemConstants
{
  /**
   * Built by buildWizardPanels and handed to the superclass; the mail worker and
   * getAdminEmailAddress read the entered values from this same instance.
   */
  Wizard wizard;
  private boolean databaseCreated;
  Properties properties;
  /**
   * Keys for values entered on the panels; the code below also uses the same literals directly.
   */
  private static final String DBMS_NAME_PROPERTY = "DBMSName";
  private static final String OUT_HOST_PROPERTY = "outHost";
  private static final String OUT_PROTOCOL_PROPERTY = "outProtocol";
  private static final String ADM_EMAIL_PROPERTY = "admEmailAddress";
  HelpBroker helpBroker;

  public SetupWizardDialog(Frame f)
  {
      super(f, Messages.translate("SetupWizardDialog.HeaderTitle"));
    setModal(true);

    // Shared configuration; finish writes DBMS and SETUP_WIZARD_DATE_RUN into it, so it must be
    // present under inxmail.properties.
    this.properties = ((Properties)Messages.get("inxmail.properties"));

    // run() is called directly, so the help broker exists before the panels are built
    new Thread() {
      public void run() {
        try {
          URL hsURL = HelpSet.findHelpSet(null, Messages.translate("helpset"));


          HelpSet hs = new HelpSet(null, hsURL);
          SetupWizardDialog.this.helpBroker = hs.createHelpBroker();
          SetupWizardDialog.this.helpBroker.enableHelpKey(getRootPane(), "installieren.setup", null);
          SetupWizardDialog.this.helpBroker.initPresentation();
        }
        catch (Exception ee) {
          System.err.println(new StringBuffer().append("Error creating Help : ").append(ee).toString());
        }
      }
    }
    .run();

    // The panels are built after the help broker attempt, so the help button appears only if the
    // help set loaded.
    buildWizardPanels();

    super.setWizard(this.wizard);
  }
  protected void finish() {
    // Cursor 3 is Cursor.WAIT_CURSOR; finished() restores 0, Cursor.DEFAULT_CURSOR.
    setCursor(Cursor.getPredefinedCursor(3));
    this.properties.setProperty("DBMS", "instantdb");
    try {
      DatabaseSetupDialog dbSetupDialog = new DatabaseSetupDialog();

      // databaseCreated becomes true only when prepareDatabase returns true, and the setup worker
      // is started before its dialog is shown.
      if (dbSetupDialog.prepareDatabase()) {
        this.databaseCreated = true;

        dbSetupDialog.startSetupWorker();

        dbSetupDialog.setVisible(true);
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      String title = Messages.translate("SetupWizardDialog.Database_Error");
      String message = ex.getMessage();
      // For a chained exception the origin's message is appended on a new line, so "Setup failed"
      // with origin "Connection refused" shows both lines.
      if ((ex instanceof ChainableException)) {
        if (((ChainableException)ex).hasOriginException()) {
          message = new StringBuffer().append(message).append("\n").append(((ChainableException)ex).getOriginException().getMessage()).toString();
        }
      }

      JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);

      // Any exception during database setup ends the process with status -1 once the message is
      // closed.
      System.exit(-1);
    }
    SwingWorker sw = new SwingWorker(Thread.NORM_PRIORITY)
    {
      String testError;

      public Object construct()
      {
        OutboundTransport outboundTransport = (OutboundTransport)Messages.get("systemMailboxContainer");

        // Adds an SMTP transport when none is registered, so index 0 below exists.
        if (outboundTransport.getTransports().size() == 0) {
          outboundTransport.addTransport(new SMTPOutboundMailTransport());
        }

        OutboundMailTransport outboundMailTransport = (OutboundMailTransport)outboundTransport.getTransports().get(0);

        // Disabled first, so the transport stays off unless the test below passes; the host is
        // stored even when the tests below skip the check.
        outboundMailTransport.setEnabled(false);
        outboundMailTransport.getProperties().put("mail.host", StringUtils.neverNull((String)SetupWizardDialog.this.wizard.getProperty("outHost")));

        // Tested only when host and protocol keys both exist and the host is non-empty; otherwise
        // testError stays null and no error is shown.
        if ((SetupWizardDialog.this.wizard.containsProperty("outHost")) && 
          (SetupWizardDialog.this.wizard.containsProperty("outProtocol")) && 
          (SetupWizardDialog.this.wizard.getProperty("outHost").toString().length() > 0)) {
          this.testError = outboundMailTransport.test();
          if (this.testError != null)
            outboundMailTransport.setEnabled(false);
          else {
            outboundMailTransport.setEnabled(true);
          }
        }

        return "done";
      }
      public void finished() {
        if (this.testError != null) {
          JOptionPane.showMessageDialog(SetupWizardDialog.this, Messages.translateFormat("SetupWizardDialog.Cannot_start_outgoing_mail_server", this.testError), Messages.translate("SetupWizardDialog.Error_Verifying_Outgoing_Mail_Server"), JOptionPane.ERROR_MESSAGE);
        }

        // The timestamp is recorded whether or not the mail test passed.
        SetupWizardDialog.this.properties.setProperty("SETUP_WIZARD_DATE_RUN", new Date().toString());

        SetupWizardDialog.this.setCursor(Cursor.getPredefinedCursor(0));
          SetupWizardDialog.this.setVisible(false);
      }
    };
    sw.start();
  }

  public String getAdminEmailAddress() {
    String adminAddress = null;
    if (this.wizard.containsProperty("admEmailAddress")) {
      adminAddress = (String)this.wizard.getProperty("admEmailAddress");
    }
    return adminAddress;
  }
  public boolean isDatabaseCreated() {
    return this.databaseCreated;
  }

  /**
   * Hides and disposes the dialog without touching the properties or the database.
   */
  protected void cancel()
  {
    setVisible(false);
    dispose();
  }
  private void buildWizardPanels() {
    this.wizard = new Wizard();

    // helpBroker is null when loading the help set failed, and then no help button is added.
    if (this.helpBroker != null) {
      AbstractButton helpButton = new JButton(Messages.translate("Basic.Help"));
      helpButton.setMnemonic(Messages.getMnemonic("Basic.Help"));
      this.helpBroker.enableHelpOnButton(helpButton, "installieren.setup", null);
      helpButton.addActionListener(new CSH.DisplayHelpFromSource(this.helpBroker));

      this.wizard.setAdditionalComponent(helpButton);
    }

    TextWizardPanel p0 = new TextWizardPanel(this.wizard);
    p0.setHeaderText(Messages.translate("SetupWizardDialog.Welcome_to_Inxmail"));
    p0.setText(Messages.translate("SetupWizardDialog.Welcome_Text"));

    TextWizardPanel lastPanel = new TextWizardPanel(this.wizard);
    lastPanel.setHeaderText(Messages.translate("SetupWizardDialog.Ready"));
    lastPanel.setText(Messages.translate("SetupWizardDialog.Ready_Text"));

    WizardPanel p3 = new OutgoingHostPanel(this.wizard, "outHost", "outProtocol");

    WizardPanel p4 = new AdminEmailPanel(this.wizard, "admEmailAddress");

    this.wizard.setFirstPanel(p0);
    p0.addNextPanel(p3);
    p3.addNextPanel(p4);
    p4.addNextPanel(lastPanel);
  }
}
