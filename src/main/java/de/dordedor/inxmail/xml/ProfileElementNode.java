/*
 * Loads per-table column settings from a profile XML element into ProfileSettings. Each child
 * named "table" (in any case) has its "column" children read, and each width, position or visible
 * attribute is stored under the table's name attribute and the column's text. Each column is
 * parsed in its own try block, so an error is printed and the remaining columns still load.
 */
package de.dordedor.inxmail.xml;

import de.dordedor.inxmail.ProfileSettings;

import electric.xml.Attribute;
import electric.xml.Element;
import electric.xml.Elements;

public class ProfileElementNode
{
	public ProfileElementNode()
	{
	}

	public void init(Element root)
	{
		Elements el_tab = root.getElements();

		while(el_tab.hasMoreElements())
		{
			Element profile_element = el_tab.next();
			// The table name is matched ignoring case, but "column" below must match exactly.
			if(profile_element.getName().getString().equalsIgnoreCase("table"))
			{
				loadTable(profile_element);
			}

		}

	}

	private void loadTable(Element table)
	{
		String tablename = table.getAttributeValue("name");

		System.out.println(" loading settings for table " + tablename);

		Elements el_tab = table.getElements();

		String colname;

		while(el_tab.hasMoreElements())
		{
			Element el = el_tab.next();

			// A non-numeric width throws before position and visible are read, so the rest of that
			// column is skipped.
			try
			{
				if(el.getName().getString().equals("column"))
				{
					colname = el.getTextString();

					int width = 0;
					Attribute att_wdth = el.getAttribute("width");
					// A missing attribute leaves the stored setting untouched rather than writing
					// the default 0.
					if(att_wdth != null)
					{
						width = Integer.parseInt(att_wdth.getValue());
						ProfileSettings.setColumnWidth(tablename, colname, width);
					}

					int pos = 0;
					Attribute att_pos = el.getAttribute("position");
					if(att_pos != null)
					{
						pos = Integer.parseInt(att_pos.getValue());
						ProfileSettings.setColumnPosition(tablename, colname, pos);
					}

					boolean visible = false;
					Attribute att_vis = el.getAttribute("visible");
					if(att_vis != null)
					{
						// Only "true" in any case gives true, so "yes" stores false.
						visible = Boolean.valueOf(att_vis.getValue()).booleanValue();
						ProfileSettings.setColumnVisible(tablename, colname, visible);
					}
				}
			} catch(Exception e)
			{
				System.err.println("Error in user-profile XML-File: " + e.getMessage());
				e.printStackTrace();
			}

		}

	}

}
