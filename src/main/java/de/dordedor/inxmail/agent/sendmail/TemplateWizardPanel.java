/*
 * Provides a wizard panel that lists mail templates from the configured template directory,
 * filtered by the wizard's "mime-type" property. Activating the panel reloads the list, and
 * deactivating it stores the selected name under "template". The first entry is the localized
 * no-template text, and it is preselected after each load. A template name is a file name ending
 * in "tmpl" with its last five characters cut off.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TemplateWizardPanel extends WizardPanel implements SystemConstants {

  public static final String TEMPLATE_PROPERTY = "template";

  public static final String NO_TEMPLATE_TEXT = Messages.translate("NewTaskWizardDialog.no_template");
  private JList templateList;

  public TemplateWizardPanel(Wizard wizard) {
    super(wizard);

    buildLayout();
  }

  /**
   * Reloading on each activation picks up the current "mime-type". On deactivation the stored
   * value may be NO_TEMPLATE_TEXT, not a file name.
   */
  public void setActive(boolean newActive) {
    if (newActive) {
      loadTemplates((String) getWizard().getProperty("mime-type"));
    } else if (!newActive) {
       getWizard().addProperty(TEMPLATE_PROPERTY, (String) templateList.getSelectedValue());
    }
    super.setActive(newActive);
  }

  public boolean canProceed() {
    return true;
  }

  private void loadTemplates(String type) {

    // The directory path is the value of the "template-directory" property in the "system" list
    // context, reached through the container registered in Messages.
    ListContext systemListContext = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");

    ArrayList v = new ArrayList();
    ListContextHolder systemPropertyHolder = (ListContextHolder) systemListContext.get("propertyContainer");
    String templDirName = ((Property) systemPropertyHolder.findByName("template-directory")).getValue();

    // File.list returns null when the path is not a readable directory. An empty array replaces
    // it, so only the no-template entry is listed. The sort is plain string order, so "Z.tmpl"
    // comes before "a.tmpl".
    String []fileList = new File(templDirName).list();
    if (fileList == null) {
      fileList = new String[0];
    }
    Arrays.sort(fileList);
    if (fileList != null) {
      DefaultListModel model = (DefaultListModel) templateList.getModel();
      model.clear();
      model.addElement(NO_TEMPLATE_TEXT);
      for (int i = 0; i < fileList.length; i++) {
        // The suffix test ignores case, and the substring drops five characters. Example:
        // "News.TMPL" is listed as "News". "text/plain" keeps files whose first line does not
        // start with "<html", "text/html" keeps those that do, and any other type keeps all.
        if (fileList[i].toLowerCase().endsWith("tmpl")) {
          if (type.equals("text/plain")) {
          if (!fileStartsWith(new File(templDirName, fileList[i]), "<html")) {
            model.addElement(fileList[i].substring(0, fileList[i].length() - 5));
          }
          } else if (type.equals("text/html")) {
          if (fileStartsWith(new File(templDirName, fileList[i]), "<html")) {
            model.addElement(fileList[i].substring(0, fileList[i].length() - 5));
          }}
          else {
          model.addElement(fileList[i].substring(0, fileList[i].length() - 5));
        }
      }
    }
    } else {
      System.out.println("Template Directory not found!");
    }
    templateList.setSelectedIndex(0);

  }

  /**
   * Only the first line is read; it is lower-cased and trimmed, so "  <HTML>" matches. Any
   * exception, including the one from an empty file's null first line, returns false. Under
   * "text/plain", such files are therefore listed.
   */
  private boolean fileStartsWith(File f, String s) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(f));
      String firstLine = in.readLine();
      in.close();
      return firstLine.toLowerCase().trim().startsWith(s);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private void buildLayout() {

    setLayout(new BorderLayout());

    add(new JLabel(Messages.translate("NewTaskWizardDialog.Select_mail_template")), BorderLayout.NORTH);

    // loadTemplates casts the model back to DefaultListModel, so the list must keep this model
    // type.
    templateList = new JList(new DefaultListModel());
    templateList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane templateScrollPane = new JScrollPane(templateList);
    templateScrollPane.setAlignmentX(LEFT_ALIGNMENT);

    add(templateScrollPane, BorderLayout.CENTER);

  }

}
