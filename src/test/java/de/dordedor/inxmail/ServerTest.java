/*
 * Checks the started test server: the system list, the agent descriptors and the demo edition. It
 * also checks that the save methods write inxmail.properties and the server settings file, whose
 * database connection and mail transport the next start reads.
 */
package de.dordedor.inxmail;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import electric.xml.Document;
import electric.xml.Element;

import org.junit.Test;

public class ServerTest {

	@Test
	public void startReachesThePopulatedSystemListAsTheDemo() throws Exception {
		Server server = TestServer.start();
		ListContext system = TestServer.list("system");
		assertNotNull(system);
		assertTrue(system.isSystemContext());
		assertNotNull(system.get("memberContainer"));
		// Exactly two agent descriptors are expected in the registry after start.
		assertEquals(2, ((List) Messages.get("systemAgentDescriptorList")).size());
		// Demo mode follows from TestServer setting it whenever checkLicense returns a value.
		assertTrue(Edition.isDemo());
		assertTrue(server.getAboutText().indexOf("(DEMO)") >= 0);
	}

	@Test
	public void exitWritesTheSettingsAndTheServerSettingsBack() throws Exception {
		TestServer.start();
		((Properties) Messages.get("inxmail.properties")).setProperty("SETUP_WIZARD_DATE_RUN", "ServerTest");
		// Both save methods are private and reached by reflection; the server settings go first,
		// and the properties file is saved after.
		TestServer.call("saveServerSettings");
		TestServer.call("saveSettings");

		Properties saved = new Properties();
		// Relative to the working directory, where the saved properties file is expected.
		FileInputStream in = new FileInputStream("inxmail.properties");
		saved.load(in);
		in.close();
		assertEquals("ServerTest", saved.getProperty("SETUP_WIZARD_DATE_RUN"));
		assertEquals("instantdb", saved.getProperty("DBMS"));

		// what the next start reads: the database connection and the mail transport
		Element root = Document.parseFile(new File(saved.getProperty("SERVER_SETTINGS_FILE"))).getRoot();
		Element db = root.getElement("database-connection");
		assertEquals("instantdb", db.getAttributeValue("name"));
		assertEquals("jdbc:idb:db/inxmail.prp", db.getElement("connection").getTextString());
		assertNotNull(root.getElement("mail-transport-container").getElement("mail-transport"));
	}
}
