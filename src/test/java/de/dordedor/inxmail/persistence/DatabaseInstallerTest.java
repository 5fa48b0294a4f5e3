/*
 * Checks the database the test server installed. It covers hasRequiredTables, the seed rows of the
 * install script (the system list, its agents and its properties), and the attributes and text
 * module the installer adds afterwards. All reads go through plain SQL on the pooled instantdb
 * connection.
 */
package de.dordedor.inxmail.persistence;

import static org.junit.Assert.*;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DatabaseInstallerTest {

	/** TestServer ran the install script on a fresh database in the test run folder. */
	@Test
	public void installScriptGivesTheRequiredTablesAndTheSeedRows() throws Exception {
		TestServer.start();
		assertTrue(new DatabaseInstaller().hasRequiredTables());

		// column flattens both fields of the single row, which gives [system, 1].
		assertEquals("[system, 1]", column("SELECT list_name, list_system_list FROM list WHERE list_id = 1").toString());
		List agents = column("SELECT agent_name FROM agent");
		assertTrue(agents.contains("SendmailAgent"));
		assertTrue(agents.contains("TextModuleAgent"));
		assertTrue(column("SELECT agent_id FROM list_agent WHERE list_id = 1").contains("2"));

		List properties = column("SELECT property_name FROM property");
		assertTrue(properties.contains("agent-directory"));
		assertTrue(properties.contains("administrator e-mail address"));
		assertTrue(properties.contains("template-directory"));
		assertTrue(column("SELECT property_value FROM list_property WHERE list_id = 1").contains("./templates"));

		// added by the installer after the script
		List attributes = column("SELECT attribute_name FROM attribute");
		// Names are compared in translated form, so the check holds for whatever language Messages
		// uses.
		assertTrue(attributes.contains(Messages.translate("Startup.firstname")));
		assertTrue(attributes.contains(Messages.translate("Startup.lastname")));
		assertTrue(attributes.contains(Messages.translate("Startup.sex")));
		assertTrue(column("SELECT text_module_name FROM text_module").contains(Messages.translate("Startup.textmodule.name")));
	}

	/** The values of all rows, row after row, as strings. */
	private List column(String sql) throws Exception {
		// The connection is borrowed from the pool and given back in finally, also when the query
		// fails.
		Connection conn = ConnectionPoolManager.instance().requestConnection("instantdb");
		List values = new ArrayList();
		try {
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery(sql);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// JDBC columns count from 1. Every field is read with getString, so numbers come
				// back as strings such as "2".
				for (int i = 1; i <= columns; i++) {
					values.add(rs.getString(i));
				}
			}
			rs.close();
			s.close();
		} finally {
			ConnectionPoolManager.instance().returnConnection(conn, "instantdb");
		}
		return values;
	}
}
