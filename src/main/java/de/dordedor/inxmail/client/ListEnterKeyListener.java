/*
 * Key listener shared by the three tag lists: pressing Enter inserts the selected entry of the
 * list that belongs to the selected tab.
 */
package de.dordedor.inxmail.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * listener for the memberTagList, systemTagList and textModuleList
 * component.
 */
class ListEnterKeyListener extends KeyAdapter {  
    
    private final SimpleMailEditor editor;
    
    ListEnterKeyListener(SimpleMailEditor editor) {
        this.editor = editor;
    }
    
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            String tagName = null;
            // The selected tab decides the source, not the list the key came from: 0 is member
            // tags, 1 is system tags and 2 is text modules.
            switch (editor.tabbedPane.getSelectedIndex()) {
                case 0:
                    tagName = (String)editor.memberTagList.getSelectedValue();
                    break;
                case 1:
                    tagName = (String)editor.systemTagList.getSelectedValue();
                    break;
                case 2:
                    tagName = (String)editor.textModuleList.getSelectedValue();
                    break;
            }
            // With nothing selected, or with a tab index outside 0 to 2, the key press inserts
            // nothing.
            if (tagName != null) {
                editor.insertTag(tagName);
            }
        }
    }
}
