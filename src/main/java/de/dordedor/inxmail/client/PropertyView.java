/*
 * A panel that shows the properties of a list context in a PropertiesEditor and saves edited
 * values. It listens to its agent as a BOContainer and reloads the table on every add, change or
 * remove. When editing stops with changes, a PropertySaveWorker saves them; a cancelled edit is
 * discarded. The agent and tableModel fields are package-visible because PropertySaveWorker reads
 * them.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.BOContainer;
import de.dordedor.business.BOContainerEvent;
import de.dordedor.business.BOContainerListener;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.Property;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.help.CSH;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Zeigt die Eigenschaften eines Listenkontexts an und speichert
 * geänderte Werte.
 *
 * @see PropertiesTableModel
 * @see PropertiesEditor
 */
public class PropertyView extends JPanel implements SystemConstants, BOContainerListener
{
    PropertiesTableModel tableModel;

    private PropertiesEditor editor;

    ListContextHolder agent;

    public PropertyView(ListContextHolder agent)
    {
	super(new BorderLayout());
	this.agent = agent;
	tableModel = new PropertiesTableModel();
	tableModel.setListContext(agent.getListContext());

	((BOContainer) agent).addBOContainerListener(this);
	// The table is filled before the editor is attached to it.
	refreshProperties();
	editor = new PropertiesEditor();
	editor.setPropertiesTableModel(tableModel);
	this.add(editor);

	editor.addCellEditorListener(new CellEditorListener()
	    {
		public void editingCanceled(ChangeEvent e)
		{
		    tableModel.discardChanges();
		}

		public void editingStopped(ChangeEvent e)
		{
		    // Nothing is saved when editing stops without a modification.
		    if(tableModel.isModified())
			saveProperties();
		}
	    });

	CSH.setHelpIDString(this, "inxmail.listen.eigenschaften");
    }

    /**
     * For the context named "system", only properties whose isEditable is true are shown. Any
     * other context shows all of its attributes.
     */
    protected void refreshProperties()
    {
	// the system context only shows editable properties
	if(agent.getListContext().getName().equals("system"))
	{
	    Map attrs = agent.getAttributes();
	    Map editableMap = new HashMap();
	    // Each attribute value is cast to Property, so a value of another type throws a
	    // ClassCastException.
	    Map.Entry entries[] = (Map.Entry[]) attrs.entrySet().toArray(new Map.Entry[0]);
	    for(int e = 0; e < entries.length; e++)
	    {
		if(((Property) entries[e].getValue()).isEditable())
		    editableMap.put(entries[e].getKey(), entries[e].getValue());
	    }
	    tableModel.setProperties(editableMap, null);
	}
	else
	{
	    tableModel.setProperties(agent.getAttributes(), null);
	}
    }

    public void saveProperties()
    {
	// A new worker is created for every save.
	SwingWorker saveproperty = new PropertySaveWorker(this, Thread.NORM_PRIORITY);

	(saveproperty).start();
    }

    public void businessObjectAdded(BOContainerEvent bce)
    {
	refreshProperties();
    }

    public void businessObjectChanged(BOContainerEvent bce)
    {
	System.out.println("PropertyView businessObjectChanged ");
	refreshProperties();
    }

    public void businessObjectRemoved(BOContainerEvent bce)
    {
	refreshProperties();
    }
}
