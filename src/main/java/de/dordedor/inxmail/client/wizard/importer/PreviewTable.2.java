package de.dordedor.inxmail.client.wizard.importer;

import javax.swing.JTable;

/**
 * Class to provide table without traversable focus
 * 
 */
class PreviewTable extends JTable {

	private final FileStructurePanel panel;

	/**
	 * Constructor.
	 */
	PreviewTable(FileStructurePanel panel) {
		super();
		this.panel = panel;
	}

	/**
	 * @see java.awt.Component#isFocusTraversable()
	 */
	public boolean isFocusTraversable() {
		return false;
	}
}
