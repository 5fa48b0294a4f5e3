package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener for the otherDelimiterField in FileStructurePanel.
 */
class OtherDelimiterKeyListener extends KeyAdapter {

	private final FileStructurePanel panel;

	/**
	 * Constructor.
	 */
	OtherDelimiterKeyListener(FileStructurePanel panel) {
		this.panel = panel;
	}

	// uses the first character of the field as the delimiter
	public void keyReleased(KeyEvent e) {
		// The key is released after the text has changed. Only the first character is used, and an
		// empty field sends nothing.
		String newDelimiter = panel.otherDelimiterField.getText();
		if (newDelimiter.length() > 0) {
			panel.selectDelimiter(newDelimiter.substring(0, 1));
		}
	}
}
