package de.dordedor.awt;

import javax.swing.JTextField;

/**
 * A text field with a label on its left side.
 */
public class LabelledTextField extends LabelledComponent {

	private JTextField textField;

	public LabelledTextField(String labelText) {
		this(labelText, new SingleLineTextField());
	}

	private LabelledTextField(String labelText, JTextField textField) {
		super(labelText, textField);
		this.textField = textField;
	}

	public JTextField getTextField() {
		return textField;
	}
}
