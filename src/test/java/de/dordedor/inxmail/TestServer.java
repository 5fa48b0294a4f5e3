package de.dordedor.inxmail;

import de.dordedor.inxmail.agent.textmodule.TextModuleContainer;
import de.dordedor.inxmail.persistence.DatabaseInstaller;

import de.dordedor.util.FileUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Method;

/**
 * Starts the program once per test JVM the way Server.init does, without its windows: the licence check,
 * settings, inxmail.xml,
 * a database made fresh by the install script in the test run folder (target/test-run, its database folders
 * left by an earlier run removed first), the containers and
 * the agents, then "serverActive".
 */
public class TestServer {
	/**
	 * Shared by every test in the JVM. start() is synchronized and checks for null, so the
	 * initialisation runs only once.
	 */
	private static Server server;

	public static synchronized Server start() throws Exception {
		if (server == null) {
			// Database folders left by an earlier run are removed, so the install script below
			// builds a new database.
			String[] dbFolders = { "tables", "system", "indexes", "tmp" };
			for (int i = 0; i < dbFolders.length; i++) {
				FileUtils.rmdir(new File("db", dbFolders[i]));
			}
			server = new Server();
			// A non-null result from checkLicense puts the program into demo mode.
			Edition.setDemo(call("checkLicense") != null);
			call("loadSettings");
			Messages.put("stringBufferPool", new StringBufferPool(100));
			call("loadServerSettingsFile");
			// The database must be installed before initDatabase connects to it.
			new DatabaseInstaller().installDatabase();
			call("initDatabase");
			Messages.put("systemAttributeContainer", new AttributeContainer());
			// The list container is registered in Messages before populate, as Server.init does.
			ListContextContainerImpl lists = new ListContextContainerImpl();
			Messages.put("systemListContextContainer", lists);
			lists.populate();
			Messages.put("systemTextModuleContainer", new TextModuleContainer());
			call("loadAgents");
			((PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).firePropertyChange("serverActive", false, true);
		}
		return server;
	}

	public static Object call(String methodName) throws Exception {
		// Invokes a private no-argument method of Server. start() must already have set server,
		// because Method.invoke on a null target throws NullPointerException for instance methods.
		Method m = Server.class.getDeclaredMethod(methodName, new Class[0]);
		m.setAccessible(true);
		return m.invoke(server, new Object[0]);
	}

	public static ListContext list(String name) {
		return (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName(name);
	}
}
