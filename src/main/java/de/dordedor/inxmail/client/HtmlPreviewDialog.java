/*
 * A modal dialog that asks whether HTML preview runs internally or in an external program given by
 * a file path. OK is enabled only when the internal box is ticked or the path names a readable
 * file that is not a directory. The checkbox, path field and buttons all send their events back to
 * this object as ActionListener and DocumentListener. Callers call setPath, show the dialog, and
 * after it hides read isCancelled, isInternal and getPath. Only OK copies the widget state into
 * those results.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.FileChooser;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.io.ExtentionFileFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class HtmlPreviewDialog extends JDialog implements SystemConstants, ActionListener, DocumentListener
{
    private JLabel externalLabel;
    private JButton okButton, cancelButton, browseButton;
    private JCheckBox internal;
    private JTextField pathField;
    private String path = "";
    private FileChooser fc;
    /**
     * Set to true by the close box or Cancel and to false by OK. It starts false.
     */
    boolean cancelled;
    private boolean internalDefault = false;
    /**
     * A snapshot of the checkbox taken only on OK, so isInternal does not follow the live
     * checkbox.
     */
    private boolean internalCheckBox = false;
    public static final String internalLabel = Messages.translate("HTMLPreviewDialog.Intern");

    public HtmlPreviewDialog(Frame owner)
    {
	super(owner, Messages.translate("HTMLPreviewDialog.Header"), true);
	// Closing the window counts the same as Cancel.
	this.addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e)
	    {
		cancelled = true;
		HtmlPreviewDialog.this.setVisible(false);
	    }
	});
	// The broker may be absent, in which case createComponents leaves out the Help button.
	HelpBroker hb = (HelpBroker) Messages.get("HELP_BROKER");
	createComponents(hb);
	this.pack();
    }

    public boolean isCancelled()
    {
	return cancelled;

    }

    public String getPath()
    {
	return path;
    }

    public boolean isInternal()
    {
	return internalCheckBox;
    }

    /**
     * When useInternalAsDefault is false, only the checkbox is cleared. The enabled state of the
     * label, field and browse button is left as it was.
     */
    public void setPath(String s, boolean useInternalAsDefault)
    {
	path = s;
	if(useInternalAsDefault)
	{
	    internal.setSelected(true);
	    externalLabel.setEnabled(false);
	    pathField.setEnabled(false);
	    browseButton.setEnabled(false);
	}
	else
	{
	    internal.setSelected(false);
	}
	// Setting the text fires the document listener, which enables OK from readability alone. The
	// next line then decides again, taking the checkbox into account.
	pathField.setText(path);
	okButton.setEnabled(isReadableFile(pathField.getText()) || internal.isSelected());
    }

    /**
     * Returns true only for an existing, readable non-directory. For example "" gives false
     * because canRead fails.
     */
    public boolean isReadableFile(String fName)
    {
	boolean ret = false;
	File file = null;
	file = new File(fName);
	if(file.canRead() && !file.isDirectory())
	    ret = true;
	return ret;
    }

    public void actionPerformed(ActionEvent ae)
    {
	String command = ae.getActionCommand();
	// The command strings are those set in createComponents.
	if(command.equals("btn"))
	{
	    fc = new FileChooser();
	    fc.setSelectedFile(new File(pathField.getText()));
	    int returnVal;
	    String sysType = System.getProperty("os.name");
	    System.out.println("OS name: " + sysType);
	    // Only on Windows is an "exe" filter added to the chooser.
	    if(sysType.toUpperCase().startsWith("WIN"))
	    {
		String[] ret = {"exe"};
		ExtentionFileFilter eff = new ExtentionFileFilter(ret, "Programs");
		fc.addChoosableFileFilter(eff);
	    }
	    returnVal = fc.showOpenDialog(this);
	    // If the chooser is cancelled, the path field keeps its old text.
	    if(returnVal == JFileChooser.APPROVE_OPTION)
		pathField.setText(fc.getSelectedFile().getPath());
	}
	else if(command.equals("intern"))
	{
	    boolean now = internal.isSelected();
	    externalLabel.setEnabled(!now);
	    pathField.setEnabled(!now);
	    browseButton.setEnabled(!now);
	    // Ticking the box greys out the external path controls and enables OK. Unticking it makes
	    // OK depend on the path again.
	    okButton.setEnabled(now || isReadableFile(pathField.getText()));
	}
	else if(command.equals("ok"))
	{
	    // Cancel leaves path and internalCheckBox at their earlier values.
	    internalCheckBox = internal.isSelected();
	    path = pathField.getText();
	    cancelled = false;
	    this.setVisible(false);
	}
	else if(command.equals("cancel"))
	{
	    cancelled = true;
	    this.setVisible(false);
	}

    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent de)
    {
	// Any text change enables OK from readability alone, without regard to the checkbox.
	okButton.setEnabled(isReadableFile(pathField.getText()));
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent de)
    {
	okButton.setEnabled(isReadableFile(pathField.getText()));
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent de)
    {
	okButton.setEnabled(isReadableFile(pathField.getText()));
    }

    private void createComponents(HelpBroker hb)
    {
	JButton help = null;
	if(hb != null)
	{
	    help = new JButton(Messages.translate("Basic.Help"));
	    help.setMnemonic(Messages.getMnemonic("Basic.Help"));
	    help.addActionListener(new CSH.DisplayHelpFromSource(hb));
	}
	internal = new JCheckBox(internalLabel);
	internal.addActionListener(this);
	internal.setActionCommand("intern");
	externalLabel = new JLabel(Messages.translate("HTMLPreviewDialog.Extern-browser"));

	// The document listener is attached before any text is set, so setPath's setText already
	// triggers it.
	pathField = new SingleLineTextField(40);
	pathField.getDocument().addDocumentListener(this);
	browseButton = new JButton("...");
	browseButton.addActionListener(this);
	browseButton.setActionCommand("btn");
	okButton = new JButton(Messages.translate("Basic.Ok"));
	okButton.setMnemonic(Messages.getMnemonic("Basic.Ok"));
	okButton.addActionListener(this);
	okButton.setActionCommand("ok");
	cancelButton = new JButton(Messages.translate("Basic.Cancel"));
	cancelButton.setMnemonic(Messages.getMnemonic("Basic.Cancel"));
	cancelButton.addActionListener(this);
	cancelButton.setActionCommand("cancel");

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	if(help != null)
	    buttonPanel.add(help);
	// A blank label pushes OK and Cancel away from Help.
	buttonPanel.add(new JLabel("            "));
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	// create the main panel
	JPanel mainPanel = new JPanel();
	// Four rows: help text, checkbox, path panel and buttons.
	mainPanel.setLayout(new GridLayout(4, 1, 10, 10));
	JPanel sourcePanel = new JPanel(new BorderLayout());
	sourcePanel.add(externalLabel, BorderLayout.NORTH);
	sourcePanel.add(pathField, BorderLayout.CENTER);
	sourcePanel.add(browseButton, BorderLayout.EAST);

	String s = Messages.translate("HTMLPreviewDialog.Source_help");
	mainPanel.add(new DescriptionTextArea(s, 2, 40));
	mainPanel.add(internal);
	mainPanel.add(sourcePanel);
	mainPanel.add(buttonPanel);

	// create content pane
	JPanel cp = (JPanel) getContentPane();
	// A FlowLayout keeps mainPanel at its preferred size inside the content pane.
	cp.setLayout(new FlowLayout());
	cp.add(mainPanel);
    }
}
