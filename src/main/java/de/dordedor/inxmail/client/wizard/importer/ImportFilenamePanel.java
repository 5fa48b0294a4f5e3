/*
 * Wizard page where the user picks the file to import and the list to import into. The constructor
 * takes the last import location from the properties held by Messages and tries to load a native
 * ODBC library. The result decides whether the .adr file filter and the ODBC importer are offered.
 * canProceed depends on isSourceReadable, and every edit of the path fires "panelChanged". When
 * the page is left, setActive picks an importer from the file's name and first characters and
 * loads the data into the table model. It then stores the table model, column model and chosen
 * list as wizard properties for later pages.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.FileChoosePanel;
import de.dordedor.io.ExtentionFileFilter;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Description:  Erstes Panel to import contact-Adressen aus einer Datei<br>
 */
public class ImportFilenamePanel extends WizardPanel implements ImportConstants {

  /**
   * Base directory for relative paths in isSourceReadable, also handed to the FileChoosePanel;
   * comes from the property lastImportFileName, or "." when that is unset.
   */
  private File             lastImportFile;

  private JLabel           label;

  /** source to import from */
  private JTextField       sourceField ;

  /** target to import to */
  private JComboBox        targetCombo;

  private String           name;

  /** Glue for table displaying the parsed table */
  private ImportTableModel tableModel;
  /**
   * Rebuilt around tableModel whenever a new importer is attached in setActive(false).
   */
  private OrderedColumnModel columnModel;
 
  /** source to import from */
  private String resolvedPath;

	/**
	 * Session of the last load; kept so leaving the page again with the same file name skips
	 * reloading.
	 */
	private ImportSettings importer;
	/**
	 * Stays true unless loading the native library fails; gates both the .adr chooser filter and
	 * the choice of OdbcImporter.
	 */
	private boolean addressPlusAvailable = true;

	/** Set when the source could not be read */
	private boolean connectFailed = false;

	public ImportFilenamePanel(Wizard wizard) {
		super(wizard);
    Properties props     = (Properties) Messages.get("inxmail.properties");
    String     lastLocal = props.getProperty("lastImportFileName");
    
    // With no recorded location, fall back to the working directory; mkdir has no effect there
    // because it already exists.
    if (lastLocal == null){
      lastImportFile= new File(".");
      lastImportFile.mkdir();
    }
    else{
      lastImportFile = new File(lastLocal);
    }
						// A missing native library is not fatal: the UnsatisfiedLinkError only
						// switches off the ODBC path.
						try{
								System.loadLibrary("NativeODBCManager");
						}
						catch(UnsatisfiedLinkError ule){
								System.out.println("NativeODBCManager.dll: loading failed => AddressPlus filter won't appear");
								addressPlusAvailable = false;
						}
		// Must run after lastImportFile is set, since buildLayout passes it to the
		// FileChoosePanel.
		buildLayout();
	}

  /**
   * The page may proceed only when the typed path names a readable file that is not a directory.
   */
  public boolean canProceed() {
		return isSourceReadable();
  }
	
	/**
	 * Reports the failure flag left by the last load attempt in setActive(false); does nothing
	 * when that load succeeded.
	 */
	public void nextPressedNotify(){
		if (this.connectFailed){
			JOptionPane.showMessageDialog(
					this.getTopLevelAncestor(),
					Messages.translate("ImportFilenameWizardPanel.Error_while_connecting"),
					Messages.translate("ImportFilenameWizardPanel.Connect_problem"),
					JOptionPane.ERROR_MESSAGE
				);
		}
	}

