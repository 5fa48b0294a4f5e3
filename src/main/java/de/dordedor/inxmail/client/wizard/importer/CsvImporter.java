package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Messages;

import java.beans.PropertyChangeEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Import settings for delimited files. The reader stays open across preview reloads until reset
 * closes it.
 */
public class CsvImporter extends ImportSettings {
    private String delimiter = ",";
    private String textDelimiter = "{none}";
    protected boolean firstLineMetaData = false;
    private DelimitedFileReader csvReader;
    /** returns the delimiter string used in the current configuration */
    public String getDelimiter() {
        return delimiter;
    }
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    /** returns the text delimiter (quote character) used in the current configuration */
    public String getTextDelimiter() {
        return textDelimiter;
    }
    public void setTextDelimiter(String textDelimiter) {
        this.textDelimiter = textDelimiter;
    }
    /** whether the first line contains the names of the columns */
    public boolean isFirstLineMetaData() {
        return firstLineMetaData;
    }
    public void setFirstLineMetaData(boolean firstLineMetaData) {
        this.firstLineMetaData = firstLineMetaData;
    }
    /** opens the import file and initially fills the table model */
    public void loadData(ImportTableModel model) throws FileNotFoundException, IOException {
        // loadData must run before handleChange, which uses csvReader for delimiter changes.
        csvReader = new DelimitedFileReader(importFileName);
        csvReader.setDelimiter(delimiter);
        csvReader.setQuoteCharacter(textDelimiter);
        reloadTable(model);
    }
    public void handleChange(PropertyChangeEvent changeEvent, ImportTableModel model) {
        try {
            int columnIndex;
            String propertyName = changeEvent.getPropertyName();
            System.out.println("Property Name: " + propertyName);
            // Each format change re-reads the preview from the start of the file.
            if (propertyName.equals("delimiterCharacter")) { // delimiter got changed
                delimiter = (String) changeEvent.getNewValue();
                csvReader.setDelimiter(delimiter);
                reloadTable(model);
            } else if (propertyName.equals("textDelimiterCharacter")) {
                textDelimiter = (String) changeEvent.getNewValue();
                csvReader.setQuoteCharacter(textDelimiter);
                reloadTable(model);
            } else if (propertyName.equals("firstLineMetaData")) {
                firstLineMetaData = ((Boolean) changeEvent.getNewValue()).booleanValue();
                reloadTable(model);
            } else if (propertyName.equals("eMailColumnIndex")) {
                // The selected column shows " email " as its header, and the replaced name is kept
                // in oldEmailColumnName. Example: columns [name, mail]; selecting 1 stores "mail".
                // Selecting 0 afterwards puts "mail" back at 1 and stores "name".
                if (selectedColumn != -1 && selectedColumn < columnNames.size()) {
                    columnNames.set(selectedColumn, oldEmailColumnName); // restore the old name of the previous e-mail column
                }
                selectedColumn = ((Integer) changeEvent.getNewValue()).intValue();
                if (selectedColumn != -1) { // -1 means no e-mail column is selected
                    oldEmailColumnName = (String) columnNames.get(selectedColumn); // remember the name of the new e-mail column
                    // A column already called " email " stores a placeholder, so restoring it does
                    // not leave two " email " headers.
                    if (oldEmailColumnName.equals(" email ")) {
                        oldEmailColumnName = "old eMail column";
                    }
                    columnNames.set(selectedColumn, " email ");
                }
                System.out.println("setting ImportTableModel.eMailColumnIndex to " + selectedColumn);
                model.fireTableStructureChanged();
            } else if (propertyName.startsWith("columnName")) { // a column name got changed
                // The property name is "columnName" followed by the index, e.g. "columnName3". The
                // column is located by its old name, so with duplicate names the first match is
                // renamed.
                columnIndex = Integer.parseInt(propertyName.substring("columnName".length()));
                // The old name goes back to the pool of free system attributes, and the new one is
                // taken out of it.
                systemAttributes.add(changeEvent.getOldValue());
                systemAttributes.remove(changeEvent.getNewValue());
                columnNames.set(columnNames.indexOf(changeEvent.getOldValue()), changeEvent.getNewValue());
            } else if (propertyName.equals(MODE_PROPERTY)) {
                duplicateMode = ((Integer) changeEvent.getNewValue()).intValue();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /** loads previewRowCount rows from the CSV import file */
    private void reloadTable(ImportTableModel model) throws IOException {
        // Rows, column names and system attributes are all rebuilt from scratch on every reload.
        columnMappings.clear(); // reset the cache, start from scratch
        List recordList = new ArrayList(); // the list that will hold all lines
        List record = null;
        Object[] rawColumnNames = null;
        columnNames.clear();
        systemAttributes.clear(); // the system attributes are re-read below
        Iterator fieldNames = ((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeNames().iterator();
        while (fieldNames.hasNext()) {
            systemAttributes.add(fieldNames.next());
        }
        csvReader.rewind();
        // Reads previewRowCount records, or 6 when that is not positive; null records are skipped
        // below.
        if (previewRowCount > 0) {
            for (int i = 0; i < previewRowCount; i++) {
                recordList.add(csvReader.readRecord());
            }
        } else {
            // read the first six lines
            for (int i = 0; i < 6; i++) {
                recordList.add(csvReader.readRecord());
            }
        }
        // process that list now
        for (Iterator it = recordList.iterator(); it.hasNext();) {
            record = (List) it.next();
            if (record == null) {
                continue;
            }
            List row = new ArrayList();
            List values = record;
            // With firstLineMetaData, the first record only supplies names and is not added as a
            // row. Empty names become their zero-based index, e.g. "a,,c" gives a, 1, c.
            if ((columnNames.size() == 0) && (firstLineMetaData)) { // use the first line's values as column names
                int i = 0;
                Iterator iterator = values.iterator();
                while (iterator.hasNext()) {
                    String value = ((String) iterator.next()).trim();
                    if (value == null || value.equals("")) { // fill empty column names with a generic name
                        value = String.valueOf(i);
                    }
                    // A stored placeholder is not overwritten by the header name.
                    if (i == selectedColumn && !(oldEmailColumnName.equals("old eMail column"))) {
                        oldEmailColumnName = value; // remember the name of the e-mail column
                    }
                    columnNames.add(value);
                    i++;
                }
            } else if (columnNames.size() == 0 && !firstLineMetaData) { // default column names: use ascending field
                                                                        // numbers
                for (int i = 0; i < values.size(); i++) {
                    columnNames.add(String.valueOf(i + 1));
                    row.add((String) values.get(i));
                }
                columnMappings.add(row);
            } else { // the column names are already present
                Iterator iterator = values.iterator();
                while (iterator.hasNext()) {
                    String value = (String) iterator.next();
                    row.add(value);
                }
                columnMappings.add(row);
            }
        }
        model.fireTableStructureChanged();
    }
    /** closes the reader, releases resources */
    public void reset() {
        if (csvReader != null) {
            csvReader.close();
        }
    }
}
