/*
 * Presents list members as table rows loaded on demand from a MemberRepository, with email as the
 * first column and then the system attribute names in sorted order. One member is cached by row,
 * and the cache is dropped on fireTableDataChanged or when the repository reports a change or
 * removal. setValueAt writes straight into the loaded member and remembers the old value and cell,
 * so one change can be rolled back. Writes to the extra last row go into a pending new member.
 * Callers read getEditState and then call the matching commit or rollback method, which clears
 * that state.
 */
package de.dordedor.inxmail.client;

import de.dordedor.business.BOContainer;
import de.dordedor.business.BOContainerEvent;
import de.dordedor.business.BOContainerListener;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

/**
 * Table model over the members of a list. The last row is reserved for a new
 * member; a pending new or edited member is kept until it is committed or
 * rolled back.
 */
public class MemberTableModel extends AbstractTableModel
  implements BOContainerListener {

  private MemberRepository container;
  private List columns;
  private Member newMember;
  private Member editedMember;
  /**
   * Value, row and column of the last effective setValueAt, used by both rollback methods.
   */
  private Object oldValue;
  private int row, column;
  private AttributeManager attributes;

  /**
   * One-entry cache filled by getValueAt; a null cachedMember means empty, so the initial
   * cachedRow of 0 never matches.
   */
  private Member cachedMember;
  private int cachedRow;

  public static final int STATE_NONE = 0;
  public static final int STATE_NEW = 1;
  public static final int STATE_EDITED = 2;

  public MemberTableModel(MemberRepository container) {
	super();
	this.container = container;
	((BOContainer)container).addBOContainerListener(this);
	columns = new ArrayList();
	attributes = (AttributeManager)Messages.get("systemAttributeContainer");

	reloadColumns();
  }

  public void reloadColumns() {
	columns.clear();
	// Names are sorted before email is inserted at index 0, so email always stays column 0, which
	// getValueAt and setValueAt treat as the address.
	columns.addAll(attributes.getAttributeNames());
	Collections.sort(columns);
	columns.add(0, "email");
	this.fireTableStructureChanged();
  }

  protected void createNewMember() {
	newMember = new Member("");
	// The new member is attached to the repository's current list by its integer id.
	newMember.addToList(((BusinessObject)container.getListContext()).getIntId());
  }

  private void resetPending() {
	row = 0;
	column = 0;
	oldValue = null;
	newMember = null;
  }

  public Member getNewMember() {
	return newMember;
  }

  public void commitNewMember() {
	System.out.println("Commiting new member in table model");
	resetPending();
	// resetPending runs first, so getEditState reports STATE_NONE by the time listeners react.
	fireTableRowsInserted(getRowCount(), getRowCount());
  }

  public void rollbackNewMember() {
	System.out.println("Rolling back new member in table model");
	// Writing the old value back goes through setValueAt, which overwrites the saved cell, and
	// everything is cleared afterwards.
	setValueAt(oldValue, row, column);
	resetPending();
	fireTableDataChanged();
  }

  public Member getEditedMember() {
	return editedMember;
  }

  public void clearEditState() {
	row = 0;
	column = 0;
	oldValue = null;
	editedMember = null;
  }

  public void commitEditedMember() {
	System.out.println("Commiting edited member in table model");
	// Row and column are copied because clearEditState zeroes them before the event is fired.
	int updatedRow = row;
	int updatedColumn = column;
	clearEditState();
	fireTableCellUpdated(updatedRow, updatedColumn);
  }

  public void rollbackEditedMember() {
	System.out.println("Rolling back edited member in table model");
	setValueAt(oldValue, row, column);
	clearEditState();
	fireTableDataChanged();
  }

  public void clearCell(int row, int column) {
	setValueAt("", row, column);
  }

  public int getEditState() {
	// A pending new member takes precedence over an edited one.
	if (getNewMember() != null) {
	  return STATE_NEW;
	} else if (getEditedMember() != null) {
	  return STATE_EDITED;
	} else {
	  return STATE_NONE;
	}
  }

  public Member getMember(int row) {
	// Reads the cache but, unlike getValueAt, never fills it; repository errors become unchecked
	// exceptions.
	if (cachedRow == row && cachedMember != null) {
	  return cachedMember;
	}

	try {
	  return container.loadMember(row, false);
	} catch (ChainableException ex) {
	  throw new RuntimeException(ex.getMessage());
	}
  }

  public boolean isCellEditable(int row, int column) {
	// The email cell is always editable. Attribute cells become editable only once the row has a
	// non-empty email, so on the blank last row only the email cell is editable.
	if (column == 0) {
	  return true;
	} else {
          Object mail = getValueAt(row, 0);
	  if (mail != null && ((String)mail).length() > 0) {
		return true;
	  } else {
		return false;
	  }
	}
  }

  public MemberRepository getContainer() {
	return container;
  }

  public Object getValueAt(int row, int column) {
	// The last row, index size, is the blank entry and always reads as empty, even while a new
	// member is pending.
	if (row >= ((BOContainer)container).size())
	  return "";
	Object obj = null;
	try {
	  Member member;

	  if (cachedRow == row && cachedMember != null) {
		member = cachedMember;
	  } else {
		member = container.loadMember(row, true);
		cachedMember = member;
		cachedRow = row;
	  }

	  if (column == 0) {
		return member.getEmail();
	  } else {
		MemberAttribute attr = member.getAttribute(attributes.getAttributeId((String)this.columns.get(column)));
		return attr == null ? "" : attr.getValue();
	  }
	} catch (Exception ex) {
	  if (column == 0)
		return "DELETED";
	  else
		return "";
	}
  }

  public void setValueAt(Object value, int row, int column) {
	Object current = getValueAt(row, column);
	// Writing an equal value changes nothing and records no edit state.
	if (current != null && value != null && current.equals(value)) {
	  return;
	}
	oldValue = current;
	this.row = row;
	this.column = column;
	Member member = null;

	// A row at or past the repository size belongs to the pending new member, which is created on
	// the first write.
	if (row >= ((BOContainer)container).size()) {
	  if (newMember == null)
		createNewMember();
	  member = newMember;
	} else {
	  try {
		member = container.loadMember(row, true);
	  } catch (ChainableException ex) {
		throw new RuntimeException(ex.getMessage());
	  }
	}

	if (column == 0) {
	  member.setEmail(StringUtils.neverNull((String)value));
	} else {
	  Integer attrId = attributes.getAttributeId((String)columns.get(column));
	  MemberAttribute attr = member.getAttribute(attrId);
	  // An attribute is created if the member has none for this column yet.
	  if (attr != null) {
		attr.setValue(value.toString());
	  } else {
		attr = new MemberAttribute(attrId);
		attr.setValue(value.toString());
		member.addAttribute(attr);
	  }
	}
	// Edits made while a new member is pending are not tracked as an edited member.
	if (newMember == null)
	  editedMember = member;
  }

  public void fireTableDataChanged() {
	// Drops the cache so every row is reloaded from the repository.
	cachedMember = null;
	super.fireTableDataChanged();
  }

  public int getColumnCount() {
	return columns.size();
  }

  public String getColumnName(int col) {
	return (String)columns.get(col);
  }

  public int getRowCount() {
	// One extra row for entering a new member.
	return ((BOContainer)container).size() + 1;
  }

  /**
   * Column list changes here fire no table event; duplicates are ignored.
   */
  public void addColumn(String column) {
	if (!columns.contains(column))
	  columns.add(column);
  }

  public void removeColumn(String column) {
	if (columns.contains(column))
	  columns.remove(column);
  }

  public void renameColumn(String c1, String c2) {
	int index = columns.indexOf(c1);
	if (index != -1)
	  columns.set(index, c2);
  }

  public void businessObjectAdded(BOContainerEvent evt) {
  }

  public void businessObjectChanged(BOContainerEvent evt) {
	// Only events from this model's repository clear the cache; additions leave it untouched.
	if (evt.getSource() == container) {
	  System.out.println("BOContainerEvent " + evt);
	  cachedMember = null;
	}
  }

  public void businessObjectRemoved(BOContainerEvent evt) {
	if (evt.getSource() == container) {
	  cachedMember = null;
	}
  }
}
