/*
 * Inserts the tag selected in the current tab's list when Enter is pressed in a tag list. The tab
 * index chooses the list (0 member tags, 1 system tags, 2 text modules); another index or an empty
 * selection leaves tag null and nothing is inserted, as with the add button in PlainTextEditor.
 */
package de.dordedor.inxmail.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TagKeyListener extends KeyAdapter {

	private final PlainTextEditor editor;

    TagKeyListener(PlainTextEditor editor) {
        this.editor = editor;
    }
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            String tag = null;
            switch (editor.tabbedPane.getSelectedIndex()) {
            case 0:
                tag = (String)editor.memberTagList.getSelectedValue();
                break;
            case 1:
                tag = (String)editor.systemTagList.getSelectedValue();
                break;
            case 2:
                tag = (String)editor.textModuleList.getSelectedValue();
                break;
            }
            if (tag != null) {
                editor.insertTag(tag);
            }
        }
    }
}
