/*
 * Holds the editable text of one list. This consists of a main document, any number of extra plain
 * documents looked up by name, and a map of string properties. Every document edit and every
 * setter clears the shared saved flag. Document listeners also ask the owning MailEditorPanel to
 * refresh its enabled state, so the owner must be set before any edit. An UndoManager is kept
 * alongside, and callers reach it directly or through the undo and redo helpers.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.InputValidatedPlainDocument;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

public class ListMetaData {
    public static final String DEFAULT_NAME = "default";

    /**
     * Its history is emptied by the constructor through discardEdits and can be emptied again by
     * callers the same way.
     */
    private UndoManager undoManager = new UndoManager();

    /**
     * Maps a name to a PlainDocument created on first request by getDocument.
     */
    private Map documents = new HashMap();
    private Document mainDocument = new InputValidatedPlainDocument(new ControlCharValidationStrategy());
    /**
     * Starts true and is cleared by any document event, setText, setDocumentText and putProperty;
     * only setSaved sets it back.
     */
    private boolean saved = true;
    private Map properties = new HashMap();
    private MailEditorPanel owner;

    public ListMetaData(MailEditorPanel owner, String content) {
        this.owner = owner;
        try {
            // The initial text goes in before installListeners, so loading content does not clear
            // saved or call the owner; insert failures are swallowed.
            mainDocument.insertString(0, content, null);
        } catch (Exception e) {
        }
        installListeners();
        discardEdits();
    }

    public Set getPropertyNames() {
        return properties.keySet();
    }

    public void setOwner(MailEditorPanel owner) {
        this.owner = owner;
    }

    public MailEditorPanel getOwner() {
        return owner;
    }

    public void setText(String content) {
        try {
            mainDocument.remove(0, mainDocument.getLength());
            mainDocument.insertString(0, content, null);
        } catch (Exception e) {
        }
        // Cleared explicitly as well, so replacing empty text with empty text, which fires no
        // document event, still counts as a change.
        saved = false;
    }

    public String getText() {
        try {
            return mainDocument.getText(0, mainDocument.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Document getMainDocument() {
        return mainDocument;
    }

    public PlainDocument getDocument(String name) {
        PlainDocument doc = (PlainDocument) documents.get(name);
        // Each name gets one document and one listener; asking again for the same name returns the
        // same instance.
        if (doc == null) {
            doc = new PlainDocument();
            documents.put(name, doc);

            doc.addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    saved = false;
                    owner.updateEnabledState();
                }

                public void insertUpdate(DocumentEvent e) {
                    saved = false;
                    owner.updateEnabledState();
                }

                public void removeUpdate(DocumentEvent e) {
                    saved = false;
                    owner.updateEnabledState();
                }
            });
        }
        return doc;
    }

    public void setDocumentText(String name, String content) {
        try {
            PlainDocument doc = getDocument(name);
            doc.remove(0, doc.getLength());
            doc.insertString(0, content, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the write failed and only a stack trace was printed.
        saved = false;
    }

    public String getDocumentText(String name) {
        try {
            AbstractDocument doc = getDocument(name);
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
        saved = false;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public void installListeners() {
        mainDocument.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                saved = false;
                owner.updateEnabledState();
            }

            public void insertUpdate(DocumentEvent e) {
                saved = false;
                owner.updateEnabledState();
            }

            public void removeUpdate(DocumentEvent e) {
                saved = false;
                owner.updateEnabledState();
            }
        });
    }

    /**
     * Stores the argument as the saved flag as given and refreshes the owner's enabled state.
     */
    public void setSaved(boolean modified) {
        this.saved = modified;
        owner.updateEnabledState();
    }

    public boolean isSaved() {
        return saved;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * UndoManager.redo and undo throw when there is nothing to redo or undo, so check canRedo or
     * canUndo first.
     */
    public void redo() {
        undoManager.redo();
    }

    public void undo() {
        undoManager.undo();
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    public void discardEdits() {
        undoManager.discardAllEdits();
    }
}
