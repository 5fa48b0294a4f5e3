/*
 * Renders each entry of a list that serves as a table's row header, styled like the table header,
 * and marks the table's last row with a new-record icon.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

class NewRecordCellRenderer extends JLabel implements ListCellRenderer {
  private JTable table;
  private ImageIcon newRecordIcon;

  public NewRecordCellRenderer(JTable table) {
    this.table = table;

    // If the image fails to load, a message is printed and the icon stays null, so the last row is
    // drawn without an icon.
    try {
      newRecordIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/newrecord.gif"));
    }
    catch (Exception e) {
      System.out.println("Couldn't load image 'newrecord.gif'.");
    }

    // Look like the table header.
    Component th = table.getTableHeader();
    // Opaque so that the background colours set for each row are actually painted.
    setOpaque(true);
    setBorder( UIManager.getBorder("TableHeader.cellBorder") );
    setHorizontalAlignment( CENTER );
    setFont(th.getFont());
  }

  /**
   * Renders one row header entry of the list.
   */
  public Component getListCellRendererComponent(
      JList list, Object value,
      int row, boolean isSelected, boolean focused) {
    // A null value is shown as an empty label.
    String title = (value == null) ? "":value.toString();
    setText(title);

    // Add the image to the last row.
    if (row == table.getRowCount() - 1) {
      // The list index is compared with the table's current row count, so the row that gets the
      // icon moves as rows are added or removed.
      setIcon(newRecordIcon);
    } else {
      // Cleared because this single label is reused for every row.
      setIcon(null);
    }

    // Use the list's selection colours.
    if (isSelected) {
      setForeground(list.getSelectionForeground());
      setBackground(list.getSelectionBackground());
    }
    else {
      setForeground(list.getForeground());
      setBackground(list.getBackground());
    }

    return this;
  }
}
