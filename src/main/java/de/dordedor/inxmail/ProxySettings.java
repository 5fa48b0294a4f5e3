package de.dordedor.inxmail;

import java.util.StringTokenizer;

public class ProxySettings
	{

	/**
	 * The default value for this structure.
	 * @see #toSettingsString()
	 */
	public final static String DEFAULT_VALUE = "0;*;80;0;*;*";

	private String host;
	private int port;
	private String user;
	private String password;
	private boolean enabled;
	private boolean authenticate;

	/**
	 * Creates a new ProxySettings object with settings provided in the
	 * specified Property
	 * @see #load(Property)
	 */
	public ProxySettings(Property p)
		{
		this(p.getValue());
		}

	/**
	 * Creates a new ProxySettings with the settings defined in the 
	 * specified string.
	 * @see #parse(String)
	 */
	public ProxySettings(String settingsString)
		{
		parse(settingsString);
		}

	/**
	 * Creates a "blank" ProxySettings with the default values of
	 * <pre>0;*;80;0;*;*</pre>
	 */
	public ProxySettings()
		{
		// The cast selects the String constructor over the Property one; null parses to the
		// defaults.
		this((String) null);
		}
	
	/**
	 * Sets JVM-wide system properties. Proxy-Authorization holds the Base64 of "user:password".
	 * When disabled, the hosts are cleared but the port is still set.
	 */
	public void applySystemProperties(){
	    System.setProperty("Proxy-Authorization", Base64Encoder.encode(user + ":" + password));
	    System.setProperty("proxyUserName", user);
	    System.setProperty("proxyPwd", password);
	    System.setProperty("proxySet", enabled ? "true" : "false");
	    System.setProperty("proxyHost", enabled ? host : "");
	    System.setProperty("proxyPort", port + "");
	    System.setProperty("http.proxyPort", port + "");
	    System.setProperty("http.proxyHost", enabled ? host : "");
	}

	public boolean isEnabled()
		{
		return enabled;
		}

	public void setEnabled(boolean enabled)
		{
		this.enabled = enabled;
		}

	public boolean isAuthenticate()
		{
		return authenticate;
		}

	public void setAuthenticate(boolean authenticate)
		{
		this.authenticate = authenticate;
		}

	/**
	 * Parses a string in the format that is used by the database, not 
	 * for human reading. To obtain this string use 
	 * {@link #toSettingsString()}.
	 */
	public void parse(String settings)
		{
		if ((settings == null) || DEFAULT_VALUE.equals(settings))
			{
			// default value
			enabled = false;
			host = "";
			port = 80;
			authenticate = false;
			user = "";
			password = "";
			return;
			}
		
		StringTokenizer st = new StringTokenizer(settings, ";");
		// Fewer than six fields also falls back to the defaults.
		if (st.countTokens() < 6)
			{
			// default value
			enabled = false;
			host = "";
			port = 80;
			authenticate = false;
			user = "";
			password = "";
			return;
			}
		
		try
			{
System.out.println("");			
			// Only exactly 1 enables; any other number means disabled.
			enabled = (Integer.parseInt(st.nextToken()) == 1);
			String h = st.nextToken();
			// "*" reads back as an empty string, so a literal host "*" cannot be stored.
			host = "*".equals(h) ? "" : h ;
			port = Integer.parseInt(st.nextToken());
			authenticate = (Integer.parseInt(st.nextToken()) == 1);
			h = st.nextToken();
			user = "*".equals(h) ? "" : h ;

			// the password is the rest and may contain ';'
			StringBufferPool pool = (StringBufferPool)Messages.get("stringBufferPool");
			StringBuffer buf = pool.acquire();
			// Everything after the fifth field is rejoined with ';'. For example,
			// "1;proxy;8080;1;u;a;b" gives password "a;b".
			buf.append(st.nextToken());
			while (st.hasMoreTokens())
				{
				buf.append(";").append(st.nextToken());
				}
			h = buf.substring(0); 
			password = "*".equals(h) ? "" : h ;
			pool.release(buf);
			}
		catch (Exception ex)
			{
			// could not parse! reset to defaults
			enabled = false;
			host = "";
			port = 80;
			authenticate = false;
			user = "";
			password = "";
			return;
			}
		}

	/**Loads new settings from the specified property*/
	public void load(Property p)
		{
		parse(p.getValue());
		}

	/**
	 * Creates a string representation of the settings contained in 
	 * this object that is formatted in a way to be easily parseable 
	 * by {@link #parse(String)} and reserved for database storage.
	 */
	public String toSettingsString()
		{
		StringBuffer value = new StringBuffer();
		//enabled
		value.append(enabled ? "1" : "0");
		value.append(";");
		// host
		value.append("".equals(host) ? "*" : host);
		value.append(";");
		// port
		value.append(port);
		value.append(";");
		// authenticate
		value.append(authenticate ? "1" : "0");
		value.append(";");
		// user
		value.append("".equals(user) ? "*" : user);
		value.append(";");
		// password
		value.append("".equals(password) ? "*" : password);

		return value.toString();
		}

	public void setHost(String host)
		{
		this.host = host;
		}

	public String getHost()
		{
		return host;
		}

	public void setPort(int port)
		{
		this.port = port;
		}

	public int getPort()
		{
		return port;
		}

	public void setUser(String user)
		{
		this.user = user;
		}

	public String getUser()
		{
		return user;
		}

	public void setPassword(String password)
		{
		this.password = password;
		}

	public String getPassword()
		{
		return password;
		}

	}
