/*
 * Builds Swing menus and menu items from message keys and attaches optional mnemonics and
 * accelerators looked up under derived keys. Each apply method adds ".mnemonic" or ".accelerator"
 * to the base key, translates that, and treats a result equal to the lookup key as no entry,
 * leaving the target untouched. Mnemonics take the first character of the translation, and
 * accelerators are parsed by KeyStroke.getKeyStroke.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuBuilder {

	/**
	 * Menus receive only a mnemonic, no accelerator.
	 */
	public static JMenu createMenu( String menuKey )
	{
		JMenu menu = new JMenu( Messages.translate( menuKey ) );
		applyMnemonic( menu, menuKey );
		return menu;
	}
	
	public static JMenuItem createMenuItem( String menuItemKey )
	{
		JMenuItem menuItem = new JMenuItem( Messages.translate( menuItemKey ) );
		applyMnemonic( menuItem, menuItemKey );
		applyAccelerator( menuItem, menuItemKey );
		return menuItem;
	}

	public static void applyMnemonic( JMenuItem item, String key )
	{
		String mnemonicKey = key + ".mnemonic";
		String mnemonic = Messages.translate( mnemonicKey );
		// Example: key "File.Open" looks up "File.Open.mnemonic"; a translation of "O" sets
		// mnemonic 'O', while getting "File.Open.mnemonic" back means none is defined.
		if ( !mnemonic.equals(mnemonicKey) )
		{
			item.setMnemonic(mnemonic.charAt(0));
		}
	}
	
	public static void applyButtonMnemonic( JButton item, String key )
	{
		String mnemonicKey = key + ".mnemonic";
		String mnemonic = Messages.translate( mnemonicKey );
		if ( !mnemonic.equals(mnemonicKey) )
		{
			item.getModel().setMnemonic(mnemonic.charAt(0));
		}
	}

	public static void applyAccelerator( JMenuItem menuItem, String menuItemKey )
	{
		String acceleratorKey = menuItemKey + ".accelerator";
		String accelerator = Messages.translate( acceleratorKey );
		if ( !accelerator.equals(acceleratorKey) )
		{
			// getKeyStroke expects text such as "control S" and returns null for a string it
			// cannot parse.
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		}
	}
	public static void applyActionAccelerator( Action action, String actionKey )
	{
		String acceleratorKey = actionKey + ".accelerator";
		String accelerator = Messages.translate( acceleratorKey );
		if ( !accelerator.equals(acceleratorKey) )
		{
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
		}
	}
	public static void applyActionMnemonic( Action action, String actionKey )
	{
		String mnemonicKey = actionKey + ".mnemonic";
		String mnemonic = Messages.translate( mnemonicKey );
		if ( !mnemonic.equals(mnemonicKey) )
		{
			// Action stores its mnemonic as an Integer key code, so the char is boxed by its
			// numeric value.
			action.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic.charAt(0)));
		}
	}

	public static void applyMenuItemKeys( JMenuItem menuItem, String menuItemKey )
	{
		applyMnemonic( menuItem, menuItemKey );
		applyAccelerator( menuItem, menuItemKey );
	}
	public static void applyActionKeys( Action action, String actionKey )
	{
		applyActionMnemonic( action, actionKey );
		applyActionAccelerator( action, actionKey );
	}
}
