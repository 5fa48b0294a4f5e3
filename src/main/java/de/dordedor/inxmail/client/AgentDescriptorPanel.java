/*
 * Shows the information of one AgentDescriptor as a titled panel. It has four caption-and-value
 * rows for purpose, version, vendor and vendor URL, then a scrollable long description. The
 * constructor builds the widgets from the descriptor it is given. setDescriptor later swaps in
 * another descriptor by rewriting the text of those same widgets, without rebuilding the panel.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.LabelledComponent;
import de.dordedor.awt.LabelledComponentGroup;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.AgentDescriptor;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Zeigt ein Panel mit den Informationen des enthaltenen
 * AgentDescriptor-Objekts an.
 *
 */
public class AgentDescriptorPanel extends JPanel
{
    /**
     * The descriptor that supplied the text now shown. It is read while the widgets are built and
     * replaced by setDescriptor.
     */
    private AgentDescriptor descriptor;
    private DescriptionTextArea longDescription;
    private JLabel shortDescriptionLabel;
    private JLabel versionLabel;
    private JLabel vendorLabel;
    private JLabel vendorUrlLabel;

    /**
     * Creates a new AgentDescriptorPanel object.
     *
     * @param descriptor Ein gefülltes AgentDescriptor-Objekt.
     */
    public AgentDescriptorPanel(AgentDescriptor descriptor)
    {
        // This must be assigned before buildUi runs, because buildUi reads every text from this
        // field. A null descriptor fails there with a NullPointerException.
        this.descriptor = descriptor;
        buildUi();
    }

    /**
     * Only updates the texts of widgets that buildUi already created. The vendor URL must be
     * non-null, because toString is called on it.
     */
    public void setDescriptor(AgentDescriptor descriptor)
    {
        this.descriptor = descriptor;
        shortDescriptionLabel.setText(descriptor.getShortDescription());
        versionLabel.setText(descriptor.getVersion());
        vendorLabel.setText(descriptor.getVendorName());
        vendorUrlLabel.setText(descriptor.getVendorUrl().toString());
        longDescription.setText(descriptor.getLongDescription());
    }

    public AgentDescriptor getDescriptor()
    {
        return descriptor;
    }

    private void buildUi()
    {
        // The rows stack vertically in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        LabelledComponentGroup lcg = new LabelledComponentGroup();
        LabelledComponent lc = null;

        setBorder(BorderFactory.createTitledBorder(Messages.translate("AgentDescriptorPanel.Agent_Information")));

        shortDescriptionLabel = new JLabel(descriptor.getShortDescription());
        // Two spaces are appended to the translated caption to keep it apart from the value. Each
        // row is added both to the group and to this panel.
        lc = new LabelledComponent(Messages.translate("AgentDescriptorPanel.Purpose") + "  ", shortDescriptionLabel);
        lc.setLabelHorizontalAlignment(SwingConstants.LEFT);
        lcg.add(lc);
        add(lc);

        versionLabel = new JLabel(descriptor.getVersion());

        lc = new LabelledComponent(Messages.translate("AgentDescriptorPanel.Version") + "  ", versionLabel);
        lc.setLabelHorizontalAlignment(SwingConstants.LEFT);
        lcg.add(lc);
        add(lc);

        vendorLabel = new JLabel(descriptor.getVendorName());
        lc = new LabelledComponent(Messages.translate("AgentDescriptorPanel.Vendor") + "  ", vendorLabel);
        lc.setLabelHorizontalAlignment(SwingConstants.LEFT);
        lcg.add(lc);
        add(lc);

        vendorUrlLabel = new JLabel(descriptor.getVendorUrl().toString());
        lc = new LabelledComponent(Messages.translate("AgentDescriptorPanel.VendorURL") + "  ", vendorUrlLabel);
        lc.setLabelHorizontalAlignment(SwingConstants.LEFT);
        lcg.add(lc);
        add(lc);

        // A fixed gap of 10 pixels separates the label rows from the long description.
        add(Box.createRigidArea(new Dimension(0, 10)));

        longDescription = new DescriptionTextArea(descriptor.getLongDescription());
        // Five rows are visible, and longer text scrolls inside the JScrollPane.
        longDescription.setRows(5);
        add(new JScrollPane(longDescription));
    }
}