  public void setActive(boolean active) {

		Wizard wizard = getWizard();
System.out.println("Active: " + active);
		// Neu
		if (active){
			// Load ImportTableModel
			ImportTableModel model = (ImportTableModel) getWizard().getProperty("importTableModel");
		
			// Reuses the model stored by an earlier visit, so returning to the page keeps the same
			// model instance.
			if (model == null){
				tableModel   = new ImportTableModel();

			}
			else{
				tableModel = model;
			}
			

			ListContext lc = (ListContext) getWizard().getProperty("listContext");
			
			// JComboBox leaves the selection unchanged when the stored list is null or not among
			// its items.
			targetCombo.setSelectedItem(lc);

			// Set Cursor focus to Filename field
			SwingUtilities.invokeLater(new Runnable(){
				// Deferred with invokeLater so the focus request runs after the current event has
				// been handled.
				public void run(){
					sourceField.requestFocus();
				}
			});
		}
		// Hinten
		else{

			// get Content of Filename-textfield
			String importFrom = sourceField.getText();

			// Only if wasn't loaded before
			if (importer == null || !(importer.getImportFileName().equals(importFrom))){
				// find out which type of importer is needed
				
				char[] firstBytes = new char[70];
				// Only a name ending in lower-case ".adr", whose first 70 characters contain
				// "STANDARD JET DB" in any case, selects ODBC, and only if the native library
				// loaded. "contacts.ADR" or any .csv goes to CsvImporter. If the file is shorter
				// than 70 characters, the rest of the buffer stays '\0'.
				try{
					(new FileReader(importFrom)).read(firstBytes);
					
					if (
						importFrom.endsWith(".adr") && (new String(firstBytes)).toUpperCase().indexOf("STANDARD JET DB") != -1 
						&& addressPlusAvailable
					){
						importer = new OdbcImporter();
					}
					else{
						importer = new CsvImporter();
					}
					// The session is attached before the column model is built on the table model
					// and before loadData fills it.
					tableModel.setSession(importer);
					columnModel = new OrderedColumnModel(this.tableModel);
					
					// fill Session
					importer.setImportFileName(importFrom);
	
					importer.loadData(tableModel);
					connectFailed = false;

				}catch(Exception e){
					// Nicht gleich schlagen wenn Pfadangabe unkorrekt
					e.printStackTrace();
					// Any failure (missing file, read or load error) marks the connect failure and
					// falls back to a CSV importer. It is fed a fresh, empty temp file, so later
					// pages still receive a model.
					connectFailed = true;
					// make cvs empty
					importer = new CsvImporter();
					tableModel.setSession(importer);
					columnModel = new OrderedColumnModel(this.tableModel);
					File tempFile;
					try{
						// createTempFile creates an empty file in the default temporary directory.
						tempFile = File.createTempFile("temp",".tmp");
						// fill Session
						importer.setImportFileName(tempFile.getPath());
		
						importer.loadData(tableModel);
						importer.setSelectedColumn(-1);
					}
					catch(Exception e2){
						e2.printStackTrace();
					}
				}

				// Checkpum: Structure
				wizard.addProperty("importTableModel",   tableModel);
				// These properties are written only when a load happened. setActive(true) reads
				// the table model back on the next visit.
				wizard.addProperty("tableColumnModel", columnModel);
				wizard.addProperty("listContext", (ListContext)targetCombo.getSelectedItem());
			}
		}
		// The base class is told about the change only after the page's own work is done.
		super.setActive(active);
	}


  /**
   * Tries the path first relative to lastImportFile, then as typed. Example: with base "/data" and
   * text "list.csv", it checks "/data/list.csv" and then "list.csv" against the working directory.
   * An empty text resolves to the base directory itself, so it yields false.
   */
  public boolean isSourceReadable(){
    String           sourcePath = sourceField.getText();
		boolean readable = false;
    File             f = null;

		f = new File(this.lastImportFile, sourcePath);
    if (f.canRead() && (!f.isDirectory())){
			readable = true;
    }
		// Look further
		else{
			f = new File(sourcePath);
			if (f.canRead() && (!f.isDirectory())){
				readable = true;
			}
		}
			// resolvedPath holds the last candidate tried, even when neither candidate was
			// readable.
			this.resolvedPath = f.toString();
		
    return readable;
  }

  /**
   * Fills the combo only once, when it is still empty. Each name is looked up through findByName,
   * and names that yield null are skipped.
   */
  protected void loadTargetLists() {
    if (targetCombo.getItemCount() == 0){
      ListContextContainer lcc = (ListContextContainer) Messages.get("systemListContextContainer");
      ListContext          lc  = null;
				
				Collection names = lcc.getListContextNames();
				for (java.util.Iterator iter = names.iterator(); iter.hasNext(); ){
					String element = (String) iter.next();
          lc = (ListContext) ((BOContainer)lcc).findByName(element);
          if (lc != null) {
            this.targetCombo.addItem(lc);
          }
        }
    }
  }

