/*
 * Runs the main desktop window for managing mailing lists: a tree on the left lists each list
 * context, and a panel on the right shows an editor for whatever tree node is selected. The tree
 * selection listener dispatches on the selected node's user object type to one of the display
 * methods, then refreshes action enablement, the context help ID and the Edit menu, which is
 * rebuilt from the actions of the view now shown. Most cross-component communication goes through
 * the shared PropertyChangeSupport registered in Messages as "systemPropChgEventSupport", which
 * carries the "UIAllocated", "clientBusy", "serverClosing" and "importInProgress" events. The
 * constructor builds everything in a fixed order: content pane and tree, then actions, then
 * listeners, then menus. The tree itself stays empty until setVisible(true) populates it, and
 * renames and deletions run on worker threads after the client is marked busy.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.Edition;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.ProfileSettings;
import de.dordedor.inxmail.Server;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.client.wizard.FirstUseDialog;
import de.dordedor.inxmail.client.wizard.NewListWizardDialog;
import de.dordedor.inxsign.ApplicationLicense;
import de.dordedor.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registers itself in the constructor as a listener on the shared property change support so it
 * can repaint the tree when member containers are populated or filtered.
 */
public class LocalClient implements SystemConstants, java.beans.PropertyChangeListener {

   /**
    * Only the presence of this key in inxmail.properties is checked, never its value; when the key
    * is present the welcome dialog is not shown at startup.
    */
   private static final String FIRST_USE_DIALOG_PROPERTY =
      "disable-first-use-dialog";

   Server server;
   private ApplicationLicense license;

   /**
    * Source of all mailing lists; it is cast to BOContainer wherever a list has to be looked up by
    * name.
    */
   ListContextContainer listContainer;


   JFrame frame;
   /**
    * Right-hand pane; each display method either reuses its single existing child or clears the
    * pane before adding one new view, so child index 0 is always treated as the current view.
    */
   JPanel contentPanel;
   /**
    * editMenu is assigned once in createMenuBar and afterwards emptied and refilled in place, so
    * the menu bar keeps the same JMenu instance.
    */
   private JMenu fileMenu, editMenu;
   JTree tree;
   DefaultTreeModel treeModel;
   /**
    * Set together with selectedNode by the tree selection listener; updateActionStates uses a
    * non-null selectionPath as proof that selectedNode is also set.
    */
   TreePath selectionPath;
   private Action newListAction;
   private Action renameListAction;
   private Action deleteListAction;
   private Action importAction;
   private Action exportAction;
   private Action cancelAction;

   DefaultMutableTreeNode rootNode;
   private DefaultMutableTreeNode selectedNode;
   HelpSet helpSet;
   /**
    * createHelpMenu adds the Contents and Tutorial entries only if this is non-null when the menu
    * bar is built, which happens after setupHelp in the constructor.
    */
   HelpBroker helpBroker;
   /**
    * Caches one view per Agent, so each agent's UI is instantiated reflectively only once and is
    * reused on later selections; lookups rely on Agent equals and hashCode.
    */
   private HashMap agentViews = new HashMap();
   private StatusBar statusBar;


   public LocalClient( Server server ) {
      this.server = server;
      listContainer = (ListContextContainer)Messages.get( "systemListContextContainer" );
      // set the profile name to default
      ProfileSettings.setProfileName( "default" );
      // The look and feel is switched only when the property is present and differs from the
      // cross-platform default; otherwise the current look and feel is kept.
      String laf = ((java.util.Properties)Messages.get( "inxmail.properties" )).
         getProperty( "INXMAIL_LOOK_AND_FEEL" );
      if ( laf != null &&
         !laf.equals( UIManager.getCrossPlatformLookAndFeelClassName() ) ) {
         try {
            UIManager.setLookAndFeel( laf );
         }
         catch( Exception lafe ) {
            // A bad class name or a failed switch is only logged, and startup continues with the
            // previous look and feel.
            System.out.println( "Error changing Look and Feel to:\n"+laf );
         }
      }

      // Must run before any Swing component is created, because components read these UIManager
      // defaults (texts, fonts) when they are constructed.
      initLocalizedUI();
      frame = new JFrame( "Inxmail" );
      // The close button does nothing by itself; closing is left to the MainWindowCloseListener
      // added in installListeners.
      frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
      // A missing or unreadable icon is ignored, and the frame keeps the platform default icon.
      try {
         frame.setIconImage(
            ImageLoader.loadImage( "de/dordedor/inxmail/images/inxmail_logo.gif" ) );
      }
      catch( Exception ge ) {
      }
      // Option panes shown with a null parent are centered on this frame.
      JOptionPane.setRootFrame( frame );
      // Runs before createMenuBar so that helpBroker is already decided when the Help menu chooses
      // its entries.
      setupHelp( frame );
      // Creates the tree and contentPanel; everything that follows dereferences them.
      frame.getContentPane().add( createContentPane() );
      frame.addWindowListener( new MainWindowActivationListener( this ) );
      frame.pack();
      JTable t = new JTable();
      // The frame is 100 pixels smaller than the screen in each direction. Because the frame
      // already has that size when the location is computed, x = (d.width - d.width + 100) / 2 =
      // 50, and y is 50 likewise; a 1920x1080 screen gives a 1820x980 frame at (50, 50).
      Dimension d = frame.getToolkit().getScreenSize();
      d.width  -= 100;
      d.height -= 100;
      frame.setSize( d );
      frame.setLocation( (d.width-frame.getSize().width+100)/2, (d.height-frame.getSize().height+100)/2 );
      // Actions must exist before updateActionStates and createMenuBar, which both dereference
      // them.
      createActions();
      updateActionStates();
      // Relies on createTree having installed the cell editor, because a listener is attached to
      // it here.
      installListeners();
      frame.setJMenuBar( createMenuBar() );
      new WindowHelper( frame );
   // REQUEST FOCUS
      SwingUtilities.invokeLater( new Runnable() { public void run() {
         tree.requestFocus();
      } } );
   // RETRIEVE CHANGE INFORMATION FOR LIST CONTEXT MEMBER CONTAINER
      ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
         addPropertyChangeListener( this );
   }


