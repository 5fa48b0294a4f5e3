package de.dordedor.inxmail.client.wizard.newlist;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.client.wizard.NewListWizardDialog;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Name and description entry panel for the list creation wizard.
 */
public class NameAndDescriptionPanel extends WizardPanel implements SystemConstants {

	private ListContext listContext;

	private JTextField nameField;
	private JTextArea descriptionArea;

	private JPanel warningPanel;
	private DescriptionTextArea warningText;


	/**
	 * Creates a new panel attached to the given panel controller.
	 *
	 * @param wizard the panel controller.
	 */
	public NameAndDescriptionPanel(Wizard wizard) {
		super(wizard);

		listContext = (ListContext) getWizard().getProperty(NewListWizardDialog.LIST_CONTEXT_PROPERTY);
		initLayout();
		addListeners();
		CSH.setHelpIDString(this, "inxmail.listen.beschreibung");
	}


	/**
	 * Notification from wizard framework.
	 *
	 * @return true if this panel is ready to move to the next panel in the wizard, otherwise false.
	 */
	public boolean canProceed() {
		String listName = nameField.getText().trim();

		// if no mail list exists with the current name make sure our state is active, otherwise
		// the outside world is notified that the panel is ready and can allow advancement
		if (isNameAvailable(false) || nameField.hasFocus()) {
			warningPanel.setVisible(false);
			return true;
		} else {
			if (listName.length() != 0) {
				// The warning is shown only for a non-empty name on step 1; an empty name just
				// blocks advancing.
				if (getWizard().getController().getCurrentStep() == 1) {
					// The name is quoted into the message, e.g. news becomes 'news'.
					String text = Messages.translateFormat("NameAndDescriptionPanel.Mailing_list_already_exists", "'" + listName + "'");
					warningText.setText(text);
					warningPanel.setVisible(true);
				}
			}

			return false;
		}
	}


	/**
	 * Updates the wizard.
	 */
	public void finishPressedNotify() {
		// update the list context
		listContext.setName(nameField.getText().trim());
		// The name is stored trimmed, the description as typed.
		listContext.setListDescription(descriptionArea.getText());
	}


	/**
	 * Notification from wizard framework.
	 *
	 * @param active true if this panel is now active, otherwise false.
	 */
	public void setActive(boolean active) {
		if (active) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					nameField.requestFocus();
				}
			});
		} else if (!active) {
			// canProceed accepts any name while the name field has focus, so focus is requested
			// away from it here.
			getWizard().requestFocus();

			final String listName = nameField.getText().trim();

			// The context is updated only when the name is available; otherwise it keeps its
			// previous name and description.
			if (isNameAvailable(true)) {
				// update the list context
				listContext.setName(listName);
				listContext.setListDescription(descriptionArea.getText());
			}
		}

		super.setActive(active);
	}


	/**
	 * Adds control listeners to fire wizard update events.
	 */
	private void addListeners() {
		// notifies the wizard whenever the name field changes
		DocumentListener dl = new DocumentListener() {
			// Every edit of the name fires panelChanged so listeners can re-evaluate canProceed.
			public void changedUpdate(DocumentEvent arg0) {
				firePropertyChange("panelChanged", false, true);
			}


			public void insertUpdate(DocumentEvent arg0) {
				firePropertyChange("panelChanged", false, true);
			}


			public void removeUpdate(DocumentEvent arg0) {
				firePropertyChange("panelChanged", false, true);
			}
		};

		nameField.getDocument().addDocumentListener(dl);

		nameField.addActionListener(new ActionListener() {
			/**
			 * Invoked when an action occurs.
			 */
			public void actionPerformed(ActionEvent e) {
				String listName = nameField.getText().trim();

				// Enter advances only when the name is available; otherwise it shows the same
				// warning as canProceed.
				if (isNameAvailable(true)) {
					getWizard().getController().doGoNext();
				} else {
					if (listName.length() != 0) {
						if (getWizard().getController().getCurrentStep() == 1) {
							String text = Messages.translateFormat("NameAndDescriptionPanel.Mailing_list_already_exists", "'" + listName + "'");
							warningText.setText(text);
							warningPanel.setVisible(true);
						}
					}
				}
			}
		});
	}


	/**
	 * Creates the visual components of the panel.
	 */
	private void initLayout() {
		setLayout(new BorderLayout());

		add(new JLabel(Messages.translate("NameAndDescriptionPanel.Name_and_description")), BorderLayout.NORTH);

		// the inner content is a plain label and a field
		final JLabel nameLbl = new JLabel(Messages.translate("NameAndDescriptionPanel.Mailing_List_Name"), SwingConstants.LEFT);


		warningPanel = new JPanel();
		warningPanel.setBorder(new EmptyBorder(15, 0, 0, 0));

		warningText = new DescriptionTextArea(2, 35);
		Color warningColor = UIManager.getColor("OptionPane.messageForeground");
		warningText.setForeground(warningColor);
		JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
		warningPanel.add(iconLabel, BorderLayout.WEST);
		warningPanel.add(warningText, BorderLayout.EAST);
		warningPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		nameField = new SingleLineTextField(25);
		nameField.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		final JLabel descriptionLbl = new JLabel(Messages.translate("NameAndDescriptionPanel.Mailing_List_Description"));
		descriptionArea = new JTextArea(5, 25);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(descriptionArea);
		scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		JPanel inputPanel = new JPanel(new BorderLayout());

		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(12));
		box.add(nameLbl);
		box.add(nameField);
		box.add(Box.createVerticalStrut(11));
		box.add(descriptionLbl);
		box.add(scrollPane);
		box.add(warningPanel);
		// Hidden until a taken, non-empty name is detected.
		warningPanel.setVisible(false);
		inputPanel.add(box, BorderLayout.NORTH);

		add(inputPanel);
	}


	public boolean isNameAvailable(boolean withEnable) {
		final ListContextContainer container = (ListContextContainer) Messages.get("systemListContextContainer");
		final String listName = nameField.getText().trim();

		// if no mail list exists with the current name make sure our state is active, otherwise
		// the outside world is notified that the panel is ready and can allow advancement
		return container.isListNameAvailable(listName, withEnable) && listName.length() > 0;
	}
}
