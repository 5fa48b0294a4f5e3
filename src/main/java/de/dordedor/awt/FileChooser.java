package de.dordedor.awt;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A file chooser that opens in a given folder. If a file instead of a folder
 * is given, the chooser opens in the folder of that file.
 */
public class FileChooser extends JFileChooser {

	public FileChooser() {
		super();
	}

	public FileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public FileChooser(File currentDirectory) {
		super(currentDirectory);
	}
}
