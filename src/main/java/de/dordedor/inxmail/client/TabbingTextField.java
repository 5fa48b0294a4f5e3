/*
 * Text field for editing in place. It takes focus when added to a window, draws no border and
 * trims its text. Tab fires the same action as Enter through a keymap that all instances share by
 * name.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

import java.awt.event.KeyEvent;

public class TabbingTextField extends JTextField {
	public static final String KEYMAP_NAME = "TabLikeEnterKeyMap";
	
	public TabbingTextField() {
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				// Asks for focus as soon as the field is placed in a visible hierarchy, so typing
				// goes to it right away.
				requestFocus();
			}

			public void ancestorMoved(AncestorEvent e) {}
			public void ancestorRemoved(AncestorEvent e) {}
		});



		setBorder(BorderFactory.createEmptyBorder());
		

		// Only the first instance builds the named keymap; later ones find it by name. Its parent
		// is the field's default keymap, so other keys keep their bindings.
		Keymap map = JTextComponent.getKeymap(KEYMAP_NAME);

		if (map == null) {
			map = getKeymap();
			Keymap parent = map;
			
			map = JTextComponent.addKeymap(KEYMAP_NAME, map);

			// notifyAction is the action that Enter triggers in a JTextField, so binding it to Tab
			// makes both keys act alike.
			final Action action = getActionMap().get(notifyAction);

			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					action.actionPerformed(e);
				}
			};


			// Tab triggers the same action as Enter
			map.addActionForKeyStroke(
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
				action
			);
		}

		setKeymap(map);
	}

	/**
	 * Returning true asks Swing to let the field handle focus keys such as Tab, so the keymap
	 * binding receives them.
	 */
	public boolean isManagingFocus() { 
		return true; 
	}

	/**
	 * Returns the text without surrounding blanks, so "  42 " reads as "42".
	 */
	public String getText() {
		return super.getText().trim();
	}
}
