/*
 * Lists the given urls in a read-only two-column table, each starting as "checking", and has a
 * background thread replace each state with ok or failed as its check ends. The constructor builds
 * the table and starts the thread, so checks already run while a later setVisible blocks the
 * caller of this modal dialog. The thread and the window share the volatile closed flag, which
 * windowClosed sets so the loop stops before its next check.
 */
package de.dordedor.inxmail.client.dialogs;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.UrlChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the links of a mail and checks each of them in the background.
 */
public class LinkTestDialog extends JDialog
{
    private DefaultTableModel model;
    /**
     * Written on the event thread by windowClosed and read by the checker thread, hence volatile.
     */
    private volatile boolean closed;

    public LinkTestDialog(Frame owner, Vector urls)
    {
        super(owner, Messages.translate("SendmailAgentUI.Test_links"), true);

        Vector columns = new Vector();
        columns.add(Messages.translate("LinkTestDialog.Link"));
        columns.add(Messages.translate("LinkTestDialog.State"));
        // Cells are read-only so the user cannot edit a link or a state that the checker later
        // overwrites.
        model = new DefaultTableModel(columns, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        // Row i holds element i of urls; the checker relies on this to write the result of url i
        // into row i. Each element is later cast to String.
        for (int i = 0; i < urls.size(); i++)
        {
            Vector row = new Vector();
            row.add(urls.elementAt(i));
            row.add(Messages.translate("LinkTestDialog.Checking"));
            model.addRow(row);
        }

        JTable table = new JTable(model);
        table.getColumnModel().getColumn(0).setPreferredWidth(400);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(500, 250));
        // Adds a 10 pixel margin on the top, left and right around the scroller's existing border;
        // the bottom is left to the button panel.
        scroller.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), scroller.getBorder()));

        JButton closeButton = new JButton(Messages.translate("Basic.Close"));
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroller, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter triggers the close button.
        getRootPane().setDefaultButton(closeButton);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // Set once the dialog is disposed, for example by the close button; a check
                // already running still finishes, but no further check starts.
                closed = true;
            }
        });
        pack();
        setLocationRelativeTo(owner);

        startChecks(urls);
    }

    /**
     * Checks the urls one after another off the event thread and shows each result.
     */
    private void startChecks(final Vector urls)
    {
        Thread checker = new Thread()
        {
            public void run()
            {
                for (int i = 0; i < urls.size() && !closed; i++)
                {
                    final int row = i;
                    // Checks run one at a time in list order; any result other than STATUS_OK
                    // shows as failed.
                    final String state = UrlChecker.checkUrl((String)urls.elementAt(i)) == UrlChecker.STATUS_OK
                        ? Messages.translate("Basic.Ok")
                        : Messages.translate("LinkTestDialog.Failed");
                    // The table model is changed only on the event thread; row and state are final
                    // copies, so each queued update writes its own row.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            model.setValueAt(state, row, 1);
                        }
                    });
                }
            }
        };
        // A daemon thread does not keep the application running if checks are still pending when
        // it ends.
        checker.setDaemon(true);
        checker.start();
    }
}
