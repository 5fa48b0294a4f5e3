/*
 * Exercises the member jobs of a list's member table, such as adding, updating, removing, copying,
 * searching, sorting, moving subscriptions and editing columns, through MemberContainerImpl on the
 * test database. The server, the member persistence manager and the attribute container are set up
 * once and kept in static fields. Each test reads its results back from the persistence manager as
 * well as from the containers. The helpers container and add are reused by the filter tests, which
 * share these fields.
 */
package de.dordedor.inxmail;

import static org.junit.Assert.*;

import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.persistence.MemberPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The member jobs of a list's member table, through MemberContainerImpl and the
 * persistence managers on the test database.
 */
public class MemberContainerImplTest {
	/**
	 * Set once before the first test and used to read stored state directly, bypassing the
	 * containers.
	 */
	static MemberPersistence db;
	static AttributeContainer attributes;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		db = PersistenceManagerFactory.getMemberPersistenceManager();
		attributes = (AttributeContainer) Messages.get("systemAttributeContainer");
	}

	/** The member container of the list, created as the new-list wizard does, once populated. */
	static MemberContainerImpl container(String name) throws Exception {
		// Reuses a list of that name if the server already has one, otherwise adds it, so every
		// call with the same name works on the same list.
		ListContextContainerImpl lists = (ListContextContainerImpl) Messages.get("systemListContextContainer");
		ListContext list = TestServer.list(name);
		if (list == null)
			list = (ListContext) lists.add(lists.createBusinessObject(name));
		MemberContainerImpl members = (MemberContainerImpl) list.get("memberContainer");
		// Polls while size() reports a negative count, at most 100 times 50 ms, that is 5 seconds,
		// then returns the container either way.
		for (int i = 0; i < 100 && members.size() < 0; i++)
			Thread.sleep(50);
		return members;
	}

	static int id(ListContext list) {
		return ((BusinessObject) list).getIntId();
	}

	static Member add(MemberContainerImpl list, String email) throws Exception {
		// Adds a new member with only an address and returns what the container stored.
		return (Member) list.add(new Member(email));
	}

	@Test
	public void addStoresTheMemberInTheListAndTheSystem() throws Exception {
		MemberContainerImpl a = container("mem-add");
		Member m = add(a, "mem-add@example.com");
		// A nonzero id shows the member was given a database row.
		assertTrue(m.getIntId() != 0);
		assertTrue(a.contains(m));
		assertTrue(db.findMemberIdsInList(id(a.getListContext())).contains(m.getIntId()));
		assertEquals(m.getIntId(), db.getMemberIdByEmail("mem-add@example.com"));
		// The member also appears in the system list's container under its address.
		assertEquals(m.getIntId(), ((Member) container("system").findByName("mem-add@example.com")).getIntId());
	}

	@Test
	public void aDuplicateAddressIsRefused() throws Exception {
		MemberContainerImpl a = container("mem-dup");
		Member m = add(a, "mem-dup@example.com");
		try {
			// Adding the same member to the same list again must throw.
			a.add(m);
			fail("added twice to the same list");
		} catch (Exception expected) {
		}
		try {
			// A second member with the same address must throw even in another list.
			add(container("mem-dup2"), "mem-dup@example.com");
			fail("a second member with the same address");
		} catch (Exception expected) {
		}
		// Neither refused add left an extra member in the first list.
		assertEquals(1, a.size());
	}

	@Test
	public void updateStoresAnEditedField() throws Exception {
		MemberContainerImpl a = container("mem-upd");
		Member m = add(a, "mem-upd@example.com");
		Integer lastname = attributes.getAttributeId("Lastname");
		m.addAttribute(new MemberAttribute(lastname, "Ames"));
		// The first update stores the new field, the second the edited value; only the second
		// value may be read back.
		a.update(m);
		m.getAttribute(lastname).setValue("Baker");
		a.update(m);
		assertEquals("Baker", db.loadMember(m.getIntId()).getAttribute(lastname).getValue());
	}

	@Test
	public void removeLeavesTheMemberInTheSystemDeleteDoesNot() throws Exception {
		MemberContainerImpl a = container("mem-rm");
		MemberContainerImpl system = container("system");
		Member kept = add(a, "mem-rm-kept@example.com");
		Member gone = add(a, "mem-rm-gone@example.com");

		// Removing from a list container returns -1, drops only the membership and leaves the
		// member's address in the database.
		assertEquals(-1, a.deleteMembers(new Member[] {kept}));
		assertFalse(a.contains(kept));
		assertFalse(db.findMemberIdsInList(id(a.getListContext())).contains(kept.getIntId()));
		assertEquals(kept.getIntId(), db.getMemberIdByEmail("mem-rm-kept@example.com"));

		// Deleting through the system container drops the member entirely, so the address lookup
		// returns no positive id and the system container no longer finds it.
		assertEquals(-1, system.deleteMembers(new Member[] {gone}));
		assertFalse(a.contains(gone));
		assertFalse(db.findMemberIdsInList(id(a.getListContext())).contains(gone.getIntId()));
		assertTrue(db.getMemberIdByEmail("mem-rm-gone@example.com") <= 0);
		assertNull(system.findByName("mem-rm-gone@example.com"));
	}

	@Test
	public void pastingCopiedMembersSubscribesThemToTheOtherList() throws Exception {
		MemberContainerImpl a = container("mem-copy-a");
		MemberContainerImpl b = container("mem-copy-b");
		Member m = add(a, "mem-copy@example.com");
		// what PasteMembersWorker does with the copied ids
		b.add(a.findById(m.getIntId()));
		assertTrue(b.contains(m));
		assertTrue(a.contains(m));
		Member stored = db.loadMember(m.getIntId());
		assertTrue(stored.belongsToList(id(a.getListContext())));
		assertTrue(stored.belongsToList(id(b.getListContext())));
	}

	@Test
	public void anAddressWithAnApostropheIsAddedAndChanged() throws Exception {
		MemberContainerImpl a = container("mem-quote");
		// An address with an apostrophe must be stored and then changed without error.
		Member m = add(a, "o'brien@example.com");
		m.setEmail("o'neil@example.com");
		a.update(m);
		assertEquals("o'neil@example.com", db.loadMember(m.getIntId()).getEmail());
	}

	@Test
	public void searchFindsTheRowsOfAPartOfTheAddressOrOfAWholeColumnValue() throws Exception {
		MemberContainerImpl a = container("mem-find");
		Member x = add(a, "mem-find-x@example.com");
		add(a, "mem-find-yy@example.com");
		Member xz = add(a, "mem-find-xz@example.com");
		// The arguments after the text are match case and whole word; "MEM-FIND-X" without either
		// matches the first and third added members, returned as their row numbers 0 and 2 in row
		// order.
		ArrayList rows = a.searchMembers("email", "MEM-FIND-X", false, false);
		assertEquals(2, rows.size());
		assertEquals(new Integer(0), rows.get(0));
		assertEquals(new Integer(2), rows.get(1));
		assertTrue(a.searchMembers("email", "nobody", false, false).isEmpty());

		Integer lastname = attributes.getAttributeId("Lastname");
		x.addAttribute(new MemberAttribute(lastname, "Smith"));
		a.update(x);
		xz.addAttribute(new MemberAttribute(lastname, "Goldsmith"));
		a.update(xz);
		// Find with "Whole word" and without "Match case"
		rows = a.searchMembers("Lastname", "smith", false, true);
		assertEquals(1, rows.size());
		assertEquals(new Integer(0), rows.get(0));
	}

	@Test
	public void sortByAColumnBothWaysAndOff() throws Exception {
		MemberContainerImpl a = container("mem-sort");
		Integer lastname = attributes.getAttributeId("Lastname");
		String[] names = {"Miller", "Ames", "Zed"};
		for (int i = 0; i < names.length; i++) {
			Member m = add(a, "mem-sort" + i + "@example.com");
			m.addAttribute(new MemberAttribute(lastname, names[i]));
			a.update(m);
		}
		// what a double click on the header does (ColumnHeaderMouseAdapter)
		MemberFilter sort = a.getMemberFilter();
		// With the filter text set to the column name, enabled sorts ascending, disabled sorts
		// descending, and clearing the text gives back the order of adding.
		sort.setFilterText("Lastname");
		sort.setEnabled(true);
		a.populate();
		assertEquals("Ames Miller Zed", lastnames(a, lastname));
		sort.setEnabled(false);
		a.populate();
		assertEquals("Zed Miller Ames", lastnames(a, lastname));
		sort.clearFilterText();
		a.populate();
		assertEquals("Miller Ames Zed", lastnames(a, lastname));
	}

	static String lastnames(MemberContainerImpl a, Integer lastname) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < a.size(); i++)
			sb.append(i == 0 ? "" : " ").append(a.loadMember(i, false).getAttribute(lastname).getValue());
		return sb.toString();
	}

	@Test
	public void changedSubscriptionsAreStored() throws Exception {
		MemberContainerImpl a = container("mem-sub-a");
		MemberContainerImpl b = container("mem-sub-b");
		Member m = add(a, "mem-sub@example.com");
		// what SubscriptionsDialog.save does: b instead of a
		m.clearLists();
		m.addToList(id(b.getListContext()));
		a.update(m);
		assertFalse(a.contains(m));
		assertTrue(b.contains(m));
		Member stored = db.loadMember(m.getIntId());
		assertFalse(stored.belongsToList(id(a.getListContext())));
		assertTrue(stored.belongsToList(id(b.getListContext())));
	}

	@Test
	public void columnsAreAddedRenamedAndDeletedForAllLists() throws Exception {
		MemberContainerImpl a = container("mem-col");
		// The column name is unknown before it is added and known after.
		assertEquals(AttributeManager.NOT_FOUND, attributes.validateName("mem-Col"));
		assertTrue(attributes.addAttribute("mem-Col"));
		assertEquals(AttributeManager.FOUND, attributes.validateName("mem-Col"));
		Integer col = attributes.getAttributeId("mem-Col");
		Member m = add(a, "mem-col@example.com");
		m.addAttribute(new MemberAttribute(col, "blue"));
		a.update(m);

		// Renaming keeps the column id and the stored value, and a fresh attribute container sees
		// the new name.
		assertTrue(attributes.renameAttribute("mem-Col", "mem-Colour"));
		assertEquals(AttributeManager.NOT_FOUND, attributes.validateName("mem-Col"));
		assertEquals(col, attributes.getAttributeId("mem-Colour"));
		assertEquals("blue", db.loadMember(m.getIntId()).getAttribute(col).getValue());
		assertEquals(col, new AttributeContainer().getAttributeId("mem-Colour"));

		// Removing the column drops its name in every container and its values from stored
		// members.
		assertTrue(attributes.removeAttribute("mem-Colour"));
		assertFalse(attributes.getAttributeNames().contains("mem-Colour"));
		assertFalse(new AttributeContainer().getAttributeNames().contains("mem-Colour"));
		assertNull(db.loadMember(m.getIntId()).getAttribute(col));
	}
}
