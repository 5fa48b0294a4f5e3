/*
 * Holds an ordered list of mail transports as table rows and turns each into four display columns:
 * host, protocol, sent and failed counts, and a translated state text. Every mutator changes the
 * list and then fires a table event so attached tables repaint; updateTransport fires only for the
 * changed row. The state column's wording follows the same disabled, not operative, busy order
 * that the cell renderer uses for its icons.
 */
package de.dordedor.inxmail.client.mail;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.OutboundMailTransport;
import de.dordedor.inxmail.mail.TransportStateListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The Table Model for a mail server table.
 *
 *
 */
public class MailTransportTableModel extends AbstractTableModel {

  /**
   * Translated once when the class loads; the array order fixes the column indexes used by
   * getValueAt.
   */
  private static final String[] columnNames = new String[] {
  	Messages.translate("MailTransportTableModel.COLUMN_NAMES.Name"),
    Messages.translate("MailTransportTableModel.COLUMN_NAMES.Protocol"),
    Messages.translate("MailTransportTableModel.COLUMN_NAMES.Successes_Failures"),
    Messages.translate("MailTransportTableModel.COLUMN_NAMES.State")
  };
  
  /**
   * Index of the state column, matching case 3 in getValueAt and the red column in the renderer.
   */
  public static final int stateColumn = 3;

  /**
   * Raw list whose elements are expected to be MailServer; getTransport and getValueAt cast them.
   */
  private List transports = new ArrayList();
  private TransportStateListener changeListener;

  public void addTransports(List transports) {
    this.transports.addAll(transports);
    fireTableDataChanged();
  }

  public void addTransport(MailServer trsp) {
    transports.add(trsp);
    fireTableDataChanged();
  }

  public void removeTransport(MailServer trsp) {
    // Removes the first element equal to trsp; if it is absent the list is unchanged, but the
    // event still fires.
    transports.remove(trsp);
    fireTableDataChanged();
  }

  public void clearTransports() {
    transports.clear();
    fireTableDataChanged();
  }

  public MailServer getTransport(int rowIndex) {
    return (MailServer) transports.get(rowIndex);
  }

  /**
   * Realize the values in the table.
   *
   * @param rowIndex  the row
   * @param columnIndex  the column
   *
   * @return   Object depends on the column,the values match the ones in columnNames
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    MailServer trsp = (MailServer) transports.get(rowIndex);
    switch (columnIndex) {
      case 0 :
        return trsp.getProperty("mail.host");
      case 1 :
        return trsp.getType();
      case 2 :
        // E.g. 12 sent and 3 failed mails give "12 / 3".
        return trsp.getMailCount() + " / " + trsp.getFailureCount();
      case 3 :   // state
        // For outbound transports, disabled gives stopped, then not operative, then busy gives
        // active and idle gives enabled. Other transports only show active or stopped.
        if (trsp instanceof OutboundMailTransport) {
          OutboundMailTransport omt = (OutboundMailTransport) trsp;
          if (((MailServer) omt).isEnabled()) {
            if (omt.isOperative()) {
              if (omt.isBusy()) return Messages.translate("MailTransportTableModel.active");
              else return Messages.translate("MailTransportTableModel.enabled");
            } else return Messages.translate("MailTransportTableModel.not_operative");
          } else return Messages.translate("MailTransportTableModel.stopped");
        } else  // incoming transport
          return trsp.isEnabled() ? Messages.translate("MailTransportTableModel.active") : Messages.translate("MailTransportTableModel.stopped");
    }
    // Reached only for a column index outside 0 to 3.
    return null;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public int getRowCount() {
    return transports.size();
  }

  public void updateTransport(MailServer trsp) {
    // Finds the row by equals, so an equal transport object replaces the stored one in place; an
    // unknown transport is ignored without an event.
    int idx = transports.indexOf(trsp);
    if (idx != -1) {
      transports.set(idx, trsp);
      fireTableRowsUpdated(idx, idx);
    }
  }

  /**
   * Create a change listener to notify the table if some status changes happend.
   *
   */
  private void createChangeListener() {
    // The events are not inspected, so every callback repaints the whole table rather than a
    // single row.
    changeListener = new TransportStateListener() {

      public void onCreated(ChangeEvent evt) {
        fireTableDataChanged();
      }

      public void onUnlocked(ChangeEvent evt) {
        fireTableDataChanged();
      }

      public void onEnabled(ChangeEvent evt) {
        fireTableDataChanged();
      }

      public void onDisabled(ChangeEvent evt) {
        fireTableDataChanged();
      }

      public void onOperative(ChangeEvent evt) {
        fireTableDataChanged();
      }

      public void onInoperative(ChangeEvent evt) {
        fireTableDataChanged();
      }
    };
  }

}
