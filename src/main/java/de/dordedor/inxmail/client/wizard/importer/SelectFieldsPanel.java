/*
 * Lets the user split the import columns between an included list and an excluded list, with a
 * preview table that shows only the included columns. Every move, whether from the buttons, double
 * clicks or preview clicks, goes through moveSelected. That method updates both list models and
 * adds or removes the matching preview column in the same step. Both lists keep the session's
 * column-name order through ColumnListModel.insertSorted. The excluded model is stored as a wizard
 * property between visits, so a return visit restores it, while a missing or empty one rebuilds
 * both lists from all columns.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Wizard panel to choose the columns to import.
 */
public class SelectFieldsPanel
    extends WizardPanel
    implements ImportConstants{

    /**
     * Parent wizard pane
     */
    private  Wizard wizard;

    /**
     * Preview table contains all assigned
     * columns for drawing headers
     */
    private JTable previewTable;

    /**
     * Model for included columns list
     */
    JList includeList;
    /**
     * Each list has its own ColumnListModel, and both are built on the first activation.
     */
    private ColumnListModel includeModel;

    /**
     * Model for excluded columns list
     */
    JList excludeList;
    /**
     * On a return visit with stored exclusions, this field is set to the stored model object
     * itself.
     */
    private ColumnListModel excludeModel;

    /**
     * Model of all columns to import
     */
    private ImportTableModel importModel;

    /**
     * Assign selected columns from
     * include to exclude list
     */
    JButton includeButton;

    /**
     * Assign selected columns from exclude
     * list to include list
     */
    JButton excludeButton;


    /**
     * Selected index in include and exclude list
     */
    int selectedIncludeIndex = 0;
    /**
     * These remember the last index handled in each list. moveSelected, the focus listeners and
     * the preview click listener all read and write them.
     */
    int selectedExcludeIndex = 0;

    /**
     * Constructor for the SelectFieldsPanel
     *
     */
    public SelectFieldsPanel(Wizard wizard) {
        super(wizard);
        buildLayout();
        addListeners();
    }

    /** Perform input validation, stores values to model,
     * return true if allows to enter next step, false otherwise.
     */
    public boolean canProceed() {
       // Always true, because moveSelected already refuses to exclude the e-mail column.
       return true;
    }

    /**
     * Initialize on activation
     */
   public void setActive(final boolean active) {
      super.setActive(active);

      if (active) {
         // The models are created only on the first activation, and later visits reuse them.
         if (importModel == null) {
             importModel = (ImportTableModel)getWizard().getProperty(ImportConstants.TABLE_MODEL_PROPERTY);
             previewTable.setModel(importModel);
             includeModel = new ColumnListModel(this, importModel);
             includeList.setModel(includeModel);
             excludeModel = new ColumnListModel(this, importModel);
             excludeList.setModel(excludeModel);
         }
         //if user already been in this state - set exclude list from property
         if (getWizard().getProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY) != null &&
             ((ListModel)getWizard().getProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY)).getSize() != 0 ) {
             // Stored, non-empty exclusions mean a return visit. Excluded names are removed from
             // the preview, other names are added to the include list if absent, and the e-mail
             // column name is neither added nor removed.
             excludeModel = (ColumnListModel)getWizard().getProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY);
             for (Object column: importModel.getSession().getColumnNames()) {
                if (!column.equals(ImportConstants.EMAIL_COLUMN_NAME)) {
                    //add all columns from model that are not excluded to include list
                    if (!excludeModel.contains(column)) {
                        if (!includeModel.contains(column))  includeModel.addElement(column);
                    } else {
                        //exclude all variables from properties
                        try {
                           // JTable.getColumn throws IllegalArgumentException when no column has
                           // this identifier, for instance one removed on an earlier visit.
                           previewTable.getColumnModel().removeColumn(previewTable.getColumn(column));
                        } catch (IllegalArgumentException exc1) {
                           // nothing to do if there is no corresponding column in the table
                        }
                    }
                }
             }
         } else {
             // On a first visit, or with no exclusions, every column name goes to the include list
             // in session order. The preview then takes the column model that EMailFieldPanel
             // stored when it was left.
             includeModel.replaceAll(importModel.getSession().getColumnNames().toArray());
             excludeModel.clear();
             previewTable.setColumnModel((OrderedColumnModel)getWizard().getProperty(ImportConstants.COLUMN_MODEL_PROPERTY));
         }
         // Focus goes to the include list after pending events, once the panel is shown.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               includeList.requestFocus();
            }
         });

      }
      else {
          // Saved so the next activation restores the exclusions. EMailFieldPanel clears this
          // model when it is left.
          getWizard().addProperty(ImportConstants.EXCLUDED_COLUMNS_MODEL_PROPERTY, excludeModel);
          System.out.println("SelectFieldsToImportPanel: " +
                             previewTable.getColumnModel().getColumnCount());
      }
   }

    /**
     * Handle event moving columns between
     * include and exclude list, make all
     * necessary modifications on include, exclude
     * models and affected tables content
     * @param   fromInclude true to move from include to exclude list,
     *          false to move from exclude to include list
     */
    public void moveSelected(boolean fromInclude) {
        //column move from include list
        if (fromInclude) {
          // getSelectedIndex returns the lowest selected index, so each call handles one item and
          // the recursion below handles the rest of a multiple selection.
          selectedIncludeIndex = includeList.getSelectedIndex();
          //nothing selected
          if (selectedIncludeIndex == -1) return;
          String key = (String)includeList.getModel().getElementAt(selectedIncludeIndex);
          // The e-mail column is refused with a warning and then deselected. Without the
          // deselection, the recursion below would find it selected again and never end.
          if (key.equals(ImportConstants.EMAIL_COLUMN_NAME)) {
              JOptionPane.showMessageDialog(this.getTopLevelAncestor(),
                                            Messages.translateFormat(
                                                 "SelectFieldsToImportPanel.Column_must_be_imported",
                                                            new StringBuffer().append("'")
                                                               .append(ImportConstants.EMAIL_COLUMN_NAME.trim())
                                                                  .append("'")
                                                                     .toString()),
                                            Messages.translate("SelectFieldsToImportPanel.Error_Deselecting_Column"),
                                            JOptionPane.WARNING_MESSAGE);
              includeList.removeSelectionInterval(selectedIncludeIndex, selectedIncludeIndex);
          } else {
              // The preview column is found by its identifier and removed before the name moves
              // into the excluded list at its session position.
              TableColumn tableColumn = previewTable.getColumn(key);
              previewTable.getColumnModel().removeColumn(tableColumn);
              excludeModel.insertSorted(((ColumnListModel)includeList.getModel()).remove(selectedIncludeIndex));
          }
          // Repeats while any item stays selected. Removing the handled item shifts the rest up,
          // so the next call takes the new lowest index. Focus stays on the include list unless it
          // is now empty.
          if (includeList.getSelectedIndex() != -1) moveSelected(fromInclude);
          if (includeList.getModel().getSize() > 0)
              includeList.requestFocus();
          else excludeList.requestFocus();
        } else {
            //column move from exclude list
            selectedExcludeIndex = excludeList.getSelectedIndex();
            //nothing selected
            if (selectedExcludeIndex == -1) return;
            // The name's position in the session column names is its model index, so the new
            // preview column shows the right data. addColumn appends it at the right end of the
            // preview.
            int newColumnIndex = importModel.getSession().getColumnNames().indexOf(excludeList.getModel().getElementAt(selectedExcludeIndex));
            TableColumn tableColumn = new TableColumn(newColumnIndex);
            tableColumn.setHeaderValue(importModel.getSession().getColumnNames().get(newColumnIndex));
            previewTable.getColumnModel().addColumn(tableColumn);
            // The name moves into the include list at its session position.
            includeModel.insertSorted(((ColumnListModel)excludeList.getModel()).remove(selectedExcludeIndex));
            // Repeats for the remaining selected items, then keeps focus on the excluded list
            // unless it is now empty.
            if (excludeList.getSelectedIndex() != -1) moveSelected(fromInclude);
            if (excludeList.getModel().getSize() > 0) excludeList.requestFocus();
            else includeList.requestFocus();
            }
           System.out.println("Column Number: " + excludeList.getModel().getSize());

    }

    /**
     * Add Listeners to Lists, Buttons
     */
    private void addListeners() {
        // add focus listener for include list to show selection list even if focus on Import Preview panel
        // or exclude panel
        includeList.addListSelectionListener(
               new ListSelectionListener() {
                  // Any selection change re-enables this list's button, and the focus listeners
                  // disable the other list's button.
                  public void valueChanged(ListSelectionEvent event) {
                      includeButton.setEnabled(true);
                  }
            });

        // The double-click and focus listeners reach this panel's lists, buttons and stored
        // indices through their owner reference.
        includeList.addMouseListener(new IncludeDoubleClickListener(this));

        includeList.addFocusListener(new IncludeFocusListener(this));


        excludeList.addListSelectionListener(
               new ListSelectionListener() {
                  public void valueChanged(ListSelectionEvent event) {
                      excludeButton.setEnabled(true);
                  }
            });

        excludeList.addMouseListener(new ExcludeDoubleClickListener(this));

        excludeList.addFocusListener(new ExcludeFocusListener(this));

        // includeButton moves the selection out of the include list, and excludeButton moves it
        // back.
        includeButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                      moveSelected(true);
                    }
                });

        excludeButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                      moveSelected(false);
                    }
                });
        // One listener serves both header and body, so a click anywhere in a preview column
        // selects the matching include list entry.
        HeaderClickListener listener = new HeaderClickListener(this);
        previewTable.getTableHeader().addMouseListener(listener);
        previewTable.addMouseListener(listener);
    }

    /**
     * Build Layout for SelectFieldsPanel
     *
     */
    private void buildLayout() {
        setLayout(new BorderLayout(5,5));
        setPreferredSize(new Dimension(450, 320));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(Messages.translate("SelectFieldsToImportPanel.Columns_to_Import")),
                             BorderLayout.NORTH);
        JPanel chooseColumnPanel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        chooseColumnPanel.setLayout(gridBagLayout);
        GridBagConstraints c = new GridBagConstraints();
        JLabel includeLabel =
            new JLabel(Messages.translate("SelectFieldsToImportPanel.Include"));
        includeLabel.setDisplayedMnemonic((int)'I');
        JLabel excludeLabel =
            new JLabel(Messages.translate("SelectFieldsToImportPanel.Exclude"));
        excludeLabel.setDisplayedMnemonic((int)'E');


        includeList = new JList();
        includeList.setCellRenderer(new ColumnCellRenderer(this));
        includeLabel.setLabelFor(includeList);
        excludeList = new JList();
        excludeLabel.setLabelFor(excludeList);

        includeButton = new JButton(">");
        includeButton.setMnemonic(KeyEvent.VK_LEFT);

        excludeButton = new JButton("<");
        excludeButton.setMnemonic(KeyEvent.VK_RIGHT);

        //add labels "excluded" "included" to control panel
        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        // setConstraints stores a copy of c for each component, and add without constraints keeps
        // that copy. So the include label sits in column 0 and the exclude label in column 2,
        // whatever the add order.
        gridBagLayout.setConstraints(includeLabel, c);
        chooseColumnPanel.add(excludeLabel);
        c.gridx = 2;
        gridBagLayout.setConstraints(excludeLabel, c);
        chooseColumnPanel.add(includeLabel);

        //add scrolling lists with included and excluded columns
        //to control panel
        c.gridx = 0;
        c.gridy = 1;
        // Both lists span rows 1 and 2, beside the two buttons stacked in column 1.
        c.gridheight = 2;
        Dimension listPrefSize = new Dimension(175, 110);
        JScrollPane includeListScrollPane = new JScrollPane(includeList);
        includeListScrollPane.setPreferredSize(listPrefSize);
        gridBagLayout.setConstraints(includeListScrollPane, c);
        chooseColumnPanel.add(includeListScrollPane);
        c.gridx = 2;
        JScrollPane excludeListScrollPane = new JScrollPane(excludeList);
        excludeListScrollPane.setPreferredSize(listPrefSize);
        gridBagLayout.setConstraints(excludeListScrollPane, c);
        chooseColumnPanel.add(excludeListScrollPane);

        //add button to switch column from included to excluded and vice verse
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 1;
        // The buttons keep their natural size and sit centred in their cells.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        gridBagLayout.setConstraints(includeButton, c);
        chooseColumnPanel.add(excludeButton);
        c.gridy = 2;
        gridBagLayout.setConstraints(excludeButton, c);
        chooseColumnPanel.add(includeButton);

        panel.add(chooseColumnPanel, BorderLayout.CENTER);
        add(panel, BorderLayout.NORTH);

        previewTable = new PreviewTable(this);
        previewTable.setToolTipText(Messages.translate("Basic.Import_Preview"));
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        previewTable.setColumnSelectionAllowed(true);
        previewTable.setRowSelectionAllowed(false);
        // Header reordering is off, so each preview column keeps the position it was added at.
        previewTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane previewScrollPane =
            new JScrollPane(previewTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        previewScrollPane.setPreferredSize(new Dimension(0, PREVIEW_HEIGHT));
        add(previewScrollPane, BorderLayout.SOUTH);
    }

    /**
     * Simple model for include and exclude lists
     */
   static class ColumnListModel extends DefaultListModel {

       private final SelectFieldsPanel owner;

       /**
        * Creates a list model ordered by the column order of the given model
        */
       public ColumnListModel(SelectFieldsPanel owner, ImportTableModel model) {
           this.owner = owner;
           importModel = model;
       }

       /**
        * Inserts object to list and order column names
        */
       public void insertSorted(Object obj) {
           // Example: with session names [a, b, c, d] and list [a, d], c has index 2. a's index 0
           // is not greater but d's index 3 is, so c goes in at position 1, giving [a, c, d]. A
           // name whose index exceeds all others is appended.
           boolean isEOL = false;
           int index = importModel.getSession().getColumnNames().indexOf(obj);
           //search for position and insert object in list
           for (int i = 0; i < size(); ++i) {
              if (index < importModel.getSession().getColumnNames().indexOf(toArray()[i])) {
                    add(i, obj);
                    isEOL = true;
                    break;
              }
           }
           if (!isEOL) super.addElement(obj);

           // Listeners also receive a change event for the first position that holds obj.
           fireContentsChanged(this, indexOf(obj), indexOf(obj));

       }
       public void replaceAll(Object[] obj) {
            // Names are inserted one by one, and since they arrive in session order, each lands at
            // the end.
            clear();
            int j = 0;

            while (j < obj.length)
               insertSorted(obj[j++]);
            fireContentsChanged(this, j, obj.length);
       }

       /**
        * Supplies the session column order used for sorting, and is set by the constructor.
        */
       ImportTableModel importModel;

   }

   static class ColumnCellRenderer
       extends JLabel
       implements ListCellRenderer
   {
       private final SelectFieldsPanel owner;

       public ColumnCellRenderer(SelectFieldsPanel owner) {
           this.owner = owner;
           // Opaque so that the background colour chosen in getListCellRendererComponent is
           // painted.
           setOpaque(true);

           // Colours and font come from the look and feel once, at construction, not from the list
           // being drawn.
           selectedForeground = UIManager.getColor("List.selectionForeground");
           selectedBackground = UIManager.getColor("List.selectionBackground");
           foreground = UIManager.getColor("List.foreground");
           background = UIManager.getColor("List.background");
           font = UIManager.getFont("List.font");
       }


       public Component getListCellRendererComponent(JList list,
                                                     Object value,
                                                     int index,
                                                     boolean isSelected,
                                                     boolean cellHasFocus)
       {
         //selected model for index
         String valueStr = value.toString();
         //make email column bold and as email
         if (valueStr.equals(ImportConstants.EMAIL_COLUMN_NAME)){
            // The e-mail column name is matched with its spaces and shown trimmed and in bold.
            // Every other value uses the plain list font.
            valueStr = valueStr.trim();
            setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
         } else
            setFont(font);
         setText(valueStr);
         setBackground(isSelected ? selectedBackground : background);
         setForeground(isSelected ? selectedForeground : foreground);

         // The same label serves every cell, so font, text and colours are reset on each call.
         return this;
       }
       private Color selectedBackground,
                      background,
                      selectedForeground,
                      foreground;
       private Font font;
     }

   /**
    * Internal class for handling click events on
    * preview table and its columns header
    *
    */
   static class HeaderClickListener extends MouseAdapter {
      HeaderClickListener(SelectFieldsPanel owner) {
          this.owner = owner;
      }

      public void mouseClicked(MouseEvent e) {
         if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
             // The column's view position in the preview is used directly as the include list
             // index.
             owner.selectedIncludeIndex = owner.previewTable.columnAtPoint(e.getPoint());
             owner.includeList.setSelectedIndex(owner.selectedIncludeIndex);
             owner.includeList.ensureIndexIsVisible(owner.selectedIncludeIndex);
             owner.includeList.requestFocus();
         }
         // Both clicks of a double click run the selection above, and the second one also moves
         // that entry to the excluded list through the include button.
         if (e.getModifiers() == MouseEvent.BUTTON1_MASK &&
             e.getClickCount() == 2) {
             owner.includeButton.doClick();
         }
      }

      private final SelectFieldsPanel owner;

   }
}
