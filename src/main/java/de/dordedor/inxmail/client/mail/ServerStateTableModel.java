/*
 * Shows server names beside a state text in a two-column table, kept in parallel arrays indexed by
 * row. setServers must come before setState or indexOfServer, and it resets every state to empty.
 */
package de.dordedor.inxmail.client.mail;

import javax.swing.table.AbstractTableModel;

public class ServerStateTableModel extends AbstractTableModel {

   private String[] columnNames = {"Servers", "State"};
   private String[] servers;
   private String[] states;

   public void setServers(String[] servers) {
      this.servers = servers;
      // A new array of nulls, so every state reads as "" until it is set.
      states = new String[servers.length];
      fireTableDataChanged();
   }

   public void setState(int idx, String state) {
      states[idx] = state;
      fireTableDataChanged();
   }

   /**
    * Linear search by equals; returns -1 when the server is absent.
    */
   public int indexOfServer(String server) {
      for (int s = 0; s < servers.length; s++) {
         if (servers[s].equals(server))
            return s;
      }
      return -1;
   }

   public Object getValueAt(int row, int col) {
      switch (col) {
         case 0:
            return servers[row];
         case 1:
            // A row without a state yet shows an empty string.
            if (states == null || states[row] == null)
               return "";
            return states[row];
      }
      return "";
   }

   public int getColumnCount() {
      return columnNames.length;
   }

   public String getColumnName(int idx) {
      return columnNames[idx];
   }

   public int getRowCount() {
      if (servers == null) return 0;
      return servers.length;
   }
}
