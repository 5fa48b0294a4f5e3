/*
 * Modal dialog that edits a ProxySettings object in place: loadSettings copies the settings into
 * the fields, and the OK action writes the fields back into that same object before hiding the
 * dialog. Callers open it, block in show until it is hidden, then ask isCancelled whether the
 * edits were accepted. The proxy check box controls the server and port fields and enables the
 * authentication box, which in turn controls the user and password fields. Escape and the window
 * close are routed through helper listeners that set the cancelled flag and hide the dialog.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.InputValidatedPlainDocument;
import de.dordedor.awt.LabelledComponent;
import de.dordedor.awt.LabelledComponentGroup;
import de.dordedor.awt.NumRangeInputValidationStrategy;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.ProxySettings;
import de.dordedor.inxmail.SystemConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * a simple dialog used to specify the parameters used by the HTTP
 * proxy, if needed.
 */
public class ProxyDialog extends JDialog implements SystemConstants, ActionListener 
{
	private JLabel headerLabel;
	private JButton okButton;
	/**
	 * Package-visible so the Escape key listener can click it.
	 */
	JButton cancelButton;
	private JCheckBox proxyCheckBox;
	private JTextField serverField;
	private JTextField portField;
	private JCheckBox authCheckBox;
	private JTextField userField;
	private JPasswordField passwordField;

	/**
	 * Object being edited; it stays null until loadSettings is called, and OK writes into it, so
	 * loadSettings must come first.
	 */
	private ProxySettings settings = null;

	/**
	 * Set by OK, Cancel and the window listener, and read by callers after the modal show returns.
	 */
	boolean cancelled;

	public ProxyDialog(Frame frame) 
	{
		// The true flag makes the dialog modal, so show blocks the caller until setVisible(false).
		super(frame, Messages.translate("ProxyDialog.Header"), true);

		addWindowListener(new ProxyDialogWindowAdapter(this));

		buildLayout((HelpBroker) Messages.get("HELP_BROKER"));
		installEscapeKey();
		// The layout must be built before pack so the computed size covers all fields.
		pack();
	}

	public void loadSettings(ProxySettings settings) 
	{
		this.settings = settings;
		serverField.setText(settings.getHost());
		portField.setText("" + settings.getPort());
		proxyCheckBox.setSelected(settings.isEnabled());
		// Editability follows the loaded flags, matching what the check box actions would set; the
		// authentication box is only usable while the proxy is enabled.
		serverField.setEditable(settings.isEnabled());
		portField.setEditable(settings.isEnabled());
		authCheckBox.setSelected(settings.isAuthenticate());
		authCheckBox.setEnabled(settings.isEnabled());
		userField.setText(settings.getUser());
		passwordField.setText(settings.getPassword());
		userField.setEditable(settings.isAuthenticate());
		passwordField.setEditable(settings.isAuthenticate());
	}

	//
	// UI stuff
	//

	public void actionPerformed(ActionEvent evt) 
	{
		String command = evt.getActionCommand();
		if (command.equals("ok")) 
		{
			settings.setEnabled(proxyCheckBox.isSelected());
			settings.setHost(serverField.getText());
			
			// An empty port field is stored as 0; otherwise the text is parsed, e.g. "8080" gives
			// 8080.
			if ( !"".equals(portField.getText()) )
			{
				settings.setPort(Integer.parseInt(portField.getText()));
			}
			else
			{
				settings.setPort( 0 );
			}
			settings.setAuthenticate(authCheckBox.isSelected());
			settings.setUser(userField.getText());
			// getPassword returns a char array, which is turned into a String here.
			settings.setPassword(new String(passwordField.getPassword()));

			cancelled = false;
			setVisible(false);
		} 
		else if (command.equals("cancel")) 
		{
			// Cancel leaves the settings object as loaded; only OK copies field values into it.
			cancelled = true;
			setVisible(false);
		} 
		else if (command.equals("proxy")) 
		{
			JCheckBox checkBox = (JCheckBox) evt.getSource();
			boolean enabled = checkBox.isSelected();
			serverField.setEditable(enabled);
			portField.setEditable(enabled);
			// Unchecking the proxy disables the authentication box but leaves its checked state
			// and the user fields as they were.
			if (authCheckBox != null)
			{
				authCheckBox.setEnabled(enabled);
			}
		}
		else if (command.equals("auth")) 
		{
			boolean enabled = authCheckBox.isSelected();
			userField.setEditable(enabled);
			passwordField.setEditable(enabled);
		}
	}

