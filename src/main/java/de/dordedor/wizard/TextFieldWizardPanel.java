/*
 * Edits one shared wizard property through a single-line text field. setActive(true) loads the
 * stored value into the field and focuses it, while leaving the panel or pressing Finish writes
 * the field's text back under the same name. Every edit fires a panel change, so the wizard checks
 * canProceed again.
 */
package de.dordedor.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Wizard panel with a labelled text field. The text is kept in the wizard
 * property given to the constructor; when the panel is shown the field takes
 * the property's current value.
 */
public class TextFieldWizardPanel extends WizardPanel {

	private String property;
	private JTextField textField;

	public TextFieldWizardPanel(Wizard wizard, String property, String labelText, String defaultValue) {
		super(wizard);
		this.property = property;
		buildUi(labelText, defaultValue);
	}

	public void addTextFieldActionListener(ActionListener listener) {
		textField.addActionListener(listener);
	}

	public boolean canProceed() {
		// Whitespace-only text counts as empty, so "   " keeps Next and Finish disabled.
		return textField.getText().trim().length() > 0;
	}

	public void setActive(boolean active) {
		if (active) {
			if (getWizard().containsProperty(property)) {
				textField.setText(getWizard().getProperty(property).toString());
			}
			// Runs after the current event has been handled, so the selection covers the text just
			// loaded and typing replaces it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textField.requestFocus();
					textField.selectAll();
				}
			});
		} else {
			getWizard().addProperty(property, textField.getText());
		}
	}

	public void finishPressedNotify() {
		getWizard().addProperty(property, textField.getText());
	}

	private void buildUi(String labelText, String defaultValue) {
		setLayout(new BorderLayout(0, 6));
		add(new JLabel(labelText), BorderLayout.NORTH);

		textField = new JTextField(defaultValue, 25);
		firePanelChangedOnEdit(textField);
		JPanel fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.add(textField, BorderLayout.NORTH);
		add(fieldPanel, BorderLayout.CENTER);
	}
}
