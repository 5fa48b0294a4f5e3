/*
 * Supplies table and list editors and renderers for a proxy property, all sharing one
 * ProxySettings object and one list context held by the factory. The renderer parses each cell's
 * settings string into that shared object and shows its summary. When a table starts editing, the
 * editor records the table model's list context, and its "..." button opens ProxyDialog on the
 * shared settings. On OK the changes are saved as the list context's HTTP_PROXY_PROPERTY, applied
 * as system properties and shown in the editor's text field.
 */
package de.dordedor.inxmail.client;

import de.dordedor.business.BOContainer;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.ProxySettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
 * Clients of this class can request an editor and a renderer for proxy
 * settings.   An applicable proxy settings editor shows a dialog that
 * allows the user to change the setting.   An applicable proxy property
 * renderer merely displays either "no proxy" or the host address and port
 * of the configured proxy.
 */
public class ProxyPropertyUIFactory implements EditorRendererProvider
{
	/**
	 * Shared by every editor and renderer this factory creates, so the editor starts from whatever
	 * settings string the renderer parsed last.
	 */
	private ProxySettings proxySettings = new ProxySettings();
	
	/**
	 * Set only when a table editor is started; the dialog's save path reads it.
	 */
	private ListContext listContext;
	
	private String describeProxy()
	{
		if ( !proxySettings.isEnabled() )
		{
			return Messages.translate( "ProxyPropertyUIFactory.NO_PROXY" );
		}
		// Example: enabled, host "gateway", port 3128 gives "gateway:3128".
		return proxySettings.getHost() + ':' + proxySettings.getPort();
	}
	
	
	public Object getEditor( Class componentClazz ) 
	{
		// Table and list both get the dialog-backed editor; any other component class gets null.
		if ( componentClazz == JTable.class || componentClazz == JList.class )
		{
			return new ProxyCellEditor( this );
		}
		return null;
	}


	public Object getRenderer( Class componentClazz ) 
	{
		if ( componentClazz == JTable.class )
		{
			return new ProxyCellRenderer( this );
		}
		if ( componentClazz == JList.class )
		{
			return new DefaultListCellRenderer();
		}
		return null;
	}
	
	
	private static class ProxyCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		private JPanel editorPanel;
		private JTextField hostField;
		private ProxyDialog dialog;
		private final ProxyPropertyUIFactory factory;
		
		public ProxyCellEditor( ProxyPropertyUIFactory factory )
		{
			this.factory = factory;
			editorPanel = new JPanel( new BorderLayout() );
			editorPanel.setOpaque( false );
			
			hostField = new JTextField();
			hostField.setEditable( false );
			
			editorPanel.add( hostField, BorderLayout.CENTER );
			
			JButton button = new JButton("...");
			editorPanel.add( button, BorderLayout.EAST );
			button.addActionListener( this );
		}
		
		/**
		 * Open a dialog when the button is pressed.
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed( ActionEvent e )
		{
			dialog = new ProxyDialog( JOptionPane.getRootFrame() );
			dialog.setLocationRelativeTo( JOptionPane.getRootFrame() );
			dialog.loadSettings( factory.proxySettings );
			dialog.show();
			
			// show blocks because the dialog is modal, and OK has already written the fields into
			// the shared settings by the time this check runs.
			if ( !dialog.isCancelled() )
			{
				// store the proxy setting in the list context's property container
				ListContextHolder container = (ListContextHolder)factory.listContext.get( "propertyContainer" );
				Property property = (Property)((BOContainer)container).findByName( "HTTP_PROXY_PROPERTY" );
				property.setValue( factory.proxySettings.toSettingsString() );
				// A failed update is only printed; the system properties and text field are still
				// updated below.
				try
				{
					((PersistentBOContainer)container).update(property);
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
				factory.proxySettings.applySystemProperties();
				
				hostField.setText( factory.describeProxy() );
			}
			// A new dialog is built for each click and disposed here whether or not it was
			// cancelled.
			dialog.dispose();
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column )
		{
			PropertiesTableModel model = (PropertiesTableModel)table.getModel();
			// The table's model must be a PropertiesTableModel; its list context is kept for the
			// save done in actionPerformed.
			factory.listContext = model.getListContext();
			
			hostField.setText( factory.describeProxy() );
			return editorPanel;
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue()
		{
			// The edited value is the shared settings turned back into a string, so it reflects
			// any OK from the dialog.
			return factory.proxySettings.toSettingsString();
		}
	}
	
	static class ProxyCellRenderer extends DefaultTableCellRenderer 
	{
		private final ProxyPropertyUIFactory factory;
		
		ProxyCellRenderer( ProxyPropertyUIFactory factory )
		{
			this.factory = factory;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			// Parsing overwrites the shared settings every time a proxy cell is painted.
			factory.proxySettings.parse( (String)value );
			return super.getTableCellRendererComponent( table, factory.describeProxy(), isSelected, hasFocus, row, column );
		}
	}
}
