/*
 * Renders the cells of a send-task table with one reused label. Column 1 is shown as a size in
 * kilobytes, dates as "dd.MM.yyyy HH:mm", and other values as their text. Column 0 also gets a
 * status icon looked up by row from the table's SendmailTaskTableModel, so the renderer works only
 * with tables backed by that model. The icons and formats are created once in the static block and
 * shared by all instances.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.awt.ImageLoader;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class MailTableCellRenderer extends JLabel implements TableCellRenderer {
  private static final Icon openedIcon;
  private static final Icon closedIcon;
  private static final Icon activeIcon;
  private static final Icon finishedIcon;
  private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  private static final NumberFormat sizeFormat;

  static {
    openedIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/mail_opened16.gif"));
    closedIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/mail_closed16.gif"));
    activeIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/sendtask_active.gif"));
    finishedIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/sendtask_finished.gif"));

    // Uses the default locale's number format fixed to exactly two decimals.
    sizeFormat = NumberFormat.getNumberInstance();
    sizeFormat.setMaximumFractionDigits(2);
    sizeFormat.setMinimumFractionDigits(2);
  }

  public MailTableCellRenderer() {
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

    // Column 1 expects an Integer byte count, and null shows "0 KB". Example: 1536 bytes gives
    // 1536 / 1024 = 1.5, shown as "1.50 KB", with the locale's decimal separator.
    if (col == 1) {
      if (value == null) {
        setText("0 KB");
      } else {
        int sizeInt = ((Integer) value).intValue();
        setText (sizeFormat.format((float) sizeInt / 1024.0) + " KB");
      }
      setHorizontalAlignment(SwingConstants.RIGHT);
    } else if (value instanceof java.util.Date) {
      setText(dateFormat.format((java.util.Date) value));
      setHorizontalAlignment(SwingConstants.RIGHT);
    } else if (value == null) {
      setText("");
    } else {
      setText(value.toString());
      setHorizontalAlignment(SwingConstants.LEFT);
    }

    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }

    if (col == 0) {
      // icon chosen by the task's status code
      switch (((SendmailTaskTableModel) table.getModel()).getTask(row).getState()) {
      // The row index goes to the model unchanged. State 1 shows the closed icon, 2 or 4 the
      // active icon, 0 the finished icon, and any other state the opened icon.
      case 1:
        setIcon(closedIcon);
        break;
      case 2:
      case 4:
         setIcon(activeIcon);
        break;
      case 0:
         setIcon(finishedIcon);
        break;
      default:
         setIcon(openedIcon);
        break;
      }
    } else {
      // Other columns must clear the icon, because the reused label would otherwise still show the
      // last status icon.
      setIcon(null);
    }

    // The look-and-feel focus border marks the focused cell. Other cells get a 1-pixel empty
    // border so that text does not shift when focus moves.
    if (hasFocus) {
      setBorder ((Border) UIManager.get("Table.focusCellHighlightBorder"));
    } else {
      setBorder(emptyBorder);
    }
    setFont(table.getFont());

    return this;
  }

}
