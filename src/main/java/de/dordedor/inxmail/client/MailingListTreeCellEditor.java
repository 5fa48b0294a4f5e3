/*
 * Limits in-place editing of the explorer tree to the names of non-system mailing lists. Leaf
 * nodes are never editable. A non-leaf node whose user object is a string is editable only if the
 * system list container holds a non-system list context of that name; in that case the renderer is
 * switched to the mailing-list icon before the default editability check.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class MailingListTreeCellEditor extends DefaultTreeCellEditor {
  private Icon mailingListIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/mailing_list.gif"));
  private int row;

  public MailingListTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree, renderer);
  }

  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
    // Records the row being edited before the default editor builds its component.
    this.row = row;
    return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
  }

  public boolean isCellEditable(EventObject event) {
    // Non-mouse triggers use the last path the default editor saw; mouse events use the node under
    // the pointer instead.
    TreePath treePath = lastPath;
    if (event instanceof MouseEvent) {
      treePath = tree.getPathForLocation(((MouseEvent)event).getX(), ((MouseEvent)event).getY());
    }
    if (treePath != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
      if (node.isLeaf()) {
        return false;
      }
      else if (node.getUserObject() instanceof String) {
        ListContext listContext = (ListContext)((ListContextContainer)Messages.get("systemListContextContainer")).findByName(node.toString());
        if (listContext == null) {
          return false;
        }
        else if (listContext.isSystemContext()) {
          return false;
        }
        else {
          // Both the open and the closed icon are set, so the editing component shows the
          // mailing-list icon whatever the node's expansion state.
          renderer.setOpenIcon(mailingListIcon);
          renderer.setClosedIcon(mailingListIcon);
          return super.isCellEditable(event);
        }
      }
    }
    // Non-string user objects, and clicks outside any node, fall through to the default click and
    // selection rules.
    return super.isCellEditable(event);
  }
}