   public JFrame getApplicationFrame() {
      return frame;
   }


   /**
    * Fires "serverClosing" so listeners can stop running tasks. If any listener throws, the
    * exception is printed and tasksCancelled stays false, so the profile is not saved, the server
    * keeps running and the window stays open. Because the old value is null, the event is
    * delivered every time.
    */
   public void shutDown() {
   // ATTEMPT CLOSE
      boolean tasksCancelled = false;
      try {
         ( (PropertyChangeSupport)Messages.get(
            "systemPropChgEventSupport" ) ).firePropertyChange(
               "serverClosing", null, Boolean.TRUE );
         tasksCancelled = true;
      }
      catch( Throwable th ) {
         th.printStackTrace();
      }
      if( tasksCancelled ) {
      // SAVE PROFILE
         ProfileSettings.saveProfile();
         // The server is shut down only after the profile has been saved.
         this.server.shutDown();
         setVisible( false );
      }
   }


   /**
    * Discards the old model and rebuilds the whole tree. The hidden root holds the container, and
    * each list gets a node whose user object is its name String. That node's children are the
    * ListContext, one node per agent, for "system" only the mailbox container, and finally the
    * properties holder. selectedListName is matched with equals against each list name. When it is
    * null, nothing is selected here, and setVisible selects a row afterwards.
    */
   public void buildExplorerTree( String selectedListName, boolean setExpanded ) {
      Iterator listContexts;
      ListContext listContext;
      DefaultMutableTreeNode listNode = null;
      DefaultMutableTreeNode subNode = null;
      de.dordedor.inxmail.agent.Agent agent = null;
      de.dordedor.inxmail.agent.AgentContainer agentContainer = null;
      ListContextHolder listProperties = null;
      TreePath selectedListPath = null;
   // GET THE LIST CONTEXTS
      rootNode = new DefaultMutableTreeNode( listContainer );
      listContexts = listContainer.getListContextNames().iterator();

   // WALK THE CONTEXTS
      while( listContexts.hasNext() ) {
      // GET THE LIST CONTEXT
         listContext = (ListContext)((BOContainer)listContainer).findByName((String)listContexts.next());
      // CREATE A LIST CONTEXT NODE
         listNode = new DefaultMutableTreeNode( listContext.getName() );
         rootNode.add( listNode );
      // ADD THE LIST CONTEXT
         listNode.add( new DefaultMutableTreeNode( listContext ) );
      // ADD AGENT NODES TO THE LIST CONTEXT NODE
         addAgentNodes(listNode, listContext);
         // Only the list named exactly "system" gets the mailbox container node; the selection
         // listener dispatches it by its runtime type.
         if(listContext.getName().equals("system")) {
            subNode = new DefaultMutableTreeNode(Messages.get("systemMailboxContainer"));
            listNode.add(subNode);
         }
         listProperties = (ListContextHolder)listContext.get( "propertyContainer" );
         subNode = new DefaultMutableTreeNode( listProperties );
         listNode.add( subNode );
         // Remembers the path of the list-name node, not of a child node, so that node is what
         // gets selected and expanded.
         if( listContext.getName().equals(selectedListName) )
            selectedListPath = new TreePath( listNode.getPath() );
      }
   // BUILD THE TREE MODEL
      treeModel = new DefaultTreeModel( rootNode );
      // Installs the fresh model on the tree; nodes from an earlier build are no longer shown.
      tree.setModel( treeModel );
   // SELECT THE ROOT NODE
      if ( selectedListName == null )
         selectedListPath = tree.getPathForRow( 0 );
      else
         tree.setSelectionPath( selectedListPath );
   // EXPAND IF SELECTED
      if ( setExpanded ) {
         tree.expandPath( selectedListPath );
      }
      tree.scrollPathToVisible( selectedListPath );
      selectedListPath = null;
   }


