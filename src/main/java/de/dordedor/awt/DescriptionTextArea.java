package de.dordedor.awt;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only, word wrapping text area that looks like a label; used for
 * descriptions and help texts.
 */
public class DescriptionTextArea extends JTextArea {

	public DescriptionTextArea() {
		this(null, 0, 0);
	}

	public DescriptionTextArea(String text) {
		this(text, 0, 0);
	}

	public DescriptionTextArea(int rows, int columns) {
		this(null, rows, columns);
	}

	public DescriptionTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		setDisabledTextColor(UIManager.getColor("Label.disabledForeground"));
	}

	public boolean isFocusTraversable() {
		return false;
	}
}
