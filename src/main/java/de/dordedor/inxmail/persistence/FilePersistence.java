/*
 * Base for file-backed modules; passes "file" to its superclass, and setFileName keeps the name
 * and its File object together.
 */
package de.dordedor.inxmail.persistence;

import java.io.File;

public abstract class FilePersistence
  extends AbstractModule
{
  protected String fileName;
  protected File file;

  public FilePersistence()
  {
    super("file");
  }

  public void init() {}

  public void setFileName(String name)
  {
    fileName = name;
    file = new File(fileName);
  }

  public void run() {}
}
