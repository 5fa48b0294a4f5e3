/*
 * Edits the settings of an outbound SMTP mail transport in a form: host, maximum connections, one
 * of three mutually exclusive authentication modes with their credentials, and an optional sending
 * delay. setMailTransport copies the transport's string properties into the fields, needsUpdate
 * compares the fields against those properties, and update writes the fields back; only update
 * changes the transport. updateEnabledState recomputes which credential and delay fields are
 * usable from the editable flag and the selected options, whenever an option is clicked or the
 * transport or editable flag changes. test runs the injected tester on the transport's stored
 * properties and reports the outcome in a dialog.
 */
package de.dordedor.inxmail.client.mail;

import de.dordedor.awt.CharListInputValidationStrategy;
import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.InputValidatedPlainDocument;
import de.dordedor.awt.NumRangeInputValidationStrategy;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.ControlCharValidationStrategy;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class SMTPOutboundMailTransportPanel extends JPanel implements MailTransportEditor {

   /**
    * Tests and updates transports for this panel; it is set once by the constructor.
    */
   private OutboundTransport transportTester;
   /**
    * The transport being edited; it stays null until setMailTransport is called, and needsUpdate,
    * update and test all dereference it.
    */
   private OutboundMailTransport mailTransport;
   private JTextField smtpHostField, pop3HostField;
   private JTextField maxConnectionsField;
   private JTextField delayValueField;
   private AbstractButton needsAuthButton, popBeforeSmtpButton, noAuthButton, delayCheckBox;

   private JTextField authUserField, pop3UserField;
   private JPasswordField authPasswordField, pop3PasswordField;
   /**
    * Starts false, so all option-dependent fields stay disabled until setEditable(true) is called.
    */
   private boolean editable;

   public SMTPOutboundMailTransportPanel(OutboundTransport transportTester) {
      this.transportTester = transportTester;
      // Building the layout in the constructor creates every field before any other method can
      // touch them.
      buildLayout();
   }

   public JComponent getEditorComponent() {
      return this;
   }

   public MailServer getMailTransport() {
      return mailTransport;
   }

   public void setMailTransport(MailServer mailTransport) {
      // The cast requires an OutboundMailTransport; any other MailServer type throws
      // ClassCastException here.
      this.mailTransport = (OutboundMailTransport) mailTransport;
      String mailHost = StringUtils.neverNull(mailTransport.getProperty("mail.host"));
      // Read without neverNull so that a missing value can be told apart and replaced by the
      // default of 15 below.
      String max = mailTransport.getProperty("max.connections");
      String needsAuth = StringUtils.neverNull(mailTransport.getProperty("needs-authentication"));
      String authPwd = StringUtils.neverNull(mailTransport.getProperty("auth-pwd"));
      String authUser = StringUtils.neverNull(mailTransport.getProperty("auth-usr"));

      String popBeforeSmtp = StringUtils.neverNull(mailTransport.getProperty("pop3-before-smtp"));
      String pop3Host = StringUtils.neverNull(mailTransport.getProperty("mail.pop3.server"));
      String pop3Pwd = StringUtils.neverNull(mailTransport.getProperty("pop3-pwd"));
      String pop3Usr = StringUtils.neverNull(mailTransport.getProperty("pop3-usr"));

      String delaySmtp = StringUtils.neverNull(mailTransport.getProperty("delay-smtp"));
      String delaySmtpValue = StringUtils.neverNull(mailTransport.getProperty("delay-smtp-value"));

      // needsUpdate applies the same default, so an unset value compared against the untouched
      // field does not count as a change.
      if (max == null) max = "15";
      smtpHostField.setText(mailHost);
      maxConnectionsField.setText(max);

      // All three options share one ButtonGroup, so noAuth is selected first as the fallback; a
      // false flag leaves it selected. If both flags are true, the later pop3 selection wins.
      noAuthButton.setSelected(true);
      needsAuthButton.setSelected("true".equalsIgnoreCase(needsAuth));
      authUserField.setText(authUser);
      authPasswordField.setText(authPwd);

      popBeforeSmtpButton.setSelected("true".equalsIgnoreCase(popBeforeSmtp));
      pop3HostField.setText(pop3Host);
      pop3UserField.setText(pop3Usr);
      pop3PasswordField.setText(pop3Pwd);

      delayCheckBox.setSelected("true".equalsIgnoreCase(delaySmtp));
      delayValueField.setText(delaySmtpValue);

      // Field enabled states depend on the new selections, so they are recomputed after them.
      updateEnabledState();
   }

   /**
    * Compares every field with its stored property, in the order setMailTransport reads them, and
    * returns true at the first difference.
    */
   public boolean needsUpdate() {
      String mailHost = StringUtils.neverNull(mailTransport.getProperty("mail.host"));
      String max = mailTransport.getProperty("max.connections");
      String needsAuth = StringUtils.neverNull(mailTransport.getProperty("needs-authentication"));
      String authPwd = StringUtils.neverNull(mailTransport.getProperty("auth-pwd"));
      String authUser = StringUtils.neverNull(mailTransport.getProperty("auth-usr"));
      String popBeforeSmtp = StringUtils.neverNull(mailTransport.getProperty("pop3-before-smtp"));
      String pop3Host = StringUtils.neverNull(mailTransport.getProperty("mail.pop3.server"));
      String pop3Pwd = StringUtils.neverNull(mailTransport.getProperty("pop3-pwd"));
      String pop3Usr = StringUtils.neverNull(mailTransport.getProperty("pop3-usr"));
      String delaySmtp = StringUtils.neverNull(mailTransport.getProperty("delay-smtp"));
      String delaySmtpValue = StringUtils.neverNull(mailTransport.getProperty("delay-smtp-value"));

      // Same default as in setMailTransport, so an unset value matches the field text it produced.
      if (max == null) max = "15";
      if (!mailHost.equals(smtpHostField.getText())) return true;
      if (!authPwd.equals(new String(authPasswordField.getPassword()))) return true;
      if (!authUser.equals(authUserField.getText())) return true;
      if (!matchesFlag(needsAuth, needsAuthButton.isSelected()))
        return true;
      if (!pop3Host.equals(new String(pop3HostField.getText()))) return true;
      if (!pop3Pwd.equals(new String(pop3PasswordField.getPassword())))
        return true;
      if (!pop3Usr.equals(pop3UserField.getText())) return true;
      if (!matchesFlag(popBeforeSmtp, popBeforeSmtpButton.isSelected()))
        return true;
      if (!matchesFlag(delaySmtp, delayCheckBox.isSelected())) return true;
      // The delay value is compared ignoring case, unlike the other text fields.
      if (!delaySmtpValue.equalsIgnoreCase(delayValueField.getText()))
        return true;
      if (!max.equals(maxConnectionsField.getText())) return true;
      return false;
   }

   /**
    * Treats an empty stored value as false and otherwise matches the text case-insensitively. E.g.
    * ("", false) and ("TRUE", true) match, while ("", true) and ("yes", false) do not.
    */
   private boolean matchesFlag(String val, boolean flag) {
      if (val.length() == 0 && !flag) {
         return true;
      }
      return val.equalsIgnoreCase("" + flag);
   }

   /**
    * Writes every field back as a property, with flags as "true" or "false". The delay value is
    * the only one normalised before it is stored.
    */
   public void update() {
      mailTransport.setProperty("mail.host", smtpHostField.getText());
      mailTransport.setProperty("max.connections", maxConnectionsField.getText());
      mailTransport.setProperty("needs-authentication", "" + (needsAuthButton.isSelected()));
      mailTransport.setProperty("auth-pwd", new String(authPasswordField.getPassword()));
      mailTransport.setProperty("auth-usr", authUserField.getText());
      mailTransport.setProperty("pop3-before-smtp", "" + (popBeforeSmtpButton.isSelected()));
      mailTransport.setProperty("mail.pop3.server", new String(pop3HostField.getText()));
      mailTransport.setProperty("pop3-pwd", new String(pop3PasswordField.getPassword()));
      mailTransport.setProperty("pop3-usr", pop3UserField.getText());
      mailTransport.setProperty("delay-smtp", "" + (delayCheckBox.isSelected()));
      try {
         // Clamped to 0 to 1000, so "2500" stores "1000". An empty or unparsable text, such as a
         // digit string too large for an int, throws and stores "0".
         int val = Integer.parseInt(delayValueField.getText());
         if (val < 0) val = 0;
         if (val > 1000) val = 1000;
         mailTransport.setProperty("delay-smtp-value", "" + val);
      } catch (Exception ex) {
         mailTransport.setProperty("delay-smtp-value", "0");
      }
      // Shows the normalised value so the field and the property agree, which keeps needsUpdate
      // from reporting a change right after update.
      delayValueField.setText(mailTransport.getProperty("delay-smtp-value"));
   }

   /**
    * Sets editability of the basic fields, then lets updateEnabledState narrow the credential and
    * delay fields to the selected options. The pop3 and delay fields are handled only there.
    */
   public void setEditable(boolean edit) {
      editable = edit;
      smtpHostField.setEditable(edit);
      maxConnectionsField.setEditable(edit);
      authUserField.setEditable(edit);
      authPasswordField.setEditable(edit);
      authPasswordField.setOpaque(edit);
      needsAuthButton.setEnabled(edit);
      popBeforeSmtpButton.setEnabled(edit);
      noAuthButton.setEnabled(edit);
      updateEnabledState();
   }

   public void test() {
      // Tests the transport's stored properties, not the field contents, so unsaved edits are only
      // tested after update. A null result means success.
      String error = transportTester.testTransport(mailTransport);
      String msg;
      if (error == null) {
         // The transport is passed back to the tester after both success and failure; only the
         // message differs.
         transportTester.updateTransport(mailTransport);
         msg = Messages.translate("SMTPOutboundMailTransportPanel.Test_successful");
      } else {
         transportTester.updateTransport(mailTransport);
         msg = Messages.translate("SMTPOutboundMailTransportPanel.Test_failed") + " : " + error;
      }

      JOptionPane.showMessageDialog(getTopLevelAncestor(), msg, Messages.translate("SMTPOutboundMailTransportPanel.Mail_Account_Settings"), JOptionPane.PLAIN_MESSAGE);
   }

   /**
    * Each dependent group is usable only when its option is selected and the panel is editable.
    * E.g. on an editable panel with pop before smtp chosen, the three pop3 fields are enabled and
    * the auth fields are disabled.
    */
   private void updateEnabledState() {
      boolean enable = needsAuthButton.isSelected();
      enable = enable && editable;
      authUserField.setEnabled(enable);
      authUserField.setEditable(enable);
      authPasswordField.setEnabled(enable);
      authPasswordField.setEditable(enable);
      // Opacity follows the enabled state, so a disabled password field does not paint its own
      // background.
      authPasswordField.setOpaque(enable);

      enable = popBeforeSmtpButton.isSelected();
      enable = enable && editable;
      pop3HostField.setEnabled(enable);
      pop3HostField.setEditable(enable);
      pop3UserField.setEnabled(enable);
      pop3UserField.setEditable(enable);
      pop3PasswordField.setEnabled(enable);
      pop3PasswordField.setEditable(enable);
      pop3PasswordField.setOpaque(enable);

      boolean enableAll = delayCheckBox.isSelected();
      enableAll = enableAll && editable;

      // The delay checkbox itself depends only on editable, since it is not part of the radio
      // group.
      delayCheckBox.setEnabled(editable);
      delayValueField.setEnabled(enableAll);
      delayValueField.setEditable(enableAll);
   }

   /**
    * Places labels in column 0 and fields in column 1 of one GridBagLayout, reusing a single
    * constraints object for all of them.
    */
   private void buildLayout() {
      setLayout(new BorderLayout());

      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      // gbc is shared by every component, so gridwidth and insets set for one row carry over until
      // a later row resets them.
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weightx = 0D;
      gbc.weighty = 1D;
      gbc.insets = new Insets(0, 0, 2, 0);
      gbc.fill = GridBagConstraints.HORIZONTAL;

      JPanel pnl = new JPanel(gridbag);
      setBorder(BorderFactory.createTitledBorder(Messages.translate("SMTPOutboundMailTransportPanel.Outgoing_Mail_Settings")));
      JLabel label;
      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_Mail_Server") + " : ");
      gbc.gridx = 0; gbc.gridy = 0;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      smtpHostField = new SingleLineTextField(20);
      gbc.gridx = 1; gbc.gridy = 0;
      gridbag.setConstraints(smtpHostField, gbc);
      pnl.add(smtpHostField);

      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_Max_connections") + " : ");
      gbc.gridx = 0; gbc.gridy = 1;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      maxConnectionsField = new JTextField();
      // The document is validated by a numeric range strategy bounded by 1 and 1000.
      maxConnectionsField.setDocument(new InputValidatedPlainDocument(new NumRangeInputValidationStrategy(1, 1000)));

      gbc.gridx = 1; gbc.gridy = 1;
      gridbag.setConstraints(maxConnectionsField, gbc);
      pnl.add(maxConnectionsField);

      // The description spans three columns, with 10 pixels above it to separate the section.
      DescriptionTextArea txtArea = new DescriptionTextArea(Messages.translate("SMTPOutboundMailTransportPanel.Security") + " : ");
      gbc.gridx = 0; gbc.gridy = 2;
      gbc.gridwidth = 3;
      gbc.insets = new Insets(10, 0, 0, 0);
      gridbag.setConstraints(txtArea, gbc);
      pnl.add(txtArea);

      noAuthButton = new JRadioButton(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_DoesNotNeedAuthentication"));
      gbc.gridx = 0; gbc.gridy = 3;
      gbc.gridwidth = 2;
      gbc.insets = new Insets(10, 0, 0, 0);
      gridbag.setConstraints(noAuthButton, gbc);
      pnl.add(noAuthButton);

      needsAuthButton = new JRadioButton(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_NeedsAuthentication"));
      gbc.gridx = 0; gbc.gridy = 4;
      gbc.gridwidth = 2;
      gbc.insets = new Insets(10, 0, 0, 0);
      gridbag.setConstraints(needsAuthButton, gbc);
      pnl.add(needsAuthButton);
      // Indents the dependent labels by 15 pixels plus the radio button's left margin so they line
      // up under the option text.
      Border indent = BorderFactory.createEmptyBorder(0, 15 + needsAuthButton.getMargin().left, 0, 0);

      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_AuthName") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 5;
      gbc.insets = new Insets(0, 0, 2, 0);
      gbc.gridwidth = 1;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      authUserField = new SingleLineTextField();
      gbc.gridx = 1; gbc.gridy = 5;
      gridbag.setConstraints(authUserField, gbc);
      pnl.add(authUserField);

      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.SMTP_AuthPassword") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 6;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      authPasswordField = new JPasswordField();
      // Password input passes through a control character validation strategy; the POP3 password
      // field below uses the same one.
      authPasswordField.setDocument(new InputValidatedPlainDocument(new ControlCharValidationStrategy()));

      gbc.gridx = 1; gbc.gridy = 6;
      gridbag.setConstraints(authPasswordField, gbc);
      pnl.add(authPasswordField);

      popBeforeSmtpButton = new JRadioButton(Messages.translate("SMTPOutboundMailTransportPanel.Needs_POP_before_SMTP"));
      gbc.gridx = 0; gbc.gridy = 7;
      gbc.insets = new Insets(10, 0, 0, 0);
      gbc.gridwidth = 2;
      gridbag.setConstraints(popBeforeSmtpButton, gbc);
      pnl.add(popBeforeSmtpButton);


      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.POP3_Mail_Server") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 8;
      gbc.insets = new Insets(0, 0, 2, 0);
      gbc.gridwidth = 1;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      pop3HostField = new SingleLineTextField(20);
      gbc.gridx = 1; gbc.gridy = 8;
      gridbag.setConstraints(pop3HostField, gbc);
      pnl.add(pop3HostField);


      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.POP3_UserName") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 9;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      pop3UserField = new SingleLineTextField();
      gbc.gridx = 1; gbc.gridy = 9;
      gridbag.setConstraints(pop3UserField, gbc);
      pnl.add(pop3UserField);

      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.POP3_Password") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 10;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      pop3PasswordField = new JPasswordField();
      pop3PasswordField.setDocument(new InputValidatedPlainDocument(new ControlCharValidationStrategy()));

      gbc.gridx = 1; gbc.gridy = 10;
      gridbag.setConstraints(pop3PasswordField, gbc);
      pnl.add(pop3PasswordField);

      txtArea = new DescriptionTextArea(Messages.translate("SMTPOutboundMailTransportPanel.Delay_Description") + " : ");
      gbc.gridx = 0; gbc.gridy = 11;
      gbc.gridwidth = 3;
      gbc.insets = new Insets(10, 0, 0, 0);
      gridbag.setConstraints(txtArea, gbc);
      pnl.add(txtArea);

      delayCheckBox = new JCheckBox(Messages.translate("SMTPOutboundMailTransportPanel.Delay_NeedsDelay"));
      gbc.gridx = 0; gbc.gridy = 12;
      gbc.gridwidth = 2;
      gbc.insets = new Insets(0, 0, 2, 0);
      gridbag.setConstraints(delayCheckBox, gbc);
      pnl.add(delayCheckBox);

      label = new JLabel(Messages.translate("SMTPOutboundMailTransportPanel.Delay_Label") + " : ");
      label.setBorder(indent);
      gbc.gridx = 0; gbc.gridy = 13;
      gridbag.setConstraints(label, gbc);
      pnl.add(label);

      delayValueField = new SingleLineTextField();
      // Input is validated against the ten digit characters; update still handles empty,
      // overflowing and out-of-range text.
      delayValueField.setDocument(new InputValidatedPlainDocument(new CharListInputValidationStrategy("0123456789")));

      gbc.gridx = 1; gbc.gridy = 13;
      gridbag.setConstraints(delayValueField, gbc);
      pnl.add(delayValueField);

      // One listener serves all four toggles, so each click recomputes which dependent fields are
      // usable.
      ActionListener al = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            updateEnabledState();
         }
      };

      needsAuthButton.addActionListener(al);
      popBeforeSmtpButton.addActionListener(al);
      noAuthButton.addActionListener(al);
      delayCheckBox.addActionListener(al);

      // Makes the three authentication options mutually exclusive; the delay checkbox stays
      // independent of them.
      ButtonGroup bg = new ButtonGroup();
      bg.add(needsAuthButton);
      bg.add(popBeforeSmtpButton);
      bg.add(noAuthButton);
      // Added on the west side so the form keeps its preferred width instead of stretching.
      add(pnl, BorderLayout.WEST);

   }

}
