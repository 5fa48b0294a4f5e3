/*
 * Swing file-chooser filter that accepts directories and any file whose extension matches one of
 * the given extensions, and reports a fixed description.
 */
package de.dordedor.inxmail.client.wizard.export;

import de.dordedor.inxmail.FileExtensions;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExportFileFilter extends FileFilter  {

    private String[] extensions;
    private String description;
    
    public ExportFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }
    /**
     * Whether the given file is accepted by this filter.
     * @see javax.swing.filechooser.FileFilter
     */
    public boolean accept(File file) {
        // Directories always pass so the user can still browse into them.
        if (file.isDirectory()) return true;
        boolean result = false;
        
        // The comparison uses equals, so it is exact and case-sensitive, and the first match ends
        // the loop.
        for (int i = 0; i < extensions.length; i++){
            if (extensions[i].equals(FileExtensions.getFileExtension(file))){
                result = true;
                break;
            }
        }
        return result;
        
    }
    /**
     * The description of this filter.
     * @see javax.swing.filechooser.FileFilter
     */
    public String getDescription() {
        return description;
    }
}
