/*
 * Keeps list contexts in a name-sorted in-memory map, loaded by populate and filled in lazily by
 * lookups, and mirrors additions and renames into the shared Messages registry. Each list carries
 * four child containers under fixed keys ("propertyContainer", "memberContainer",
 * "taskContainert", "agentContainer"). The member and agent containers are registered as listeners
 * on the property-change support that Messages holds under "systemPropChgEventSupport", and remove
 * unregisters them. Changes go to persistence first, and the map is touched only after persistence
 * reports success.
 */
package de.dordedor.inxmail;

import de.dordedor.business.AbstractPersistentBOContainer;
import de.dordedor.business.BOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.agent.AgentContainerImpl;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.persistence.ListContextPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.util.FileUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class ListContextContainerImpl extends AbstractPersistentBOContainer
		implements ListContextContainer {

	private ListContextPersistence listPersistence;

	/**
	 * Keyed by list name; being a TreeMap, iterator() yields lists in name order.
	 */
	private SortedMap contextsByName;

	public ListContextContainerImpl() throws Exception {
		listPersistence = PersistenceManagerFactory.getListContextPersistenceManager();
		contextsByName = new TreeMap();
	}

	/**
	 * For each persisted list name, builds and populates the child containers before attaching
	 * them to the list. Messages must already hold "systemPropChgEventSupport", or the listener
	 * registration throws NullPointerException.
	 */
	public void populate() throws Exception {
		Collection listNames = listPersistence.getLists();
		Iterator it = listNames.iterator();
		while (it.hasNext()) {
			String listName = (String) it.next();
			ListContext list = listPersistence.getListByName(listName);
			PersistentBOContainer pp = new PropertyContainer(list);
			pp.populate();
			list.put("propertyContainer", pp);
			
			MemberContainerImpl mc = new MemberContainerImpl(list);
			mc.populate();
			PropertyChangeSupport pcs = ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"));
			pcs.addPropertyChangeListener(mc);
			list.put("memberContainer", mc);

			PersistentBOContainer tp = new TaskContainer(list);
			tp.populate();
			list.put("taskContainert", tp);

			AgentContainerImpl ac = new AgentContainerImpl(list);
			ac.populate();
			pcs.addPropertyChangeListener(ac);
			list.put("agentContainer", ac);

			contextsByName.put(listName, list);
		}

	}

	/**
	 * True once any list is cached, which findByName and findById can also cause, so it does not
	 * by itself show that populate ran.
	 */
	public boolean isPopulated() {
		return contextsByName.size() > 0;
	}

	/**
	 * Returns the known list when the name resolves, from the cache or from persistence. Otherwise
	 * it builds an unsaved ListDefinition whose child containers are attached but not populated.
	 * Any failure during construction is printed, and null is returned.
	 */
	public BusinessObject createBusinessObject(String listName) {
		ListContext list = (ListContext) this.findByName(listName);
		if (list == null) {
			try {
				list = new ListDefinition();
				list.setName(listName);
				list.setSystemContext(false);

				PropertyContainer pp = new PropertyContainer(list);
				list.put("propertyContainer", pp);

				MemberContainerImpl mc = new MemberContainerImpl(list);
				PropertyChangeSupport pcs = ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"));
				pcs.addPropertyChangeListener(mc);
				list.put("memberContainer", mc);

				TaskContainer tp = new TaskContainer(list);
				list.put("taskContainert", tp);

				AgentContainerImpl ac = new AgentContainerImpl(list);
				pcs = ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"));
				pcs.addPropertyChangeListener(ac);
				list.put("agentContainer", ac);
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	public BusinessObject add(BusinessObject listContext) throws Exception {
		ListContext list = null;
		if (!(listContext instanceof ListContext))
			throw new IllegalArgumentException("Add ListContexts only!");
		list = (ListContext) listContext;
		boolean ok = false;
		/*
		 * Insert into database if new list:
		 */
		if (list.getIntId() == 0) {
			// An id of 0 marks a list not yet stored. The member filter is given the list before
			// the success check, so this runs even when addList fails.
			ok = listPersistence.addList(list);
			MemberRepository memberRepository = (MemberRepository) list.get("memberContainer");
			memberRepository.getMemberFilter().setListContext(list);
			if (!ok)
				throw new RuntimeException("Error while storing list context!");
		}
		/*
		 * Finally register our new list and delete its old data directory,
		 * if any:
		 */
		if (list.getIntId() != 0) {
			// Registration runs only when the list has a non-zero id. A stale data directory under
			// that id is deleted first, then the list is cached, published in Messages and
			// announced to listeners.
			this.deleteListDirectory(list);
			contextsByName.put(list.getName(), list);
			Messages.put(list.getName(), list);
			this.fireBusinessObjectAdded(list);
		}
		return list;
	}

	public BusinessObject update(BusinessObject listContext) throws Exception {
		ListContext list = null;
		if (!(listContext instanceof ListContext))
			throw new IllegalArgumentException("Add ListContexts only!");
		list = (ListContext) listContext;

		/*
		 * Store the list in the database:
		 */
		if (listPersistence.addList(list)) {
			// Stores through the same addList call as add. On success the list replaces any cached
			// entry under its name, but unlike add it is not put into Messages and no event is
			// fired.
			contextsByName.put(list.getName(), list);

			/*
			 * Finally register the list and delete its old data directory.
			 */
			deleteListDirectory(list);
		} else {
			throw new RuntimeException("Error while storing list context!");
		}

		return list;
	}

	/**
	 * Only the non-forced path exists; force=true always throws.
	 */
	public BusinessObject update(BusinessObject bo, boolean force)
			throws Exception {
		if (!force)
			return update(bo);
		else
			throw new RuntimeException("Not yet implemented");
	}

	/**
	 * On a cache miss it falls back to persistence and caches the result under the list's own
	 * name. A persistence error is swallowed and gives null.
	 */
	public synchronized BusinessObject findByName(String name) {
		BusinessObject o = (BusinessObject) contextsByName.get(name);
		if (o == null) {
			try {
				o = listPersistence.getListByName(name);
				if (o != null) {
					contextsByName.put(((ListContext) o).getName(), o);
				}
			} catch (ChainableException ex) {
			}
		}
		return o;
	}

	/**
	 * Scans the cached lists linearly by numeric id, then asks persistence. A persistence error is
	 * printed and gives null.
	 */
	public BusinessObject findById(int id) {
		BusinessObject o = null;
		Iterator it = contextsByName.values().iterator();
		while (it.hasNext()) {
			o = (BusinessObject) it.next();
			if (((ListContext) o).getIntId() == id) {
				return o;
			}
		}
		try {
			ListContext list = listPersistence.getList(id);
			if (list == null)
				return null;
			else {
				contextsByName.put(list.getName(), list);
			}
			return list;
		} catch (ChainableException e) {
			e.printStackTrace();
			return null;
		}
	}

	public BusinessObject findById(Object id) {
		// id must be an Integer; another type throws ClassCastException.
		return findById(((Integer) id).intValue());
	}

	public boolean contains(BusinessObject bo) {
		// containsValue compares by equals against every cached list, so the check is linear in
		// size.
		return contextsByName.containsValue(bo);
	}

	public int size() {
		return contextsByName.size();
	}

	public Iterator iterator() {
		return contextsByName.values().iterator();
	}

	/**
	 * Clears only the in-memory cache; persisted lists, Messages entries and listeners stay.
	 */
	public void clear() throws Exception {
		contextsByName.clear();
	}

	public Collection getListContextNames() {
		return listPersistence.getLists();
	}

	public boolean updateListDescription(ListContext list, String description)
			throws ChainableException {
		boolean ok = listPersistence.updateListDescription(list.getIntId(), description);
		if (ok) {
			// The description is set on the cached object found by name, and the change event
			// carries that object rather than the argument.
			ListContext cachedList = (ListContext) contextsByName.get(list.getName());
			cachedList.setListDescription(description);
			this.fireBusinessObjectChanged(cachedList);
		}
		return ok;
	}

	public synchronized boolean renameListContext(ListContext list, String newName)
			throws ChainableException {
		boolean ok = false;
		String oldName = list.getName();
		// Persistence is renamed first. Only on success are the object's name and both name-keyed
		// registries rekeyed; otherwise false is returned and memory is unchanged.
		if (listPersistence.renameList(list.getIntId(), newName)) {
			list.setName(newName);

			contextsByName.remove(oldName);
			contextsByName.put(newName, list);

			Messages.remove(oldName);
			Messages.put(newName, list);
			
			this.fireBusinessObjectChanged(list);

			ok = true;
		}
		return ok;
	}

	public boolean isListNameAvailable(String contextName, boolean enable) {
		if (contextName == null)
			return false;
		// Null or whitespace-only names are rejected without a database call. Others are trimmed,
		// so " news " is checked as "news".
		contextName = contextName.trim();
		if (contextName.length() == 0)
			return false;

		return listPersistence.isListNameAvailable(contextName);
	}

	/**
	 * Child containers are cleared first. A failed database delete throws before the list leaves
	 * the cache or its listeners are unregistered.
	 */
	public BusinessObject remove(BusinessObject listContext) throws Exception {
		ListContext list = (ListContext) listContext;
		
		((BOContainer) list.get("taskContainert")).clear();
		((BOContainer) list.get("memberContainer")).clear();
		((BOContainer) list.get("propertyContainer")).clear();
		((BOContainer) list.get("agentContainer")).clear();

		if (!listPersistence.deleteList(list.getIntId()))
			throw new RuntimeException("Error while deleting list!");
		/*
		 * Delete Files and remove!
		 */
		try {
			// Directory removal errors are ignored so that they cannot stop the removal.
			deleteListDirectory(list);
		} catch (Exception e) {
		}

		contextsByName.remove(list.getName());

		PropertyChangeSupport pcs = ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"));
		// Unregisters the same container objects that populate or createBusinessObject added, so
		// they stop receiving system property changes.
		pcs.removePropertyChangeListener((MemberRepository) list.get("memberContainer"));
		pcs.removePropertyChangeListener((AgentContainer) list.get("agentContainer"));

		this.fireBusinessObjectRemoved(list);

		return listContext;
	}

	/**
	 * Lists without an id have no directory. The path is AGENTS_DATA_DIRECTORY from
	 * "inxmail.properties" in Messages, plus the id: a data directory "agents/data" with id 7
	 * gives agents/data/7. rmdir errors are swallowed.
	 */
	private void deleteListDirectory(ListContext list) {
		if (list.getId() == null)
			return;
		
		Properties props = (Properties) Messages.get("inxmail.properties");
		String agentsDirectory = props.getProperty("AGENTS_DIRECTORY");
		String dataDirectory = props.getProperty("AGENTS_DATA_DIRECTORY");
		String separator = System.getProperty("file.separator");

		// remove the list's data directory
		File listDirectory = new File(dataDirectory + separator + list.getId());
		try {
			FileUtils.rmdir(listDirectory);
		} catch (Exception e) {
		}
	}

}
