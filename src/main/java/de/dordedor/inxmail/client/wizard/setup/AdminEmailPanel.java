/*
 * Collects the administrator's email address as one wizard step and hands it to the wizard as a
 * named property when Finish is pressed. The constructor builds the form and then attaches a
 * listener to the field's document. Every edit therefore fires a panelChanged event built from
 * canProceed results, so canProceed, which may show a warning dialog, runs on each keystroke.
 * setActive defers focusing the field until queued events are processed.
 */
package de.dordedor.inxmail.client.wizard.setup;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.InputValidatedPlainDocument;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.client.EmailAddressValidator;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.RFCUtils;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This panel lets the user enter
 * the administrative email address.
 */
public class AdminEmailPanel extends WizardPanel implements SystemConstants {
    private JTextField emailField;
    private String emailProperty;

    public AdminEmailPanel(Wizard wizard, String emailProperty) {
        super(wizard);
        this.emailProperty = emailProperty;
        buildUi();
        // Must follow buildUi, because buildUi swaps in a new document via setDocument and the
        // listener attaches to whichever document is current here; in the reverse order the
        // listener would sit on a discarded document.
        installChangeListener();
        CSH.setHelpIDString(this, "installieren.setup.email_addresse");
    }

    public boolean canProceed() {
        // Only a non-conforming address in the focused field blocks proceeding
        String textfieldContent = this.emailField.getText().trim();
        // All three conditions are needed to block. Empty text, a conformity result of 1, or a
        // field without focus each let the wizard go on, so a non-conforming entry blocks only
        // while the field still holds focus.
        if (textfieldContent.length() > 0 && RFCUtils.getEMailConformity(textfieldContent) != 1 && this.emailField.hasFocus()) {
            // The warning dialog is shown only when the wizard controller reports step 1; on other
            // steps the method still returns false, but without the dialog.
            if (textfieldContent.length() != 0 && getWizard().getController().getCurrentStep() == 1) {
                javax.swing.JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                                                          Messages.translate("EmailCellEditor.Enter_valid_email_address"),
                                                          Messages.translate("EmailCellEditor.Illegal_Value"), JOptionPane.WARNING_MESSAGE);
            }
            return false;
        }
        return true;
    }

    public void finishPressedNotify() {
        // Store the entered address in the wizard object
        if (this.emailField.getText().length() > 0) {
            getWizard().addProperty(this.emailProperty, this.emailField.getText().trim());
        }
    }

    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            // Focus and selection are queued on the event thread so they run after the current
            // activation work; selectAll lets typing replace an address already in the field.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AdminEmailPanel.this.emailField.requestFocus();
                    AdminEmailPanel.this.emailField.selectAll();
                }
            });
        }
    }

    private void installChangeListener() {
        DocumentListener changeListener = new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    // Old and new values are opposite booleans from two canProceed calls, so the
                    // event is not dropped as an unchanged value; all three document callbacks
                    // fire the same event.
                    AdminEmailPanel.this.firePropertyChange("panelChanged", AdminEmailPanel.this.canProceed(), !AdminEmailPanel.this.canProceed());
                }
                public void insertUpdate(DocumentEvent e) {
                    AdminEmailPanel.this.firePropertyChange("panelChanged", AdminEmailPanel.this.canProceed(), !AdminEmailPanel.this.canProceed());
                }
                public void removeUpdate(DocumentEvent e) {
                    AdminEmailPanel.this.firePropertyChange("panelChanged", AdminEmailPanel.this.canProceed(), !AdminEmailPanel.this.canProceed());
                }
            };
        this.emailField.getDocument().addDocumentListener(changeListener);
    }

    private void buildUi() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();

        Border border = BorderFactory.createTitledBorder(Messages.translate("AdminEmailSettingPanel.Admin_EMail_Settings"));
        Border empty  = BorderFactory.createEmptyBorder(12, 12, 11, 11);
        mainPanel.setBorder(new CompoundBorder(border, empty));

        JLabel emailAddressLabel = new JLabel(Messages.translate("AdminEmailSettingPanel.Admin_EMail_Address"));
        this.emailField  = new SingleLineTextField(15);
        this.emailField.setDocument(new InputValidatedPlainDocument(new EmailAddressValidator()));

        // This size is overwritten by the setPreferredSize call at the end of buildUi, which is
        // the one that takes effect.
        setPreferredSize(new Dimension(450, 370));
        setLayout(new BorderLayout());

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        // RELATIVE puts the label in the next-to-last cell and REMAINDER then ends the row with
        // the field, giving a single label-field line pinned top-left.
        c.gridwidth = GridBagConstraints.RELATIVE;
        gridbag.setConstraints(emailAddressLabel, c);
        mainPanel.add(emailAddressLabel);

        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(this.emailField, c);
        mainPanel.add(this.emailField);

        // Add filled Panel to Wizard
        add(mainPanel);

        final JTextArea shortExplanation = new DescriptionTextArea(Messages.translate("AdminEmailSettingPanel.Short_Explanation"));
        shortExplanation.setRows(5);
        final JScrollPane scroller = new JScrollPane(shortExplanation);
        scroller.setBorder(new EmptyBorder(6, 0, 6, 0));
        add(scroller, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(400, 320));
    }
}
