/*
 * Exercises list properties against the shared test server. A property edited through the table
 * model is saved and read back by a fresh container. Properties added while the next property id
 * meets the list's id keep their values. The proxy settings string round-trips and sets JVM proxy
 * properties. Address conformity decides what the email editor accepts. Each test but the last
 * starts the server first, because lists and containers come from the Messages registry that start
 * fills.
 */
package de.dordedor.inxmail;

import static org.junit.Assert.*;

import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.client.PropertiesTableModel;
import de.dordedor.inxmail.mail.AddressParser;
import de.dordedor.inxmail.persistence.ListPropertyPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.util.RFCUtils;

import org.junit.Test;

public class PropertyContainerTest {

	@Test
	public void anEditedPropertyIsSavedAndReloaded() throws Exception {
		// start builds the server only once per JVM, so this test shares lists and database with
		// every other test class.
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		ListContext list = (ListContext) lists.createBusinessObject("pct-list");
		lists.add(list);
		AgentContainer agents = (AgentContainer) list.get("agentContainer");
		agents.add(agents.createBusinessObject("SendmailAgent"));
		PropertyContainer properties = (PropertyContainer) list.get("propertyContainer");
		// the way the new-list wizard stores a required property
		properties.add(new Property("editor-max-columns", "70", list));

		// the way PropertyView edits it and PropertySaveWorker saves it
		PropertiesTableModel model = new PropertiesTableModel();
		model.setListContext(list);
		model.setProperties(properties.getAttributes(), null);
		// The row is looked up by name because the model may list other properties too; the loop
		// relies on the property being present.
		int row = 0;
		while (!model.getPropertyName(row).equals("editor-max-columns"))
			row++;
		model.setValueAt("60", row, 1);
		assertTrue(model.isModified());
		// update must return the stored property for the edit to count as saved; commitChanges
		// then makes 60 the value that a later discardChanges returns to.
		assertNotNull(properties.update(model.getEditedProperty()));
		model.commitChanges();

		// A new container populated from the database, not the one edited, shows the value was
		// persisted.
		PropertyContainer reloaded = new PropertyContainer(list);
		reloaded.populate();
		assertEquals("60", ((Property) reloaded.findByName("editor-max-columns")).getValue());

		// An uncommitted edit to 50 followed by discardChanges falls back to 60, the last
		// committed value, not to the original 70.
		model.setValueAt("50", row, 1);
		model.discardChanges();
		assertEquals("60", model.getValueAt(row, 1));
		// The server is shared, so the list is removed to keep other tests from seeing it.
		lists.remove(list);
	}

	@Test
	public void propertiesNewToTheDatabaseKeepTheirValuesAndThoseOfTheListWithTheirId() throws Exception {
		TestServer.start();
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		ListPropertyPersistence db = (ListPropertyPersistence) PersistenceManagerFactory.getPropertyPersistenceManager();
		ListContext list = (ListContext) lists.add(lists.createBusinessObject("pct-id-0"));
		// the second new property below gets the id of the list
		int next = db.createProperty("pct-fill-0", null, null, true).getIntId() + 1;
		for (int i = 1; next + 1 != ((BusinessObject) list).getIntId(); i++) {
			if (next + 1 < ((BusinessObject) list).getIntId())
				next = db.createProperty("pct-fill-" + i, null, null, true).getIntId() + 1;
			else
				list = (ListContext) lists.add(lists.createBusinessObject("pct-id-" + i));
		}
		PropertyContainer properties = (PropertyContainer) list.get("propertyContainer");
		properties.add(new Property("pct-old", "kept", list));
		properties.add(new Property("pct-new", "v1", list));

		PropertyContainer reloaded = new PropertyContainer(list);
		reloaded.populate();
		assertEquals("kept", ((Property) reloaded.findByName("pct-old")).getValue());
		assertEquals("v1", ((Property) reloaded.findByName("pct-new")).getValue());
	}

	@Test
	public void theProxyStringIsParsedAndAppliedToTheSystemProperties() throws Exception {
		TestServer.start();
		// Going by the assertions, the fields after the user name stay together as the password,
		// semicolon included.
		ProxySettings settings = new ProxySettings("1;proxy.example.com;3128;1;puser;pw;secret");
		assertTrue(settings.isEnabled());
		assertTrue(settings.isAuthenticate());
		assertEquals("pw;secret", settings.getPassword());
		// toSettingsString gives back the exact string parsed, so settings survive a save and load
		// unchanged.
		assertEquals("1;proxy.example.com;3128;1;puser;pw;secret", settings.toSettingsString());
		try {
			settings.applySystemProperties();
			assertEquals("proxy.example.com", System.getProperty("http.proxyHost"));
			assertEquals("3128", System.getProperty("http.proxyPort"));
			assertEquals(Base64Encoder.encode("puser:pw;secret"), System.getProperty("Proxy-Authorization"));
		} finally {
			System.getProperties().remove("http.proxyHost");
			System.getProperties().remove("http.proxyPort");
			System.getProperties().remove("proxyHost");
			System.getProperties().remove("proxyPort");
			System.getProperties().remove("proxySet");
		}

		// A port that is no number leaves the settings disabled, with port 80.
		ProxySettings broken = new ProxySettings("1;host;notaport;0;*;*");
		assertFalse(broken.isEnabled());
		assertEquals(80, broken.getPort());
		// A string with too few fields yields the default settings string.
		assertEquals(ProxySettings.DEFAULT_VALUE, new ProxySettings("1;host").toSettingsString());
	}

	@Test
	public void theEmailPropertyAcceptsOnlyConformingAddresses() {
		// EmailPropertyUIFactory's editor: parseAddress, then RFCUtils.getEMailConformity(..) == 1
		assertEquals(1, RFCUtils.getEMailConformity(AddressParser.parseAddress("Sender <sender@example.com>")));
		// Only a result of exactly 1 counts as conforming; any other result is refused by the
		// editor.
		assertTrue(RFCUtils.getEMailConformity(AddressParser.parseAddress("bad@@address")) != 1);
		assertTrue(RFCUtils.getEMailConformity(AddressParser.parseAddress("no-at-sign.example.com")) != 1);
	}
}
