/*
 * Saves the one property that is being edited in a PropertyView through a SwingWorker. construct
 * sends it to the view's agent and then commits or discards the table model's pending changes.
 * finished shows a warning when the save did not succeed.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;

import javax.swing.JOptionPane;

class PropertySaveWorker extends SwingWorker
{
    Property property;

    String errorMessage;

    boolean saved;
    private final PropertyView view;

    PropertySaveWorker(PropertyView view, int priority)
    {
	super(priority);
	this.view = view;
	// The edited property and the error text are fixed when the worker is created, not when it
	// runs.
	property = view.tableModel.getEditedProperty();
	errorMessage = Messages.translateFormat("PropertiesView.Could_not_save_property", "'" + property.getName()
	    + "'");
	saved = false;
    }

    public Object construct()
    {
	try
	{
	    // Success means update returned a non-null result. An exception leaves saved false.
	    saved = ((PersistentBOContainer) view.agent).update(property) != null;
	} catch(Exception e)
	{
	    // The cause's message is appended only when the exception is a ChainableException that has
	    // one.
	    if(e instanceof ChainableException && ((ChainableException) e).hasOriginException())
		errorMessage = errorMessage + "\n" + ((ChainableException) e).getOriginException().getMessage();
	}

	// The table model always ends up with its pending edit either committed or thrown away.
	if(saved)
	    view.tableModel.commitChanges();
	else
	    view.tableModel.discardChanges();

	return "done";
    }

    public void finished()
    {
	if(!saved)
	    JOptionPane.showMessageDialog(view.getTopLevelAncestor(), errorMessage, Messages
		.translate("PropertiesView.Error_Saving_Property_Value"), JOptionPane.WARNING_MESSAGE);
    }
}
