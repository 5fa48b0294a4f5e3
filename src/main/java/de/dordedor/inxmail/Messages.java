/*
 * Acts as a lazily created, process-wide singleton that serves two roles: a string-keyed object
 * registry (list contexts, "systemPropChgEventSupport", "inxmail.properties") and a translator
 * backed by the de.dordedor.inxmail.lang resource bundle. Most static methods go through
 * getInstance. keys, values, getInstancesOf, getMnemonic and dump read the instance field
 * directly, so one getInstance-based call must come first.
 */
package de.dordedor.inxmail;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

public class Messages {
	/**
	 * Being a TreeMap, keys, values and dump run in key order; keys must be Strings, since dump
	 * casts them.
	 */
	private Map bundleMap;
	private ResourceBundle bundle;
	private static Messages instance;
	private static final String BUNDLE_NAME = "de.dordedor.inxmail.lang";

	protected Messages() {
		super();
		// The constructor records itself as the singleton, so a subclass built directly also
		// becomes the shared instance.
		instance = this;
		this.bundleMap = new TreeMap();
		try {
			// A missing bundle is printed and leaves bundle null; translate then returns keys
			// unchanged and getMnemonic returns a space.
			bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * @return the shared Messages instance
	 */
	protected static Messages getInstance() {
		if (instance == null) {
			instance = new Messages();
		}

		return instance;
	}

	public static Object put(String keyName, Object message) {
		return getInstance().bundleMap.put(keyName, message);
	}

	public static Object remove(String keyName) {
		return getInstance().bundleMap.remove(keyName);
	}

	public static Object get(String keyName) {
		return getInstance().bundleMap.get(keyName);
	}

	public String lookup(String keyName) {
		// Reads the shared instance's map even when called on another instance, and returns the
		// stored object's toString, or null if the key is absent.
		Object message = getInstance().bundleMap.get(keyName);
		if (message != null)
			return message.toString();
		else
			return null;
	}

	public static Set keys() {
		return instance.bundleMap.keySet();
	}

	public static Collection values() {
		return instance.bundleMap.values();
	}

	public static Collection getInstancesOf(Class clazz) {
		List instances = new ArrayList();
		Iterator it = instance.bundleMap.values().iterator();
		while (it.hasNext()) {
			Object o = it.next();
			// isAssignableFrom also matches subclasses and implementations of clazz.
			if (clazz.isAssignableFrom(o.getClass()))
				instances.add(o);
		}
		return instances;
	}

	public static String translate(String key) {
		if (getInstance().bundle == null || key == null)
			return key;
		try {
			// Spaces become underscores before the lookup, so "Save as" is looked up as "Save_as".
			// A missing key returns the original key, spaces included.
			String xkey = key.replace(' ', '_');
			return instance.bundle.getString(xkey);
		} catch (MissingResourceException e) {
			// don't tell anyone, leave key untouched
		}
		return key;
	}

	public static String translateFormat(String key, String parameter) {
		// The translation serves as the MessageFormat pattern, so {0} in it receives parameter; an
		// untranslated key is used as the pattern itself.
		return MessageFormat.format(translate(key), parameter);
	}

	public static String translateFormatArgs(String key, Object[] parameter) {
		return MessageFormat.format(translate(key), parameter);
	}

	public static char getMnemonic(String key) {
		if (instance.bundle == null || key == null)
			return ' ';
		try {
			String xkey = key.replace(' ', '_');
			// Takes the first character of the same key's translation, so a label and its mnemonic
			// share one bundle entry. An empty or missing entry gives a space.
			String mnemonics = instance.bundle.getString(xkey);
			if (mnemonics.length() > 0)
				return mnemonics.charAt(0);
		} catch (MissingResourceException e) {
			// no mnemonic defined
		}
		return ' ';
	}

	public static void dump(PrintWriter writer) throws IOException {
		Iterator it = keys().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object obj = instance.bundleMap.get(key);
			// Only entries implementing HtmlRenderable are written, each called with argument 1;
			// other entries are skipped.
			if (obj instanceof HtmlRenderable) {
				HtmlRenderable hr = (HtmlRenderable) obj;
				hr.writeHtml(writer, 1);
			}
		}

	}

}
