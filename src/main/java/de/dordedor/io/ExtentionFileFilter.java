package de.dordedor.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files with one of
 * the given extensions (case is ignored).
 */
public class ExtentionFileFilter extends FileFilter {

	private String[] extensions;
	private String description;

	public ExtentionFileFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public ExtentionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File file) {
	String name;
	int dot;

		if (file.isDirectory()) {
			return true;
		}
		name = file.getName();
		dot = name.lastIndexOf('.');
		if (dot == -1) {
			return false;
		}
		name = name.substring(dot + 1);
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

}
