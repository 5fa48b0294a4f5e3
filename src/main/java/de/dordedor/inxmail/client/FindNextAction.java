package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class FindNextAction extends AbstractAction {

	private final PlainTextEditor editor;

    FindNextAction(PlainTextEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        // search forward
        editor.findText(1);
    }
}
