/*
 * Shows a text file's contents in a read-only, scrollable dialog below a label naming the file,
 * with a Close button at the bottom. The constructor reads the whole file into logContent and only
 * then builds the components, which take the text from that buffer. The Close button and the
 * Escape key both hide the dialog, and each time it is shown, focus moves to the Close button.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * JDialog for displaying a log file.
 */
public class LogFileDialog extends JDialog
{
    private String logFilePath;

    private StringBuffer logContent;

    private JButton closeButton;

    private JTextArea logTextArea;

    private Frame owner;

    public LogFileDialog(Frame owner, String title, String logFilePath)
    {
        super(owner, title);

        this.owner = owner; 
        this.logFilePath = logFilePath;
        
        // The Escape key only hides the dialog and does not dispose it, so the same instance can
        // be shown again.
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
            	if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            	{
            		setVisible(false);
            	}
            }});

        // This must come before buildUi, because buildUi fills the text area from logContent.
        readLogFile();

        buildUi();
        
        this.pack();
        
        // This replaces the packed size. Both dimensions come from the owner's width, so an owner
        // 800 pixels wide gives a 600 by 400 dialog.
        this.setSize((owner.getWidth()* 3)/4, owner.getWidth()/2);
        
        this.setLocationRelativeTo(owner);
    }

    // focus the close button once the dialog is shown
    public void setVisible(boolean visibility)
    {
        super.setVisible(visibility);

        if (visibility)
        {
            // The focus request is deferred to a later event so that it runs after the window has
            // actually been shown.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    closeButton.requestFocus();
                }
            });
        }
    }

    public void readLogFile()
    {
        // Read the logfile line by line and generate a StringBuffer from those lines

        String line;
        // readLine strips line terminators, so each line is rejoined with the platform separator,
        // including one after the last line.
        String newLine = System.getProperty("line.separator");
    	
        try
        {
            // the Stringbuffer is read line by line - then just add the next line
            logContent = new StringBuffer();

            // create the logFile from logFilePath 

            File logFile = new File(logFilePath);
            BufferedReader logReader = null;
            
            logReader = new BufferedReader(new FileReader(logFile));

            line = logReader.readLine();
            while (line != null)
            {
                logContent.append(line);
                logContent.append(newLine);
                line = logReader.readLine();
            }
            logReader.close();
        }
        catch (Exception e)
        {
            System.err.println("ex in readLogFileContent :  " + e.getClass().getName());
            e.printStackTrace();
        }
    }

    public void buildUi()
    {
        ActionListener closeButtonListener = new CloseButtonListener();
        JPanel contentPane = new JPanel(new BorderLayout());

        // The buttonPanel has a flow layout centered in order to lay the buttons in the center.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The 12-pixel top border separates the Close button from the text area above it.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        
        String message =	Messages.translate("LogFileDisplayDialog.Log_file")
        					+ " \'" + this.logFilePath + "\'" ;                
        JLabel textLabel = new JLabel(message);
        
        closeButton = new JButton(Messages.translate("Basic.Close"));
        closeButton.addActionListener(closeButtonListener);
        closeButton.setToolTipText(Messages.translate("Basic.Close.ToolTip"));
        
        // following lines will add the logFile content to the dialog
        // if the logFileContent StringBuffer exists, use it
        if (logContent != null)
        {
            logTextArea = new JTextArea(logContent.toString(), 5, 40);
        }
        else
        {
            String noContentMsg = 	Messages.translate("LogFileDisplayDialog.Log_file_is_empty");
            logTextArea = new JTextArea(noContentMsg, 5, 40);
        }
        logTextArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(logTextArea);
        // The scroll pane keeps its minimum width but asks for five times its minimum height.
        scrollPane.setPreferredSize(new Dimension((int) scrollPane.getMinimumSize().getWidth(),
                (int) scrollPane.getMinimumSize().getHeight() * 5));

        buttonPanel.add(closeButton);

        contentPane.add(textLabel, BorderLayout.NORTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

        setContentPane(contentPane);
        // Being the default button lets Enter close the dialog from anywhere in it.
        getRootPane().setDefaultButton(closeButton);

    }
    
    /**
     * The listener hides the dialog only when the event came from a button. Any other source is
     * just printed to standard output.
     */
    class CloseButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            if (ev.getSource() instanceof JButton)
            {
                setVisible(false);
            }
            else
            {
                System.out.println("LogFileDisplayDialog: ev from: " + ev.getSource().getClass().getName());
            }
        }
    }
}
