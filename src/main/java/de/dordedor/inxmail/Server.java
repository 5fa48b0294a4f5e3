/*
 * Starts the mail server process from the command line. main checks the Java version and the
 * arguments, then builds a Server and calls init, which runs a fixed startup sequence behind a
 * splash screen: license check, the properties file, the XML server settings, an optional setup
 * wizard, the persistence managers, the shared containers, proxy settings, agent descriptors and
 * finally the local client window. Shared objects are published in the static Messages registry
 * under string keys, and later steps read them back from there. Shutdown fires a "serverActive"
 * change from true to false, so the instance's own listener saves both settings files before the
 * persistence managers are closed and the VM exits.
 */
package de.dordedor.inxmail;

import de.dordedor.awt.FileChooser;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.SplashScreen;
import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.agent.AgentDescriptor;
import de.dordedor.inxmail.agent.textmodule.TextModuleContainer;
import de.dordedor.inxmail.client.LicenseLoader;
import de.dordedor.inxmail.client.LocalClient;
import de.dordedor.inxmail.client.wizard.SetupWizardDialog;
import de.dordedor.inxmail.mail.PersonalizedMail;
import de.dordedor.inxmail.persistence.ConnectionPoolManager;
import de.dordedor.inxmail.persistence.ManagerAlreadyCreatedException;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.inxmail.xml.ServerElementNode;
import de.dordedor.inxsign.ApplicationLicense;
import de.dordedor.io.ExtentionFileFilter;

import electric.xml.Document;
import electric.xml.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Starts Inxmail server.
 * 
 */
public class Server implements PropertyChangeListener {
    /**
     * Classpath resource holding the locale.language and locale.country keys that loadLocale reads
     * before any translated text is used.
     */
    private static final String LOCALE_RESOURCE_PATH = "/de/dordedor/inxmail/locale.properties";
    /**
     * Created in init and shared with showStatus and startClient; it is null until init runs, so
     * showStatus must not be called before that.
     */
    private SplashScreen splashScreen;
    /**
     * Null until loadSettings runs in init; saveSettings checks for null, while initDatabase,
     * loadServerSettingsFile and saveServerSettings assume it was already loaded.
     */
    private Properties serverProperties;
    private PropertyChangeSupport propertyChangeSupport;
    /**
     * Minimum total time the splash screen stays up, measured from the start of init; see the
     * sleep at the end of init.
     */
    private static final int SPLASH_MIN_MILLIS = 4000;
    /**
     * Only set by runSetupWizard when the wizard returns an address; saveAdministratorEmail does
     * nothing while it is null.
     */
    private String administratorEmail;
    

