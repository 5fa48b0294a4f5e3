package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.undo.CannotUndoException;

@SuppressWarnings("serial")
class UndoAction extends AbstractAction {
    private final SimpleMailEditor editor;

    UndoAction(SimpleMailEditor editor, String name, Icon icon) {
        super(name, icon);
        this.editor = editor;
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            editor.undoManager.undo();
            editor.updateTestLinksAction();
        }
        catch (CannotUndoException ex) {
        }
    }
}
