/*
 * Declares how business objects are added, updated, removed, looked up by id or name, counted and
 * iterated, and how listeners are registered. Every mutating method, clear included, declares a
 * checked Exception that callers must handle.
 */
package de.dordedor.business;

import java.util.Iterator;

/**
 * A container of {@link BusinessObject}s. Changes of its content are
 * reported to the registered {@link BOContainerListener}s.
 */
public interface BOContainer {

	public BusinessObject add(BusinessObject bo) throws Exception;

	public BusinessObject update(BusinessObject bo) throws Exception;

	public BusinessObject update(BusinessObject bo, boolean flag) throws Exception;

	public BusinessObject remove(BusinessObject bo) throws Exception;

	public BusinessObject findById(int id);

	public BusinessObject findById(Object id);

	public BusinessObject findByName(String name);

	public boolean contains(BusinessObject bo);

	public Iterator iterator();

	public int size();

	public void clear() throws Exception;

	public void addBOContainerListener(BOContainerListener l);

	public void removeBOContainerListener(BOContainerListener l);

}
