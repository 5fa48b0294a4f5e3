/*
 * Steps the editor's undo manager forward by one edit, then refreshes the enabled states through
 * updateTestLinksAction; when nothing can be redone the exception is swallowed and nothing
 * changes.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotRedoException;

@SuppressWarnings("serial")
class RedoAction extends AbstractAction {

	private final AbstractMailEditor editor;

    RedoAction(AbstractMailEditor editor, String title, Icon icon) {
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
