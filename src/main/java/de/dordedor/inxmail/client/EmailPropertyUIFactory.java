/*
 * Supplies a validating editor and plain default renderers for an email property. The editor wraps
 * a TabbingTextField. On stopCellEditing it trims and parses the text, then checks the result with
 * RFCUtils. A non-empty value that fails shows a warning and keeps the editor open.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.AddressParser;
import de.dordedor.util.RFCUtils;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EmailPropertyUIFactory implements EditorRendererProvider {

	public EmailPropertyUIFactory() {
	}
	
	public Object getEditor(Class type) {
		Object result;
		if (type == JTable.class || type == JList.class) {
			result = new EmailCellEditor(this);
		}
		else {
			result = null;
		}
		return result;
	}

	public Object getRenderer(Class type) {
		Object result;
		if (type == JTable.class) {
			result = new DefaultTableCellRenderer();
		}
		else if (type == JList.class) {
			result = new DefaultListCellRenderer();
		}
		else {
			result = null;
		}
		return result;
	}
	
	static class EmailCellEditor extends DefaultCellEditor {

		private final EmailPropertyUIFactory factory;
		
		public EmailCellEditor(EmailPropertyUIFactory factory) {
			super(new TabbingTextField());
			this.factory = factory;
		}

		/* (non-Javadoc)
		 * @see javax.swing.DefaultCellEditor#stopCellEditing()
		 */
		public boolean stopCellEditing() {
			// The parsed form is used only for the check; the value the table commits is still the
			// text field's content from getCellEditorValue.
			String value = AddressParser.parseAddress(((String)this.getCellEditorValue()).trim());
			// An empty value passes, so the field can be cleared; otherwise only a conformity
			// result of 1 is accepted.
			if (value.length() != 0 && RFCUtils.getEMailConformity(value) != 1) {
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
											  Messages.translate("EmailCellEditor.Enter_valid_email_address"), //$NON-NLS-1$
											  Messages.translate("EmailCellEditor.Illegal_Value"), //$NON-NLS-1$
											  JOptionPane.WARNING_MESSAGE);
				// Returning false leaves the cell in editing mode so the user can correct the
				// address.
				return false;
			}
			else {
				return super.stopCellEditing();
			}
		}
	}
}
