package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotRedoException;

class RedoAction extends AbstractAction {

	private final PlainTextEditor editor;

    RedoAction(PlainTextEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        try {
            editor.undoManager.redo();
            editor.updateTestLinksAction();
        } catch (CannotRedoException ex) {
        }
    }
}
