/*
 * Contract for an editor of one ListContext and a selected MailTask: it keeps name, title and row,
 * exposes its Actions, tracks a dirty state with save and revert, and has editable and enabled
 * switches plus start, stop and cancel editing steps.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.MailTask;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

public interface ListEditor {
    public void setName(String name);

    public String getName();

    public void setTitle(String title);

    public String getTitle();

    public void setRow(int row);

    public void setContext(ListContext listContext);

    public ListContext getContext();

    public void setSelectedItem(MailTask selectedRow);

    public MailTask getSelectedItem();

    /**
     * Three listener kinds are declared: state listeners and change listeners can be added and
     * removed, while editor callbacks can only be added.
     */
    public void addStateListener(EditorChangeListener listener);

    public void removeStateListener(EditorChangeListener listener);

    public void addEditorListener(EditorCallback listener);

    public void open(ListContext listContext, MailTask item);

    public Action[] getActions();

    public void addChangeListener(PropertyChangeListener l);

    public void removeChangeListener(PropertyChangeListener l);

    public boolean isDirty();

    public void save();

    public boolean revert();

    public void setEditable(boolean b);

    public boolean isEnabled();

    public void setEnabled(boolean enable);

    public boolean isEditable();

    public void startEditing();

    public void stopEditing();

    public void cancelEditing();

}
