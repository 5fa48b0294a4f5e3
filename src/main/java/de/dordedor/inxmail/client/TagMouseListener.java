/*
 * On a double-click in a tag list, passes the selected entry of the list belonging to the current
 * tab (0 member tags, 1 system tags, 2 text modules) to insertTag; any other tab index or click
 * count does nothing.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TagMouseListener extends MouseAdapter {

	private final PlainTextEditor editor;

    TagMouseListener(PlainTextEditor editor) {
        this.editor = editor;
    }
    
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            switch (editor.tabbedPane.getSelectedIndex()) {
            case 0:
                editor.insertTag((String)editor.memberTagList.getSelectedValue());
                break;
            case 1:
                editor.insertTag((String)editor.systemTagList.getSelectedValue());
                break;
            case 2:
                editor.insertTag((String)editor.textModuleList.getSelectedValue());
                break;
            }
        }
    }
}
