/*
 * Records the editor's content area in its shared activeField whenever that area gains focus,
 * mirroring SubjectFocusListener for the subject field.
 */
package de.dordedor.inxmail.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ContentFocusListener extends FocusAdapter {

	private final PlainTextEditor editor;

    ContentFocusListener(PlainTextEditor editor) {
        this.editor = editor;
    }
    public void focusGained(FocusEvent e) {
        editor.activeField = editor.contentField;
    }
}
