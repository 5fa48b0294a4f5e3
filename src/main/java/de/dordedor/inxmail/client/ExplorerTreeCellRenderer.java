/*
 * Draws the nodes of the explorer tree by choosing an icon and label from the type of each node's
 * user object, then handing over to the Swing default rendering. Member lists show a translated
 * label with their member count, and a filter icon when their member filter is active. Agents get
 * their descriptor icon, greyed when inactive. List names found in the system list container get
 * folder or mailing-list icons. After the default rendering, inactive agents and transports that
 * report a disabled transport are recoloured.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentDescriptor;
import de.dordedor.inxmail.mail.OutboundTransport;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree reuses one instance for every cell, so the icons set below stay on the renderer until a
 * later call replaces them.
 */
public class ExplorerTreeCellRenderer extends DefaultTreeCellRenderer {
  /**
   * The static icons are loaded once, when the class is initialised, and every renderer instance
   * shares them.
   */
  private static final ImageIcon tableIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/table.gif"));
  private static final ImageIcon systemTableIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/system-table.gif"));
  private static final ImageIcon userIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/user.gif"));
  private static final ImageIcon makroIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/makro.gif"));
  private static final ImageIcon systemMakroIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/system-makro.gif"));
  private static final ImageIcon disabledAgentIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/disabledAgent.gif"));
  private static final ImageIcon propertiesIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/properties.gif"));
  private static final ImageIcon systemPropertiesIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/system-properties.gif"));
  private static final ImageIcon systemMailboxIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/system-mailbox.gif"));
  private static final ImageIcon mailingListIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/mailing_list.gif"));
  private static final ImageIcon filterIcon = new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filter.gif"));

  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Set the icons and text before the default rendering.
    Object o = ((DefaultMutableTreeNode)value).getUserObject();
    // Clears any tooltip left over from the cell rendered before.
    setToolTipText(null);
    String text = value.toString().trim();
    if (o instanceof ListContext) {
      ListContext lc = (ListContext)o;
      MemberRepository container = (MemberRepository)lc.get("memberContainer");
      int count = (((BOContainer)container).size());
      boolean f = false;
      // Without a member filter, f stays false; with one, the filter's active flag decides whether
      // the filter icon replaces the table icon below.
      if (container.getMemberFilter() != null) f = container.getMemberFilter().isActive();
      // For example, a count of 42 gives " (42)", while -1 gives a question mark in parentheses
      // followed by padding spaces.
      String sCount = (count == -1 ? " (?)           " : " (" + count + ")");
      if (lc.isSystemContext()) {
        setLeafIcon(systemTableIcon);
        text = Messages.translate("ExplorerTreeCellRenderer.All_Members") + sCount;
      }
      else {
        setLeafIcon(tableIcon);
        text = Messages.translate("ExplorerTreeCellRenderer.Members") + sCount;
      }
      // Set last so that an active filter overrides both the system and the ordinary table icon.
      if (f) setLeafIcon(filterIcon);
    }
    else if (o instanceof Agent) {
      applyAgentIcon((Agent)o);
    }
    else if (o instanceof ListContextHolder) {
      applyPropertiesIcon((ListContextHolder)o);
      text = Messages.translate("ExplorerTreeCellRenderer.Properties");
    }
    else if (o instanceof OutboundTransport) {
      setLeafIcon(systemMailboxIcon);
      text = Messages.translate("ExplorerTreeCellRenderer.Mail_Servers");
    }
    else if (o instanceof String) {
      // Plain string nodes are looked up by name in the system list container; a name with no
      // match leaves all icons as they were.
      ListContext listContext = (ListContext)((ListContextContainer)Messages.get("systemListContextContainer")).findByName((String)o);
      if (listContext != null) {
        applyListContextIcon(listContext);
      }
    }
    else {
      setLeafIcon(getDefaultLeafIcon());
    }
    // Every label goes through Messages.translate here, including those already translated above;
    // the default rendering then sets the normal or selection colours, so any recolouring has to
    // come after this call.
    super.getTreeCellRendererComponent(tree, Messages.translate(text), sel, expanded, leaf, row, hasFocus);

    // Then display colored agent names if agent is disabled.
    if (o instanceof Agent) {
      // Only inactive agents are greyed, using the look-and-feel's inactive text colour; because
      // the superclass has just reset the foreground, active agents keep the normal colour.
      if (!((Agent)o).isActive()) {
        // Set disabled agent font by changing the color only.
        setForeground(UIManager.getColor("TextField.inactiveForeground"));
      }
    }
    else if (o instanceof OutboundTransport) {
      OutboundTransport ot = (OutboundTransport)o;
      // Transports that report a disabled transport are drawn in red.
      if (ot.hasDisabledTransport()) setForeground(Color.red);
    }

    return this;
  }

  private void applyPropertiesIcon(ListContextHolder listContextHolder) {
    if (listContextHolder.getListContext().isSystemContext())
      setLeafIcon(systemPropertiesIcon);
    else
      setLeafIcon(propertiesIcon);
  }

  /**
   * The icon comes from the first descriptor in the system descriptor list whose agent name equals
   * this agent's; if none matches, or its icon is null, a built-in icon is used instead.
   */
  private void applyAgentIcon(Agent o) {
    ImageIcon icon = null;
    ArrayList availableAgentDescriptors = (ArrayList)Messages.get("systemAgentDescriptorList");
    Iterator iter = availableAgentDescriptors.iterator();
    while (iter.hasNext()) {
      AgentDescriptor desc = (AgentDescriptor)iter.next();
      if (desc.getAgentName().equals(o.getAgentName())) {
        icon = desc.getIcon();
        break;
      }
    }

    // Active agents keep the descriptor icon or fall back to the system or ordinary macro icon,
    // depending on their list context.
    if (o.isActive()) {
      if (icon == null)
        icon = (o.getListContext().isSystemContext() ? systemMakroIcon : makroIcon);
    }
    else {
      // Inactive agents get a greyed copy of the descriptor icon, or the generic disabled-agent
      // icon when there is none.
      if (icon != null)
        icon = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
      else
        icon = disabledAgentIcon;
    }

    setLeafIcon(icon);
  }

  /**
   * System contexts get the look-and-feel folder icons; other list contexts show the mailing-list
   * icon whether expanded or collapsed.
   */
  private void applyListContextIcon(ListContext listContext) {
    if (listContext.isSystemContext()) {
      setOpenIcon(this.getDefaultOpenIcon());
      setClosedIcon(this.getDefaultClosedIcon());
    }
    else {
      setOpenIcon(mailingListIcon);
      setClosedIcon(mailingListIcon);
    }
  }
}
