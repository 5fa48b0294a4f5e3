package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotUndoException;

class UndoAction extends AbstractAction {

	private final PlainTextEditor editor;

    UndoAction(PlainTextEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        try {
            editor.undoManager.undo();
            editor.updateTestLinksAction();
        } catch (CannotUndoException ex) {
        }
    }
}
