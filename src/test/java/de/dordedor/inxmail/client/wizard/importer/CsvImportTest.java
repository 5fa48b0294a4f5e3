/*
 * Drives the CSV import end to end against a started test server. Helpers write a
 * semicolon-separated file, set up a CsvImporter through ImportTableModel property events, run
 * CsvFileImporter into a new list, and then read the members back through the persistence layer.
 * The server and its attributes ImpOrt, ImpFirma and ImpNotiz are shared, made once before the
 * tests. Each test uses its own list name and addresses under imp-csv.de. One test also exports
 * the resulting list and checks the CSV it writes. The other runs modes 1 to 5 against a member
 * that already exists in the system list.
 */
package de.dordedor.inxmail.client.wizard.importer;

import static org.junit.Assert.*;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberContainerImpl;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;
import de.dordedor.inxmail.client.wizard.export.ExportConstants;
import de.dordedor.inxmail.persistence.MemberPersistence;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.wizard.Wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CsvImportTest {
	/**
	 * Attribute container of the server, read once in startServer and used by addToSystem to look
	 * up attribute ids.
	 */
	static AttributeManager attributes;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		attributes = (AttributeManager) Messages.get("systemAttributeContainer");
		String[] names = {"ImpOrt", "ImpFirma", "ImpNotiz"};
		for (int i = 0; i < names.length; i++) {
			// Only missing names are added, so a run on a server that already has these attributes
			// leaves them as they are.
			if (!attributes.getAttributeNames().contains(names[i])) {
				attributes.addAttribute(names[i]);
			}
		}
	}

	static ListContext newList(String name) throws Exception {
		ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
		ListContext list = (ListContext) lists.createBusinessObject(name);
		lists.add(list);
		while (((MemberRepository) list.get("memberContainer")).size() < 0) { // populated as the list view does
			Thread.sleep(50);
		}
		return list;
	}

	/** Runs the import as ImportWizardDialog.finish does, on the settings its panels make. */
	static CsvFileImporter importCsv(String content, ListContext list, int modus) throws Exception {
		// The file lands in the working directory and each call overwrites it, so every import in
		// this class reads from the same path.
		File file = new File("imp-members.csv");
		FileWriter out = new FileWriter(file);
		out.write(content);
		out.close();
		CsvImporter settings = new CsvImporter();
		ImportTableModel model = new ImportTableModel();
		model.setSession(settings);
		settings.setImportFileName(file.getPath());
		settings.loadData(model);
		// These settings reach the session as the events the wizard panels fire: ';' separates
		// fields, '"' quotes them, the first line holds the column names and column 0 holds the
		// address.
		model.propertyChange(new PropertyChangeEvent(model, "delimiterCharacter", null, ";"));
		model.propertyChange(new PropertyChangeEvent(model, "textDelimiterCharacter", null, "\""));
		model.propertyChange(new PropertyChangeEvent(model, "firstLineMetaData", null, Boolean.TRUE));
		model.propertyChange(new PropertyChangeEvent(model, "eMailColumnIndex", null, new Integer(0)));
		model.setCell(1, "ImpOrt"); // the preview panel maps column "Ort" onto the attribute
		Wizard wizard = new Wizard();
		wizard.addProperty("listContext", list);
		// modus is one of the choices 1 to 5 tried in existingMembersAreHandledAsChosen, and it
		// decides what happens to an address that is already in the system.
		settings.setDuplicateMode(modus);
		CsvFileImporter importer = new CsvFileImporter(settings, wizard);
		Messages.put("importPropertyChangeSupport", new PropertyChangeSupport(model));
		importer.importLines();
		// The import must already report complete when importLines returns, before the list is
		// reloaded.
		assertTrue(importer.isComplete());
		((MemberRepository) list.get("memberContainer")).populate();
		return importer;
	}

	/**
	 * getMemberIdByEmail gives 0 for an unknown address, as the first test relies on.
	 */
	static Member stored(String email) throws Exception {
		MemberPersistence persistence = PersistenceManagerFactory.getMemberPersistenceManager();
		return persistence.loadMember(persistence.getMemberIdByEmail(email));
	}

	static String value(Member m, String attribute) {
		MemberAttribute a = m.getAttribute(((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(attribute));
		// An absent attribute and a null value both read as "", which is why expected strings such
		// as "Alt||AltN" have an empty field between the bars.
		return a == null || a.getValue() == null ? "" : a.getValue();
	}

	/**
	 * Puts a member straight into the system list with ImpOrt and ImpNotiz but no ImpFirma, the
	 * state the conflict checks start from.
	 */
	static void addToSystem(String email, String ort, String notiz) throws Exception {
		Member m = new Member(email);
		m.addAttribute(new MemberAttribute(attributes.getAttributeId("ImpOrt"), ort));
		m.addAttribute(new MemberAttribute(attributes.getAttributeId("ImpNotiz"), notiz));
		((MemberRepository) TestServer.list("system").get("memberContainer")).add(m);
	}

	@Test
	public void importsTheFileLogsTheBadLineAndExportsTheList() throws Exception {
		addToSystem("alt@imp-csv.de", "Alt", "AltN");
		ListContext list = newList("imp-csv");
		// The rows cover a header 'impfirma' in a different case from the attribute ImpFirma, a
		// column 'Hobby' with no attribute, a ';' inside quotes, a row one field short (ole), an
		// address without '@' (kaputt) and the existing member alt.
		CsvFileImporter importer = importCsv("\"E-Mail\";\"Ort\";\"impfirma\";\"Hobby\"\n"
				+ "\"ina@imp-csv.de\";\"Koeln\";\"ACME; Ltd\";\"Golf\"\n"
				+ "\"ole@imp-csv.de\";\"Bonn\";\"\"\n"
				+ "\"kaputt.imp-csv.de\";\"Ulm\";\"X\"\n"
				+ "\"pia@imp-csv.de\";\"Trier\";\"P\"\n"
				+ "\"alt@imp-csv.de\";\"Neu\";\"NeuF\"\n"
				+ "\"uwe@imp-csv.de\";\"Mainz\";\"U\"\n", list, MemberConflictPanel.LEAVE_AND_ADD_OPTION);
		MemberContainerImpl members = (MemberContainerImpl) list.get("memberContainer");
		// Five of the six data rows reach the list: ina, ole, pia, alt and uwe. kaputt is
		// rejected.
		assertEquals(5, members.size());
		Member ina = stored("ina@imp-csv.de");
		assertTrue(ina.belongsToList(list.getIntId()));
		assertEquals("Koeln", value(ina, "ImpOrt"));
		assertEquals("ACME; Ltd", value(ina, "ImpFirma"));
		// The existing values Alt and AltN stay, while the empty ImpFirma takes NeuF. This is the
		// same outcome the conflict test expects for mode 3.
		assertEquals("Alt|NeuF|AltN", value(stored("alt@imp-csv.de"), "ImpOrt") + "|"
				+ value(stored("alt@imp-csv.de"), "ImpFirma") + "|" + value(stored("alt@imp-csv.de"), "ImpNotiz"));
		assertEquals(0, PersistenceManagerFactory.getMemberPersistenceManager().getMemberIdByEmail("kaputt.imp-csv.de"));
		String log = new String(Files.readAllBytes(new File(importer.getLogFileName()).toPath()));
		assertTrue(log, log.indexOf("ERR: Column 'Hobby' - not imported !") != -1);
		assertTrue(log, log.indexOf("in line: 3, line-data: ;\"kaputt.imp-csv.de\";\"Ulm\";\"X\"") != -1);

		Messages.put("exportPropertyChangeSupport", new PropertyChangeSupport(this));
		File export = new File("imp-export.csv");
		members.abortExport(); // an earlier export was cancelled
		members.doExport(export.getPath(), ExportConstants.CSV_FORMAT);
		List lines = Files.readAllLines(export.toPath());
		// One header line plus the five members.
		assertEquals(6, lines.size());
		String header = (String) lines.get(0);
		assertTrue(header, header.startsWith("\"email\",") && header.indexOf(",\"ImpOrt\"") != -1);
		// Splitting on ',' works here because none of the checked values holds a comma; 'ACME;
		// Ltd' holds only a semicolon.
		String[] names = header.split(",");
		String line = null;
		for (int i = 1; i < lines.size(); i++) {
			if (((String) lines.get(i)).startsWith("\"ina@imp-csv.de\",")) {
				line = (String) lines.get(i);
			}
		}
		String[] values = line.split(",");
		assertEquals(names.length, values.length);
		// Values are matched to the header by name, so the check does not depend on the column
		// order of the export.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("\"ImpOrt\"")) assertEquals("\"Koeln\"", values[i]);
			if (names[i].equals("\"ImpFirma\"")) assertEquals("\"ACME; Ltd\"", values[i]);
		}
	}

	@Test
	public void existingMembersAreHandledAsChosen() throws Exception {
		ListContext list = newList("imp-conflict");
		// Index 0 is unused. Entry n is ImpOrt|ImpFirma|ImpNotiz|in-list for modus n, starting
		// from Alt||AltN. For example, mode 2 replaces all values, mode 4 overwrites only the
		// imported columns, and mode 5 leaves the member out of the list.
		String[] expected = {null, "Alt||AltN|true", "Neu|NeuF||true", "Alt|NeuF|AltN|true", "Neu|NeuF|AltN|true", "Alt||AltN|false"};
		for (int modus = 1; modus <= 5; modus++) {
			// A fresh address per mode keeps earlier modes from changing the starting state, while
			// the list itself is shared.
			String email = "k" + modus + "@imp-csv.de";
			addToSystem(email, "Alt", "AltN");
			importCsv("\"E-Mail\";\"Ort\";\"ImpFirma\"\n\"" + email + "\";\"Neu\";\"NeuF\"\n", list, modus);
			Member m = stored(email);
			assertEquals("modus " + modus, expected[modus], value(m, "ImpOrt") + "|" + value(m, "ImpFirma") + "|"
					+ value(m, "ImpNotiz") + "|" + m.belongsToList(list.getIntId()));
		}
	}
}