	public boolean isCancelled() 
	{
		return cancelled;
	}

	//
	// internal stuff
	//
	private void installEscapeKey() 
	{
		// Escape is turned into a click on the Cancel button, reusing its action path.
		addKeyListener(new ProxyDialogKeyAdapter(this));
	}

	private void buildLayout(HelpBroker helpBroker) 
	{
		// build help button
		JButton helpButton = null;
		// The Help button is only created when a help broker is registered under HELP_BROKER.
		if (helpBroker != null) 
		{
			helpButton = new JButton(Messages.translate( "Basic.Help"));
			helpButton.setMnemonic(Messages.getMnemonic("Basic.Help"));
			helpButton.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
		}

		proxyCheckBox = new JCheckBox(Messages.translate("ProxyDialog.proxy_needed"));
		proxyCheckBox.addActionListener(this);
		proxyCheckBox.setActionCommand("proxy");

		// build some fields
		serverField = new JTextField();
		portField = new JTextField();
		portField.setDocument( new InputValidatedPlainDocument(
			new NumRangeInputValidationStrategy(Integer.MIN_VALUE, Integer.MAX_VALUE)) );
		authCheckBox = new JCheckBox(Messages.translate("ProxyDialog.authentication_needed"));
		authCheckBox.addActionListener(this);
		authCheckBox.setActionCommand("auth");
		userField = new JTextField();
		passwordField = new JPasswordField();

		okButton = new JButton(Messages.translate("Basic.Ok"));
		okButton.setMnemonic(Messages.getMnemonic("Basic.Ok"));
		okButton.addActionListener( this);
		okButton.setActionCommand("ok");

		cancelButton = new JButton(Messages.translate("Basic.Cancel"));
		cancelButton.setMnemonic(Messages.getMnemonic("Basic.Cancel"));
		cancelButton.addActionListener( this);
		cancelButton.setActionCommand("cancel");

		// build button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (helpButton != null) 
		{
			buttonPanel.add(helpButton);
		}

		// The blank label acts as a spacer between the Help button and OK/Cancel.
		buttonPanel.add(new JLabel("            "));
		buttonPanel.add(okButton);

		buttonPanel.add(cancelButton);

		// build main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(10, 10));

		// add field panel
		JPanel fieldPanel = new JPanel(new GridLayout(6, 1, 10, 10));
		LabelledComponent labeledComponent;
		LabelledComponentGroup group = new LabelledComponentGroup();

		fieldPanel.add(proxyCheckBox);

		labeledComponent = new LabelledComponent( Messages.translate("ProxyDialog.server_name"), serverField );
		fieldPanel.add(labeledComponent);
		group.add(labeledComponent);

		labeledComponent = new LabelledComponent( Messages.translate("ProxyDialog.server_port"), portField );
		fieldPanel.add(labeledComponent);
		group.add(labeledComponent);

		fieldPanel.add(authCheckBox);

		labeledComponent = new LabelledComponent( Messages.translate("ProxyDialog.user_name"), userField );
		fieldPanel.add(labeledComponent);
		group.add(labeledComponent);

		labeledComponent = new LabelledComponent( Messages.translate("ProxyDialog.password"), passwordField );
		fieldPanel.add(labeledComponent);
		group.add(labeledComponent);
		

		String sourceHelp = Messages.translate( "ProxyDialog.Source_help" );
		mainPanel.add( new DescriptionTextArea( sourceHelp, 2, 40 ), BorderLayout.NORTH );
		mainPanel.add( fieldPanel );
		
		mainPanel.add(buttonPanel, BorderLayout.SOUTH );

		// The content pane uses FlowLayout so the main panel keeps its preferred size instead of
		// stretching with the dialog.
		Container contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new FlowLayout());
		contentPane.add(mainPanel);
	}
}
