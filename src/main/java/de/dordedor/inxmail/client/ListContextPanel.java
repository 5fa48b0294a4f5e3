/*
 * Shows the members of one list context as a header title over a content area. For contexts that
 * are not system contexts, it adds a toolbar with member navigation, a filter editor that can sit
 * above the member table in a split pane, and filter on/off and update actions. showContext must
 * run before any filter or reload action, because it sets listContext and memberFilter, which
 * those actions read. A reload runs in a SwingWorker while a modal WaitDialog shows an animated
 * clock. The worker's finished callback closes the dialog, and the dialog's cancel button
 * interrupts the worker through this panel's populateWorker field.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.SwingWorker;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class ListContextPanel extends JPanel implements ActionProvider {
	MemberContainerView memberView;

	private HeaderPanel headerPanel;
	
	private Action pendingAction;
	
	private ConditionTable filterEditor = new ConditionTable();
	private JPanel contentPanel;
	private JSplitPane splitPane;
	private JPanel mainPanel;
	/**
	 * True while the filter editor sits in a split pane above the member view; only
	 * setFilterEditorVisible changes it, and both the editor toggle action and updateActionStates
	 * read it.
	 */
	boolean filterEditorShown;


	private Action filterEditAction;
	private Action updateAction;
	private Action filterAction;
	private Action firstAction;
	private Action nextAction;
	private Action lastAction;
	private Action previousAction;

	private ListContext listContext;

	/**
	 * Filter of the repository taken from the current context in showContext; it is null until a
	 * context is shown, so the filter actions and updateActionStates need showContext first.
	 */
	MemberFilter memberFilter;
	private Action[] extraActions;

	/**
	 * Worker of the latest reload; the wait dialog's cancel button interrupts whatever worker is
	 * stored here when it is clicked.
	 */
	SwingWorker populateWorker;
	
	public ListContextPanel() {

		memberView = new MemberContainerView();
		
		createActions();
		initLayout();

		CSH.setHelpIDString(this, "inxmail.mitglieder_tabelle");
	}
	
	/**
	 * Switches the panel to another context: the repository is read from the context under the key
	 * memberContainer, and the content area is rebuilt from nothing.
	 */
	public void showContext(ListContext listContext) {
		this.listContext = listContext; 
		
		MemberRepository repository = 
			(MemberRepository)listContext.get("memberContainer");

		memberFilter = repository.getMemberFilter();
		
		String contextName = listContext.getName();
		
		if(repository != null) {
			memberView.setMemberContainer(repository);
		}
			
		// Cleared first, so switching contexts never leaves an old toolbar or view in the content
		// panel beside the new one.
		contentPanel.removeAll();
		
		// System contexts get their name translated as a message key and a toolbar without filter
		// buttons; other contexts get the split layout and start with the editor hidden.
		if(listContext.isSystemContext()) {
			contextName = Messages.translate(contextName);
			contentPanel.add(createToolBar(false), BorderLayout.NORTH);
			contentPanel.add(memberView);
		}
		else {
			contentPanel.add(buildSplitLayout());
			filterEditor.setMemberFilter(memberFilter);
			// Hiding the editor replaces the split pane just built with toolbar plus member view
			// and sets filterEditorShown to false before the action states are refreshed.
			setFilterEditorVisible(false);
			updateActionStates();				
		}

		headerPanel.setTitle(
			Messages.translate("ListContextView.Members") + " : " + contextName
			
		);


		// The children were swapped, so layout and painting are requested again for a panel that
		// may already be on screen.
		invalidate();
		repaint();
	}

	public MemberContainerView getMemberView() {
		return memberView;
	}

	/**
	 * Reloads the repository off the event thread while a modal dialog blocks the user. With an
	 * active filter the repository is refreshed; otherwise it is cast to PersistentBOContainer and
	 * fully populated.
	 */
	final void populateWithWaitDialog() {
		
		final MemberRepository memberRepository = 
				((MemberRepository)listContext.get("memberContainer"));

		final WaitDialog waitDialog = new WaitDialog(
			this, (Frame) getTopLevelAncestor()
		);

		populateWorker = new SwingWorker(4) {
			public Object construct() {
				try {
					if(memberFilter.isActive())
						memberRepository.refresh();
					else {
						System.out.println("Calling populate!");
						((PersistentBOContainer)memberRepository).populate();
					}

				} catch(Exception exception) {
					// Any failure is printed and reported in a warning dialog, and construct still
					// returns, so finished runs and the wait dialog closes.
					exception.printStackTrace();

					String message = Messages.translate(
						"ListContextView.error_filtering_mailing_list"
					);

					String messageTitle = Messages.translate(
						"ListContextView.error_while_filtering"
					);
				
					JOptionPane.showMessageDialog(
						getTopLevelAncestor(),
						message,
						messageTitle,
						JOptionPane.WARNING_MESSAGE
					);
				}
				
				return "done";
			}

			// Runs once construct returns; hiding the modal dialog releases the blocking
			// setVisible(true) call below, and dispose also stops the clock timer.
			public void finished() {
				waitDialog.setVisible(false);
				waitDialog.dispose();
			}

		};
		// The worker starts before the dialog is shown because setVisible(true) on a modal dialog
		// blocks this thread until finished hides it.
		populateWorker.start();
		waitDialog.setVisible(true);
	}
	
	/**
	 * Sets the filter action's icon and tooltip, stores the new state in memberFilter, then
	 * reloads so the table matches the filter.
	 */
	final void setFilterActive(boolean active) {
		if(active) {
			filterAction.putValue(Action.SMALL_ICON,
				new ImageIcon(ImageLoader.loadImage(
					"de/dordedor/inxmail/images/filter.gif")
				)
			);

			filterAction.putValue(Action.SHORT_DESCRIPTION,
				Messages.translate("ListContextView.deactivate_filter")
			);

		}
		else {
			filterAction.putValue(Action.SMALL_ICON,
				new ImageIcon(ImageLoader.loadImage(
					"de/dordedor/inxmail/images/filter_inactive.gif")
				)
			);

			filterAction.putValue(Action.SHORT_DESCRIPTION,
				Messages.translate("ListContextView.activate_filter")
			);
		}

		memberFilter.setActive(active);

		populateWithWaitDialog();

		// Reached only after the modal wait dialog has closed, so the update action's enabled
		// state follows the new filter state.
		updateActionStates();
	}



	/**
	 * Rebuilds mainPanel with the toolbar and either a new split pane (editor on top, divider at
	 * 100 pixels) or just the member view. mainPanel comes from buildSplitLayout, which
	 * showContext calls for contexts that are not system contexts.
	 */
	public void setFilterEditorVisible(boolean visible) {
		// Removing everything first lets the same memberView be added again, whether or not the
		// split pane held it before.
		mainPanel.removeAll();

		if(visible) {
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerLocation(100);

			splitPane.setTopComponent(filterEditor);
			splitPane.setBottomComponent(memberView);
			mainPanel.add(createToolBar(true), BorderLayout.NORTH);
			mainPanel.add(splitPane);
		}
		else {
			mainPanel.add(createToolBar(true), BorderLayout.NORTH);
			mainPanel.add(memberView);
		}

		filterEditorShown = visible;
		
		updateActionStates();

		// Lays out the swapped children so the change shows at once.
		revalidate();
	}

	private void noop() {}

	/**
	 * Without extraActions this returns the member view's array itself. Otherwise the new array
	 * puts filter edit, filter and update after the model actions, then the extras. Example: 3
	 * model and 2 extra actions give length 3+2+4=9, with filter edit at 4, filter at 5, update at
	 * 6 and the extras at 7 and 8.
	 */
	public Action[] getActions() {
		Action[] modelActions = memberView.getActions();
		Action[] result = null;

		if(extraActions != null) {
			result = new Action[modelActions.length + extraActions.length + 4];

			for(int i = 0; i < modelActions.length; ++i)
				result[i] = modelActions[i];

			result[modelActions.length + 1] = filterEditAction;
			result[modelActions.length + 2] = filterAction;
			result[modelActions.length + 3] = updateAction;

			for(int j = 0; j < extraActions.length; j++) {
				result[modelActions.length + 4 + j] = extraActions[j];
			}
		}
		else {
			result = modelActions;
		}
		return result;
	}
	
	/**
	 * Builds every toolbar action once, before the layout exists; the handlers call back into this
	 * panel, so the filter ones depend on memberFilter from showContext.
	 */
	private void createActions() {
		filterEditAction = new AbstractAction(Messages.translate(
			"ListContextView.show_filter_editor"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filter_edit_open.gif"))
		) {
			public void actionPerformed(ActionEvent evt) {
					setFilterEditorVisible(!filterEditorShown);
			}
		};

		filterEditAction.putValue(Action.SHORT_DESCRIPTION, 
			Messages.translate("ListContextView.show_filter_editor")
		);

		filterAction = new AbstractAction(
			Messages.translate("ListContextView.activate_filter"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filter_inactive.gif"))
		) {
				public void actionPerformed(ActionEvent e) {
					setFilterActive(!memberFilter.isActive());
				}
		};

		// The four navigation actions differ only in the step passed to moveSelection: -2 for
		// first, -1 for previous, 1 for next and 2 for last.
		firstAction = new AbstractAction(
			Messages.translate("ListContextView.Goto_first_member"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/nav_first.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					memberView.moveSelection(-2);
				}
		};
		MenuBuilder.applyActionKeys(firstAction, "ListContextView.Goto_first_member");

		firstAction.putValue(Action.SHORT_DESCRIPTION, 
			Messages.translate("ListContextView.Goto_first_member")
		);

		lastAction = new AbstractAction(
			Messages.translate("ListContextView.Goto_last_member"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/nav_last.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					memberView.moveSelection(2);
				}
		};
		MenuBuilder.applyActionKeys(lastAction, "ListContextView.Goto_last_member");

		lastAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ListContextView.Goto_last_member")
		);

		nextAction = new AbstractAction(
			Messages.translate("ListContextView.Goto_next_member"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/nav_next.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					memberView.moveSelection(1);
				}
		};
		MenuBuilder.applyActionKeys(nextAction, "ListContextView.Goto_next_member");

		nextAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ListContextView.Goto_next_member")
		);


		previousAction = new AbstractAction(
			Messages.translate("ListContextView.Goto_previous_member"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/nav_previous.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					memberView.moveSelection(-1);
				}
		};
		MenuBuilder.applyActionKeys(previousAction, "ListContextView.Goto_previous_member");

		previousAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ListContextView.Goto_previous_member")
		);

		filterAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ListContextView.activate_filter")
		);

		// Reloads without changing the filter; updateActionStates enables it only while the filter
		// is active.
		updateAction = new AbstractAction(
			Messages.translate("ListContextView.update"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/refresh16.gif"))
		) {
				public void actionPerformed(ActionEvent e) {
					populateWithWaitDialog();
				}
		};

		updateAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ListContextView.update")
		);
	}
	
	/**
	 * Derives the actions' look from current state: filter icon and tooltip from memberFilter,
	 * update enabled only while filtering, editor toggle icon and tooltip from filterEditorShown.
	 * Call it after either state changes.
	 */
	private void updateActionStates() {
		if(!memberFilter.isActive()) {
			filterAction.putValue(Action.SMALL_ICON,
				new ImageIcon(ImageLoader.loadImage(
					"de/dordedor/inxmail/images/filter_inactive.gif")
				)
			);

			filterAction.putValue(Action.SHORT_DESCRIPTION,
				Messages.translate("ListContextView.activate_filter")
			);

		}
		else {
			filterAction.putValue(Action.SMALL_ICON,
				new ImageIcon(ImageLoader.loadImage(
					"de/dordedor/inxmail/images/filter.gif")
				)
			);

			filterAction.putValue(Action.SHORT_DESCRIPTION,
				Messages.translate("ListContextView.deactivate_filter")
			);
		}

		updateAction.setEnabled(memberFilter.isActive());
		
		if(filterEditorShown) {
			filterEditAction.putValue(Action.SMALL_ICON, 
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filter_edit_close.gif"))
			);

			filterEditAction.putValue(Action.SHORT_DESCRIPTION, 
				Messages.translate("ListContextView.hide_filter_editor")
			);
		}
		else {
			filterEditAction.putValue(Action.SMALL_ICON, 
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/filter_edit_open.gif"))
			);

			filterEditAction.putValue(Action.SHORT_DESCRIPTION, 
				Messages.translate("ListContextView.show_filter_editor")
			);
		}
	}
	
	/**
	 * Creates a new mainPanel on each call with the editor on top and the divider at 250 pixels;
	 * setFilterEditorVisible later reuses this mainPanel but builds its own split pane.
	 */
	public JPanel buildSplitLayout() {
		mainPanel = new JPanel(new BorderLayout());

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(250);

		splitPane.setTopComponent(filterEditor);
		splitPane.setBottomComponent(memberView);
		mainPanel.add(createToolBar(true), BorderLayout.NORTH);
		mainPanel.add(splitPane);

		return mainPanel;
	}

	/**
	 * Header at the top and a contentPanel in the center that showContext fills; the constructor
	 * calls this after createActions.
	 */
	private void initLayout() {
		setLayout(new BorderLayout());

		contentPanel = new JPanel(new BorderLayout());
		
		headerPanel = new HeaderPanel();
		
		add(headerPanel, BorderLayout.NORTH); 
		add(contentPanel);
	}

	/**
	 * Builds a new toolbar on each call; withFilter adds the editor toggle, filter and update
	 * buttons after the shared member and navigation buttons.
	 */
	private JToolBar createToolBar(boolean withFilter) {
		JToolBar result = new JToolBar(SwingConstants.HORIZONTAL);
		result.setFloatable(false);
		result.setBorderPainted(false);

		result.add(memberView.getNewMemberAction());
		result.add(memberView.getRemoveMemberAction());
		result.add(memberView.getDeleteMemberAction());

		result.addSeparator();

		result.add(firstAction);
		result.add(previousAction);
		result.add(nextAction);
		result.add(lastAction);
		result.add(memberView.getFindMemberAction());

		
		if(withFilter) {
			result.addSeparator();
			result.add(filterEditAction);
			result.add(filterAction);
			result.add(updateAction);
		}
		
		return result;
	}

	/**
	 * Modal dialog that cycles eight clock images every 200 ms while a reload runs and offers a
	 * cancel button.
	 */
	static class WaitDialog extends JDialog {
		JLabel clockLabel;
		final ImageIcon[] clockIcons;
		int frameIndex;
		/**
		 * Panel whose populateWorker the cancel button interrupts.
		 */
		private final ListContextPanel owner;
		private Timer clockTimer;
		
		public WaitDialog(ListContextPanel owner, Frame owningFrame) {
			super(
				owningFrame, 
				Messages.translate("ListContextView.Wait_Dialog_title"),
				true
			);
			
			this.owner = owner;

			clockIcons = new ImageIcon[] {
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockN.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockNE.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockE.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockSE.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockS.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockSW.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockW.gif")),
				new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/ClockNW.gif")),				
			};
			
			buildContent();
		
			// Each tick shows the current frame and then advances it, wrapping to 0 after the
			// eighth frame, so frames 0 to 7 repeat.
			clockTimer = new Timer(200 , new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clockLabel.setIcon(clockIcons[frameIndex]);
					frameIndex++;
					if(frameIndex >= clockIcons.length) frameIndex = 0;
				} 
			} );
			
			clockTimer.start();
			
			// pack sizes the dialog to its content before it is centered on the owning frame.
			setModal(true);
			pack();
			setLocationRelativeTo(owningFrame);
		}
		
		/**
		 * Stops the timer so it stops firing once the dialog is gone; finished in
		 * populateWithWaitDialog calls this.
		 */
		public void dispose() {
			if(clockTimer != null) clockTimer.stop();
			super.dispose();
		}
		
		private void buildContent() {
			Container messagePanel = new JPanel(new BorderLayout());
			JPanel rootPanel = new JPanel(new BorderLayout());
			rootPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			
			JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			iconPanel.setBorder(new EmptyBorder(6, 6, 6, 12));
			clockLabel = new JLabel(clockIcons[0]);
			iconPanel.add(clockLabel);
			
			messagePanel.add(iconPanel, BorderLayout.WEST);
			messagePanel.add(new JLabel(
				Messages.translate("ListContextView.UpdatingList")
			));
			
			Container buttonPanel = new JPanel(
				new FlowLayout(FlowLayout.RIGHT, 6, 0)
			) {
				// Negative side insets widen the usable row by six pixels on each side, which
				// offsets the FlowLayout gap of 6 at the edges.
				public Insets getInsets() {
					return new Insets(6, -6, 0, -6);
				}
			};
			
			AbstractButton cancelButton = new JButton(
				Messages.translate("Basic.Cancel")
			);

			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the owner's field at click time, so it interrupts the reload running
					// now.
					owner.populateWorker.interrupt(); 
				}
			});
			
			buttonPanel.add(cancelButton);
			
			rootPanel.add(messagePanel);
			rootPanel.add(buttonPanel, BorderLayout.SOUTH);
			
			setContentPane(rootPanel);
		}
		
	}
}
