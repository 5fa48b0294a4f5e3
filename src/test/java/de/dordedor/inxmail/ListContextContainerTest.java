/*
 * Runs against the test server and checks how the list container creates, renames, redescribes and
 * removes lists, reading each result back through the list persistence manager and through
 * separately constructed ListContextContainerImpl instances. Every test starts the server itself.
 * One test replaces the container's private persistence field with a proxy, so that a name lookup
 * from a second thread runs while a rename is still inside its database call.
 */
package de.dordedor.inxmail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.persistence.ListContextPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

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
		// Adding an agent must return the stored object; a null result means the agent container
		// refused it.
		assertNotNull(agents.add(agents.createBusinessObject("SendmailAgent")));
		// the system's template folder keeps its value and stays editable in the system's properties
		PropertyContainer system = (PropertyContainer) TestServer.list("system").get("propertyContainer");
		assertTrue(((Property) system.findByName("template-directory")).isEditable());
		int id = list.getIntId();
		assertTrue(id > 0);
		assertEquals("first", db.getList(id).getListDescription());
		// A separately built container must find the list under its name with the same id as the
		// one the shared container handed out.
		assertEquals(id, ((ListContext) new ListContextContainerImpl().findByName("lct-alpha")).getIntId());

		assertTrue(lists.renameListContext(list, "lct-gamma"));
		assertEquals("lct-gamma", db.getList(id).getName());
		assertSame(list, lists.findByName("lct-gamma"));
		// After the rename a fresh container no longer knows the old name.
		assertNull(new ListContextContainerImpl().findByName("lct-alpha"));
		// a taken name is refused
		assertFalse(lists.renameListContext(list, "system"));
		// The refused rename leaves the stored name as it was.
		assertEquals("lct-gamma", db.getList(id).getName());

		assertTrue(lists.updateListDescription(list, "renamed one"));
		assertEquals("renamed one", db.getList(id).getListDescription());
		assertEquals("lct-gamma", db.getList(id).getName());

		// The data folder named after the list id is created here so that removing the list can be
		// seen to delete it.
		File dataDir = new File("agents/data/" + id);
		dataDir.mkdirs();
		lists.remove(list);
		assertNull(db.getList(id));
		assertNull(lists.findByName("lct-gamma"));
		assertFalse(dataDir.exists());
	}

	@Test
	public void aListWhoseAgentsWereAllUntickedIsShownAndDeleted() throws Exception {
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		ListContext list = (ListContext) lists.add(lists.createBusinessObject("lct-bare"));
		AgentContainer agents = (AgentContainer) list.get("agentContainer");
		// what the explorer tree does for each list
		assertFalse(agents.iterator().hasNext());
		lists.remove(list);
		assertNull(lists.findByName("lct-bare"));
	}

	@Test
	public void aLookUpOfTheNewNameDuringARenameFindsTheRenamedList() throws Exception {
		TestServer.start();
		// A container of its own, so that its persistence field can be swapped without touching
		// the shared system container.
		final ListContextContainerImpl lists = new ListContextContainerImpl();
		final ListContext list = (ListContext) lists.createBusinessObject("lct-race");
		lists.add(list);
		AgentContainer agents = (AgentContainer) list.get("agentContainer");
		agents.add(agents.createBusinessObject("SendmailAgent"));
		final ListContextPersistence db = PersistenceManagerFactory.getListContextPersistenceManager();
		// The array is both the slot for the thread's result and the monitor the proxy waits on.
		final Object[] found = new Object[1];
		final Thread renderer = new Thread() {
			public void run() {
				found[0] = lists.findByName("lct-raced"); // as the tree's renderer paints the edited node
			}
		};
		// the renderer looks the new name up right after its database write; its own load ends after the rename
		Field persistence = ListContextContainerImpl.class.getDeclaredField("listPersistence");
		persistence.setAccessible(true);
		// The proxy makes every getListByName call wait up to 5 seconds on the monitor before
		// passing it on, and after passing on renameList starts the lookup thread and waits at
		// most 1 second for it, so the lookup runs while the rename call has not yet returned.
		persistence.set(lists, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ListContextPersistence.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if (method.getName().equals("getListByName")) {
						synchronized (found) {
							found.wait(5000);
						}
					}
					Object result = method.invoke(db, args);
					if (method.getName().equals("renameList")) {
						renderer.start();
						renderer.join(1000);
					}
					return result;
				}
			}));
		assertTrue(lists.renameListContext(list, "lct-raced"));
		synchronized (found) {
			// Releases any lookup still held in the proxy.
			found.notifyAll();
		}
		renderer.join();
		assertSame(list, found[0]);
		assertSame(list, lists.findByName("lct-raced"));
		// The real persistence manager is put back before the cleanup, so removal does not go
		// through the proxy.
		persistence.set(lists, db);
		lists.remove(list);
	}

	@Test
	public void theNameCheckRefusesEmptyAndTakenNames() throws Exception {
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		// Null and blank names are refused, and so is "System", which differs only in case from
		// the list fetched as "system" above.
		assertFalse(lists.isListNameAvailable(null, true));
		assertFalse(lists.isListNameAvailable("  ", true));
		assertFalse(lists.isListNameAvailable("System", true));
		assertTrue(lists.isListNameAvailable("lct-free", true));
	}
}
