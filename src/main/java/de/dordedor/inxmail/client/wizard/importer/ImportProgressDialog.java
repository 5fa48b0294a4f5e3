/*
 * Modal dialog that follows a running import. It shows a progress bar, the source, target,
 * imported line count and log file path, plus Stop, Display log and Close buttons. A Swing Timer
 * asks the importer for its line count once a second and maps that count onto the bar. The dialog
 * registers itself on its own PropertyChangeSupport. "importInProgress" events sent there start or
 * stop the timer; on stop they enable Close and Display log and switch the labels to past tense.
 * Stop and window closing fire "buttonPressed" through the same support, so other registered
 * listeners can react.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.LabelledComponent;
import de.dordedor.awt.LabelledComponentGroup;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.wizard.ImportWizardDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Description:  Dialog fuer log-anzeige + Aktionsbuttons
 */
public class ImportProgressDialog extends JDialog implements PropertyChangeListener{
  /**Period that importer will be asked for imported lines*/
	private static final int REFRESH_INTERVAL_MS = 1000;//in milli seconds
	/**
	 * Polling timer, started in the constructor and stopped when importInProgress turns false.
	 */
	private Timer logReader;
  public static final String BUTTON_PRESSED_PROPERTY = "buttonPressed";
  public static final String UPDATE_PROGRESS_PROPERTY = "updateProgressBar";
  public static final String MAX_VALUE_PROPERTY = "maxValue";
  public static final String INCREMENT_PROPERTY = "increment";
  public static final String BUTTON_TEXT_PROPERTY ="buttonText";
	private Frame             parent;
	private String            title;
  private String targetName;
	private int maxValue;
	private JButton displayLogButton,
                  closeButton,
                  stopButton;
	private String logFilePath;//complete file path + filename
  private String stopCommand = "Stop import";
  private String openLogCommand = "openLogFile";
  private String closeCommand = "close";
  private JLabel importedLinesLabel, targetLabel, statusLabel;
  private LabelledComponent importedLinesComponent, targetComponent, sourceComponent, logFileComponent;
  private ImportWizardDialog importWizard;
  private String sourcePath;
  private AbstractImporter importer;
  /**
   * Bar units added per imported line.
   */
  private int increment;
  private JProgressBar progressBar;
  /**
   * Package-visible so WindowCloseListener can fire through it.
   */
  PropertyChangeSupport changeSupport;

