package de.dordedor.inxmail.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * marks this.subjectField as the active field when it gains focus
 */
class SubjectFocusListener extends FocusAdapter {

	private final AbstractMailEditor editor;

    /**
     * PlainTextEditor registers this only when the subject field is enabled.
     */
    SubjectFocusListener(AbstractMailEditor editor) {
        this.editor = editor;
    }
    public void focusGained(FocusEvent e) {
        editor.activeField = editor.subjectField;
    }
}
