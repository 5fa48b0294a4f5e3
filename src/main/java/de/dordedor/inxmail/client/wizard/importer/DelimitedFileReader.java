/*
 * Splits a text file into records of string fields, one record per readRecord call. Reading
 * continues from one shared file position, which the setters and rewind reset to the start. With
 * no quote character the reader takes one line per record and cuts it at each delimiter. With a
 * quote character it scans byte by byte and keeps any delimiters and line breaks that lie between
 * quotes inside the field. Each byte read becomes one char, so multi-byte encodings are not
 * decoded.
 */
package de.dordedor.inxmail.client.wizard.importer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records from a character delimited text file.
 *
 */
public class DelimitedFileReader
    implements ImportConstants {

    private final RandomAccessFile file;
    /**
     * The default quote character is the first character of NONE_LABEL. Setting (char)0 instead
     * selects line-based splitting.
     */
    private char quoteChar = ImportConstants.NONE_LABEL.charAt(0);
    private char delimiterChar = ImportConstants.COMMA.charAt(0);

    public DelimitedFileReader(String fName)
            throws FileNotFoundException {
        file = new RandomAccessFile(new File(fName), "r");
    }

    public void setQuoteCharacter(String s)
            throws IOException {
        if ( s == null ) {
            // (char)0 switches readRecord to line-based splitting with no quote handling.
            quoteChar = (char)0;
        } else {
            quoteChar = s.charAt(0);
        }
        // Rewinds, so records read earlier are parsed again under the new setting.
        file.seek(0);
    }

    public void setDelimiter(String s)
            throws IOException {
        if ( s == null ) {
            s = "";
        }
        delimiterChar = s.charAt(0);
        file.seek(0);
    }

    public List readRecord()
            throws IOException {
        // A file position equal to the file length marks the end, and the caller then gets null
        // rather than an empty list.
        if (file.getFilePointer() == file.length()) {
            return null;
        }
        List fields = new ArrayList();
        StringBuffer sb = new StringBuffer();
        if (quoteChar == (char)0) {
            // With delimiter ',' the line "a,,b," gives the fields "a", "", "b" and "", and an
            // empty line gives one empty field.
            char[] chars = file.readLine().toCharArray();
            for (int i=0; i<chars.length; i++) {
                if (chars[i] == delimiterChar) {
                    fields.add(sb.substring(0));
                    sb.delete(0, sb.length());
                } else {
                    sb.append(chars[i]);
                }
            }
            fields.add(sb.substring(0));
            return fields;
        }
        // inEOLIgnore marks a carriage return seen outside quotes. The record then ends at the
        // next newline or ordinary character.
        boolean inEOLIgnore = false;
        boolean inQuotes = false;
        boolean done = false;
        int i = 0;
        int j = 0;
        int read = 0;
        char currentChar;
        while ((!done) &&
               (((read = file.read()) != -1) ))
        {
            currentChar = (char)read;
            if (!inQuotes)
            {
                if (currentChar == quoteChar)
                {
                    inQuotes = true;
                }
                else
                {
                    if (currentChar == delimiterChar)
                    {
                        fields.add(sb.substring(0));
                        sb.delete(0, sb.length());
                    }
                    else
                    {
                        if (currentChar == '\n')    // un-quoted end-of-line
                        {
                            done = true;
                            fields.add(sb.toString());
                        }
                        else if (currentChar == '\r')  // skip
                        {
                            inEOLIgnore = true;
                        }
                        else
                        {
                            // A lone carriage return ended the line. This character belongs to the
                            // next record, so the position steps back one byte and it is read
                            // again.
                            if (inEOLIgnore)
                            {
                                done = true;
                                fields.add(sb.substring(0));
                                file.seek(file.getFilePointer()-1);
                            }
                            else
                            {
                                sb.append(currentChar);
                            }
                        }
                    }
                }
            }
            else
            {
                if (currentChar == quoteChar)
                {
                    inQuotes = false;
                }
                else
                {
                    // Inside quotes every character, including delimiters and line breaks, goes
                    // into the field, so one record can span several lines.
                    sb.append(currentChar);
                }
            }
        }
        // end of file reached without a line break: add the last field
        if (!done)
        {
            fields.add(sb.toString());
        }
        return fields;
    }

    public void rewind()
            throws IOException {
        file.seek(0);
    }

    /**
     * Any IOException from closing is swallowed, so close declares nothing.
     */
    public void close() {
        try
        {
            file.close();
        }
        catch (IOException e) {
        }
    }
}
