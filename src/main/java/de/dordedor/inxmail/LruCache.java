/*
 * Keeps entries in a HashMap and their recency in a LinkedList whose head is the most recently
 * used key. put and a successful get move the key to the head, and put drops the tail key's entry
 * when the list grows too long.
 */
package de.dordedor.inxmail;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Cache that drops least recently used objects when over capacity.
 */
public class LruCache {

  private int capacity;
  private LinkedList recentKeys;
  private Map entries;


  public LruCache(int capacity) {
    this.capacity = capacity;
    entries = new HashMap(capacity);
    recentKeys = new LinkedList();
  }

  public Object put(Object key, Object o) {
    recentKeys.remove(key);
    recentKeys.addFirst(key);
    if (recentKeys.size() >= capacity) {
      entries.remove(recentKeys.removeLast());
    }
    entries.put(key, o);

    return null;
  }

  public Object get(Object key) {
    Object value = entries.get(key);
    // A null result leaves the order unchanged, whether the key is missing or is mapped to null.
    if (value != null) {
      recentKeys.remove(key);
      recentKeys.addFirst(key);
    }
    return value;
  }

	public boolean contains(Object key) {
		// Does not refresh the key's place in the recency list.
		return entries.containsKey(key);
	}

  public void clear() {
    recentKeys.clear();
    entries.clear();
  }

  public Object remove(Object key) {
    recentKeys.remove(key);
    return entries.remove(key);
  }

}