  private void buildLayout() {
    // Set basic layout
    this.setLayout(new BorderLayout());

    // Create and add header label
    this.add(new JLabel(
      Messages.translate("ImportFilenameWizardPanel.Source_and_Target")), BorderLayout.NORTH);


		// Panel: source
    // Create and add description label
    String           desc  = Messages.translate("ImportFilenameWizardPanel.SourceHelp");
    // Help text shown above the source row, sized 2 rows by 40 columns.
    DescriptionTextArea descLabel = new DescriptionTextArea(desc,2,40);


    // Create and add label for text field
    JLabel        targetListFileLabel =
      new JLabel(Messages.translate("ImportFilenameWizardPanel.Source_File"));
    // Alt+F moves focus to the path field, through setLabelFor below.
    targetListFileLabel.setDisplayedMnemonic(KeyEvent.VK_F);

		FileChoosePanel fcp = new FileChoosePanel(this, this.lastImportFile, 1);


		// The library is probed again here, so addressPlusAvailable reflects this attempt when the
		// filter is added.
		try{
			System.loadLibrary("NativeODBCManager");
		}catch(UnsatisfiedLinkError ule){
			System.out.println("NativeODBCManager.dll: loading failed => AddressPlus filter won't appear");
			addressPlusAvailable = false;
		}
		if(addressPlusAvailable){
			String[] extensions = new String[]{"adr"};
			ExtentionFileFilter ef = new ExtentionFileFilter(extensions, "AdressPlus® Files");
			((JFileChooser) fcp.getChooser()).addChoosableFileFilter(ef);
		}

		// other filter
		String[] extensions = new String[]{"txt","tab","csv"};
		// The delimiter filter is always offered, whether or not ODBC is available.
		ExtentionFileFilter ef = new ExtentionFileFilter(extensions, "Delimiter Separated Values");
		((JFileChooser) fcp.getChooser()).addChoosableFileFilter(ef);

		fcp.setAppendSuffix(true);
		// The path field belongs to fcp. setActive and isSourceReadable read it, and the listeners
		// below watch it.
		this.sourceField = fcp.getPathField();
    targetListFileLabel.setLabelFor(sourceField);


		// Panel: Target
    String           targetHelpText  = Messages.translate("ImportFilenameWizardPanel.targetHelp");
    DescriptionTextArea targetHelpArea = new DescriptionTextArea(targetHelpText,2,40);


    // Create and add label for combo
    JLabel        targetListContextLabel =
      new JLabel(Messages.translate("ImportFilenameWizardPanel.Target_List"));
    targetListContextLabel.setDisplayedMnemonic(KeyEvent.VK_T);

    // Create and add combo for target lists
    targetCombo = new JComboBox();
    targetListContextLabel.setLabelFor(targetCombo);
    // The renderer must be set before loadTargetLists adds items, so they display translated
    // names.
    targetCombo.setRenderer(new ListContextRenderer(this));
    loadTargetLists();

		
		
		// lay it out
		
     // Create new panels
    JPanel           docks = new JPanel(new BorderLayout());
    // comps sits in docks' NORTH, so the grid rows keep their preferred height instead of
    // stretching.
    JPanel           comps = new JPanel();

    // Add components panel
    docks.add(comps, BorderLayout.NORTH);
    this.add(docks);

    // Create some skipers
    Component        skip1 = Box.createVerticalStrut(6);
    Component        skip2 = Box.createVerticalStrut(6);
    Component        skip3 = Box.createVerticalStrut(6);
    Component        skip4 = Box.createVerticalStrut(24);

    // do layout
    GridBagLayout    layout = new GridBagLayout();
    // One constraints object is reused for every cell. GridBagLayout.setConstraints stores a copy,
    // so changing cons afterwards does not affect cells already added. Rows 0–7 alternate struts
    // and content. Struts and help texts span both columns, and labels and inputs sit in columns 0
    // and 1.
    GridBagConstraints cons   = new GridBagConstraints();
    comps.setLayout(layout);

		// Add skiper1
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill   = GridBagConstraints.NONE;
		cons.gridx  = 0;
		cons.gridy  = 0;
		cons.weightx = 0.0;
		cons.gridwidth = 2;
		layout.setConstraints(skip1, cons);
		comps.add(skip1);

		// Add descLabel
		cons.gridx = 0;
		cons.gridy = 1;
		layout.setConstraints(descLabel, cons);
		comps.add(descLabel);

		// Add skiper2
		cons.gridx = 0;
		cons.gridy = 2;
		layout.setConstraints(skip2, cons);
		comps.add(skip2);

    // Add targetListFileLabel
    cons.gridx = 0;
    cons.gridy = 3;
    cons.weightx = 0.5;
		cons.gridwidth = 1;
    layout.setConstraints(targetListFileLabel, cons);
    comps.add(targetListFileLabel);

    // Add filename-textfield
    cons.gridx = 1;
    cons.gridy = 3;
    // HORIZONTAL fill stays in effect for the row-4 strut until it is reset to NONE for the target
    // help.
    cons.fill  = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(fcp, cons);
    comps.add(fcp);



		// skiper4
		cons.gridx = 0;
    cons.gridy = 4;
		cons.weightx = 0.0;
		cons.gridwidth = 2;
		layout.setConstraints(skip4, cons);
		comps.add(skip4);


		// Add targetHelpArea
		cons.gridx = 0;
		cons.gridy = 5;
		cons.fill = GridBagConstraints.NONE;
		layout.setConstraints(targetHelpArea, cons);
		comps.add(targetHelpArea);

		// Add skiper3
		cons.gridx = 0;
		cons.gridy = 6;
		layout.setConstraints(skip3, cons);
		comps.add(skip3);

		// Add targetListContextLabel
		cons.gridx = 0;
		cons.gridy = 7;
		cons.weightx = 0.5;
		cons.gridwidth = 1;
		layout.setConstraints(targetListContextLabel, cons);
		comps.add(targetListContextLabel);

		// Add targetCombo
		cons.gridx = 1;
		cons.gridy = 7;
		layout.setConstraints(targetCombo, cons);
		comps.add(targetCombo);


    // Add listener so that text changed will notify
    sourceField.getDocument().addDocumentListener(new DocumentListener(){
      public void changedUpdate(DocumentEvent e){
        firePropertyChange("panelChanged", false, true);
      }
      public void insertUpdate(DocumentEvent e){
        firePropertyChange("panelChanged", false, true);
      }
      public void removeUpdate(DocumentEvent e){
        firePropertyChange("panelChanged", false, true);
      }
    });

		// Shared by the browse button and Enter in the path field, but it only refocuses when the
		// event source is a JTextField.
		SourceFocusListener sourceFocusListener = new SourceFocusListener();
		fcp.getBrowseButton().addActionListener(sourceFocusListener);
		this.sourceField.addActionListener(sourceFocusListener);
		// Typed keys also fire "panelChanged", on top of the document listener.
		this.sourceField.addKeyListener(new SourceKeyListener(this));
	}