    /**
     * The constructor loads the locale, registers the property change support
     * and sets up the root frame for dialogs.
     */
    public Server() {
        // Runs first so that the default locale is in place before any Messages.translate call
        // picks up language-dependent text.
        loadLocale();
        propertyChangeSupport = new PropertyChangeSupport(this);
        // The server listens to its own support object, so a "serverActive" change fired here or
        // through the registry entry reaches propertyChange, which saves settings on shutdown.
        propertyChangeSupport.addPropertyChangeListener(this);
        // shutDown fetches the support object back from the registry by this key, not from the
        // field, so the key must stay the same in both places.
        Messages.put("systemPropChgEventSupport", propertyChangeSupport);

        try {
            // A hidden frame carrying the application icon becomes the parent for every
            // JOptionPane dialog opened with a null parent, including the splash screen built in
            // showSplashScreen.
            Frame frame = new JFrame();
            frame.setIconImage(ImageLoader.loadImage("de/dordedor/inxmail/images/inxmail_logo.gif"));
            JOptionPane.setRootFrame(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "debug" registry entry is present only while the flag is true. When the flag is false,
     * System.out is closed, so later System.out.println calls in this class (settings listing,
     * agent loading) produce no visible output.
     */
    public void setDebug(boolean flag) {
        if (flag) {
            Messages.put("debug", "debug");
        } else {
            Messages.remove("debug");
            System.out.close();
        }
    }

    /**
     * Runs the whole startup sequence. The order matters: loadSettings must come before
     * loadServerSettingsFile and initDatabase, which read SERVER_SETTINGS_FILE and DBMS from
     * serverProperties; the wizard runs before the database is opened; saveAdministratorEmail and
     * the proxy setup need the populated system list context container.
     */
    public void init(boolean startSetupWizard) throws Exception {
        splashScreen = showSplashScreen();
        splashScreen.setVisible(true);
        long startMillis = System.currentTimeMillis();

        showStatus(Messages.translate("Server.Initializing"));
        // Startup runs at minimum priority until agent loading, where normal priority is restored.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // get license
        String msg = checkLicense();
        // Loops while the license has an error or Edition reports no debug mode; checkLicense sets
        // debug mode only for a valid license whose type does not contain "Unregistered". So an
        // unregistered license also lands in this dialog loop.
        while (msg != null || Edition.isDebugMode() == false) {
            int result;
            String[] options = { Messages.translate("Basic.Ok"), Messages.translate("Server.Get_license"), };
            if (msg != null) {
                msg = msg + "\n\n" + Messages.translate("Server.Without_valid_license");
                result = JOptionPane.showOptionDialog(null, msg, Messages.translate("Server.License_Check"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            } else {
                result = JOptionPane.showOptionDialog(null, Messages.translate("Server.License_Unregistered_Text"),
                        Messages.translate("Server.License_Unregistered_Title"), JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            }

            // Index 1 is "Get license": the chosen file is copied over the local license file and
            // checked again. Index 0 ("Ok") or closing the dialog (which returns -1) leaves the
            // loop with the current message.
            if (result == 1) {
                if (selectLicenseFile(splashScreen)) {
                    Edition.setDemo(false);
                }
                msg = checkLicense();
            } else {
                break;
            }
        }

        // Demo mode is decided only by whether a license error remains. A valid but unregistered
        // license that the user dismisses with "Ok" therefore ends with demo mode off.
        Edition.setDemo(msg != null ? true : false);

        // set mailer name
        PersonalizedMail.setMailerName(buildVersionString());

        showStatus(Messages.translate("Server.Loading_properties"));
        // Fills serverProperties and publishes them in the registry. If the properties file cannot
        // be read, the defaults are still present.
        loadSettings();

        // create global StringBufferPool
        Messages.put("stringBufferPool", new StringBufferPool(100));

        // load server settings
        showStatus(Messages.translate("Server.Loading_settings"));
        // Throws if the XML settings file cannot be parsed; init passes that on to main, which
        // shows a fatal error and exits.
        loadServerSettingsFile();

        // main forces this to true when the properties file is missing, so a first run always goes
        // through the wizard before the database is opened.
        if (startSetupWizard) {
            runSetupWizard(false);
        }

        showStatus(Messages.translate("Server.Initializing_database"));
        initDatabase();

        // create system AttributeContainer
        Messages.put("systemAttributeContainer", new AttributeContainer());

        // create system ListContextContainer
        Messages.put("systemListContextContainer", new ListContextContainerImpl());
        // Read back from the registry right after it was stored and populated before use; the
        // system context looked up below comes from this population.
        ListContextContainer cont = ((ListContextContainer) Messages.get("systemListContextContainer"));
        cont.populate();

        // create system TextModuleContainer
        Messages.put("systemTextModuleContainer", new TextModuleContainer());

        // Must follow the container population above, because it writes into the "system"
        // context's property container.
        saveAdministratorEmail();

        // create HTTP proxy property if not available
        ListContext sysContext = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer"))
                .findByName("system");
        // Assumes the "system" list context exists and holds a "propertyContainer" entry;
        // otherwise the casts and calls below fail and the exception leaves init.
        PropertyContainer propertyContainer = (PropertyContainer) sysContext.get("propertyContainer");
        Property proxyProp = (Property) propertyContainer.findByName("HTTP_PROXY_PROPERTY");
        // The proxy property is created only on first run, with the same string as both its
        // default and current value. Later runs reuse the stored property, whatever value it has
        // been given since.
        if (proxyProp == null) {
            proxyProp = new Property();
            proxyProp.setDefaultValue("0;*;80;0;*;*");
            proxyProp.setModifiable(true);
            proxyProp.setListContext(sysContext);
            proxyProp.setName("HTTP_PROXY_PROPERTY");
            proxyProp.setUiFactoryClassName("de.dordedor.inxmail.client.ProxyPropertyUIFactory");
            proxyProp.setValue("0;*;80;0;*;*");
            propertyContainer.add(proxyProp);
        }
        // load and apply proxy settings
        ProxySettings proxyProps = new ProxySettings();
        // The property value is parsed into ProxySettings, which then sets the related JVM system
        // properties for all later HTTP connections in this process.
        proxyProps.load(proxyProp);
        proxyProps.applySystemProperties();

        showStatus(Messages.translate("Server.Loading_agents"));
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        loadAgents();

        // set server active property
        propertyChangeSupport.firePropertyChange("serverActive", false, true);

        // start client program
        showStatus(Messages.translate("Server.Starting_client"));
        startClient();

        showStatus("");
        // keep the splash screen up for SPLASH_MIN_MILLIS in total, but wait at least 2 seconds
        try {
            // Example: if startup took 1500 ms the sleep is 2500 ms (4000 in total); if it took
            // 3000 ms, 4000 - 3000 = 1000 is raised to the 2000 ms floor. An interrupt only
            // shortens the wait.
            Thread.sleep(Math.max(2000, SPLASH_MIN_MILLIS - (System.currentTimeMillis() - startMillis)));
        } catch (InterruptedException ignore) {
        }

        // The client window is already visible at this point, so hiding the splash leaves the
        // client as the only window.
        splashScreen.setVisible(false);
    }

    /**
     * Builds the mailer name from edition and version.
     * 
     * @return the mailer name
     */
    private String buildVersionString() {
        // Must run after Edition.setDemo in init, because the " Demo" suffix depends on the demo
        // flag at call time. The result is the literal prefix, the edition name, a space and the
        // translated version.
        StringBuffer sb = new StringBuffer("Inxmail ");
        sb.append(Edition.getEditionName());
        sb.append(' ');
        sb.append(Messages.translate("inxmailVersion"));

        if (Edition.isDemo()) {
            sb.append(" Demo");
        }

        return sb.toString();
    }

    /**
     * Compares by prefix, so a required "1.3.1" accepts "1.3.1_02" but not "1.4.2". On a mismatch,
     * the user's choice decides whether startup continues.
     */
    private static boolean checkJavaVersion(String javaVersionRequired) {
        String javaVersion = System.getProperty("java.version");
        if (!javaVersion.startsWith(javaVersionRequired)) {
            int result = JOptionPane.showConfirmDialog(null, MessageFormat.format(Messages
                    .translate("Startup.JavaVersion_Mismatch.Ignore"), new Object[] { javaVersion,
                    javaVersionRequired }), Messages.translate("Startup.JavaVersion_Mismatch"),
                    JOptionPane.OK_CANCEL_OPTION);
            // The dialog is OK/Cancel, and OK_OPTION has the same value as YES_OPTION, so pressing
            // OK returns true. Cancel or closing the dialog returns false.
            return result == JOptionPane.YES_OPTION;
        }
        return true;
    }

    /**
     * Returns false and keeps the JVM default locale when the resource is missing (the null stream
     * makes load throw) or when either key is missing (new Locale with a null argument throws);
     * both cases are caught below.
     */
    private boolean loadLocale() {
        try {
            Properties props = new Properties();
            props.load(getClass().getResourceAsStream(LOCALE_RESOURCE_PATH));
            String language = (String) props.get("locale.language");
            String country = (String) props.get("locale.country");
            Locale.setDefault(new Locale(language, country));
            System.out.println("setting locale to " + Locale.getDefault());
            return true;
        } catch (Exception e) {
            System.err.println("WARN: cannot load locale file. Locale is " + Locale.getDefault());
            return false;
        }
    }

    /**
     * Any failure opening the client is wrapped in a ChainableException with a translated message,
     * which main uses to show both the wrapper and origin messages.
     */
    private void startClient() throws Exception {
        try {
            LocalClient client = new LocalClient(this);
            // The splash screen is brought to the front again so it stays on top of the new client
            // window until init hides it.
            client.setVisible(true);
            ((Window) splashScreen).toFront();
        } catch (Exception e) {
            throw new ChainableException(Messages.translate("Server.error_running_client"), e);
        }
    }

    /**
     * Loads and checks the license file.
     * 
     * @return an error message, or null if the license is valid
     */
    private String checkLicense() {
        // The license is always read from the local license file in the working directory, which
        // selectLicenseFile overwrites.
        try {
            ApplicationLicense license = LicenseLoader.loadLicense(new File("inxmail.lic"));
            if (!license.isValid()) {
                return Messages.translate("Server.License_not_valid");
            }
            // The application name must match exactly, and the license type must start with the
            // running edition's name; otherwise a wrong-edition message is returned.
            if (!license.getApplicationName().equals("inxmail")
                    || !license.getLicenseType().startsWith(Edition.getEditionName())) {
                return Messages.translate("Server.License_wrong_edition");
            } else {
                // Debug mode, which the init loop and getAboutText test, means registered: true
                // unless the license type contains "Unregistered".
                Edition.setDebugMode(license.getLicenseType().indexOf("Unregistered") == -1);
                // Published only on success; getAboutText reads this entry and shows licensee
                // details only when it is present.
                Messages.put("inxmailLicense", license);
                return null;
            }
        } catch (IOException e) {
            return Messages.translate("Server.License_file_not_found");
        } catch (Exception e) {
            return Messages.translate("Server.License_not_valid");
        }
    }

    /**
     * Returns true only after the selected file has been fully copied over the local license file.
     * Cancel or a copy error returns false, and the caller then rechecks whatever file is in
     * place.
     */
    private boolean selectLicenseFile(final Component parent) {
        // Add a custom file filter
        ExtentionFileFilter filter = new ExtentionFileFilter("lic", Messages.translate("Server.License_File"));

        // Localized labels go into UIManager before the chooser is created, because Swing chooser
        // UIs read these keys when they install.
        UIManager.put("FileChooser.lookInLabelText", Messages.translate("FileChooser.lookInLabelText"));
        UIManager.put("FileChooser.acceptAllFileFilterText", Messages.translate("FileChooser.acceptAllFileFilterText"));
        UIManager.put("FileChooser.filesOfTypeLabelText", Messages.translate("FileChooser.filesOfTypeLabelText"));
        UIManager.put("FileChooser.upFolderToolTipText", Messages.translate("FileChooser.upFolderToolTipText"));
        UIManager.put("FileChooser.fileNameLabelText", Messages.translate("FileChooser.fileNameLabelText"));
        UIManager.put("FileChooser.homeFolderToolTipText", Messages.translate("FileChooser.homeFolderToolTipText"));
        UIManager.put("FileChooser.newFolderToolTipText", Messages.translate("FileChooser.newFolderToolTipText"));
        UIManager.put("FileChooser.listViewButtonToolTipTextlist", Messages
                .translate("FileChooser.listViewButtonToolTipTextlist"));
        UIManager.put("FileChooser.detailsViewButtonToolTipText", Messages
                .translate("FileChooser.detailsViewButtonToolTipText"));
        UIManager.put("FileChooser.saveButtonText", Messages.translate("FileChooser.saveButtonText"));
        UIManager.put("FileChooser.openButtonText", Messages.translate("FileChooser.openButtonText"));
        UIManager.put("FileChooser.cancelButtonText", Messages.translate("FileChooser.cancelButtonText"));
        UIManager.put("FileChooser.helpButtonText", Messages.translate("FileChooser.helpButtonText"));
        UIManager.put("FileChooser.saveButtonToolTipText", Messages.translate("FileChooser.saveButtonToolTipText"));
        UIManager.put("FileChooser.openButtonToolTipText", Messages.translate("FileChooser.openButtonToolTipText"));
        UIManager.put("FileChooser.cancelButtonToolTipText", Messages.translate("FileChooser.cancelButtonToolTipText"));

        // Create a file chooser
        final JFileChooser fc = new FileChooser(".");
        if (filter != null) {
            fc.addChoosableFileFilter(filter);
        }

        // Show it.
        int returnVal = fc.showOpenDialog(parent);

        // The approve constant is read through the FileChooser subclass, which inherits it from
        // JFileChooser.
        if (returnVal == FileChooser.APPROVE_OPTION) {
            InputStream in = null;
            OutputStream out = null;
            // get the selected file
            try {
                File file = fc.getSelectedFile();
                File outFile = new File("inxmail.lic");
                // open InputStream and OutputStream for copying
                in = new BufferedInputStream(new FileInputStream(file));
                out = new BufferedOutputStream(new FileOutputStream(outFile));
                // copy license file content
                int input;
                // Copies one byte at a time through buffered streams until read returns -1,
                // overwriting any existing license file.
                while ((input = in.read()) != -1) {
                    out.write(input);
                }
                out.close();
                in.close();

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * creates the start up splashscreen
     * 
     * @return new splashscreen, running
     */
    private SplashScreen showSplashScreen() {
        // Uses the hidden root frame created in the constructor as owner; the constructor must
        // have run before this is called.
        SplashScreen splashScreen = new SplashScreen((JFrame) JOptionPane.getRootFrame(),
                ImageLoader.loadImage("de/dordedor/inxmail/images/splash.gif"), 0, false);
        splashScreen.setTextBounds(new Rectangle(99, 122, 350, 250));
        splashScreen.setProgressBarBounds(new Rectangle(1, 97, 430, 17));
        // The progress bar is set to full from the start and not changed again in this class.
        splashScreen.setProgressBarValue(100);
        splashScreen.setProgressBarBorderPainted(false);
        splashScreen.setProgressBarColor(new Color(255, 181, 0));
        // Started before being returned, so init only has to make it visible.
        splashScreen.start();
        return splashScreen;
    }

    /**
     * Writes a status message to the splash screen
     * 
     * @param status
     *            Status message
     */
    private void showStatus(String status) {
        // The whole text is rebuilt on every call, so each status replaces the previous one and an
        // empty status leaves only the about text.
        StringBuffer text = new StringBuffer(getAboutText());
        text.append("\n");
        text.append(status);
        splashScreen.setText(text.toString());
        splashScreen.invalidate();
        splashScreen.repaint();
    }

    /**
     * Localized button labels are set in UIManager before the dialog is created. After setVisible
     * returns, the results are read: the database-created notice is shown only when the caller
     * asks for it, and an admin address, if any, is kept for saveAdministratorEmail.
     */
    private void runSetupWizard(boolean showDatabaseCreatedMessage) {
        UIManager.put("OptionPane.okButtonText", Messages.translate("Basic.Ok"));
        UIManager.put("OptionPane.yesButtonText", Messages.translate("Basic.Yes"));
        UIManager.put("OptionPane.noButtonText", Messages.translate("Basic.No"));
        UIManager.put("OptionPane.cancelButtonText", Messages.translate("Basic.Cancel"));

        UIManager.put("Wizard.cancelButtonText", Messages.translate("Basic.Cancel"));
        UIManager.put("Wizard.nextButtonText", Messages.translate("Wizard.Next"));
        UIManager.put("Wizard.nextButton.mnemonic", Messages.translate("Wizard.Next.mnemonic"));
        UIManager.put("Wizard.previousButtonText", Messages.translate("Wizard.Previous"));
        UIManager.put("Wizard.previousButton.mnemonic", Messages.translate("Wizard.Previous.mnemonic"));
        UIManager.put("Wizard.finishButtonText", Messages.translate("Wizard.Finish"));
        UIManager.put("Wizard.helpButtonText", Messages.translate("Basic.Help"));

        // run Setup Wizard
        SetupWizardDialog wizard = new SetupWizardDialog(JOptionPane.getRootFrame());
        wizard.setVisible(true);
        if (showDatabaseCreatedMessage && wizard.isDatabaseCreated()) {
            JOptionPane.showMessageDialog(wizard, Messages.translate("Server.Restart_Inxmail"), Messages
                    .translate("Server.Inxmail_Setup_Wizard"), JOptionPane.INFORMATION_MESSAGE);
        }
        if (wizard.getAdminEmailAddress() != null) {
            // The address is copied into the field; it is only persisted later, after the list
            // context container exists.
            administratorEmail = new String(wizard.getAdminEmailAddress());
        }
    }

    /**
     * Chooses one of three texts: demo, licensed, or neither. The last case applies, for example,
     * during the first status call in init, before checkLicense has published a license. The
     * trailing newlines pad the shorter variants.
     */
    public String getAboutText() {
        ApplicationLicense license = (ApplicationLicense) Messages.get("inxmailLicense");
        final StringBuffer sb = new StringBuffer();
        
        if ( Edition.isDemo() ){
            sb.append( Edition.getEditionName() ).append(" Edition (DEMO) ").append(Messages.translate("inxmailVersion"));
            sb.append(", ").append(Messages.translate("inxmailBuild"));
            sb.append("\n(c) copyright by Example Corp. ");
            sb.append(Messages.translate("Server.All_rights_reserved") + ".\n");
        }
        else if (license != null) {
            sb.append(Edition.getEditionName()).append("  Edition ").append(Messages.translate("inxmailVersion"));
            sb.append(", ").append(Messages.translate("inxmailBuild"));
            sb.append('\n');
            sb.append("\n(c) copyright by Example Corp. ");
            sb.append(Messages.translate("Server.All_rights_reserved") + ".\n\n");
            // Licensee details, with an expiry date in the default locale's format unless the
            // license is unlimited, are shown only for a registered license. A license whose type
            // contains "Unregistered" gets the warning line instead.
            if (Edition.isDebugMode()) {
                sb.append(Messages.translate("Server.Licensed") + " ");
                if (!license.isUnlimitedLicense()) {
                    sb.append(Messages.translate("Server.until") + " ");
                    sb.append(DateFormat.getDateInstance().format(license.getValidUntil()));
                }
                sb.append(" " + Messages.translate("Server.for") + ":\n");
                sb.append(license.getUserName()).append('\n');
                sb.append(license.getCompany());
                sb.append("\n" + Messages.translate("Server.Serial") + ": ").append(license.getSerialID()).append("\n\n");
            } else {
                sb.append("UNREGISTERED SOFTWARE!\n\n");
            }
        } else {
            sb.append("\n");
            sb.append("\n(c) copyright by Example Corp. ");
            sb.append(Messages.translate("Server.All_rights_reserved") + ".\n\n\n\n\n\n\n");
        }
        return sb.toString();
    }

    /**
     * Each step has its own try block, so a failing event handler does not stop the persistence
     * managers from being closed, and neither stops the exit.
     */
    public void shutDown() {
        try {
            ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).firePropertyChange("serverActive", Boolean.TRUE,
                    Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs after the event above, so both settings files have been written by
            // propertyChange before the database is released.
            PersistenceManagerFactory.closePersistenceManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Only a "serverActive" change to false has an effect: the XML server settings are written
     * first, then the properties file. Other property names and a change to true are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("serverActive")) {
            if (!((Boolean) e.getNewValue()).booleanValue()) {
                // server should be shut down
                saveServerSettings();
                saveSettings();
            }
        }
    }

    private void initDatabase() {
        // The DBMS name is lowercased before it selects the persistence manager implementation;
        // the default is "instantdb" when the properties file does not override it.
        String dbms = serverProperties.getProperty("DBMS").toLowerCase();
        try {
            PersistenceManagerFactory.createAgentPersistenceManager(dbms);
            PersistenceManagerFactory.createAttributePersistenceManager(dbms);
            PersistenceManagerFactory.createListContextPersistenceManager(dbms);
            PersistenceManagerFactory.createMemberPersistenceManager(dbms);
            PersistenceManagerFactory.createPropertyPersistenceManager(dbms);
            PersistenceManagerFactory.createTaskPersistenceManager(dbms);
            PersistenceManagerFactory.createTextModulePersistenceManager(dbms);
        } catch (ManagerAlreadyCreatedException ee) {
            // managers already exist, nothing to do
        } catch (Exception e) {
            String title = Messages.translate("Server.Error_Accessing_Database");
            System.err.println(title + ':' + e.getMessage());

            String msg = Messages.translate("Server.Inxmail_could_not_initialize_database");
            String options[] = { Messages.translate("Server.Perform_Setup"), Messages.translate("Server.Exit_Inxmail") };
            // The default button is "Exit" (index 1). Choosing setup closes the managers and runs
            // the wizard with the restart notice. In every branch, shutDown follows, so the
            // process ends and must be started again.
            int result = JOptionPane.showOptionDialog(null, msg, title, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, options, options[1]);
            if (result == 0) {
                PersistenceManagerFactory.closePersistenceManagers();
                runSetupWizard(true);
            }
            shutDown();
        }
    }

    /**
     * Does nothing unless the wizard supplied an address. The address is stored in the system
     * context property container and persisted through update. A failed update is caught, so
     * startup goes on.
     */
    private void saveAdministratorEmail() {
        // save administrators email address(set in wizard) as SYSTEM_PROPERTY
        if (administratorEmail != null) {
            String errMsg = Messages.translateFormat("PropertiesView.Could_not_save_property", "'administrator e-mail address'");
            PropertyContainer propertyContainer = (PropertyContainer) ((ListContext) ((ListContextContainer) Messages.get("systemListContextContainer"))
                    .findByName("system")).get("propertyContainer");
            Property adminEmail = (Property) propertyContainer
                    .findByName("administrator e-mail address");
            adminEmail.setValue(administratorEmail);
            try {
                ((PersistentBOContainer) propertyContainer).update(adminEmail);
            } catch (Exception e) {
                if (e instanceof ChainableException) {
                    if (((ChainableException) e).hasOriginException()) {
                        errMsg = errMsg + "\n" + ((ChainableException) e).getOriginException().getMessage();
                    }
                }
            }
        }
    }

    /**
     * Publishes a list of AgentDescriptor objects, possibly empty, under
     * "systemAgentDescriptorList". The directory comes from the "agent-directory" property of the
     * system list context, not from the AGENTS_DIRECTORY server property.
     */
    private void loadAgents() {
        System.out.println("Loading agents...");
        ArrayList vec = new ArrayList();

        ListContext ic = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer"))
                .findByName("system");

        System.out.println("following contexts in list context container:");
        for (Iterator iter = ((ListContextContainer) Messages.get("systemListContextContainer")).iterator(); iter.hasNext();) {
            System.out.println(iter.next());
        }

        PropertyContainer propertyContainer = (PropertyContainer) ic.get("propertyContainer");
        Property prop = (Property) propertyContainer.findByName("agent-directory");
        String path = prop.getValue();

        File theDir;
        File files[];

        if (path != null) {
            // load agent description files
            theDir = new File(path);
            // listFiles returns null when the path is not a readable directory; the loop condition
            // below then skips the scan and an empty list is published.
            files = theDir.listFiles();
            File agentDescFile;
            for (int i = 0; files != null && i < files.length; i++) {
                agentDescFile = files[i];
                if (!agentDescFile.isDirectory()) {
                    // Matching ignores case and needs both parts: "MailerDescriptor.XML" is
                    // loaded, while "agents.xml" or "descriptor.txt" is skipped. The load order
                    // follows listFiles.
                    if ((agentDescFile.getName().toLowerCase().endsWith(".xml"))
                            && (agentDescFile.getName().toLowerCase().indexOf("descriptor") != -1)) {
                        try {
                            System.out.println("Loading agent description file " + agentDescFile.toString());
                            Document xdoc = Document.parseFile(agentDescFile);
                            Element xelem = xdoc.getRoot();
                            AgentDescriptor ad = new AgentDescriptor();
                            ad.init(xelem);
                            vec.add(ad);
                        } catch (Exception e) {
                            System.out.println("Error. Please check file " + agentDescFile.toString());
                        }
                    }
                }
            }
        } else {
            System.out.println("Unable to locate agent directory");
        }

        Messages.put("systemAgentDescriptorList", vec);
    }

    /**
     * The file name comes from SERVER_SETTINGS_FILE (default "inxmail.xml"). A parse error
     * propagates to init, while an error reading the mail transport part is only printed.
     */
    private void loadServerSettingsFile() throws Exception {
        Document doc = Document.parseFile(new File(serverProperties.getProperty("SERVER_SETTINGS_FILE")));
        Element elem = doc.getRoot();
        ServerElementNode serverNode = new ServerElementNode();
        try {
            serverNode.initMailTransportContainer(elem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // create mail transport connections
        ConnectionPoolManager.instance();
    }

    /**
     * Overwrites the settings file with an XML header, a generation timestamp, a root element
     * carrying the translated version, then the connection descriptors and the registry dump. Any
     * failure is logged and not passed on, so shutdown continues.
     */
    private void saveServerSettings() {
        try {
            File file = new File(serverProperties.getProperty("SERVER_SETTINGS_FILE"));
            PrintWriter out = new PrintWriter(new FileWriter(file));

            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<!-- generated at " + new Date() + " -->");
            out.println();
            out.println("<inxmail version=\"" + Messages.translate("inxmailVersion") + "\">");

            // save mail transport settings
            ConnectionPoolManager.instance().saveConnectionDescriptors(out, 1);

            // save global dynamic system settings
            Messages.dump(out);

            out.println("</inxmail>");
            out.close();
        } catch (Exception e) {
            System.out.println("Couldn't save inxmail server settings: " + e.getMessage());
        }
    }

    /**
     * Defaults are set before loading, so keys in the file override them and keys missing from the
     * file keep their defaults. The finally block runs in both outcomes and always publishes the
     * properties under "inxmail.properties".
     */
    private boolean loadSettings() {
        try {
            serverProperties = new Properties();
            // set default properties
            setDefaultProperties(serverProperties);
            // load properties file
            serverProperties.load(new FileInputStream(new File("inxmail.properties")));
            return true;
        } catch (IOException e) {
            System.out.println("Couldn't load inxmail settings file <inxmail.properties>.");
            System.out.println("Default settings will be used.");
            return false;
        } finally {
            serverProperties.list(System.out);
            System.out.println("------------------------");
            Messages.put("inxmail.properties", serverProperties);
        }
    }

    private void setDefaultProperties(Properties props) {
        props.setProperty("LOG_FILE_IMPORT", "import.log");
        props.setProperty("LAST_IMPORT_FILE", "");
        props.setProperty("SERVER_SETTINGS_FILE", "inxmail.xml");
        props.setProperty("DBMS", "instantdb");
        props.setProperty("AGENTS_DIRECTORY", "agents");
        // Uses the platform separator, giving "agents/data" on Unix-like systems and "agents\data"
        // on Windows.
        props.setProperty("AGENTS_DATA_DIRECTORY", "agents" + System.getProperty("file.separator") + "data");
    }

    /**
     * Writes every key, defaults included, so a run that started without a properties file creates
     * one at shutdown. With a null header, store writes only its timestamp comment.
     */
    private void saveSettings() {
        if (serverProperties != null) {
            try {
                FileOutputStream stream = new FileOutputStream("inxmail.properties");
                serverProperties.store(stream, null);
                System.out.println("Saved inxmail settings.");
            } catch (Exception e) {
                System.out.println("Couldn't save inxmail settings.");
            }
        }
    }

    /**
     * The arguments "debug" and "setup" are matched ignoring case, in any order; any other
     * argument is ignored.
     */
    public static void main(String[] arguments) {
        if (!checkJavaVersion("1.3.1")) {
            System.exit(0);
        }

        boolean startSetupWizard = false;
        boolean debug = false;

        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i].equalsIgnoreCase("debug")) {
                debug = true;
            } else if (arguments[i].equalsIgnoreCase("setup")) {
                startSetupWizard = true;
            }
        }

        // check if properties file exists
        // and start setup wizard if it does not
        File propFile = new File("inxmail.properties");
        // A missing properties file is treated as a first run and always starts the wizard, even
        // without the "setup" argument.
        if (!propFile.exists()) {
            startSetupWizard = true;
        }

        try {
            Server server = new Server();

            server.setDebug(debug);

            server.init(startSetupWizard);

        } catch (Exception e) {
            String title = Messages.translate("Server.Fatal_System_Error");
            String errMsg = e.getMessage();
            System.out.println(title + ": " + errMsg);
            e.printStackTrace();

            // The origin exception's message is appended on a new line. When the wrapper message
            // is null this gives "null" followed by the origin text, which is not empty, so the
            // toString fallback below is not used.
            if (e instanceof ChainableException) {
                ChainableException ce = (ChainableException) e;
                if (ce.hasOriginException()) {
                    Throwable ex = ce.getOriginException();
                    errMsg = errMsg + "\n" + ex.getMessage();
                    System.err.println("Origin Exception:");
                    ex.printStackTrace();
                }
            }

            // Falls back to the exception's toString, for example when a plain exception was
            // thrown without a message, so the dialog never shows an empty text.
            if (errMsg == null || errMsg.length() == 0) {
                errMsg = e.toString();
            }

            JOptionPane.showMessageDialog(null, errMsg, title, JOptionPane.ERROR_MESSAGE);
            // The exit status -1 marks a failed startup, unlike the 0 used by shutDown and by a
            // declined Java version check.
            System.exit(-1);
        }
    }
}