   /**
    * Does nothing for a null agent. Otherwise it fires "UIAllocated" before the content panel is
    * replaced. It then takes the cached view for the agent, or creates one from
    * agent.getUIClassName() with its no-argument constructor. That class must implement
    * AgentActionProvider and extend JComponent, or the casts fail.
    */
   public void displayAgent( de.dordedor.inxmail.agent.Agent agent) {
      de.dordedor.inxmail.agent.AgentActionProvider view = null;
      if( agent != null ) {
         ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
            firePropertyChange( "UIAllocated", true, false );
         if( agentViews.containsKey(agent) )
            view = (de.dordedor.inxmail.agent.AgentActionProvider)agentViews.get(agent);
         else {
            try {
               // A creation failure is only printed, and the view is not put into the cache.
               view = (de.dordedor.inxmail.agent.AgentActionProvider)Class.forName( agent.getUIClassName() ).newInstance();
               view.setAgent( agent );
               agentViews.put( agent, view );
            }
            catch( Exception ex ) {
               ex.printStackTrace();
            }
         }
         contentPanel.removeAll();
         contentPanel.add( (JComponent)view );
         contentPanel.revalidate();
         contentPanel.repaint();
         // Refills the Edit menu from the actions of the view just installed.
         createEditMenu();
      }
   }