  // innerklasses
  static class SourceKeyListener extends KeyAdapter{
		private final ImportFilenamePanel panel;

		SourceKeyListener(ImportFilenamePanel panel){
			this.panel = panel;
		}
		
		@Override
		public void keyTyped(KeyEvent e){
			// Fires through the panel because the listener is static and holds the panel
			// explicitly.
			this.panel.firePropertyChange("panelChanged", false, true);
		}
	}

	/** Requests the focus for the source field if the <code>ActionEvent</code> comes from a <code>JTextField</code> */
	class SourceFocusListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
			// Browse button events are ignored here; only Enter in the text field returns focus to
			// it.
			if(e.getSource() instanceof JTextField){
				sourceField.requestFocus();
			}
    }
	}

  /**
   * Renders list contexts in the combo, using ComboBox colours and font read from UIManager once
   * at construction.
   */
  static class ListContextRenderer extends JLabel
    implements ListCellRenderer
  {
    private Color                            selectedForeground;
    private Color                            selectedBackground;
    private Color                            foreground;
    private Color                            background;
    private Font                             font;
		private final ImportFilenamePanel panel;

    public ListContextRenderer(ImportFilenamePanel panel){
			this.panel = panel;
      setOpaque(true);

      selectedForeground = UIManager.getColor("ComboBox.selectionForeground");
      selectedBackground = UIManager.getColor("ComboBox.selectionBackground");
      foreground         = UIManager.getColor("ComboBox.foreground");
      background         = UIManager.getColor("ComboBox.background");

      font               = UIManager.getFont("ComboBox.font");
    }

    // implements ListCellRenderer
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus)
    {
      setFont(font);
      setBackground( (isSelected) ? selectedBackground : background);
      setForeground( (isSelected) ? selectedForeground : foreground);
      String displayedName = value.toString();

      if (value instanceof ListContext) {
        ListContext listContext = (ListContext) value;
        // The names of system contexts are message keys and get translated. User lists show their
        // raw name.
        if (listContext.isSystemContext()){
          displayedName = Messages.translate(listContext.getName());
        }
        else{
          displayedName = listContext.getName();
        }
      }
      // The same label is reused for every cell, so the colours and text must be set on each call.
      setText(displayedName);

      return this;
    }
  }
}
