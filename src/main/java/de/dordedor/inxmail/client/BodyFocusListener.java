/*
 * Marks the editor's content field as its active field whenever that field gains keyboard focus,
 * by writing the editor's activeField directly.
 */
package de.dordedor.inxmail.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class BodyFocusListener extends FocusAdapter {
    
    private final SimpleMailEditor editor;

    BodyFocusListener(SimpleMailEditor editor) {
        this.editor = editor;
    }
    
    public void focusGained(FocusEvent e) {
        editor.activeField = editor.contentField;
    }
}
