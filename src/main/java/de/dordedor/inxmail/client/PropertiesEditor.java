/*
 * Panel with a two-column properties table, a title header above it and a read-only help area
 * below. setPropertiesTableModel installs a model and sets the title from the model's list
 * context. configureRenderers then gives each row its own editor and renderer, built by the UI
 * factory class its Property names. Selecting a row shows that property's translated help text,
 * and while a cell is being edited the selection stays on the editing row.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.Property;
import de.dordedor.table.EachRowEditor;
import de.dordedor.table.EachRowRenderer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.help.CSH;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
* Klasse dient als Beh\"alter f\"ur einen JTable, 
* der f\"ur die Darstellung der Eigenschaften verwendet wird
*/
public class PropertiesEditor extends JPanel{
    
    /**
     * Column 0 holds property names and column 1 their values; configureRenderers relies on this
     * layout.
     */
    protected JTable table;
    private PropertiesTableModel t;    
    private HeaderPanel headerPanel;
    /**
     * Holds the per-row editors for the value column, plus the double-click text field editor set
     * as default in the constructor.
     */
    private EachRowEditor rowEditor;
    private EachRowRenderer rowRenderer;
    private DefaultTableCellRenderer nameRenderer; 
    private JTextArea directHelpArea;
	static Class jTableClass;

    /** Creates a new instance of PropertiesEditor */
    public PropertiesEditor() {
        // initComponents must come first, because addListeners attaches to the table it creates.
        initComponents();
        rowEditor = new EachRowEditor();
        DefaultCellEditor dce = new DefaultCellEditor(new TabbingTextField());
        // A single click therefore only selects the row and shows its help; editing needs a double
        // click.
        dce.setClickCountToStart(2);
        rowEditor.setDefaultCellEditor(dce);                
        rowRenderer = new EachRowRenderer();
        // Translates the name column: a value "size" is shown as the translation of the key
        // "PropertiesEditor.size".
        nameRenderer = new DefaultTableCellRenderer(){
            public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus,int row,int col) {
                return super.getTableCellRendererComponent(
                    table, de.dordedor.inxmail.Messages.translate("PropertiesEditor." + value), isSelected,hasFocus,row,col);
            }       
        };
        addListeners();
        CSH.setHelpIDString(this, "inxmail.listen.eigenschaften");
    }
    
    public void addCellEditorListener(CellEditorListener cel){
        rowEditor.addCellEditorListener(cel);
    }
    
    public void removeCellEditorListener(CellEditorListener cel){
        rowEditor.removeCellEditorListener(cel);
    }
    
    public JTable getTable(){
        return table;
    }
    
    public void setPropertiesTableModel(PropertiesTableModel ptm){
        t =  ptm;
        table.setModel(ptm);
        if(ptm.getListContext()!=null){
            String contextName = ptm.getListContext().getName();
            // Only system context names go through translation; other list names are shown
            // unchanged.
            if(ptm.getListContext().isSystemContext()) contextName = de.dordedor.inxmail.Messages.translate(contextName);
            headerPanel.setTitle(de.dordedor.inxmail.Messages.translate("PropertiesEditor.Properties") + " " +  contextName);
        } else {
            // Without a list context, the title is the translated label followed by a space.
            headerPanel.setTitle(de.dordedor.inxmail.Messages.translate("PropertiesEditor.Properties") + " ");
        }
        this.configureRenderers(ptm);
    }    
            
    protected void configureRenderers(PropertiesTableModel ptm){
        // A model with fewer than two columns makes getColumn throw.
        table.getColumnModel().getColumn(0).setCellRenderer(this.nameRenderer);
        table.getColumnModel().getColumn(1).setCellEditor(this.rowEditor);
        table.getColumnModel().getColumn(1).setCellRenderer(this.rowRenderer);
        for(int i=0; i < ptm.getRowCount(); i++){
            Property p = ptm.getProperty(i);
            try{
                // The factory is created by reflection from the property's class name, so that
                // class needs a public no-argument constructor and must implement
                // EditorRendererProvider.
                EditorRendererProvider propFactory = (EditorRendererProvider)Class.forName(p.getUiFactoryClassName()).newInstance();
                TableCellRenderer renderer = (TableCellRenderer)propFactory.getRenderer(jTableClass == null ? (jTableClass = classForName("javax.swing.JTable")) : jTableClass);
                TableCellEditor editor = (TableCellEditor)propFactory.getEditor(jTableClass == null ? (jTableClass = classForName("javax.swing.JTable")) : jTableClass);
                // A factory may return null for either one, for example for non-table components;
                // nothing is set for that row then.
                if (renderer != null)
                    rowRenderer.setCellRenderer(i , renderer);
                if (editor != null)
                    rowEditor.setCellEditor(i , editor);
            } catch (ClassNotFoundException cnfe) {
                // A missing factory class prints only a message, and other failures print a stack
                // trace. In both cases the loop goes on with the next row.
                System.err.println("UIFactory not found : " + p.getUiFactoryClassName() );
            } catch (Exception ex) {ex.printStackTrace();}
        }
    }
    
    private void addListeners(){
        table.addAncestorListener(new AncestorListener(){
            public void ancestorAdded(AncestorEvent e){}
            public void ancestorMoved(AncestorEvent e){}
            // Stops an open edit when the table leaves the component hierarchy, so the typed value
            // is committed to the model instead of left in the editor.
            public void ancestorRemoved(AncestorEvent e){
                if(table.isEditing()){
                    table.getCellEditor().stopCellEditing();
                }
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent lse){
                int index = table.getSelectedRow();
                // Selecting another row during an edit is undone by reselecting the editing row.
                // This fires the listener again, and that second call takes the else branch.
                if( table.isEditing() && table.getEditingRow() != index ){
                    table.getSelectionModel().setSelectionInterval(table.getEditingRow(), table.getEditingRow());
                } else {
                    if(index == -1) directHelpArea.setText("");
                    else {                
                        // For a property named "size", the label key is "PropertiesEditor.size"
                        // and the help key is "PropertiesEditor.size.directHelp".
                        String propertyKey = "PropertiesEditor." + ((PropertiesTableModel)table.getModel()).getPropertyName(index);                        
                        String propertyHelpKey= propertyKey + ".directHelp";
                        String propertyHelp = de.dordedor.inxmail.Messages.translate(propertyHelpKey);
                        // When translate gives back the key itself, no help text exists for that
                        // property.
                        if (propertyHelp.equals(propertyHelpKey)) {
                            directHelpArea.setText("(no help for " + de.dordedor.inxmail.Messages.translate(propertyKey) + ")");
                        }
                        else {
                            directHelpArea.setText("[" + de.dordedor.inxmail.Messages.translate(propertyKey) + "] : " + propertyHelp);
                        }
                        
                    }
                }
            }
        });
    }
    
    private void initComponents(){
        this.setLayout(new BorderLayout());
        t = new PropertiesTableModel();
        table = new JTable(t);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Without a constraint, BorderLayout places the table's scroll pane in the center region.
        this.add(new JScrollPane(table));
        directHelpArea = new JTextArea(5,0);
        directHelpArea.setEditable(false);
        directHelpArea.setOpaque(false);
        directHelpArea.setWrapStyleWord(true);
        directHelpArea.setLineWrap(true);
        JScrollPane jsp = new JScrollPane(directHelpArea);
        // Horizontal scrolling is turned off so long help text wraps at word boundaries instead.
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(jsp, BorderLayout.SOUTH);
        headerPanel = new HeaderPanel();
        this.add(headerPanel, BorderLayout.NORTH);        
    }
    
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
