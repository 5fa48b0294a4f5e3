package de.dordedor.awt;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that only accepts insertions its InputValidationStrategy
 * allows; rejected input makes a beep.
 */
public class InputValidatedPlainDocument extends PlainDocument {

	private InputValidationStrategy strategy;

	public InputValidatedPlainDocument(InputValidationStrategy strategy) {
		this.strategy = strategy;
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		if (strategy.isValidInsertion(getText(0, getLength()), str, offset))
			super.insertString(offset, str, a);
		else
			Toolkit.getDefaultToolkit().beep();
	}
}
