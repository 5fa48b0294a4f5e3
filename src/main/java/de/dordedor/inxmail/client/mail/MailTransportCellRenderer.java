/*
 * Renders each cell of a mail transport table. It picks an icon for the first column and a text
 * colour for the state column from the transport's enabled, operative and busy flags. The row's
 * transport is fetched from the table's model, which must be a MailTransportTableModel. The
 * default renderer's text and colours are set first, so the icon and foreground overrides land on
 * top.
 */
package de.dordedor.inxmail.client.mail;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.OutboundMailTransport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The CellRenderer to render mail server table cells.
 * 
 */
public class MailTransportCellRenderer extends DefaultTableCellRenderer {

   /**
    * Icons are static and shared by every renderer instance; the disabled icon is a greyed copy of
    * the normal server image.
    */
   private static final ImageIcon serverIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/server16.gif"));
   private static final ImageIcon disabledServerIcon = new ImageIcon(GrayFilter.createDisabledImage(serverIcon.getImage()));
   private static final ImageIcon errorServerIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/server_err16.gif"));
   private static final ImageIcon sendingServerIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/server_send16.gif"));

   public MailTransportCellRenderer() {
      super();
      // Opaque so that the cell background set by the default renderer is painted.
      setOpaque(true);
   }

   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column) {

      MailTransportTableModel ttm = (MailTransportTableModel) table.getModel();
      MailServer transport = ttm.getTransport(row);

      boolean enabled = transport.isEnabled();
      // Only outbound transports report operative and busy; for any other transport both stay
      // false and only enabled counts.
      boolean isOmt = false;
      boolean isOperative = false, busy = false;
      if (transport instanceof OutboundMailTransport) {
         isOmt = true;
         isOperative = ((OutboundMailTransport) transport).isOperative();
         busy = ((OutboundMailTransport) transport).isBusy();

      }

      // super sets the text, background and selection colours first; the icon and foreground set
      // below then override them.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // For outbound transports, disabled takes priority over not operative, which takes priority
      // over busy; e.g. enabled, operative and busy gives the sending icon.
      if (column == 0) {
         if (isOmt) {
            if (!enabled) {
               setIcon(disabledServerIcon);
            } else {
               if (!isOperative) {
                  setIcon(errorServerIcon);
               } else {
                  if (busy)
                     setIcon(sendingServerIcon);
                  else
                     setIcon(serverIcon);
               }
            }
         } else {
            setIcon(enabled ? serverIcon : disabledServerIcon);
         }
      } else {
         // The same component is reused for every cell, so the icon must be cleared outside column
         // 0 or it would leak into other columns.
         setIcon(null);
      }

      // Column 3 turns red for any disabled transport and for an enabled outbound one that is not
      // operative. Every other cell resets to the table foreground, also on selected rows, because
      // the reused component would otherwise keep the red.
      if (isOmt) {
         if (enabled && !isOperative && column == 3)
            setForeground(Color.red);
         else if (!enabled && column == 3)
            setForeground(Color.red);
         else
            setForeground(table.getForeground());
      } else {
         if (!enabled && column == 3) {
            setForeground(Color.red);
         } else {
            setForeground(table.getForeground());
         }

      }

      return this;
   }

}
