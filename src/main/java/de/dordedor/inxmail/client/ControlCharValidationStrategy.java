/*
 * Rejects null text and any inserted text holding a character below 0x1F, except backspace (0x08).
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.InputValidationStrategy;

import java.awt.event.KeyEvent;

public class ControlCharValidationStrategy implements InputValidationStrategy 
{
	public boolean isValidInsertion(String oldValue, String newValue, int position) 
	{
		if ( newValue == null )
		{
			return false;
		}
		for (int i=0; i<newValue.length(); i++) 
		{
			char c = newValue.charAt(i);
			// Example: a tab (0x09) fails the check, while a space (0x20) passes.
			if (c < 0x1F && c != KeyEvent.VK_BACK_SPACE)
			{
				return false;
			}
		}
		return true;
	}

}
