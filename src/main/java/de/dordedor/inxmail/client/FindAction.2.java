package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

@SuppressWarnings("serial")
class FindAction extends AbstractAction {
    private final SimpleMailEditor editor;

    FindAction(SimpleMailEditor editor, String name, Icon icon) {
        super(name, icon);
        this.editor = editor;
    }
    
    public void actionPerformed(ActionEvent e) {
        editor.showFindDialog();
    }
}
