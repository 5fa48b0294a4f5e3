/*
 * Repeats the last search forward; PlainTextEditor binds it to the content area's Find Next
 * accelerator, and findText opens the find dialog instead when no search string exists yet.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

@SuppressWarnings("serial")
class FindNextAction extends AbstractAction {

	private final AbstractMailEditor editor;

    FindNextAction(AbstractMailEditor editor, String title, Icon icon) {
        super(title, icon);
        this.editor = editor;
    }
    public void actionPerformed(ActionEvent e) {
        // 1 searches forward
        editor.findText(1);
    }
}
