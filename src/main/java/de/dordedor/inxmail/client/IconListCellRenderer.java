/*
 * Renders list entries with one fixed icon. A single leading "%" or "@" is removed from the
 * displayed text.
 */
package de.dordedor.inxmail.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class IconListCellRenderer extends DefaultListCellRenderer
{
    ImageIcon icon ;
	public IconListCellRenderer()
	{
	    this(null);
	}
	public IconListCellRenderer(ImageIcon icon)
	{
	    super();
	    this.icon = icon;
	}
    public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Only the first character is removed. For example "%news" shows as "news" and "@@x" as
        // "@x". A null value throws a NullPointerException.
        if(value.toString().startsWith("%") || value.toString().startsWith("@"))
            value = value.toString().substring(1);
        final Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The icon is set after the superclass call, so it replaces whatever icon that call chose.
        if(icon != null)
            setIcon(icon);
        return ret;
    }
}
