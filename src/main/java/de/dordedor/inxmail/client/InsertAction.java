/*
 * Toolbar action that lets the user pick a file whose whole text PlainTextEditor.loadFromFile puts
 * in place of the current selection.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class InsertAction extends AbstractAction {

	private final PlainTextEditor editor;

    InsertAction(PlainTextEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        editor.loadFromFile();
    }
}
