package de.dordedor.inxmail.client;

import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Property UI factory for the HTML preview browser property.
 * The value is either the internal preview or the path of an external browser,
 * chosen in a dialog.
 */
public class HTMLPreviewPropertyUIFactory implements EditorRendererProvider {
	/**
	 * Shared property store. Browser paths chosen here are written into it.
	 */
	private Properties properties = (Properties) Messages.get("inxmail.properties");

	/*	A property that holds the Browser Path for the given message List.  
 		Each message List will have its own property name for this value, 
 		set as EXTERNAL_BROWSER_PROPERTY + the message list id.  It will 
 		default to the list id of 0, if it has not been set.
 	*/
 	public final static String EXTERNAL_BROWSER_PROPERTY  = "external.browser";

	private ListContext listContext;
	/**
	 * The renderer and the editor both overwrite these fields, so they hold whatever the last
	 * rendered or edited cell set.
	 */
	private boolean useDefaultBrowser = true;
	private String browserPath = "";
	
	public Object getEditor(Class type) {
		Object result;
		if (type == JTable.class || type == JList.class) {
			result = new BrowserPathEditor(this);
		}
		else {
			result = null;
		}
		return result;
	}

	public Object getRenderer(Class type) {
		Object result;
		if (type == JTable.class) {
			result = new BrowserPathRenderer(this);
		}
		else if (type == JList.class) {
			result = new DefaultListCellRenderer();
		}
		else {
			result = null;
		}
		return result;
	}
	
	static class BrowserPathRenderer extends DefaultTableCellRenderer {

		private final HTMLPreviewPropertyUIFactory factory;

		BrowserPathRenderer(HTMLPreviewPropertyUIFactory factory) {
			this.factory = factory;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// Look up the browser path of the current list, falling back to the one of list 0
			factory.listContext = ((PropertiesTableModel)table.getModel()).getListContext();
			// The key is the property name plus the list id, e.g. "external.browser42" for list
			// 42. The table model must be a PropertiesTableModel and its list context a
			// BusinessObject.
			factory.browserPath = factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), "");
			if (factory.browserPath.equals("")) {
				factory.browserPath = factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+"0","");
				// Rendering alone copies the list 0 path into the current list's key when that key
				// is empty.
				factory.properties.put(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), factory.browserPath);
			}
			
			String valueCurrent = "";
			
			// A null or empty value, or the internal label, means the internal preview. Any other
			// value shows the stored path, not the value itself.
			if(value == null || value.equals("")) {
				// No value: use the internal preview
				factory.useDefaultBrowser = true;
			} else {
				// Use the internal preview only if it is the value
				factory.useDefaultBrowser = value.equals(HtmlPreviewDialog.internalLabel);
			}
			
			if(factory.useDefaultBrowser) {
				valueCurrent = HtmlPreviewDialog.internalLabel;
			} else {
				valueCurrent = factory.browserPath;
			}
			return super.getTableCellRendererComponent(table, valueCurrent, isSelected, hasFocus, row, column);
		}
	}
	
	private static class BrowserPathEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		
		private JPanel panel;
		private JTextField textField;
		private HtmlPreviewDialog dialog;
		
		private final HTMLPreviewPropertyUIFactory factory;
		
		
		public BrowserPathEditor(HTMLPreviewPropertyUIFactory factory) {
			this.factory = factory;
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(false);
			textField = new JTextField();
			// Read-only: the path changes only through the dialog.
			textField.setEditable(false);
			panel.add(textField, BorderLayout.CENTER);
			JButton button = new JButton("...");
			panel.add(button, BorderLayout.EAST);
			button.addActionListener(this);
		}
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// A new dialog is made on each click and disposed at the end, whether or not it was
			// cancelled.
			dialog = new HtmlPreviewDialog(JOptionPane.getRootFrame());
			dialog.setLocationRelativeTo(JOptionPane.getRootFrame());
			// The dialog opens with the current path and mode.
			dialog.setPath(factory.browserPath,factory.useDefaultBrowser);
			
			dialog.show();
			// Cancelling leaves the field and the properties unchanged.
			if(!dialog.isCancelled()) {
				String path = dialog.getPath();
				factory.useDefaultBrowser = dialog.isInternal();
				System.out.println("Setting String: " + path);
				if(factory.useDefaultBrowser) {
					textField.setText(HtmlPreviewDialog.internalLabel);
				} else {
					textField.setText(path);
				}
				
				// The path is stored even when the internal preview was chosen.
				factory.properties.put(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), path);
				// The first path chosen for any list also becomes the list 0 fallback when none is
				// set yet.
				if(factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+"0","").equals("")) {
					factory.properties.put(EXTERNAL_BROWSER_PROPERTY+"0", path);
				}
				System.out.println("Client Properties: " + factory.properties);
				System.out.println("ID: " + ((BusinessObject)factory.listContext).getIntId());
			}
			dialog.dispose();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Look up the browser path of the current list, falling back to the one of list 0
			factory.listContext = ((PropertiesTableModel)table.getModel()).getListContext();
			// Same lookup and fallback as in the renderer.
			factory.browserPath = factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), "");
			if (factory.browserPath.equals("")) {
				factory.browserPath = factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+"0","");
				factory.properties.put(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), factory.browserPath);
			}
			
			if(value == null || value.equals("")) {
				// No value: use the internal preview
				factory.useDefaultBrowser = true;
			} else {
				// Use the internal preview only if it is the value
				factory.useDefaultBrowser = value.equals(HtmlPreviewDialog.internalLabel);
			}
			
			if(factory.useDefaultBrowser) {
				textField.setText(HtmlPreviewDialog.internalLabel);
			} else {
				textField.setText(factory.browserPath);
			}
			return panel;
		}

		public Object getCellEditorValue() {
			// Reread so the value reflects what actionPerformed stored for this list. In internal
			// mode the label is returned instead of the path.
			factory.browserPath = factory.properties.getProperty(EXTERNAL_BROWSER_PROPERTY+((BusinessObject)factory.listContext).getIntId(), "");
			if(factory.useDefaultBrowser) {
				return HtmlPreviewDialog.internalLabel;
			} else {
				return factory.browserPath;
			}
		}
	}
	
	
}
