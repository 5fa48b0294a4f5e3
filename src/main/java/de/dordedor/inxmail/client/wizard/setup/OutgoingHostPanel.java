/*
 * Wizard step for the outgoing mail host and protocol, written to the wizard under two
 * caller-supplied keys when Finish is pressed. The protocol is fixed to smtp in a disabled combo
 * box, so only the host is editable, and canProceed never blocks. On activation the panel prefills
 * an empty host field from the first transport of the system mailbox container, then focuses and
 * selects it.
 */
package de.dordedor.inxmail.client.wizard.setup;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.util.StringUtils;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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
 * This panel lets the user configure the host and
 * the protocol for the outgoing mail.
 */
public class OutgoingHostPanel extends WizardPanel implements SystemConstants {
    private String hostProperty;
    private String protocolProperty;

    private JTextField hostField;
    private JComboBox  protocolCombo;

    public OutgoingHostPanel(Wizard wizard, String hostProperty, String protocolProperty) {
        super(wizard);
        this.hostProperty     = hostProperty;
        this.protocolProperty = protocolProperty;
        buildUi();

        CSH.setHelpIDString(this, "installieren.setup.mail");
    }

    public void finishPressedNotify() {
        // The host is stored untrimmed, even when empty; the protocol is always "smtp" because the
        // combo holds only that item.
        getWizard().addProperty(this.hostProperty, this.hostField.getText());
        getWizard().addProperty(this.protocolProperty, (String) this.protocolCombo.getSelectedItem());
    }

    public boolean canProceed() {
        return true;
    }

    public void setActive(boolean active) {
        // The prefill and focus run later on the event queue, so super.setActive completes before
        // them even though it is called after scheduling.
        if (active) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fillDefaultHost();
                    OutgoingHostPanel.this.hostField.requestFocus();
                    OutgoingHostPanel.this.hostField.selectAll();
                }
            });
        }
        super.setActive(active);
    }

    /**
     * Fill the hostname with a inherited setting when possible.
     * If the system mailbox has a transport, we use the host
     * from there.
     */
    protected void fillDefaultHost() {
        // The container is looked up by key and cast to OutboundTransport; the "mail.host"
        // property of its first transport supplies the default.
        OutboundTransport mailbox = (OutboundTransport) Messages.get("systemMailboxContainer");
        // Prefill applies only to an empty field, so reactivating the panel never overwrites a
        // host the user typed; with no transports the field is left as is.
        if (this.hostField.getText().length() == 0 && mailbox.getTransports().size() > 0) {
            Hashtable properties = ((OutboundMailTransport) mailbox.getTransports().get(0)).getProperties();
            // A non-empty prefill goes through the document, so it also fires panelChanged.
            this.hostField.setText(StringUtils.neverNull((String) properties.get("mail.host")));
        }
    }

    private void buildUi() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        add(mainPanel);

        Border border = BorderFactory.createTitledBorder(Messages.translate("OutHostSettingsPanel.Outgoing_Mail_Settings"));
        Border empty  = BorderFactory.createEmptyBorder(12, 12, 11, 11);
        mainPanel.setBorder(new CompoundBorder(border, empty));

        OutboundTransport mailbox = (OutboundTransport) Messages.get("systemMailboxContainer");

        JLabel hostLabel = new JLabel(Messages.translate("OutHostSettingsPanel.Outgoing_Mail_Server") + ":");
        this.hostField = new SingleLineTextField(15);
        hostField.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    // Old and new values always differ, so every edit reaches listeners; the
                    // values carry no validation result, since canProceed is always true.
                    OutgoingHostPanel.this.firePropertyChange("panelChanged", false, true);
                }
                public void insertUpdate(DocumentEvent e) {
                    OutgoingHostPanel.this.firePropertyChange("panelChanged", false, true);
                }
                public void removeUpdate(DocumentEvent e) {
                    OutgoingHostPanel.this.firePropertyChange("panelChanged", false, true);
                }
            });

        JLabel protocolLabel  = new JLabel(Messages.translate("OutHostSettingsPanel.Outgoing_Mail_Protocol") + ":");
        this.protocolCombo    = new JComboBox();
        protocolCombo.addItem("smtp");
        protocolCombo.setEnabled(false);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(gridbag);

        c.weightx = 1;
        c.weighty = 1;
        // Shared constraints: weight 1 on both axes spreads spare space across the cells, and
        // NORTHWEST pins each component to the top-left of its cell.
        c.anchor = GridBagConstraints.NORTHWEST;

        // data left half
        c.gridx = 0;
        // Labels go in column 0 and controls in column 1, with the host on row 0 and the protocol
        // on row 1; gridx and gridy are set before each add because c is reused.
        c.gridy = 0;
        gridbag.setConstraints(hostLabel, c);
        mainPanel.add(hostLabel);

        // data right half
        c.gridx = 1;
        gridbag.setConstraints(hostField, c);
        mainPanel.add(hostField);

        // protocol left half
        c.gridx = 0;
        c.gridy = 1;
        gridbag.setConstraints(protocolLabel, c);
        mainPanel.add(protocolLabel);

        // protocol right half
        c.gridx = 1;
        gridbag.setConstraints(protocolCombo, c);
        mainPanel.add(protocolCombo);

        final JTextArea shortExplanation = new DescriptionTextArea(Messages.translate("OutHostSettingsPanel.Short_Explanation"));
        shortExplanation.setRows(5);
        final JScrollPane scroller = new JScrollPane(shortExplanation);
        scroller.setBorder(new EmptyBorder(6, 0, 6, 0));
        // The explanation takes the south region, while mainPanel, added without a constraint,
        // fills the center.
        add(scroller, BorderLayout.SOUTH);
    }
}
