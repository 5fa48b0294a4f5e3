package de.dordedor.inxmail.client.wizard.importer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus listener to pop combobox on focus gain.
 */
class DelimiterFocusListener extends FocusAdapter {

	private final FileStructurePanel panel;

	/**
	 * Constructor.
	 */
	DelimiterFocusListener(FileStructurePanel panel) {
		this.panel = panel;
	}

	/**
	 * Opens the text delimiter list as soon as the combo gets focus, also through its label's
	 * mnemonic.
	 */
	public void focusGained(FocusEvent e) {
		panel.textDelimiterCombo.showPopup();
	}

}
