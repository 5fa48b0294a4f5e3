package de.dordedor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * File helpers.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Returns the whole content of the file.
	 */
	public static String readWholeFile(String fileName) throws IOException {
	StringBuffer content = new StringBuffer();
	char[] buffer = new char[4096];
	int count;
	BufferedReader reader = new BufferedReader(new FileReader(fileName));

		try {
			while ((count = reader.read(buffer)) != -1) {
				content.append(buffer, 0, count);
			}
		}
		finally {
			reader.close();
		}
		return content.toString();
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void rmdir(File dir) {
	File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					rmdir(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Appends the text as a line to the file; the file is created if it does
	 * not exist.
	 */
	public static void appendFile(File file, String text) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file.getPath(), true));
			writer.println(text);
			writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
