/*
 * Toolbar action that opens the editor's find dialog; PlainTextEditor enables it only while the
 * editor is editable and has a mail loaded.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

@SuppressWarnings("serial")
class FindAction extends AbstractAction {

	private final AbstractMailEditor editor;

    FindAction(AbstractMailEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        editor.showFindDialog();
    }
}
