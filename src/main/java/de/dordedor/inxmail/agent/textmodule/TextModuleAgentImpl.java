package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.agent.AbstractAgent;
import de.dordedor.inxmail.mail.MailMessage;
import de.dordedor.inxmail.mail.PersonalizedMail;
import de.dordedor.util.FileUtils;
import de.dordedor.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Text modules live in the system text module container. Names ending in ".tmpl" are instead files
 * in the template directory, and every public method branches on that suffix.
 */
public class TextModuleAgentImpl extends AbstractAgent implements TextModuleAgent
{

  private TextModuleContainer textModuleContainer;
  private String templateDirectory;

  public TextModuleAgentImpl() throws Exception
  {
    super("TextModuleAgent");
    setChanged(true);
  }

  @Override
  public void setActive(boolean b)
  {
    // All other methods read these two fields, so setActive must have run before any of them is
    // called.
    textModuleContainer = (TextModuleContainer) Messages.get("systemTextModuleContainer");
    ListContext ctx = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
    List systemPropertiesList = new ArrayList();
    ListContextHolder propertyContainer = (ListContextHolder) ctx.get("propertyContainer");
    Property templateDirProperty = (Property) propertyContainer.findByName("template-directory");
    templateDirectory = templateDirProperty.getValue();
    super.setActive(b);
  }

  @Override
  public String getUIClassName()
  {
    return "de.dordedor.inxmail.agent.textmodule.TextModuleAgentUI";
  }

  /**
   * Returns the names of all current text modules.
   * 
   * @return A Set of Strings
   */
  public Set getTextModuleNames()
  {
    return getTextModuleNames(false);
  }

  /**
   * Returns the names of all current text modules and optionally all template
   * files in the corresponding template directory.
   * 
   * @return A Set of Strings
   */
  public Set getTextModuleNames(boolean showTemplates)
  {
    // TreeSet returns the names sorted, which fixes the table order and the replacement order in
    // prepare.
    Set result = new TreeSet();
    for (Iterator it = textModuleContainer.iterator(); it.hasNext();)
      {
        result.add(((TextModule) it.next()).getId());
      }
    if (showTemplates)
      {
        result.addAll(listTemplateFiles());
      }
    return result;
  }

  public void handleEvent(EventObject e)
  { // nothing
  }

  /**
   * Adds a text module to the list.
   * 
   * @param name the name of the module to add
   */
  public boolean addTextModule(String name) throws Exception
  {
    if (name.endsWith(".tmpl")) //$NON-NLS-1$
      {
        File templateFile = resolveTemplateFile(name);
        // An existing file is left as it is, and template names are not checked for being blank.
        templateFile.createNewFile();
      }
    else
      {
        // Only module names are checked: "  " returns false and nothing is added.
        if (name.trim().length() == 0) // ignore blank names
          return false;
        TextModule newModule = new TextModule(name, ""); //$NON-NLS-1$
        textModuleContainer.add(newModule);
      }
    return true;
  }

  /**
   * Adds a text module to the list.
   * 
   * @param name the name of the module to add
   * @param content the content the new module or file is filled with
   */
  public boolean addTextModule(String name, String content) throws Exception
  {
    if (name.endsWith(".tmpl")) //$NON-NLS-1$
      {
        try
          {
            File templateFile = resolveTemplateFile(name);
            FileWriter fw = new FileWriter(templateFile);
            fw.write(content);
            fw.close();
          }
        catch (IOException e)
          {
            return false;
          }
      }
    else
      {
        if (name.trim().length() == 0) // ignore blank names
          return false;
        TextModule newModule = new TextModule(name, content);
        textModuleContainer.add(newModule);
      }
    return true;
  }

  /**
   * Returns an BO representing the module
   * 
   * @param name a name of a text module
   */
  public TextModule getTextModule(String name)
  {
    return (TextModule) textModuleContainer.findByName(name);
  }

