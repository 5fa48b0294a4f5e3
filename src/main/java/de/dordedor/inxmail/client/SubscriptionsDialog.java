/*
 * Modal dialog that edits which lists one member is subscribed to. The constructor builds the
 * widgets, wires the listeners and calls load, which binds a MemberSubscriptionsTableModel for the
 * member and snapshots its list ids. OK calls save, which rewrites the member's lists from the
 * table. If they differ from the snapshot, save persists the member through a SwingWorker and
 * restores the snapshot in memory if that fails. Cancel, or Escape while the table has focus, sets
 * the cancelled flag, which the caller reads afterwards through isCancelled.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.IntList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SubscriptionsDialog extends JDialog
{
     /**
      * Member being edited; each call to load replaces it.
      */
     Member target;
     /**
      * List id list as the member returned it in load; save compares against it to skip a needless
      * update and uses it for the rollback if persisting fails.
      */
     ArrayList originalSubscriptions;
     /**
      * Repository fetched from the list context under the key memberContainer; save casts it to
      * PersistentBOContainer to call update.
      */
     MemberRepository memberContainer;
     private JLabel countLabel;
     private JCheckBox selectAllBox;
     private JButton okButton;
     private JButton cancelButton;
     private JTable table;
     private MemberSubscriptionsTableModel tableModel;
     /**
      * True only after Cancel has been pressed; load resets it to false.
      */
     private boolean cancelled;
     private HelpBroker helpBroker;

     public SubscriptionsDialog(Frame owner, Member target, ListContext context)
     {
          super(owner);

          // Bitwise | on booleans evaluates both sides; if either argument is null, the
          // constructor throws IllegalArgumentException before any widget is created.
          if (target == null | context == null)
               throw new IllegalArgumentException();

          memberContainer = (MemberRepository)context.get("memberContainer");
          setTitle(Messages.translate("MemberSubscriptionsDialog.List_Subscriptions"));
          this.setModal(true);
          this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);


          // The help broker is optional; without one, no help key is registered on the root pane.
          helpBroker = (HelpBroker)Messages.get("HELP_BROKER");

          if (helpBroker != null)
               helpBroker.enableHelpKey(this.getRootPane(), "inxmail.mitglieder_tabelle.abonnements_verwalten", null);
          // Order matters: buildLayout creates the table and label that addListeners and load use,
          // and pack runs after load so the size takes in the member's email label.
          buildLayout();
          addListeners();
          load(target);
          pack();
          this.setLocationRelativeTo(owner);
     }

     /**
      * Rebinds the dialog to a member: it snapshots the member's list ids, installs a fresh table
      * model, labels the table with the email plus a colon and clears the cancelled flag, so one
      * dialog can be reused for another member.
      */
     public void load(Member target)
     {
          this.target = target;
          // The cast requires getListIdList to return an ArrayList; any other list type throws
          // ClassCastException here.
          this.originalSubscriptions = (ArrayList)target.getListIdList();
          tableModel = new MemberSubscriptionsTableModel(target);
          table.setModel(tableModel);
          countLabel.setText(new StringBuffer().append(target.getEmail()).append(':').toString());
          cancelled = false;
     }

     /**
      * Copies the checked list ids from the table model onto the member. It then either hides the
      * dialog at once when nothing changed or persists the member in the background.
      */
     private void save()
     {
          // The lists are replaced, not merged: clearing first means that unchecked rows end up
          // unsubscribed.
          target.clearLists();
          IntList subscribedIds = tableModel.getSubscribedIds();

          for (int i = 0; i < subscribedIds.size(); i++)
               target.addToList(subscribedIds.get(i));

          // ArrayList.equals compares elements pairwise in order. Example: snapshot [3, 7] and new
          // [3, 7] hide the dialog without an update, but [7, 3] counts as a change and is saved.
          if (((ArrayList)target.getListIdList()).equals(originalSubscriptions))
          {
               this.setVisible(false);
               return;
          }
          // The update runs in construct on the worker started by start; finished then reports the
          // outcome and hides the dialog, so the dialog stays up until the save completes.
          new SwingWorker(Thread.NORM_PRIORITY)
          {
               // Set only when update returns normally; finished reads it to decide whether to
               // warn.
               boolean saved = false;

               public Object construct()
               {
                    try
                    {
                         ((PersistentBOContainer)memberContainer).update(target);
                         saved = true;
                         return "done";
                    }
                    catch (Exception e)
                    {
                         // restore the subscriptions the member had before
                         target.clearLists();
                         // The snapshot holds Integer elements, unboxed here for addToList, so the
                         // member again carries the subscriptions it had before the dialog.
                         Iterator it = originalSubscriptions.iterator();

                         while (it.hasNext())
                         target.addToList(((Integer)it.next()).intValue());
                         return "done";
                    }
               }

               public void finished()
               {
                    // A failed save shows a warning, but the dialog is hidden either way.
                    if (!saved)
                         JOptionPane.showMessageDialog(SubscriptionsDialog.this,
                                                       Messages.translate("MemberSubscriptionsDialog.Could_not_save_subscriptions"),
                                                       Messages.translate("MemberSubscriptionsDialog.Error_Saving"), JOptionPane.WARNING_MESSAGE);
                    SubscriptionsDialog.this.setVisible(false);
               }
          }.start();
     }

     public boolean isCancelled()
     {
          return cancelled;
     }

     /**
      * Showing the dialog first queues a runnable that selects row 0, column 1 and focuses the
      * table. invokeLater is needed because super.setVisible(true) blocks on a modal dialog, and
      * the runnable then runs in the dialog's own event loop.
      */
     public void setVisible(boolean b)
     {
          if (b)
               javax.swing.SwingUtilities.invokeLater(new Runnable()
          {
               public void run()
               {
                    // An empty table only gets focus, because selecting interval 0..0 would be out
                    // of range.
                    if (table.getRowCount() > 0)
                    {
                         table.addRowSelectionInterval(0, 0);
                         table.addColumnSelectionInterval(1, 1);
                    }
                    table.requestFocus();
               }
          });
          super.setVisible(b);
     }

     private void addListeners()
     {
          // Escape on the dialog itself only hides it and leaves cancelled false, unlike Escape in
          // the table, which goes through the Cancel button.
          this.addKeyListener(new KeyAdapter()
          {
               public void keyPressed(KeyEvent e)
               {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                         setVisible(false);
               }
          });
          selectAllBox.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent ae)
               {
                    if (table.getRowCount() > 0)
                    {
                         // A cell still being edited is committed first, so the editor cannot
                         // write its old value back over the bulk change.
                         if (table.getCellEditor() != null)
                              table.getCellEditor().stopCellEditing();
                         if (selectAllBox.isSelected())
                              tableModel.selectAll();
                         else
                              tableModel.deselectAll();
                         // Reselects row 0, column 1 after the bulk change, as setVisible does on
                         // show.
                         table.addRowSelectionInterval(0, 0);
                         table.addColumnSelectionInterval(1, 1);
                    }
               }
          });
          okButton.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    save();
               }
          });
          // Cancel sets the flag before hiding, so a caller returning from the modal show already
          // sees isCancelled as true.
          cancelButton.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    cancelled = true;
                    setVisible(false);
                    dispose();
               }
          });
          // Enter and Escape are bound on the table while it has focus, where JTable would
          // otherwise use Enter to move between rows; both go through the buttons, so they act
          // exactly like clicking OK or Cancel.
          ActionListener enterKeyListener = new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    if (e.getActionCommand().equals("EnterAction"))
                         okButton.doClick();
               }
          };
          KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
          table.registerKeyboardAction(enterKeyListener, "EnterAction", enterKeyStroke, JComponent.WHEN_FOCUSED);
          ActionListener escapeKeyListener = new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    if (e.getActionCommand().equals("EscapeAction"))
                         cancelButton.doClick();
               }
          };
          KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
          table.registerKeyboardAction(escapeKeyListener, "EscapeAction", escapeKeyStroke, JComponent.WHEN_FOCUSED);
     }

     /**
      * Lays out the email label, the scrolling table, the select-all box and right-aligned OK and
      * Cancel buttons in one vertical box.
      */
     private void buildLayout()
     {
          JPanel mainPanel = new JPanel(new BorderLayout());
          mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
          selectAllBox = new JCheckBox(Messages.translate("Basic.Select_all"));
          selectAllBox.setMnemonic(Messages.getMnemonic("Basic.Select_all.mnemonic"));
          Box centerPanel = Box.createVerticalBox();
          countLabel = new JLabel();
          // BoxLayout aligns children by alignmentX, so each child gets 0.0 to stay flush left.
          countLabel.setAlignmentX(0.0F);
          table = new JTable();
          table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
          JScrollPane sp = new JScrollPane(table);
          sp.setAlignmentX(0.0F);
          java.awt.Dimension prefSize = table.getPreferredScrollableViewportSize();
          // Cuts the table's default viewport to a third of its height to keep the dialog compact;
          // for example, JTable's default height of 400 becomes 133 through integer division.
          prefSize.height /= 3;
          table.setPreferredScrollableViewportSize(prefSize);
          okButton = new JButton(Messages.translate("Basic.Ok"));
          cancelButton = new JButton(Messages.translate("Basic.Cancel"));
          // OK takes Cancel's preferred size so both buttons are the same width.
          okButton.setPreferredSize(cancelButton.getPreferredSize());
          JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
          bottomPanel.setAlignmentX(0.0F);
          bottomPanel.add(okButton);
          bottomPanel.add(Box.createHorizontalStrut(5));
          bottomPanel.add(cancelButton);
          centerPanel.add(countLabel);
          centerPanel.add(Box.createVerticalStrut(6));
          centerPanel.add(sp);
          centerPanel.add(selectAllBox);
          centerPanel.add(Box.createVerticalStrut(11));
          mainPanel.add(centerPanel);
          mainPanel.add(bottomPanel, BorderLayout.SOUTH);
          this.setContentPane(mainPanel);
          // As the default button, OK is also fired by Enter anywhere in the dialog, not only in
          // the table.
          this.getRootPane().setDefaultButton(okButton);
     }
}
