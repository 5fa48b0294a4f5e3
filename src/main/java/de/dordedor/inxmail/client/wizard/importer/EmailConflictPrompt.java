/*
 * Shows a warning dialog that explains why an email address failed validation and asks whether to
 * import it anyway, with Yes, Yes to all, No and No to all buttons. A caller sets the error code
 * and address, invokes run, then reads the chosen button index through getAnswer. The ANSWER_
 * constants match the positions of the buttons in the options array.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.Messages;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class EmailConflictPrompt implements Runnable
{
    // answers of the dialog
    public static final int ANSWER_YES = 0;
    public static final int ANSWER_YES_TO_ALL = 1;
    public static final int ANSWER_NO = 2;
    public static final int ANSWER_NO_TO_ALL = 3;
    
    /**
     * Stays 0 (ANSWER_YES) until run has completed, and becomes -1 (JOptionPane.CLOSED_OPTION) if
     * the dialog is closed without pressing a button.
     */
    private int answer;
    private int errorCode;
    private String address;
    private Frame owner;

    public EmailConflictPrompt(Frame owner)
    {
        super();
        this.owner = owner;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public void setErrorCodeAndAddress(int error, String address)
    {
        this.errorCode = error;
        this.address = address;
    }

    public void run()
    {
        String message;
        
        // describe why the address is not valid
        
        message = Messages.translateFormat("EMailAddressConflictDialog.Email_address_not_valid", "'" + this.address + "'") + "\n";
        
        // Codes -1 through -6 each append one translated reason after the first line, for example
        // -2 appends the Basic.NO_DOT text. Any other code leaves only the "not valid" line.
        switch (this.errorCode)
        {
    	    case -1 :
    	        message = message + Messages.translate("Basic.NO_AT") ;
    	        break;
    	        
    	    case -2 :
    	        message = message + Messages.translate("Basic.NO_DOT") ;
    	        break;
    	    case -3 :
    	        message = message + Messages.translate("Basic.NO_CHAR_BEFORE_AT");
    	        break;
    	        
    	    case -4 :
    	        message = message + Messages.translate("Basic.NO_CHAR_AFTER_AT");
    	        break;
    	        
    	    case -5 :
    	        message = message + Messages.translate("Basic.NO_CHAR_AFTER_DOT");
    	        break;
    	        
    	    case -6 :
    	        message = message + Messages.translate("Basic.ILLEGAL_CHAR");
    	        break;
        }
    
        String completeMessage = message + '\n' + Messages.translate("EMailAddressConflictDialog.Import_anyway");
        
        Object[] options =
        {
                Messages.translate("EMailAddressConflictDialog.Yes"),
                Messages.translate("EMailAddressConflictDialog.Yes_to_all"),
                Messages.translate("EMailAddressConflictDialog.No"),
                Messages.translate("EMailAddressConflictDialog.No_to_all") };
        
        // options[2] ("No") is the initial value, so the button preselected is the one that
        // declines importing this address.
        this.answer = JOptionPane.showOptionDialog(this.owner, completeMessage,
                Messages.translate("EMailAddressConflictDialog.HeaderTitle"),JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE, null, options, options[2]);
    }
    
    public int getAnswer()
    {
        return this.answer;
    }
}
