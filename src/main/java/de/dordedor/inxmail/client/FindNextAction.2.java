package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

@SuppressWarnings("serial")
class FindNextAction extends AbstractAction {
    private final SimpleMailEditor editor;
    
    FindNextAction(SimpleMailEditor editor, String name, Icon icon) {
        super(name, icon);
        this.editor = editor;
    }
    
    public void actionPerformed(ActionEvent e) {
        // 1 searches forward
        editor.findMatch(1);
    }
}
