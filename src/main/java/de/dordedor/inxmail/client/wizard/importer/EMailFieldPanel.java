/*
 * Shows the import data in a table and lets the user pick the column that holds e-mail addresses,
 * either by clicking or by accepting an automatic guess. setActive(true) fetches the shared
 * ImportTableModel from the wizard and takes the column stored in its session or, failing that,
 * guesses one. applyColumnSelection then turns the chosen view index into a model index and fires
 * it as a property change. canProceed allows the next step only once a model index is set. Leaving
 * the panel publishes a new column model and empties any stored excluded-column list that the
 * fields panel uses.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Wizard panel to choose the e-mail column of the import data.
 */
public class EMailFieldPanel
    extends WizardPanel
    implements ImportConstants{
    /** Table where column is shown */
    JTable columnTable;
    /** Table with model used to import/process data */
    private ImportTableModel importModel;
    /** Table model settings for columnTable */
    private TableColumnModel columnModel;

    /** Index of email column to import from the source file */
    private int emailColumnModelIndex = -1;

    /** Index of selected by user column*/
    int selectedColumnIndex = -1;


    public EMailFieldPanel(Wizard wizard) {
        super(wizard);
        buildLayout();
    }

    /**
     * Template method.
     */
    public boolean canProceed() {
        return emailColumnModelIndex != -1;
    }

    /** Called when this panel is shown. */
    public void setActive(boolean active) {
        if ( active ) {
            importModel = (ImportTableModel)getWizard().getProperty(ImportConstants.TABLE_MODEL_PROPERTY);
            columnModel = new OrderedColumnModel(importModel);
            columnModel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A column already kept in the session skips the guess. -1 means no column has been
            // chosen yet.
            emailColumnModelIndex = importModel.getSession().getSelectedColumn();
            if (emailColumnModelIndex == -1) {
                columnTable.setModel(importModel);
                // The import model listens to this panel, so it receives each
                // EMAIL_COLUMN_INDEX_PROPERTY change that applyColumnSelection fires.
                addPropertyChangeListener(importModel);
                selectEmailColumn();
            }
            applyColumnSelection();
            // Focus is requested after pending events, once the panel is shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    columnTable.requestFocus();
                }
            });

        } else {
            //callback when the panel is left
            getWizard().addProperty(ImportConstants.COLUMN_MODEL_PROPERTY, new OrderedColumnModel(importModel));
            if (getWizard().getProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY) != null)
                ((DefaultListModel)getWizard().getProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY)).clear();
        }
        super.setActive(active);

    }


    private void selectEmailColumn() {
        // Row 1 is sampled when at least two rows exist, otherwise row 0. With no rows nothing is
        // guessed and selectedColumnIndex keeps its value.
        int rowIndex = importModel.getRowCount();
        if ( rowIndex > 0 ) {
            // Look at the second row if possible
            if ( rowIndex > 1 ) {
                rowIndex = 1;
            } else {
                rowIndex = 0;
            }
            for ( int col=0; col<importModel.getColumnCount(); col++ ) {
                String email =
                    importModel.getValueAt(rowIndex, col).toString();
                // A value counts as an address only when '@' appears after its first character:
                // "a@b" (index 1) passes and "@b" (index 0) does not.
                if ( email.indexOf('@') > 0 ) {
                    emailColumnModelIndex = col;
                    break;
                }
            }
            // Converts the model index to a view position by counting the columns before it; with
            // reordering off, model index 2 gives view index 2. With no match the index stays 0,
            // so the first column becomes the choice.
            selectedColumnIndex = 0;
            if ( emailColumnModelIndex != -1 ) {
                Enumeration columns = columnTable.getColumnModel().getColumns();
                while ( columns.hasMoreElements() ) {
                    TableColumn column = (TableColumn)columns.nextElement();
                    if ( column.getModelIndex() == emailColumnModelIndex ) {
                        break;
                    }
                    selectedColumnIndex++;
                }
            }
        }
    }

    public void applyColumnSelection() {
        try {
            // -1, from a click outside all columns, leaves the current choice unchanged.
            if (selectedColumnIndex != -1) {
                TableColumnModel columnModel = columnTable.getColumnModel();
                emailColumnModelIndex =
                    columnModel.getColumn(selectedColumnIndex).getModelIndex();
                // Because the old value is given as -1, the event fires for any chosen index, even
                // one that repeats the previous choice.
                firePropertyChange(
                        ImportConstants.EMAIL_COLUMN_INDEX_PROPERTY,
                        -1, emailColumnModelIndex);
                // Selecting and scrolling are deferred to the event queue. The selection listener
                // then sees its index equal to selectedColumnIndex and does not call back here.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            columnTable.setColumnSelectionInterval(
                                selectedColumnIndex, selectedColumnIndex);
                            columnTable.scrollRectToVisible(
                                columnTable.getCellRect(0,
                                                        selectedColumnIndex, false));
                        }
                    });

            }
        } catch (IndexOutOfBoundsException exc) {
           // An index past the last column lands here, and emailColumnModelIndex keeps its
           // previous value.
           System.out.println("email field index is out of bounds: " + exc);
        }
    }

    public void buildLayout() {
        setLayout(new BorderLayout());
        add(new JLabel(Messages.translate(
                "EMailFieldChoosingPanel.E-mail_Column")),
            BorderLayout.NORTH);

        String helpMsg = Messages.translate("EMailFieldChoosingPanel.Please_select");
        DescriptionTextArea descriptionTextArea =
                new DescriptionTextArea(helpMsg);

        // Added without a constraint, the help text fills the centre region of the BorderLayout.
        add(descriptionTextArea);

        //add JTable
        columnTable = new JTable();
        columnTable.setToolTipText(
            Messages.translate("Basic.Import_Preview"));
        columnTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnTable.setColumnSelectionAllowed(true);
        columnTable.setRowSelectionAllowed(false);
        columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Reordering is off, so the view positions counted in selectEmailColumn stay fixed.
        columnTable.getTableHeader().setReorderingAllowed(false);
        columnTable.getTableHeader().
            addMouseListener(new ColumnHeaderClickListener(this));

        columnTable.getColumnModel().getSelectionModel().
            addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        int i = columnTable.getSelectedColumn();
                        // Skips adjusting events, empty selections and the selection that
                        // applyColumnSelection sets itself, which already equals
                        // selectedColumnIndex.
                        if (!e.getValueIsAdjusting() && (i != -1) &&
                                (selectedColumnIndex != i)) {
                            selectedColumnIndex = i;
                            applyColumnSelection();
                        };
                    };
                });

        // Escape and Enter in the table cancel or advance the wizard.
        columnTable.addKeyListener(new NavigationKeyListener(this));

        JScrollPane previewScrollPane =
            new JScrollPane(columnTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        previewScrollPane.setPreferredSize(new Dimension(0, PREVIEW_HEIGHT));
        add(previewScrollPane, BorderLayout.SOUTH);

    }
}
