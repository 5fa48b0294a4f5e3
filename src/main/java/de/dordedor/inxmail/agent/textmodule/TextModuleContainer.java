/*
 * Holds all text modules in a map from name to module that mirrors the persistence manager. Each
 * add, update, rename and delete goes to the persistence manager first. The map changes and
 * listeners hear of it only when that call returns true. The constructor calls populate, which
 * loads every name with its text into a TreeMap, so iteration follows name order.
 */
package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.business.AbstractPersistentBOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.inxmail.persistence.TextModulePersistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The persistent container of all text modules, kept by name.
 */
public class TextModuleContainer extends AbstractPersistentBOContainer
{

  /**
   * Keyed by module name; null only until populate has finished.
   */
  private Map modules;
  private TextModulePersistence persistenceManager;

  public TextModuleContainer() throws Exception
  {
    super();
    persistenceManager = PersistenceManagerFactory.getTextModulePersistenceManager();
    populate();
  }

  public BusinessObject add(BusinessObject bo) throws Exception
  {
    TextModule module = (TextModule) bo;
    String name = (String) module.getId();
    if (modules.containsKey(name))
      return update(module);
    if (persistenceManager.addTextModule(name, module.getText()))
      {
        modules.put(name, module);
        fireBusinessObjectAdded(module);
        return module;
      }
    // Null means the persistence manager refused the new module.
    return null;
  }

  public BusinessObject createBusinessObject(String name)
  {
    return new TextModule(name, ""); //$NON-NLS-1$
  }

  public BusinessObject remove(BusinessObject bo) throws Exception
  {
    TextModule module = (TextModule) bo;
    // If the delete fails, the map and listeners are untouched but the module is still returned.
    if (persistenceManager.deleteTextModule((String) module.getId()))
      {
        modules.remove(module.getId());
        fireBusinessObjectRemoved(module);
      }
    return module;
  }

  public BusinessObject update(BusinessObject bo) throws Exception
  {
    return update(bo, true);
  }

  public BusinessObject update(BusinessObject bo, boolean persist) throws Exception
  {
    TextModule module = (TextModule) bo;
    // With persist false, the storage call is skipped and only the map and the listeners are
    // updated.
    if (!persist || persistenceManager.updateTextModule((String) module.getId(), module.getText()))
      {
        modules.put(module.getId(), module);
        fireBusinessObjectChanged(module);
        return module;
      }
    return null;
  }

  /**
   * Renames the module oldName to newName.
   * 
   * @return true, if successful
   */
  public boolean rename(String newName, String oldName) throws Exception
  {
    TextModule module = (TextModule) modules.get(oldName);
    // Fails before any storage call if the old name is unknown or the new one is already taken.
    if (module == null || modules.containsKey(newName))
      return false;
    if (!persistenceManager.renameTextModule(newName, oldName))
      return false;
    // The map key is the name string, so the entry is removed under the old name before the id
    // changes and put back under the new one.
    modules.remove(oldName);
    module.setId(newName);
    modules.put(newName, module);
    fireBusinessObjectChanged(module);
    return true;
  }

  /**
   * Text modules have no numeric id; they are identified by their names.
   */
  public BusinessObject findById(int id)
  {
    // Always null, because no module has a numeric id.
    return null;
  }

  public BusinessObject findById(Object id)
  {
    // Any id is turned into its string form, so a null id looks up the key "null".
    return (BusinessObject) modules.get(String.valueOf(id));
  }

  public BusinessObject findByName(String name)
  {
    return (BusinessObject) modules.get(name);
  }

  public boolean contains(BusinessObject bo)
  {
    return modules.containsKey(((TextModule) bo).getId());
  }

  public int size()
  {
    return modules.size();
  }

  public void clear() throws Exception
  {
    // iterate over a copy, remove() modifies the map
    for (Iterator it = new ArrayList(modules.values()).iterator(); it.hasNext();)
      {
        // Each module goes through remove, so it is deleted from storage and announced one at a
        // time; modules whose delete fails stay in the map.
        remove((BusinessObject) it.next());
      }
  }

  public Iterator iterator()
  {
    // Iterates the live map values in name order.
    return modules.values().iterator();
  }

  /**
   * Loads all modules with their text from the database.
   */
  public void populate() throws ChainableException
  {
    // Loads into a new map and swaps it in only at the end, so an exception while loading keeps
    // the previous map.
    Map result = new TreeMap();
    for (Iterator it = persistenceManager.getTextModuleNames().iterator(); it.hasNext();)
      {
        String name = (String) it.next();
        // Fetches each module's text with a separate call per name.
        result.put(name, new TextModule(name, persistenceManager.getTextModule(name)));
      }
    modules = result;
  }

  public boolean isPopulated()
  {
    return modules != null;
  }
}
