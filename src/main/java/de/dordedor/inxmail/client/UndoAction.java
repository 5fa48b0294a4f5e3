/*
 * Steps the editor's undo manager back by one edit, then refreshes the enabled states through
 * updateTestLinksAction; when nothing can be undone the exception is swallowed and nothing
 * changes.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotUndoException;

@SuppressWarnings("serial")
class UndoAction extends AbstractAction {

	private final AbstractMailEditor editor;

    UndoAction(AbstractMailEditor editor, String title, Icon icon) {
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
