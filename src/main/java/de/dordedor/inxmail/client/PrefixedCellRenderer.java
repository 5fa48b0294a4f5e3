/*
 * Table cell renderer that shows each value as a translated message. The prefix is joined with the
 * value's text, the result is looked up through Messages.translate, and the default renderer then
 * draws that text.
 */
package de.dordedor.inxmail.client;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import de.dordedor.inxmail.Messages;

public class PrefixedCellRenderer extends DefaultTableCellRenderer
{


     private String prefix;

     public PrefixedCellRenderer(String prefix)
     {
          this.prefix = prefix;
     }
     /**
      * With an empty prefix, the value's string form alone is the translation key.
      */
     public PrefixedCellRenderer()
     {
          this("");
     }

     public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean isFocused, final int row, final int column)
     {
          // Example: prefix "Status." and value 3 give the key "Status.3"; a null value gives
          // "Status.null", because StringBuffer.append writes null as text.
          return super.getTableCellRendererComponent(table,
                                              Messages.translate(new StringBuffer().
                                                                 append(prefix).
                                                                 append(value).
                                                                 toString()
                                                                ),
                                              isSelected, isFocused, row, column);
     }
}