  /**
   * Returns the content of a template file
   * 
   * @param tmplName the template file's name (basically, the name module name with
   *          the extension ".tmpl")
   * @return the complete content of the file
   */
  public String getTemplateContent(String tmplName)
  {
    try
      {
        File templateFile = resolveTemplateFile(tmplName);
        // Carriage returns are stripped so the editor sees only "\n" line ends; for example
        // "a\r\nb" becomes "a\nb".
        String result = StringUtils.replaceAll(FileUtils.readWholeFile(templateFile.getPath()), "\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
      }
    catch (IOException e)
      {
        // A name outside the template directory or an unreadable file yields an empty string, not
        // an exception.
        System.err.println("WARN: Cannot read template " + tmplName); //$NON-NLS-1$
        return ""; //$NON-NLS-1$
      }
  }

  /**
   * Checks if a text module with the given name exists.
   * 
   * @param name the name to check
   * 
   * @return true if a text module with the given name exists.
   */
  public boolean containsTextModule(String name)
  {
    if (name.endsWith(".tmpl")) //$NON-NLS-1$
      {
        try
          {
            return resolveTemplateFile(name).exists();
          }
        catch (IOException e)
          {
            return false;
          }
      }
    // Membership is tested with a fresh TextModule that carries only the name and empty text.
    return textModuleContainer.contains(new TextModule(name, "")); //$NON-NLS-1$
  }

  /**
   * Deletes a text module from the container.
   * 
   * @param name the name of the text modul
   */
  public boolean deleteTextModule(String name) throws Exception
  {
    // The template branch returns true whether or not the file existed; only the module branch
    // reports an unknown name with false.
    if (name.endsWith(".tmpl")) //$NON-NLS-1$
      {
        File templateFile = resolveTemplateFile(name);
        templateFile.delete();
      }
    else
      {
        TextModule moduleToRemove = getTextModule(name);
        if (moduleToRemove == null)
          return false;
        textModuleContainer.remove(moduleToRemove);
      }
    return true;
  }

  /**
   * Updates the text of an existing text module.
   * 
   * @param name the name of the module
   * @param content the new text
   * 
   * @return true, if the update was successful, false if not
   */
  public boolean updateTextModuleData(String name, String content) throws Exception
  {
    if (name.endsWith(".tmpl")) //$NON-NLS-1$
      {
        try
          {
            File templateFile = resolveTemplateFile(name);
            FileWriter fw = new FileWriter(templateFile);
            fw.write(content);
            fw.close();
          }
        catch (IOException e)
          {
            return false;
          }
      }
    else
      {
        TextModule moduleToUpdate = getTextModule(name);
        if (moduleToUpdate == null)
          return false;
        moduleToUpdate.setText(content);
        textModuleContainer.update(moduleToUpdate);
      }
    return true;
  }

  /**
   * Renames a text module in the textmodule container.
   * 
   * @param newName The new name of the module
   * @param oldName the current name of the module
   * 
   * @return true, if successfull, false, if not.
   */
  public boolean renameTextModule(String newName, String oldName) throws Exception
  {
    if (oldName.endsWith(".tmpl")) //$NON-NLS-1$
      {
        File oldFile = resolveTemplateFile(oldName);
        // newName is resolved as well, so a rename cannot move the file out of the template
        // directory.
        oldFile.renameTo(resolveTemplateFile(newName));
      }
    else
      {
        TextModule moduleToRename = getTextModule(oldName);
        if (moduleToRename == null)
          return false;
        textModuleContainer.rename(newName, oldName);
      }
    return true;
  }

  /**
   * Returns the names of all text modules as tags prefixed with "@".
   */
  public List getTagList()
  {
    List result = new ArrayList();
    for (Iterator it = getTextModuleNames().iterator(); it.hasNext();)
      {
        String tagName = (String) it.next();
        result.add("@" + tagName); //$NON-NLS-1$
      }
    return result;
  }

  /**
   * Wraps the given tag in square brackets.
   */
  public String insertNotify(String tagName)
  {
    return "[" + tagName + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Replaces every "[@name]" placeholder in the message body with the text of
   * the corresponding module.
   */
  public void prepare(PersonalizedMail mailToSend, MailMessage message)
  {
    // All replacements work on one buffer in sorted name order. If module "a" contains "[@b]",
    // that tag is still replaced, because "b" is handled after "a".
    StringBuffer bodyRaw = new StringBuffer(message.getBody());

    for (Iterator it = getTextModuleNames().iterator(); it.hasNext();)
      {
        String tagName = (String) it.next();

        StringUtils.replaceAll(bodyRaw, "[@" + tagName + "]", StringUtils.neverNull(getTextModule(tagName).getText())); //$NON-NLS-1$ //$NON-NLS-2$
      }
    message.setBody(bodyRaw.toString());
  }

  public void personalize(PersonalizedMail mail, MailMessage message, Member mailingListMember) throws Exception
  {// nothing to do
  }

  /**
   * Names are compared as canonical paths, so "../x.tmpl" or an absolute name outside the
   * directory throws. The trailing separator stops a sibling directory such as "templates2" from
   * passing the prefix test for "templates".
   */
  private File resolveTemplateFile(String name) throws IOException
  {
    File file = new File(templateDirectory, name);
    String basePath = new File(templateDirectory, ".").getCanonicalPath(); //$NON-NLS-1$
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    if (!file.getCanonicalPath().startsWith(basePath))
      throw new IOException("Invalid template name: " + name); //$NON-NLS-1$
    return file;
  }

  private ArrayList listTemplateFiles()
  {
    File directory = new File(templateDirectory);
    String[] files = directory.list(new FilenameFilter() {
      public boolean accept(File dir, String name)
      {
        return name.toLowerCase().endsWith(".tmpl"); //$NON-NLS-1$
      }
    });
    ArrayList result = new ArrayList();
    // list returns null when the directory is missing or unreadable, which gives an empty result.
    if (files != null)
      {
        for (int i = 0; i < files.length; i++)
          {
            result.add(files[i]);
          }
      }
    return result;
  }

}
