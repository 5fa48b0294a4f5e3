package de.dordedor.inxmail;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Implemented by objects that write themselves as html to a PrintWriter.
 */
public interface HtmlRenderable
	{
	/**
	 * Writes html to the writer passed.
	 */
	public void writeHtml(PrintWriter writer, int flags) throws IOException;

	}
