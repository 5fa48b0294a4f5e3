package de.dordedor.awt;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field that keeps the height of one line, also in layouts that
 * stretch their components (e.g. BoxLayout).
 */
public class SingleLineTextField extends JTextField {

	public SingleLineTextField() {
		super();
	}

	public SingleLineTextField(int columns) {
		super(columns);
	}

	public SingleLineTextField(String text, int columns) {
		super(text, columns);
	}

	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		size.height = getPreferredSize().height;
		return size;
	}
}
