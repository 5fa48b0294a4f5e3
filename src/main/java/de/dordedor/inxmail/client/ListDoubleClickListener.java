/*
 * Mouse listener shared by the three tag lists: a double click inserts the selected entry of
 * whichever list belongs to the selected tab.
 */
package de.dordedor.inxmail.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * double click listener for the memberTagList, systemTagList
 * and textModuleList components.
 */
class ListDoubleClickListener extends MouseAdapter {
    
    private final SimpleMailEditor editor;
    
    ListDoubleClickListener(SimpleMailEditor editor) {
        this.editor = editor;
    }
    
    public void mouseClicked(MouseEvent e) {
        // Only the second click of a sequence acts, so single clicks just change the selection.
        if (e.getClickCount() == 2) {
            // Tab index 0 reads member tags, 1 reads system tags and 2 reads text modules; any
            // other index inserts nothing.
            switch (editor.tabbedPane.getSelectedIndex()) {
                case 0:
                    editor.insertTag((String)editor.memberTagList.getSelectedValue());
                    break;
                case 1:
                    String systemTag = (String)editor.systemTagList.getSelectedValue();
                    editor.insertTag(systemTag);
                    break;
                case 2:
                    editor.insertTag((String)editor.textModuleList.getSelectedValue());
                    break;
            }
        }
    }
}
