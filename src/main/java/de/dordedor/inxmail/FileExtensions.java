/*
 * Extracts the lowercase text after the last dot of a file name, from a File or a plain string.
 * Both methods return null when there is no dot, the dot comes first, or the dot is last.
 */
package de.dordedor.inxmail;

import java.io.File;

public class FileExtensions {
    public static final String REPORT_EXTENSION = "report";
    public static final String TXT_EXTENSION = "txt";

    /**
     * Get the extension of a file.
     */
    public static String getFileExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // Example: "a.TXT" gives i=1 and returns "txt", while ".bashrc" (i=0) and "a." (dot is
        // last) both return null.
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
    
    public static String getFileExtension(String f) {
        String ext = null;
        String s = f;
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
}
