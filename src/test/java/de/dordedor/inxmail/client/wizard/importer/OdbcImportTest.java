/*
 * Checks the import of an address-book file. writeAddressBook builds a small Access 2000 database
 * with Jackcess, OdbcImporter reads it into column names and rows for the preview, and
 * OdbcAddressImporter writes the rows into a new list. The test reuses the server and the helpers
 * newList, stored and value from CsvImportTest. Keywords come out as one Yes/No column each, and a
 * column that is not imported is reported in the log.
 */
package de.dordedor.inxmail.client.wizard.importer;

import static org.junit.Assert.*;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;
import de.dordedor.wizard.Wizard;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class OdbcImportTest {

	/** An AddressPlus address book: a Jet 4 database with the tables OdbcImporter reads. */
	static File writeAddressBook() throws Exception {
		File file = new File("imp-kontakte.adr");
		// Deleted first so that a file left by an earlier run does not carry over.
		file.delete();
		Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file);
		Table addresses = new TableBuilder("Adressen").addColumn(new ColumnBuilder("ID", DataType.LONG))
				.addColumn(new ColumnBuilder("Name", DataType.TEXT)).addColumn(new ColumnBuilder("Vorname", DataType.TEXT))
				.addColumn(new ColumnBuilder("EMail", DataType.TEXT)).addColumn(new ColumnBuilder("Notiz", DataType.MEMO)).toTable(db);
		addresses.addRow(new Object[] {new Integer(1), "Adler", "Ada", "ada@imp-adr.de", "privat"});
		addresses.addRow(new Object[] {new Integer(2), "Berger", "Ben", "ben@imp-adr.de", null});
		addresses.addRow(new Object[] {new Integer(3), "Cramer", "Cleo", "cleo@imp-adr.de", null});
		// Keyword ids are 1 for Kunde and 2 for Presse. Stichwörter links an address by OBERID to
		// a keyword by STICHWORTID.
		Table keywords = new TableBuilder("Stichwortliste").addColumn(new ColumnBuilder("ID", DataType.LONG))
				.addColumn(new ColumnBuilder("Stichwort", DataType.TEXT)).toTable(db);
		keywords.addRow(new Object[] {new Integer(1), "Kunde"});
		keywords.addRow(new Object[] {new Integer(2), "Presse"});
		Table tagged = new TableBuilder("Stichw\u00f6rter").addColumn(new ColumnBuilder("OBERID", DataType.LONG))
				.addColumn(new ColumnBuilder("STICHWORTID", DataType.LONG)).toTable(db);
		// Ada and Ben carry Kunde, and Cleo carries Presse.
		tagged.addRow(new Object[] {new Integer(1), new Integer(1)});
		tagged.addRow(new Object[] {new Integer(2), new Integer(1)});
		tagged.addRow(new Object[] {new Integer(3), new Integer(2)});
		// FeldInfos gives each native column of Adressen the name the importer shows, for example
		// Name as Lastname.
		Table fields = new TableBuilder("FeldInfos").addColumn(new ColumnBuilder("TabName", DataType.TEXT))
				.addColumn(new ColumnBuilder("FeldNameNativ", DataType.TEXT)).addColumn(new ColumnBuilder("FeldName", DataType.TEXT))
				.addColumn(new ColumnBuilder("SystemFeld", DataType.INT)).toTable(db);
		fields.addRow(new Object[] {"Adressen", "ID", "ID", new Integer(1)});
		fields.addRow(new Object[] {"Adressen", "Name", "Lastname", new Integer(0)});
		fields.addRow(new Object[] {"Adressen", "Vorname", "Firstname", new Integer(0)});
		fields.addRow(new Object[] {"Adressen", "EMail", "E-Mail", new Integer(0)});
		fields.addRow(new Object[] {"Adressen", "Notiz", "Notiz", new Integer(0)});
		db.close();
		return file;
	}

	@Test
	public void importsTheAddressBookWithItsFieldsIntoTheList() throws Exception {
		TestServer.start();
		ListContext list = CsvImportTest.newList("imp-adr");
		OdbcImporter settings = new OdbcImporter();
		ImportTableModel model = new ImportTableModel();
		model.setSession(settings);
		settings.setImportFileName(writeAddressBook().getPath());
		settings.loadData(model);
		// The expected columns are Id, the three named fields and one column per keyword. Notiz is
		// not among them, although FeldInfos lists it.
		assertEquals(Arrays.asList(new String[] {"Id", "Lastname", "Firstname", "E-Mail", "Kunde", "Presse"}), settings.getColumnNames());
		assertEquals(3, settings.getColumnMappings().size());
		// Row 2 is Cleo, id 3. She is linked only to keyword 2, so Kunde reads No and Presse reads
		// Yes.
		assertEquals(Arrays.asList(new String[] {"3", "Cramer", "Cleo", "cleo@imp-adr.de", "No", "Yes"}), settings.getColumnMappings().get(2));

		// Index 3 is the E-Mail column in the list above.
		model.propertyChange(new PropertyChangeEvent(model, "eMailColumnIndex", null, new Integer(3)));
		DefaultListModel excluded = new DefaultListModel();
		// Excluding Id keeps the address-book key out of the member attributes.
		excluded.addElement("Id");
		Wizard wizard = new Wizard();
		wizard.addProperty("listContext", list);
		wizard.addProperty("excludedColumnsModel", excluded);
		OdbcAddressImporter importer = new OdbcAddressImporter(settings, wizard);
		settings.reset();
		Messages.put("importPropertyChangeSupport", new PropertyChangeSupport(model));
		importer.importLines();
		assertTrue(importer.isComplete());
		((MemberRepository) list.get("memberContainer")).populate();
		assertEquals(3, ((MemberRepository) list.get("memberContainer")).size());
		Member ben = CsvImportTest.stored("ben@imp-adr.de");
		assertTrue(ben.belongsToList(list.getIntId()));
		// Firstname and Lastname come back as attributes of the stored member.
		assertEquals("Ben Berger", CsvImportTest.value(ben, "Firstname") + " " + CsvImportTest.value(ben, "Lastname"));
		String log = new String(Files.readAllBytes(new File(importer.getLogFileName()).toPath()));
		// The keyword column Kunde is expected to be skipped and logged, unlike the name fields.
		assertTrue(log, log.indexOf("ERR: Column 'Kunde' - not imported !") != -1);
	}
}
