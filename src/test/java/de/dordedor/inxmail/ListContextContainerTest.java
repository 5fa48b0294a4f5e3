package de.dordedor.inxmail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.persistence.ListContextPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;

import java.io.File;

import org.junit.Test;

public class ListContextContainerTest {

	@Test
	public void aListIsCreatedRenamedDescribedAndDeletedInTheDatabase() throws Exception {
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		ListContextPersistence db = PersistenceManagerFactory.getListContextPersistenceManager();

		ListContext list = (ListContext) lists.createBusinessObject("lct-alpha");
		list.setListDescription("first");
		lists.add(list);
		// as the new-list wizard does: the list gets its agents
		AgentContainer agents = (AgentContainer) list.get("agentContainer");
		assertNotNull(agents.add(agents.createBusinessObject("SendmailAgent")));
		// the system's template folder keeps its value and stays editable in the system's properties
		PropertyContainer system = (PropertyContainer) TestServer.list("system").get("propertyContainer");
		assertTrue(((Property) system.findByName("template-directory")).isEditable());
		int id = list.getIntId();
		assertTrue(id > 0);
		assertEquals("first", db.getList(id).getListDescription());
		assertEquals(id, ((ListContext) new ListContextContainer2().findByName("lct-alpha")).getIntId());

		assertTrue(lists.copyListContext(list, "lct-gamma"));
		assertEquals("lct-gamma", db.getList(id).getName());
		assertSame(list, lists.findByName("lct-gamma"));
		assertNull(new ListContextContainer2().findByName("lct-alpha"));
		// a taken name is refused
		assertFalse(lists.copyListContext(list, "system"));
		assertEquals("lct-gamma", db.getList(id).getName());

		assertTrue(lists.renameListContext(list, "renamed one"));
		assertEquals("renamed one", db.getList(id).getListDescription());
		assertEquals("lct-gamma", db.getList(id).getName());

		File dataDir = new File("agents/data/" + id);
		dataDir.mkdirs();
		lists.remove(list);
		assertNull(db.getList(id));
		assertNull(lists.findByName("lct-gamma"));
		assertFalse(dataDir.exists());
	}

	@Test
	public void theNameCheckRefusesEmptyAndTakenNames() throws Exception {
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		assertFalse(lists.setListContextEnabled(null, true));
		assertFalse(lists.setListContextEnabled("  ", true));
		assertFalse(lists.setListContextEnabled("System", true));
		assertTrue(lists.setListContextEnabled("lct-free", true));
	}
}