   public void displayContext( ListContext listContext ) {
      ListContextPanel lcp = null;
      // When a ListContextPanel is already the only child, it is reused and just switched to the
      // new context; no "UIAllocated" event is fired and no new panel is built.
      if ( contentPanel.getComponentCount() == 1 &&
         contentPanel.getComponent( 0 ) instanceof ListContextPanel ) {
         lcp = (ListContextPanel)contentPanel.getComponent(0);
         lcp.showContext( listContext );
      }
      else {
         ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
            firePropertyChange( "UIAllocated", true, false );
         lcp = new ListContextPanel();
         lcp.showContext( listContext );
         contentPanel.removeAll();
         contentPanel.add( lcp );
      }
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   /**
    * Always fires "UIAllocated" and builds a new PropertyView; there is no reuse as in
    * displayContext.
    */
   public void displayProperties( ListContextHolder lcm ) {
   // REPLACE THE UI
      ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
         firePropertyChange( "UIAllocated", true, false );
      contentPanel.removeAll();
      contentPanel.add( new PropertyView( lcm ) );

   // REVALIDATE & REPAINT
      contentPanel.revalidate();
      contentPanel.repaint();
   }


   public void displayMailTransportContainer( de.dordedor.inxmail.mail.OutboundTransport mtc ) {
      MailTransportContainerEditor mtce = null;
   // SEE IF THE COMPONENT IS ALREADY DISPLAYED
      if ( contentPanel.getComponentCount() == 1 &&
         contentPanel.getComponent( 0 ) instanceof MailTransportContainerEditor ) {
         mtce = (MailTransportContainerEditor)contentPanel.getComponent(0);
      }
   // BUILD THE EDITOR
      else {
   // REPLACE THE UI
         ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
            firePropertyChange( "UIAllocated", true, false );
         mtce = new MailTransportContainerEditor();
         contentPanel.removeAll();
         contentPanel.add( mtce );
      }

   // BIND THE MANAGER
      mtce.bindMailManager( mtc );

   // REVALIDATE & REPAINT
      contentPanel.revalidate();
      contentPanel.repaint();
   }


   /**
    * Shown when a list-name node is selected; a fresh panel is built on every selection.
    */
   public void displayListMetaData( ListContext lc ) {
   // REPLACE THE UI
      ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
         firePropertyChange( "UIAllocated", true, false );
      contentPanel.removeAll();
      contentPanel.add( new ListMetaDataPanel( lc ) );

   // REVALIDATE & REPAINT
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   /**
    * Making the frame visible also builds the tree. expandRow(0) expands the first list, since the
    * root is hidden, and selecting row 1 picks that list's first child, the ListContext node,
    * which the selection listener shows as a ListContextPanel.
    */
   public void setVisible( boolean value ) {
      frame.setVisible( value );
      if ( value ) {
      // build the explorer tree
         buildExplorerTree( null, false );
         tree.expandRow( 0 );
   // select the first list in the tree
         tree.addSelectionRow(1);
   // show welcome dialog to first time installer
        if(!((Properties)Messages.get("inxmail.properties")).containsKey(FIRST_USE_DIALOG_PROPERTY)) {
           // Deferred so the welcome dialog opens only after the frame has been shown and the
           // current event has finished.
           SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                 showFirstUseWizard();
              }
           });
        }
      }
   }

   /**
    * Also reachable from the Help menu. The "show at start" box starts checked exactly when the
    * disabling key is absent. After setVisible returns, the box's state is written back: checked
    * removes the key, unchecked stores it with the value "true". Only the in-memory Properties
    * object from Messages is changed here.
    */
   private void showFirstUseWizard() {
      Properties prefs = (Properties)Messages.get("inxmail.properties");
      FirstUseDialog dialog = new FirstUseDialog(frame, this);
      dialog.setShowAtStart(!prefs.containsKey(FIRST_USE_DIALOG_PROPERTY));
      dialog.setVisible(true);
      if(dialog.isShowAtStart()) {
         prefs.remove(FIRST_USE_DIALOG_PROPERTY);
      } else {
         prefs.put(FIRST_USE_DIALOG_PROPERTY, "true");
      }
   }


   /**
    * After the wizard closes, a null list means nothing was created and the tree is left as it
    * was; otherwise the tree is rebuilt with the new list selected and expanded.
    */
   public void newList() {
      NewListWizardDialog nlwd = new NewListWizardDialog( frame );
      ((WizardDialog)nlwd).setVisible(true);
      ListContext newList = nlwd.getListContext();
      if( newList != null )
         buildExplorerTree( newList.getName(), true );
   }


   /**
    * Uses the selected node's text as the list name; deleteListAction is enabled only while a
    * list-name node of a non-system list is selected.
    */
   public void deleteList() {
      String listName = selectedNode.toString();

   // ASK THE USER IF SHE REALLY WANTS TO DO THIS
      String message = Messages.translateFormat( "LocalClient.irreversibly_delete_mailing_list", "'"+listName+"'" );
      // The options are Proceed at index 0 and Cancel at index 1, with Cancel as the default.
      // showOptionDialog returns the chosen index, so Cancel returns 1, which equals NO_OPTION,
      // and closing the dialog returns CLOSED_OPTION (-1); both abort.
      Object[] options = { Messages.translate("LocalClient.options.Proceed"), Messages.translate("LocalClient.options.Cancel") };
      int n = JOptionPane.showOptionDialog( frame, message,
         Messages.translate("LocalClient.Delete_Mailing_List"),
         JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
         null, options, options[1] );
      if( n == JOptionPane.NO_OPTION | n == JOptionPane.CLOSED_OPTION ) return;

   // SET US BUSY
      setBusy(true);

   // DELETE THE LIST VIA A THREAD
      new DeleteListWorker( this, listName, Thread.NORM_PRIORITY ).start();
   }


   /**
    * Accepts the new name if it differs from the old one only in case, or if the container reports
    * it as available. A rejected name cancels the tree edit and shows a warning, so the node keeps
    * its old text. If the old name is not found, nothing happens at all.
    */
   public void renameList( String name, String newName ) {
      if ( newName.equalsIgnoreCase( name ) || listContainer.isListNameAvailable( newName, true ) ) {
         final ListContext listContext =
            (ListContext)((BOContainer)listContainer).findByName( name );
         if ( listContext != null ) {
         // set us busy
            setBusy(true);
         // rename the list
            new RenameListWorker( this, listContext, newName, Thread.NORM_PRIORITY ).start();
         }
      }
      else {
         // did not change to another valid name
         tree.cancelEditing();
         JOptionPane.showMessageDialog( frame,
            Messages.translateFormat( "LocalClient.List_name_not_valid", "'"+newName+"'" ),
            Messages.translate( "LocalClient.Error_Renaming_List" ),
            JOptionPane.WARNING_MESSAGE );
      }
   }

   /**
    * Index 1 of the user object path is the list-name String of the selected node's list node,
    * because index 0 is the root container. When nothing is selected or that name is not found,
    * the "system" list is returned instead.
    */
   final ListContext getSelectedContext() {
      ListContext context = null;
      if(selectedNode != null) {
         context = (ListContext)((BOContainer)listContainer).findByName((String)selectedNode.getUserObjectPath()[1]);
      }
      if(context == null) {
         context = (ListContext)((BOContainer)listContainer).findByName("system");
      }
      return context;
   }

   /**
    * Adds one child per agent, in the container's iteration order; the selection listener shows
    * these nodes through displayAgent.
    */
   private void addAgentNodes(DefaultMutableTreeNode listNode, ListContext listContext) {
      de.dordedor.inxmail.agent.AgentContainer ac = (de.dordedor.inxmail.agent.AgentContainer)listContext.get("agentContainer");
      System.out.println("Adding agents for " + listContext);
      de.dordedor.inxmail.agent.Agent agent;
      for(Iterator it = ac.iterator(); it.hasNext();) {
         agent = (de.dordedor.inxmail.agent.Agent)it.next();
         listNode.add(new DefaultMutableTreeNode(agent));
      }
   }


   /**
    * Old and new values always differ, so every call delivers a "clientBusy" event: true means
    * busy, false means idle.
    */
   final void setBusy( boolean value ) {
      PropertyChangeSupport support =
         (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" );
      if( value )
         support.firePropertyChange( "clientBusy", false, true );
      else
         support.firePropertyChange( "clientBusy", true, false );
   }


   /**
    * Uses the broker registered in Messages under "HELP_BROKER", not the helpBroker field. Any
    * failure, including a missing broker or an unknown ID, is printed to stderr and no help is
    * shown.
    */
   public void displayHelp(String helpID) {
      try {
      // GET THE BROKER AND CHANGE THE CURRENT ID
         HelpBroker helpBroker = (HelpBroker)Messages.get("HELP_BROKER");
         helpBroker.setCurrentID(helpID);
      // DISPLAY THE HELP
         helpBroker.setDisplayed(true);
      }
      catch ( Exception ge ) { System.err.println( ge ); }
   }

   /**
    * Rename and delete are enabled only when the selected node is a list-name node of an existing
    * list that is not the system context; import is then enabled as well. In every other case
    * rename and delete are disabled, while import and export are left as they were and the
    * new-list action is never touched.
    */
   protected void updateActionStates() {
      if( selectionPath != null ) {
         Object userObject = selectedNode.getUserObject();
         if ( userObject instanceof String &&
            ((BOContainer)listContainer).findByName((String)userObject) != null ) {
            ListContext lc =
               (ListContext)((BOContainer)listContainer).findByName((String)userObject);
            renameListAction.setEnabled( !lc.isSystemContext() );
            deleteListAction.setEnabled( !lc.isSystemContext() );
//import shall always be enabled
            importAction.setEnabled( true );
         }
         else {
            deleteListAction.setEnabled(false);
            renameListAction.setEnabled( false );
         }
      }
      else {
         renameListAction.setEnabled( false );
         deleteListAction.setEnabled( false );
      }
   }

   /**
    * Each action is labelled with its translated text, but MenuBuilder.applyActionKeys is keyed by
    * the untranslated label. The File menu later reads ACCELERATOR_KEY from these actions.
    */
   private void createActions() {
      ImageIcon filler = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/filler.gif" ) );
      ImageIcon newIcon = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/new16.gif" ) );
      ImageIcon renameIcon = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/filler.gif" ) );
      ImageIcon deleteIcon = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/delete16.gif" ) );
      ImageIcon importIcon = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/import.gif" ) );
      ImageIcon exportIcon = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/export.gif" ) );

      newListAction = new NewListAction( this,
         Messages.translate( "New List" ), newIcon );
      MenuBuilder.applyActionKeys( newListAction, "New List" );

      deleteListAction = new DeleteListAction( this,
         Messages.translate( "Delete List" ), deleteIcon );
      MenuBuilder.applyActionKeys( deleteListAction, "Delete List" );

      renameListAction = new RenameListAction( this,
         Messages.translate( "Rename List" ), renameIcon );
      MenuBuilder.applyActionKeys( renameListAction, "Rename List" );

      importAction = new ImportMembersAction( this,
         Messages.translate( "Import Entries" ), importIcon );
      MenuBuilder.applyActionKeys( importAction, "Import Entries" );

      exportAction = new ExportMembersAction( this,
         Messages.translate( "Export Entries" ), exportIcon );
      MenuBuilder.applyActionKeys( exportAction, "Export Entries" );
   }

   private void installListeners() {
      frame.addWindowListener( new MainWindowCloseListener( this ) );
      // Tree editing is switched on here, after createTree installed MailingListTreeCellEditor,
      // which decides which nodes can actually be edited.
      tree.setEditable( true );
      tree.getCellEditor().addCellEditorListener( new CellEditorListener() {
         public void editingCanceled( ChangeEvent e ) {
         }
         // When an in-place edit is committed, the edited text becomes the new name for the list
         // of the currently selected node, which goes through renameList's validation.
         public void editingStopped( ChangeEvent e ) {
            String str = (String)tree.getCellEditor().getCellEditorValue();
            renameList( selectedNode.toString(), str );
         }
      } );

      ( (PropertyChangeSupport)Messages.get( "systemPropChgEventSupport" ) ).
         addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
               // When an import finishes (new value FALSE), the tree is repainted, since the
               // import can change what the tree's renderer shows.
               if ( evt.getPropertyName().equals( "importInProgress" ) &&
               evt.getNewValue().equals( Boolean.FALSE ) ) {
                  tree.invalidate();
                  tree.repaint();
               }
            }
         } );
   }

   /**
    * Reacts only to the right or middle mouse button. If the current view is an ActionProvider
    * with a non-null action array, its actions form the popup, and each null entry becomes a
    * separator. If the view is a ListMetaDataPanel, the popup holds the list actions: rename,
    * delete, import and export.
    */
   protected void showPopupMenu( MouseEvent evt ) {
      if ( ( ( evt.getModifiers() & InputEvent.BUTTON3_MASK ) |
               ( evt.getModifiers() & InputEvent.BUTTON2_MASK ) ) > 0 ) {
         JPopupMenu popupMenu = new JPopupMenu();
         //test for action provider in content pane
         Component component = null;
         Action[] actions = null;
         if ( contentPanel.getComponentCount() > 0 ) {
            component = contentPanel.getComponent( 0 );
            if ( component != null && component instanceof ActionProvider ) {
               actions = ( (ActionProvider)component ).getActions();
               if ( actions != null ) {
                  for ( int i = 0; i < actions.length; i++ ) {
                     if ( actions[ i ] != null ) {
                        //add normal menu item
                        popupMenu.add( actions[ i ] );
                     }
                     else {
                        //add separators
                        popupMenu.addSeparator();
                     }
                  }
                  popupMenu.show( (java.awt.Component)evt.getSource(),
                     evt.getX(), evt.getY() );
               }
            }
            if ( component != null && component instanceof ListMetaDataPanel ) {
               popupMenu.add( renameListAction );
               popupMenu.add( deleteListAction );
               popupMenu.addSeparator();
               popupMenu.add( importAction );
               popupMenu.add( exportAction );
               popupMenu.show( (java.awt.Component)evt.getSource(),
                  evt.getX(), evt.getY() );
            }
         }
      }
   }


   /**
    * The Edit menu is stored in the field so later createEditMenu calls refill this same instance.
    */
   private JMenuBar createMenuBar() {
      JMenuBar mb = new JMenuBar();
      mb.add( createFileMenu() );
      mb.add( editMenu = createEditMenu() );
      mb.add( createHelpMenu() );
      return mb;
   }

   /**
    * Every list action's accelerator is copied from its ACCELERATOR_KEY value onto the menu item;
    * Exit gets only a mnemonic.
    */
   private JMenu createFileMenu() {
      JMenu fileMenu = MenuBuilder.createMenu( "File" );
      JMenuItem item = null;
      ImageIcon filler = new ImageIcon( ImageLoader.loadImage(
         "de/dordedor/inxmail/images/filler.gif" ) );

      item = fileMenu.add( newListAction );
      item.setAccelerator(
         (KeyStroke)newListAction.getValue( Action.ACCELERATOR_KEY ) );

      item = fileMenu.add( renameListAction );
      item.setAccelerator(
         (KeyStroke)renameListAction.getValue( Action.ACCELERATOR_KEY ) );

      item = fileMenu.add( deleteListAction );
      item.setAccelerator(
         (KeyStroke)deleteListAction.getValue( Action.ACCELERATOR_KEY ) );

      fileMenu.addSeparator();

      item = fileMenu.add( importAction );
      item.setAccelerator(
         (KeyStroke)importAction.getValue( Action.ACCELERATOR_KEY ) );

      item = fileMenu.add( exportAction );
      item.setAccelerator(
         (KeyStroke)exportAction.getValue( Action.ACCELERATOR_KEY ) );

      fileMenu.addSeparator();
      MenuBuilder.applyMnemonic( item = fileMenu.add(
         new ExitAction( this, Messages.translate( "Exit" ), filler ) ), "Exit" );
      return fileMenu;
   }

   /**
    * On the first call this creates the menu; on later calls it empties the existing one, so the
    * menu bar never needs to be replaced. The menu is enabled when the current view is an
    * ActionProvider with a non-null action array. With an empty content panel, or a view that is
    * not an ActionProvider, it is disabled.
    */
   private JMenu createEditMenu() {
      if ( editMenu == null ) {
         editMenu = MenuBuilder.createMenu( "Edit" );
      }
      else {
         editMenu.removeAll();
      }

      JMenuItem item = null;
      //test for action provider in content pane
      Component component = null;
      Action[] actions = null;
      if ( contentPanel.getComponentCount() > 0 ) {
         component = contentPanel.getComponent( 0 );
         if ( component != null && component instanceof ActionProvider ) {
            actions = ( (ActionProvider)component ).getActions();
            if ( actions != null ) {
               for ( int i = 0; i < actions.length; i++ ) {
                  if ( actions[ i ] != null ) {
                     //add normal menu item
                     item = editMenu.add( actions[ i ] );
                     // An action without an accelerator yields null here, which leaves the item
                     // with no accelerator.
                     item.setAccelerator( (KeyStroke)actions[ i ].getValue( Action.ACCELERATOR_KEY ) );
                  }
                  else {
                     //add separators
                     editMenu.addSeparator();
                  }
               }
               editMenu.setEnabled( true );
            }
         }
         else {
            editMenu.setEnabled( false );
         }
      }
      else {
         editMenu.setEnabled( false );
      }
      return editMenu;
   }

   /**
    * Contents and Tutorial appear only when a help broker was set up; the welcome dialog entry and
    * About are always present.
    */
   private JMenu createHelpMenu() {

      JMenu helpMenu = MenuBuilder.createMenu( "Help" );
   // help entries only when a help broker is available
      if ( helpBroker != null ) {
         JMenuItem contents = helpMenu.add(
            Messages.translate( "Contents" ) );
         contents.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
         MenuBuilder.applyMenuItemKeys( contents, "Contents" );

         JMenuItem tutorial = helpMenu.add(
            Messages.translate( "Tutorial" ) );
         tutorial.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Opens the help at the ID "inxmail" through displayHelp, which uses the broker
               // from Messages.
               displayHelp("inxmail");
            }
         });
         MenuBuilder.applyMenuItemKeys( tutorial, "Tutorial" );
      }

      JMenuItem item = helpMenu.add(Messages.translate("Show Welcome Dialog"));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
               showFirstUseWizard();
            }
      });
      MenuBuilder.applyMenuItemKeys( item, "Show Welcome Dialog" );

      helpMenu.addSeparator();

      item = helpMenu.add( new AboutAction( this, Messages.translate( "About" ) ) );
      MenuBuilder.applyMenuItemKeys( item, "About" );

      return helpMenu;
   }

   /**
    * Queues the tree for revalidation and repaints it whenever a member container has been
    * populated or filtered.
    */
   public void propertyChange( PropertyChangeEvent event ) {
      if( "memberContainerPopulated".equals(event.getPropertyName())
         || "memberContainerFiltered".equals(event.getPropertyName())) {
         RepaintManager.currentManager(tree).addInvalidComponent(tree);
         tree.repaint();
      }
   }

   // the frame setup is done by a separate runnable
   private void setupHelp( JFrame frame ) {
      // run() is called directly, so the loader executes synchronously on the calling thread
      // before the constructor goes on.
      new HelpSetLoader( this, frame ).run();
   }

   /**
   * Sets all localized wizard and dialog texts.
   */
   private void initLocalizedUI() {

      // general button label translations
      UIManager.put("OptionPane.okButtonText", Messages.translate("Basic.Ok"));
      // These are UIManager defaults, so they affect every option pane and wizard created
      // afterwards, including those of other components.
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

      // FilenameWizardPanel translations
      UIManager.put("FilenameWizardPanel.headerText", Messages.translate("FilenameWizardPanel.choose_file"));

      // FindDialog
      UIManager.put("FindDialog.Find", Messages.translate("FindDialog.Find"));
      UIManager.put("FindDialog.Match_case", Messages.translate("FindDialog.Match_case"));
      UIManager.put("FindDialog.Match_case.mnemonic", Messages.translate("FindDialog.Match_case.mnemonic"));
      UIManager.put("FindDialog.Whole_word", Messages.translate("FindDialog.Whole_word"));
      UIManager.put("FindDialog.Whole_word.mnemonic", Messages.translate("FindDialog.Whole_word.mnemonic"));
      UIManager.put("FindDialog.Next", Messages.translate("Wizard.Next"));
      UIManager.put("FindDialog.Next.mnemonic", Messages.translate("Wizard.Next.mnemonic"));
      UIManager.put("FindDialog.Previous", Messages.translate("Wizard.Previous"));
      UIManager.put("FindDialog.Previous.mnemonic", Messages.translate("Wizard.Previous.mnemonic"));
      UIManager.put("FindDialog.Cancel", Messages.translate("Basic.Cancel"));

      // tooltip text for the filename textfield
      UIManager.put("FilenameWizardPanel.textFieldToolTipText", Messages.translate("FilenameWizardPanel.filename"));

      // tooltip text for the browse buttons
      UIManager.put("FilenameWizardPanel.buttonToolTipText", Messages.translate("FilenameWizardPanel.browse"));

      // translations for the standard FileChooser labels
      UIManager.put("FileChooser.lookInLabelText", Messages.translate("FileChooser.lookInLabelText"));
      UIManager.put("FileChooser.acceptAllFileFilterText", Messages.translate("FileChooser.acceptAllFileFilterText"));
      UIManager.put("FileChooser.filesOfTypeLabelText", Messages.translate("FileChooser.filesOfTypeLabelText"));
      UIManager.put("FileChooser.upFolderToolTipText", Messages.translate("FileChooser.upFolderToolTipText"));
      UIManager.put("FileChooser.fileNameLabelText", Messages.translate("FileChooser.fileNameLabelText"));
      UIManager.put("FileChooser.homeFolderToolTipText", Messages.translate("FileChooser.homeFolderToolTipText"));
      UIManager.put("FileChooser.newFolderToolTipText", Messages.translate("FileChooser.newFolderToolTipText"));
      UIManager.put("FileChooser.listViewButtonToolTipTextlist", Messages.translate("FileChooser.listViewButtonToolTipTextlist"));
      UIManager.put("FileChooser.detailsViewButtonToolTipText", Messages.translate("FileChooser.detailsViewButtonToolTipText"));
      UIManager.put("FileChooser.saveButtonText", Messages.translate("FileChooser.saveButtonText"));
      UIManager.put("FileChooser.openButtonText", Messages.translate("FileChooser.openButtonText"));
      UIManager.put("FileChooser.cancelButtonText", Messages.translate("FileChooser.cancelButtonText"));
      UIManager.put("FileChooser.helpButtonText", Messages.translate("FileChooser.helpButtonText"));

      // translations for the FileChooser tooltips
      UIManager.put("FileChooser.saveButtonToolTipText", Messages.translate("FileChooser.saveButtonToolTipText"));
      UIManager.put("FileChooser.openButtonToolTipText", Messages.translate("FileChooser.openButtonToolTipText"));
      UIManager.put("FileChooser.cancelButtonToolTipText", Messages.translate("FileChooser.cancelButtonToolTipText"));

      // simple and consistent fonts
      Font f = (UIManager.getFont("Menu.font")).deriveFont(Font.PLAIN);
      UIManager.put("Menu.font", f);
      UIManager.put("MenuItem.font", f);
      UIManager.put("Label.foreground", Color.black);
      UIManager.put("CheckBox.font", f);
   }

   private JComponent createContentPane() {
      JPanel resultPanel = new JPanel( new BorderLayout() );
      JSplitPane splitter = new JSplitPane();
      splitter.setLeftComponent( createTree() );
      splitter.setRightComponent( contentPanel = new JPanel( new BorderLayout() ) );
      // The tree pane starts 200 pixels wide.
      splitter.setDividerLocation( 200 );

   // CREATE STATUS Bar
      statusBar = new StatusBar();
      // The suffix " Demo" is added only for a demo edition.
      statusBar.setMessage( Edition.getEditionName()+
         ' '+( Edition.isDemo() ? " Demo" : "" )+" Edition" );
      // Publishes the status bar through UIManager so other components can look it up under this
      // key.
      UIManager.put( "Inxmail.positionView", statusBar );
      resultPanel.add( splitter );
      resultPanel.add( statusBar, BorderLayout.SOUTH );
      return resultPanel;
   }

   private JComponent createTree() {
      // The tree starts with an empty model; buildExplorerTree installs the real one.
      tree = new JTree( new Object[0] );
      tree.setRootVisible( false );
      tree.setShowsRootHandles( true );
      tree.setScrollsOnExpand( true );
      // Single selection keeps selectedNode and selectionPath describing exactly one node.
      tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
      ExplorerTreeCellRenderer cellRenderer = new ExplorerTreeCellRenderer();
      tree.setCellRenderer( cellRenderer );
      tree.setCellEditor( new MailingListTreeCellEditor( tree, cellRenderer ) );
      tree.addTreeSelectionListener( new TreeSelectionListener() {
         public void valueChanged( TreeSelectionEvent e ) {
            // Shows a wait cursor while the view is switched, and the default cursor is restored
            // at the end of this handler.
            frame.setCursor( ( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) );
            selectionPath = e.getPath();
            selectedNode =
            (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            Object userObject = selectedNode.getUserObject();
            // The checks run in this order, so an object matching several types is shown by the
            // first branch that matches; plain name Strings are shown only if they name an
            // existing list.
            if ( userObject instanceof de.dordedor.inxmail.agent.Agent) {
               displayAgent( (de.dordedor.inxmail.agent.Agent)userObject );
            }
            else if ( userObject instanceof ListContext ) {
               displayContext( (ListContext)userObject );
            }
            else if ( userObject instanceof ListContextHolder) {
               displayProperties( (ListContextHolder)userObject );
            }
            else if ( userObject instanceof de.dordedor.inxmail.mail.OutboundTransport ) {
               displayMailTransportContainer( (de.dordedor.inxmail.mail.OutboundTransport)userObject );
            }
            else if ( userObject instanceof String) {
               ListContext listContext = (ListContext)((BOContainer)listContainer).findByName((String)userObject);
               if ( listContext != null )
                  displayListMetaData( listContext );
            }
            else {
               // For any other user object, the right pane is cleared.
               contentPanel.removeAll();
               contentPanel.revalidate();
               contentPanel.repaint();
            }

   // HELP 
            Component[] cells = contentPanel.getComponents();
            // The help ID falls back to "inxmail.agenten" when no view is shown; otherwise it is
            // taken from the first child of the content panel, and the tree carries it as its
            // context help ID.
            String helpID = "inxmail.agenten";
            if ( cells.length > 0 )
               helpID = CSH.getHelpIDString( cells[0] );
            CSH.setHelpIDString( tree, helpID );
            // Must run after the view has been switched, because the Edit menu is built from the
            // new view's actions.
            updateActionStates();
            createEditMenu();
            frame.setCursor( ( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) ) );
         }
      } );
      tree.addMouseListener( new ExplorerTreePopupListener( this ) );
      return new JScrollPane( tree );
   }


   /**
    * <code>HelpBroker</code> which displays the Frame with own Icon.
    */
   public static class IconHelpBroker extends DefaultHelpBroker {

      private final LocalClient localClient;

      /**
       * Creates the <q>IconHelpBroker</q> with the defined <q>HelpSet</q>
       * an the defined <q>Icon</q>
       *
       * @param   hs specifies the <q>HelpSet</q>
       * @param   icon specifies the <q>ImageIcon</q>
       */
      public IconHelpBroker(LocalClient localClient, HelpSet hs, ImageIcon icon) {
         // The presentation is set up in setFrameIcon right after the help set has been attached.
         super(hs);
         this.localClient = localClient;
         setFrameIcon(icon);
      }

      /**
       * Initializes the presentation and sets the given icon on its frame.
       *
       * @param   icon specifies the <q>ImageIcon</q>
       */
      public void setFrameIcon(ImageIcon icon) {
         // initPresentation is needed before getHelpWindow so that the help window exists; the
         // icon is applied only when that window is a Frame.
         initPresentation();
         java.awt.Window frame = getWindowPresentation().getHelpWindow();
         if (frame instanceof java.awt.Frame) {
            ((java.awt.Frame) frame).setIconImage(icon.getImage());
         }
      }
   }


}
