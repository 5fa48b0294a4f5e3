package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.mail.MailPersonalizer;

import java.beans.PropertyChangeListener;
import java.util.Set;

/**
 * An agent that manages text modules and template files.
 */
public interface TextModuleAgent extends Agent, MailPersonalizer
{

   /**
    * Returns the names of all current text modules.
    * 
    * @return A Set of Strings
    */
   Set getTextModuleNames();

   /**
    * Returns the names of all current text modules and optionally all template
    * files in the corresponding template directory.
    * 
    * @return A Set of Strings
    */
   Set getTextModuleNames(boolean includeTemplates);

   /**
    * Adds a text module to the list.
    * 
    * @param name the name of the module to add
    * 
    */
   boolean addTextModule(String name) throws Exception;

   /**
    * Adds a text module to the list.
    * 
    * @param name the name of the module to add
    * @param content the text of the module
    * 
    */
   boolean addTextModule(String name, String content) throws Exception;

   /**
    * Checks if a text module with the given name exists.
    * 
    * @param name the name to check
    * 
    * @return true if a text module with the given name exists.
    * 
    */
   boolean containsTextModule(String name);

   /**
    * Deletes a text module from the container.
    * 
    * @param name the name of the text modul
    * 
    */
   boolean deleteTextModule(String name) throws Exception;

   /**
    * Returns an BO representing the module
    * 
    * @param name a name of a text module
    */
   TextModule getTextModule(String name);

   /**
    * Returns the content of a template file
    * 
    * @param name the template file's name (basically, the name module name with
    *           the extension ".tmpl")
    * @return the complete content of the file
    */
   String getTemplateContent(String name);

   /**
    * Updates the text of an existing text module.
    * 
    * @param name the name of the module
    * @param content the new text
    * 
    * @return true, if the update was successful, false if not
    */
   boolean updateTextModuleData(String name, String content) throws Exception;

   /**
    * Renames a text module in the textmodule container.
    * 
    * @param newName The new name of the module
    * @param oldName the current name of the module
    * 
    * @return true, if successfull, false, if not.
    */
   boolean renameTextModule(String newName, String oldName) throws Exception;

   /**
    * Adds a propertychange listener to this agent.
    * 
    * @param listener the listener to add
    */
   void addAgentPropertyChangeListener(PropertyChangeListener listener);

   /**
    * Removes a propertychange listener from this agent.
    * 
    * @param listener the listener to remove
    */
   void removeAgentPropertyChangeListener(PropertyChangeListener listener);

}
