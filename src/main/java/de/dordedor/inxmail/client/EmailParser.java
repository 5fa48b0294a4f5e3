/*
 * Classifies strings and extracts address rows from pasted text. Each static method compiles the
 * same pattern with the ORO Perl5 engine: word runs joined by dots, an @, then word runs joined by
 * dots. The methods share no state. If the pattern fails to compile, the method prints a message
 * and returns NO_EMAIL or an empty Vector.
 */
package de.dordedor.inxmail.client;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class EmailParser {

    public static final int SINGLE_TOKEN = 0;
    public static final int EXACT_EMAIL = 1;
    public static final int CONTAINS_EMAIL = 2;
    public static final int NO_EMAIL = 3;

    public static int classifyAddress(String address) {
        PatternMatcher matcher = new Perl5Matcher();
        PatternCompiler compiler = new Perl5Compiler();
        Pattern pattern;

        try {
            pattern = compiler.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)*");
        }
        catch (MalformedPatternException malformedPatternException) {
            System.out.println("Bad pattern.");
            return NO_EMAIL;
        }

        PatternMatcherInput pmi = new PatternMatcherInput(address);

        if (matcher.matches(pmi, pattern)) {
            return EXACT_EMAIL;
        }
        else if ((new StringTokenizer(address, " \t\n\r\f;,")).countTokens() == 1) {
            return SINGLE_TOKEN;
        }
        else if (matcher.contains(pmi, pattern)) {
            return CONTAINS_EMAIL;
        }

        return NO_EMAIL;
    }


    /**
     * Returns a Vector of row Vectors of cell Strings, in input order. Splitting on newline skips
     * empty lines, and each line is cut into cells at every tab. A row is kept only when its
     * email-column cell matches the pattern exactly.
     */
    public static Vector parseTable(String rawData) {
        PatternMatcher matcher = new Perl5Matcher();
        PatternCompiler compiler = new Perl5Compiler();

        Vector data = new Vector();

        Pattern pattern;
        StringTokenizer st;
        StringTokenizer stab;

        String tval = "";

        int emailColumn = -1;
        int column = 0;
        int count = 0;
        int emailRows = 0;
        int min;
        int max;

        boolean emailFound = false;
        boolean tabFound = false;

        try {
            pattern = compiler.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)*");
        }
        catch (MalformedPatternException malformedPatternException) {
            System.out.println("Bad pattern.");
            return data;
        }

        st = new StringTokenizer(rawData, "\n");

        while (st.hasMoreTokens()) {
            tval = st.nextToken();
            stab = new StringTokenizer(tval, "\t", true);
            Vector rowVector = new Vector();
            StringBuffer rowBuf = new StringBuffer();
            // Tabs come back as tokens, so empty cells survive. After the last token, tabFound
            // flips to true for one extra pass that flushes the final cell, then flips back and
            // ends the loop. "a\tb" gives cells "a" and "b"; "a\t" gives "a" and "".
            while (stab.hasMoreTokens() || tabFound) {

                if (!tabFound) {
                    tval = stab.nextToken();
                }
                if (tval.equals("\t") || tabFound) {

                    PatternMatcherInput pmi = new PatternMatcherInput(rowBuf.toString());

                    if (emailColumn == -1) {
                        // On the first line count is 0, so its first cell fixes emailColumn at 0.
                        // That line is kept whatever it holds, which lets a header through.
                        if (matcher.matches(pmi, pattern) || count == 0) {
                            emailColumn = column;
                            emailFound = true;
                        }
                    }
                    else {
                        if (column == emailColumn) {
                            if (matcher.matches(pmi, pattern)) {
                                emailFound = true;
                            }
                            else {
                                emailFound = false;
                            }
                        }
                    }

                    rowVector.add(rowBuf.toString());
                    rowBuf = new StringBuffer();
                    column++;
                }
                else {
                    rowBuf.append(tval);
                }

                if (!stab.hasMoreTokens()) {
                    tabFound = tabFound ? false : true;
                }
            }

            if (emailFound) {
                if (emailColumn > 0) {
                    rowVector.add(0, rowVector.remove(emailColumn));
                }
                data.add(rowVector);
                emailRows++;
                emailFound = false;
            }
            else {
                min = count - emailRows;
                max = emailRows + 5;
                if (min > max) {
                    return new Vector();
                }
            }
            column = 0;
            count++;
        }

        return data;
    }

    public static Vector parseEmailRows(String rawData) {
        Perl5Matcher parser = new Perl5Matcher();
        PatternCompiler compiler = new Perl5Compiler();
        Vector data = new Vector();
        int index = 0;
        int newindex = 0;
        if (rawData.indexOf("\t", index) != -1) {
            return data;
        }
        Pattern emailPattern;
        try {
            emailPattern = compiler.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)*");
        }
        catch (MalformedPatternException malformedPatternException) {
            System.out.println("Bad pattern.");
            return data;
        }

        if ((newindex = rawData.indexOf("\n\n", index)) == -1) {
            return data;
        }

        do {

            int end = (newindex == -1) ? rawData.length() : newindex;
            String tStr = rawData.substring(index, end);
            // This skips the two separator characters. On the last block, end is the text length,
            // so index passes it and the loop stops.
            index = end + 2;
            newindex = rawData.indexOf("\n\n", index);
            Vector rowOfColumns = new Vector();

            if (tStr.indexOf("\n") != -1) {
                System.out.println("New Row String: " + tStr);

                if (!tStr.endsWith(")") && parser.contains(new PatternMatcherInput(tStr), emailPattern)) {
                    rowOfColumns.add(parser.getMatch().toString());
                    data.add(rowOfColumns);
                }
            }

        }
        while (index <= rawData.length());
        if (data.size() != 0) {
            Vector colHeaders = new Vector();
            colHeaders.add("email");
            data.add(0, colHeaders);
        }
        return data;
    }
}