  public ImportProgressDialog(ImportWizardDialog importWizard, AbstractImporter importer, Frame wizardDialog, String title,
            String sourcePath, String targetName, String logFilePath,  int maxValue, int increment){
		// The final true makes the dialog modal to the wizard frame.
		super(wizardDialog,title,true);
		
		this.parent=wizardDialog;
		this.title=title;
    this.importer = importer;
    this.maxValue = maxValue;
    this.increment = increment;
    this.sourcePath = sourcePath;
    this.targetName = targetName;
    this.importWizard = importWizard;
    this.logFilePath = logFilePath;

    changeSupport =  new PropertyChangeSupport(this);
    // Registering itself means any "importInProgress" event fired on this support reaches
    // propertyChange.
    changeSupport.addPropertyChangeListener(this);

    // Buttons are created here, so this must precede registerListeners.
    buildComponents();
    
    registerListeners();

		pack();
		setLocationRelativeTo(wizardDialog);
    setResizable(false);
		
		//periodically ask the importer for the imported lines
		logReader = new Timer(REFRESH_INTERVAL_MS, new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// The polled value is capped just below full. With maxValue 1000 and increment 10,
				// 99 lines gives 990, and 100 lines (1000 ≥ 1000) is held at 990. Only
				// propertyChange sets the full value, once the importer reports it has finished.
				if(importer.getLineCount() * increment >= maxValue)
					progressBar.setValue((int)(maxValue * 0.99));
        else
				progressBar.setValue(importer.getLineCount() * increment);

        // The label shows the raw line count, not bar units.
        importedLinesLabel.setText(new Integer(importer.getLineCount()).toString());
			}
		});
		logReader.setRepeats(true);
		// Polling starts before the dialog is shown.
		logReader.start();
	}

  public void setMaxValue(int maxValue){
    // The event carries the old value because it fires before the field changes;
    // PropertyChangeSupport skips it when old equals new.
    this.changeSupport.firePropertyChange(MAX_VALUE_PROPERTY, this.maxValue, maxValue);
		this.maxValue = maxValue;
    this.progressBar.setMaximum(maxValue);
  }
  public int getMaxValue(){
		return this.maxValue;
  }

  /**
   * Only later polls use the new increment; the bar is not redrawn here.
   */
  public void setIncrement(int increment){
    this.changeSupport.firePropertyChange(INCREMENT_PROPERTY, this.increment, increment);
		this.increment = increment;
  }
  public int getIncrement(){
		return this.increment;
  }

  public int getProgressValue(){
		return this.progressBar.getValue();
  }

  public PropertyChangeSupport getChangeSupport(){
    return this.changeSupport;
  }

  public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener){
    this.changeSupport.addPropertyChangeListener(propertyChangeListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener){
    this.changeSupport.removePropertyChangeListener(propertyChangeListener);
  }


  protected void openImportLog(){
    // Delegates to the wizard, which owns the log display.
    this.importWizard.showLog();
  }

  public void propertyChange(PropertyChangeEvent evt){
 		// Only "importInProgress" is handled; its new value must be a Boolean for the cast.
 		if(evt.getPropertyName().equals("importInProgress")){
        boolean               importInProgress = ((Boolean)evt.getNewValue()).booleanValue();

        if (importInProgress){
          logReader.setRepeats(true);
          logReader.start();
        }

        if (!importInProgress){
          logReader.setRepeats(false);
          logReader.stop();
          // Execution has finished really?
          if (this.importer.isFinished()){
            SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								progressBar.setValue(maxValue);
							}
						});
					}

          // Stop is no longer possible, so the controls for after the import take over.
          this.stopButton.setEnabled(false);
          this.displayLogButton.setEnabled(true);
          this.closeButton.setEnabled(true);

          // The labels switch from "import to/from" to the past-tense message keys.
          targetComponent.setLabelText(Messages.translate("ProgressBarDialog.Imported_to") + " ");
          sourceComponent.setLabelText(Messages.translate("ProgressBarDialog.Imported_from") + " ");
    		}
      }
  }

  /**
   * Keeps the path up to its second separator and the file name. Example:
   * "/home/user/data/list.csv" gives start 0 and end 5, which yields "/home/ ... /list.csv".
   * "data/list.csv" has no second separator (end −1), so the full path is returned.
   */
  private String buildSourceDescription(){
    File        file = new File(this.sourcePath);
		String      absPath  = file.getPath();
    int         start = absPath.indexOf(File.separator);
    int         end   = absPath.indexOf(File.separator, start + 1);
		String      path;

    if (end != -1){
			path = absPath.substring(0,end + 1);
      return path + " ... " + File.separator + file.getName();
    }
    else{
			return sourcePath;
    }
  }

	private void registerListeners(){
			// Intercept window closing to notify the 'ImportWizard'
			this.addWindowListener(new WindowCloseListener(this));

      //Listen on Stop-Import-Button
      this.stopButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // Acts only when the command matches stopCommand, which buildComponents assigns to the
          // button.
          if  (e.getActionCommand().equals(stopCommand)){
            changeSupport.firePropertyChange(BUTTON_PRESSED_PROPERTY, false, true);
    		  }
        }
      });

      // Listen to Dialogbuttons
      DialogButtonListener     dbl = new DialogButtonListener();
      this.displayLogButton.addActionListener(dbl);
      this.closeButton.addActionListener(dbl);
		}

			/**Create the layout*/
	private void buildComponents(){
		JPanel    buttonPanel;
		Box       panel;

    // Bar range is 0 to maxValue; the constructor's timer then adds increment per line.
    this.progressBar = new JProgressBar(0, this.maxValue);
 		this.progressBar.setValue(0);//progressbar starts at 0% and goes up to maxValue
 		this.progressBar.setStringPainted(true);//status bar shows % complete
 		this.progressBar.setAlignmentX(JProgressBar.LEFT_ALIGNMENT);

    this.importedLinesLabel = new JLabel();

    this.targetLabel = new JLabel(this.targetName);

    this.sourceComponent =
      new LabelledComponent(Messages.translate("ProgressBarDialog.Import_from") + " ",
                            new JLabel(buildSourceDescription()));
    this.sourceComponent.setLabelHorizontalAlignment(JLabel.LEFT);
    this.sourceComponent.setAlignmentX(LabelledComponent.LEFT_ALIGNMENT);

    this.targetComponent =
      new LabelledComponent(Messages.translate("ProgressBarDialog.Import_to") + " ",
                            this.targetLabel);
    this.targetComponent.setLabelHorizontalAlignment(JLabel.LEFT);
    this.targetComponent.setAlignmentX(LabelledComponent.LEFT_ALIGNMENT);

    this.importedLinesComponent =
      new LabelledComponent(Messages.translate("ProgressBarDialog.Imported_Lines") + " ",
                            this.importedLinesLabel);
 		this.importedLinesComponent.setLabelHorizontalAlignment(JLabel.LEFT);
    this.importedLinesComponent.setAlignmentX(LabelledComponent.LEFT_ALIGNMENT);

    this.logFileComponent =
      new LabelledComponent(Messages.translate("ProgressBarDialog.Import_Log_File") + " ",
                            new JLabel(this.logFilePath));
 		this.logFileComponent.setLabelHorizontalAlignment(JLabel.LEFT);
    this.logFileComponent.setAlignmentX(LabelledComponent.LEFT_ALIGNMENT);

    LabelledComponentGroup lcg = new LabelledComponentGroup();
    lcg.add(this.sourceComponent);
    lcg.add(this.targetComponent);
    lcg.add(this.importedLinesComponent);
    lcg.add(this.logFileComponent);

    this.displayLogButton = new JButton(Messages.translate("ProgressBarDialog.Display_Log"));
		this.displayLogButton.setMnemonic(Messages.getMnemonic("ProgressBarDialog.Display_Log.mnemonic"));
		this.displayLogButton.setActionCommand(this.openLogCommand);
    this.displayLogButton.setToolTipText(Messages.translate("ProgressBarDialog.Display_Log.ToolTip"));
    // Initially disabled
    this.displayLogButton.setEnabled(false);

    this.closeButton = new JButton(Messages.translate("Basic.Close"));
		this.closeButton.setActionCommand(this.closeCommand);
    // Initially disabled
    this.closeButton.setEnabled(false);

    this.stopButton = new JButton(Messages.translate("ProgressBarDialog.Stop_Import"));
    this.stopButton.setMnemonic(Messages.getMnemonic("ProgressBarDialog.Stop_Import.mnemonic"));
    this.stopButton.setToolTipText(Messages.translate("ProgressBarDialog.Stop_Import.ToolTip"));
		this.stopButton.setActionCommand(this.stopCommand);

		// Buttons are right-aligned in order Display log, Close, Stop.
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
		buttonPanel.add(this.displayLogButton);
    buttonPanel.add(this.closeButton);
		buttonPanel.add(this.stopButton);

		// Standardareal erzeugen
    panel = Box.createVerticalBox();
    panel.add(this.progressBar);
    panel.add(Box.createVerticalStrut(12));
    panel.add(this.sourceComponent);
    panel.add(this.targetComponent);
    panel.add(this.importedLinesComponent);
    panel.add(this.logFileComponent);
    panel.add(Box.createVerticalStrut(12));
    panel.add(buttonPanel);
		JPanel    contentPane = new JPanel(new BorderLayout());
		contentPane.add(panel);
		//add empty borders
		contentPane.setBorder(new EmptyBorder(12,12,11,11));
		setContentPane(contentPane);

	}

	class DialogButtonListener implements ActionListener{
		/**
		 * Both buttons hide the dialog instead of disposing it. Display log hides first, then
		 * opens the log.
		 */
		public void actionPerformed(ActionEvent evt){
			if(evt.getActionCommand().equals(openLogCommand)){
        ImportProgressDialog.this.setVisible(false);
				openImportLog();
			}
			else if(evt.getActionCommand().equals(closeCommand)){
        ImportProgressDialog.this.setVisible(false);
			}
		}
	}

}
