/*
 * Builds filter conditions and groups as the filter editor does, applies them to one shared list
 * of three members, and compares which members remain. The members get a city and an age column,
 * chosen so that text, number, date and connector rules give different results. Each filter call
 * activates the filter, refreshes, reads the shown members, then deactivates and repopulates so
 * the next call starts from the full list. The last test saves a filter and loads it into a fresh
 * MemberFilter.
 */
package de.dordedor.inxmail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.client.MemberTableModel;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.inxmail.filter.FilterGroup;

import java.text.DateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The conditions of the filter editor (ConditionTable, AddFilterConditionWizardDialog)
 * applied to a list as the activated filter does it (MemberContainerImpl.refresh).
 */
public class MemberFilterTest {
	/**
	 * The shared list with members 0 to 2, filled once before the tests.
	 */
	static MemberContainerImpl list;

	@BeforeClass
	public static void members() throws Exception {
		MemberContainerImplTest.start();
		list = MemberContainerImplTest.container("mem-filter");
		AttributeContainer attributes = MemberContainerImplTest.attributes;
		attributes.addAttribute("mem-City");
		attributes.addAttribute("mem-Age");
		// Ages 30, 9 and 100 sort differently as numbers and as text: "> 20" as text would give
		// members 0 and 1, as numbers 0 and 2.
		String[][] rows = {{"Berlin", "30"}, {"Paris", "9"}, {"Bern", "100"}};
		for (int i = 0; i < rows.length; i++) {
			Member m = MemberContainerImplTest.add(list, "mem-filter-" + i + "@example.com");
			m.addAttribute(new MemberAttribute(attributes.getAttributeId("mem-City"), rows[i][0]));
			m.addAttribute(new MemberAttribute(attributes.getAttributeId("mem-Age"), rows[i][1]));
			list.update(m);
		}
	}

	/**
	 * The connector joins a condition to the one before it; the first condition of a group gets
	 * null.
	 */
	static FilterCondition when(String connector, String field, String operator, String value, String format) {
		return new FilterCondition(connector, field, operator, value, format);
	}

	/** The member numbers (0..2) the list shows with the filter of the given conditions active. */
	static String filter(Object[] nodes) throws Exception {
		// The outer group has no connector of its own.
		FilterGroup group = new FilterGroup(null);
		for (int i = 0; i < nodes.length; i++)
			group.add(nodes[i]);
		list.getMemberFilter().setConditions(group);
		list.getMemberFilter().setActive(true);
		list.refresh();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String email = list.loadMember(i, false).getEmail();
			// The character right after the "mem-filter-" prefix of each shown address is the
			// member's number.
			sb.append(email.charAt("mem-filter-".length()));
		}
		// Switching the filter off and repopulating restores all three members for later calls and
		// tests.
		list.getMemberFilter().setActive(false);
		list.getMemberFilter().setConditions(null);
		list.populate();
		return sb.toString();
	}

	static String filter(FilterCondition condition) throws Exception {
		return filter(new Object[] {condition});
	}

	@Test
	public void textConditions() throws Exception {
		assertEquals("0", filter(when(null, "mem-City", "=", "Berlin", "text")));
		assertEquals("12", filter(when(null, "mem-City", "<>", "Berlin", "text")));
		assertEquals("02", filter(when(null, "mem-City", "startsWith", "Ber", "text")));
		assertEquals("1", filter(when(null, "mem-City", "endsWith", "is", "text")));
		assertEquals("02", filter(when(null, "mem-City", "contains", "er", "text")));
		// The pattern "B%n" matches both "Berlin" and "Bern".
		assertEquals("02", filter(when(null, "mem-City", "like", "B%n", "text")));
		assertEquals("1", filter(when(null, "email", "contains", "filter-1", "text")));
	}

	@Test
	public void numberConditionsCompareTheValues() throws Exception {
		assertEquals("02", filter(when(null, "mem-Age", ">", "20", "number")));
		// Only age 9 is below 10 numerically, while as text neither "9" nor "100" would be.
		assertEquals("1", filter(when(null, "mem-Age", "<", "10", "number")));
		assertEquals("0", filter(when(null, "mem-Age", "=", "30", "number")));
	}

	@Test
	public void dateConditionsCompareTheSubscriptionDate() throws Exception {
		// Yesterday in the default locale's short date form; every member is expected to have
		// subscribed after it, so "<" finds none.
		String yesterday = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() - 86400000L));
		assertEquals("012", filter(when(null, "subscriptionDate", ">", yesterday, "date")));
		assertEquals("", filter(when(null, "subscriptionDate", "<", yesterday, "date")));
	}

	@Test
	public void conditionsAndGroupsAreConnected() throws Exception {
		// Berlin with 30 passes both; Bern fails the age, Paris the city.
		assertEquals("0", filter(new Object[] {
			when(null, "mem-City", "startsWith", "Ber", "text"),
			when("AND", "mem-Age", "<", "50", "number")}));
		// Paris passes the first condition, Bern with 100 the second.
		assertEquals("12", filter(new Object[] {
			when(null, "mem-City", "=", "Paris", "text"),
			when("OR", "mem-Age", ">", "50", "number")}));
		FilterGroup group = new FilterGroup("OR");
		group.add(when(null, "mem-City", "=", "Paris", "text"));
		// Berlin or, through the nested group, Paris gives members 0 and 1; with the group joined
		// by AND no member has both cities.
		assertEquals("01", filter(new Object[] {when(null, "mem-City", "=", "Berlin", "text"), group}));
		group.setConnector("AND");
		assertEquals("", filter(new Object[] {when(null, "mem-City", "=", "Berlin", "text"), group}));
	}

	@Test
	public void theTableShowsTheFilteredMembers() throws Exception {
		MemberTableModel table = new MemberTableModel(list);
		assertEquals("mem-filter-0@example.com", table.getValueAt(0, 0));
		FilterGroup group = new FilterGroup(null);
		group.add(when(null, "mem-City", "=", "Paris", "text"));
		list.getMemberFilter().setConditions(group);
		list.getMemberFilter().setActive(true);
		list.refresh();
		// what MemberContainerView does on "memberContainerFiltered"
		table.fireTableDataChanged();
		assertEquals(2, table.getRowCount());
		assertEquals("mem-filter-1@example.com", table.getValueAt(0, 0));
		// Resets the filter so the other tests see the full list.
		list.getMemberFilter().setActive(false);
		list.getMemberFilter().setConditions(null);
		list.populate();
	}

	@Test
	public void theFilterIsSavedWithTheList() throws Exception {
		FilterGroup group = new FilterGroup(null);
		group.add(when(null, "mem-City", "=", "Paris", "text"));
		list.getMemberFilter().setConditions(group);
		// The filter is saved, then cleared in memory, so the conditions checked below can only
		// come from the stored copy.
		list.getMemberFilter().saveFilter();
		list.getMemberFilter().setConditions(null);

		MemberFilter loaded = new MemberFilter();
		loaded.setListContext(list.getListContext());
		FilterCondition c = (FilterCondition) loaded.getConditions().getFirst();
		assertEquals("mem-City", c.getField());
		assertEquals("=", c.getOperator());
		assertEquals("Paris", c.getValue());
		// The format given as the last argument when building the condition is read back as its
		// parameter.
		assertEquals("text", c.getParameter());
	}
}
