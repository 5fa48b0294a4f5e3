package de.dordedor.inxmail.client;

import de.dordedor.business.BOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.util.IntList;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

/**
 * This model summarizes a member's subscriptions relative to
 * the available mailing lists.  The columns include a checkbox that
 * allows the following operations:
 *
 * <ul>
 *   <li>Show the available list along with whether the member is subscribed.
 *   <li>Select all available lists (subscribe the member to all available lists).
 *   <li>Deselect all available lists (unsubscribe the member from all available lists).
 *   <li>Provide the ids of the selected lists.
 * </ul>
 *
 * <p><strong>Note:</strong> the member record must be updated separately if its
 * list ids change.
 */
public class MemberSubscriptionsTableModel extends DefaultTableModel
{
	private Member member;
	private String[] listNames;
	private boolean[] subscribed;
	private Date[] subscriptionDates;
	private ListContextContainer listContexts;
	
	private String[] columnNames = {
	 Messages.translate( "MemberSubscriptionsTableModel.COLUMN_NAMES.List_Name" ),
	 Messages.translate( "MemberSubscriptionsTableModel.COLUMN_NAMES.Subscribed" ),
	 Messages.translate( "MemberSubscriptionsTableModel.COLUMN_NAMES.Subscription_Date" ),
	 Messages.translate( "MemberSubscriptionsTableModel.COLUMN_NAMES.Subscription_Time" )
	};

	/**
	 * Constructor
	 * 
	 * @param member the member to model, must not be null
	 */
	public MemberSubscriptionsTableModel( Member member )
	{
		super();
		if ( member == null )
		{
			throw new IllegalArgumentException();
		}
		
		this.member = member;
		
		listContexts = (ListContextContainer)Messages.get( "systemListContextContainer" );
		// Sized for one system context, which the loop below skips; the three arrays share this
		// length and are indexed by row.
		listNames = new String[((BOContainer)listContexts).size()-1];
		subscribed = new boolean[listNames.length];
		subscriptionDates = new Date[listNames.length];
		
		int index=0;
		Iterator listIt = listContexts.iterator();
		while( listIt.hasNext() )
		{
			ListContext lc = (ListContext)listIt.next();
			if ( lc.isSystemContext() )
			{
				continue;
			}
			listNames[index] = lc.getName();
			subscribed[index] = member.getListIdList().contains(new Integer(((BusinessObject)lc).getIntId()));
			MemberRepository memberContainer = (MemberRepository)lc.get( "memberContainer" );
			// A null date shows as empty date and time cells.
			subscriptionDates[index] = memberContainer.getModifiedDate(member);
			index++;
		}
	}

	public Object getValueAt( int row, int col )
	{
		switch( col )
		{
			case 0: return listNames[row];
			case 1: return new Boolean(subscribed[row]);
			// A null date falls through to case 3, which also finds null and falls out to the
			// empty string.
			case 2:
			{
				if ( subscriptionDates[row] != null )
				{
					return DateFormat.getDateInstance().format( subscriptionDates[row] );
				}
			}
			case 3:
			{
				if ( subscriptionDates[row] != null )
				{
					return DateFormat.getTimeInstance().format( subscriptionDates[row] );
				}
			}
		}
		return "";
	}

	/**
	 * Changes only this model and fires no event; the member's list ids stay as they are until the
	 * caller applies getSubscribedIds.
	 */
	public void setValueAt( Object value, int row, int col )
	{
		subscribed[row] = ((Boolean)value).booleanValue();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName( int col )
	{
		return columnNames[col];
	}

	public int getRowCount()
	{
		if ( listNames != null )
		{
			return listNames.length;
		}
		return 0;
	}

	public boolean isCellEditable( int row, int col )
	{
		return ( col == 1 ); // subscription checkbox
	}
	
	private static Class booleanClass;
	private static Class stringClass;
	public Class getColumnClass( int col )
	{
		// Boolean for the subscribed column makes JTable draw and edit it as a checkbox.
		if ( col == 1 )
		{
			return booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass;
		}
		else
		{
			return stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass;
		}
	}
	
	public void selectAll()
	{
		for	( int i=0; i<subscribed.length; i++ )
		{
			setValueAt(Boolean.TRUE, i, 1);	
		}
		// One event after the loop, since setValueAt fires none.
		fireTableDataChanged();
	}	
	public void deselectAll()
	{
		for	( int i=0; i<subscribed.length; i++ )
		{
			setValueAt(Boolean.FALSE, i, 1);	
		}
		fireTableDataChanged();
	}
	
	/**
	 * Ids are looked up by list name, so names must be unique; a name no longer in the container
	 * is dropped.
	 */
	public IntList getSubscribedIds()
	{
		IntList idList = new IntList( listNames.length );
		
		ListContext listContext;
		
		for	( int i=0; i<listNames.length; i++ )
		{
			listContext = (ListContext)((BOContainer)listContexts).findByName( listNames[i] );
			if ( listContext != null && subscribed[i] )
			{
				idList.add( ((BusinessObject)listContext).getIntId() );
			}
		}
		return idList;
	}
	/**
	 * A missing class surfaces as NoClassDefFoundError, which is unchecked, so callers need no try
	 * block.
	 */
	static Class loadClass( String name )
	{
		try 
		{
			return Class.forName(name);
		} 
		catch (ClassNotFoundException e)
		{
	          throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
