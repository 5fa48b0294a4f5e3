/*
 * Builds the outbound mail transport manager from the "mail-transport-container" element. The
 * manager is registered as a listener on the shared property-change support taken from Messages
 * and is then published back into Messages. Each "mail-transport" child names a MailServer class,
 * which is created by reflection, configured from its child elements and then added. A transport
 * that fails at any of these steps has its stack trace printed and is left out.
 */
package de.dordedor.inxmail.xml;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.MailServer;
import de.dordedor.inxmail.mail.MailTransportManager;
import de.dordedor.inxmail.mail.OutboundTransport;
import de.dordedor.util.Cryptographer;
import de.dordedor.util.StringUtils;

import electric.xml.Element;
import electric.xml.Elements;

import java.beans.PropertyChangeSupport;

public class ServerElementNode
{
	public ServerElementNode()
	{
	}

	public void initMailTransportContainer(Element root)
	{
		Element mailtransports = root.getElement("mail-transport-container");

		OutboundTransport mtm = new MailTransportManager();
		PropertyChangeSupport pcs = (PropertyChangeSupport)Messages.get("systemPropChgEventSupport");
		pcs.addPropertyChangeListener(mtm);

		Elements elements_el = mailtransports.getElements();
		while(elements_el.hasMoreElements())
		{
			Element el = elements_el.next();
			if(el.getName().getString().equals("mail-transport"))
			{
				try
				{
					// The class must be a MailServer with a no-argument constructor, or the
					// exception below skips this transport.
					MailServer mailtransport = (MailServer)(Class.forName(el.getAttributeValue("class")).newInstance());
					configureTransport(mailtransport, el);
					// A transport is added only after configureTransport returns, so a failure
					// during setup keeps it out of the manager.
					mtm.addTransport(mailtransport);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// The manager is stored even when no transport loaded.
		Messages.put("systemMailboxContainer", mtm);
	}


	protected void configureTransport(MailServer m, Element el_id)
	{
		Element el = null;
		Elements elements_el = el_id.getElements();
		while(elements_el.hasMoreElements())
		{
			el = elements_el.next();
			if(el != null)
			{
				if(el.getName().getString().equals("property"))
				{
					String propname = el.getAttributeValue("name");
					// passwords are stored encrypted
					if(propname.equals("auth-pwd") || propname.equals("pop3-pwd"))
					{
						try
						{
							m.setProperty(propname, Cryptographer.decrypt(StringUtils.neverNull(el.getTextString())));
						} catch(Exception e)
						{
							// A password that fails to decrypt is set to an empty string instead
							// of aborting the transport.
							m.setProperty(propname, "");
						}
					} else
					{
						m.setProperty(propname, StringUtils.neverNull(el.getTextString()));
					}
				} else
				{
					// A child element that is not a property sets a property of its own name to an
					// empty value, so an empty "ssl" element sets "ssl" to "".
					m.setProperty(el.getName().getString(), "");
				}
			}
		}

		// Any value other than "true" in any case, including a missing attribute, leaves the
		// transport disabled.
		m.setEnabled(("true".equalsIgnoreCase(el_id.getAttributeValue("enabled"))) ? true : false);
		System.out.println("init " + el_id.getAttributeValue("enabled"));
		// disable an enabled transport whose test reports a problem
		if(m.isEnabled())
		{
			// A non-null result from test counts as a problem, and test is run only for transports
			// that start out enabled.
			if(m.test() != null) m.setEnabled(false);
		}

	}

}
