/*
 * Builds an editor panel for HTML mail source: a toolbar with insert-file, undo, redo, find and
 * link-test buttons, an optional subject field, a monospaced content area, and a tag panel in a
 * split pane. The constructor must create the actions before layout, because the toolbar and the
 * find-next key binding read them. It must also lay out before adding listeners, because the undo
 * and redo buttons exist only once the toolbar is built. Tag insertion, searching and caret
 * position reports all work on the shared content field. updateTestLinksAction decides which
 * controls are enabled from the editable state and the current mail.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.FileChooser;
import de.dordedor.awt.FindDialog;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.LabelledComponent;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.UrlChecker;
import de.dordedor.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class SimpleMailEditor extends AbstractMailEditor {

	/**
	 * gui
	 */
	private Action insertAction;
	private Action undoAction;
	private Action redoAction;
	private Action findAction;
	private Action findNextAction;

	JButton undoButton;
	JButton redoButton;
	
	/**
	 * When false, the subject field is neither laid out nor given listeners, and
	 * updateTestLinksAction leaves it alone.
	 */
	private boolean withSubject = true;
	/**
	 * Created on the first insertFile call and reused on every later call.
	 */
	private FileChooser fileChooser;
	
	/**
	 * constants
	 */
	private static final int FORWARD = 1;
	private static final int BACKWARD = -1;

	public SimpleMailEditor(){
		this(true);
	}
	
	public SimpleMailEditor(boolean withSubject){
		super();
		// Must be set before layoutComponents and addListeners, which read it to decide whether
		// the subject field is used.
		this.withSubject = withSubject;
		
		extraTags = new ArrayList();
		// createToolBar, called from layoutComponents, adds these actions and stores undoButton
		// and redoButton, which addListeners then wires to the repeat listeners.
		createActions();
		layoutComponents();
		addListeners();		
		contentField.setText("");		
		open(null, null);
		// Applies the enabled and editable state, so the controls start disabled unless the editor
		// is editable and holds a mail.
		updateTestLinksAction();		
		// The callback is looked up in UIManager under a fixed key; if nothing is stored there the
		// cast passes null along.
		addEditorListener((EditorCallback)UIManager.get("Inxmail.positionView"));
	}

	public String getContentType() {
		return "text/html";
	}
	
	protected JTextComponent createContentField(){
		// The caret listener in layoutComponents casts the content field to JTextArea, so this
		// method must keep returning one.
		final JTextArea area = new JTextArea();
		area.setLineWrap(false);
		// Word-style wrapping takes effect only once line wrap is on, so long lines scroll
		// horizontally instead.
		area.setWrapStyleWord(true);
		// Switches to a Courier face but keeps the area's default font size.
		area.setFont(new Font("Courier", Font.PLAIN, area.getFont().getSize()));		
		return area;
	}

	protected Vector getTestLinkList(){
		// Builds the link list anew from the whole current content on each call.
		return	new UrlChecker(contentField.getText()).loadItems();
	}

	public void insertFile(){
		java.util.Properties properties =
			(java.util.Properties)Messages.get("inxmail.properties");

		// The path stored here is the one the ancestor listener writes when the editor is removed.
		String lastLoadedFile = properties.getProperty(
			"lastLoadedFilePathName"
		);

        // The chooser is built only once; later calls skip both branches and reuse it.
        if(fileChooser == null && lastLoadedFile == null)
            fileChooser = new FileChooser();
        else if(fileChooser == null && lastLoadedFile != null)
            fileChooser = new FileChooser(lastLoadedFile);

		if(fileChooser.showOpenDialog(getTopLevelAncestor()) ==
		   JFileChooser.APPROVE_OPTION)
		{
			try {
				File file = fileChooser.getSelectedFile();
				// Replaces the current selection with the whole file, or inserts it at the caret
				// when nothing is selected; a read error is printed and the content is left
				// unchanged.
				String text = FileUtils.readWholeFile(file.toString());
				contentField.replaceSelection(text);
			} catch (IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	public Action[] getActions(){
		// Exposes only insert, undo and redo; find sits on the toolbar and find next is bound as a
		// key.
		return new Action[] {
			insertAction,
			undoAction, redoAction
		};
	}

	final void findText(int direction){
		// With no dialog yet, or with an empty search string, this opens the find dialog instead
		// of searching.
		if(findDialog == null || findDialog.getSearchString().length() == 0)
			showFindDialog();
		else {
			String pattern = findDialog.getSearchString();
			String content = contentField.getText();
			// A case-insensitive search upper-cases both the text and the pattern so that plain
			// indexOf can be used.
			if(!findDialog.isMatchCaseSelected()){
				content = content.toUpperCase();
				pattern = pattern.toUpperCase();
			}

			// A previous miss or a new pattern restarts the search: forward from -1, so indexOf
			// begins at 0, or backward from length + 1, so lastIndexOf begins at the end. For
			// abcabc and abc, forward gives 0, 3, then -1, after which the next call starts again
			// at 0; backward gives 3, 0, then -1.
			if(searchIndex < 0 || !pattern.equals(lastSearch))
				searchIndex = direction == FORWARD ? -1 : content.length() + 1;

			if(direction == FORWARD)
				searchIndex = content.indexOf(pattern, searchIndex + 1);
			else
				searchIndex = content.lastIndexOf(pattern, searchIndex - 1);
			lastSearch = pattern;
			if(searchIndex != -1){
				contentField.requestFocus();
				contentField.setCaretPosition(searchIndex);
				// The selection uses the typed string's length; on a miss the selection is left as
				// it was.
				contentField.select(
					searchIndex,
					searchIndex + findDialog.getSearchString().length()
				);
			}
			contentField.revalidate();
			contentField.repaint();
		}
	}

	final void showFindDialog(){
		// The dialog and its listener are created only once; the dialog's next and previous
		// buttons call back into findText.
		if(findDialog == null){
			findDialog = new FindDialog(
				(Frame)getTopLevelAncestor(), ""
			);
			findDialog.addFindDialogListener(new ActionListener(){
				public void actionPerformed(ActionEvent event) {
					if(event.getActionCommand().equals("nextButtonPressed"))
						findText(FORWARD);
					else if(event.getActionCommand().equals("previousButtonPressed"))
						findText(BACKWARD);
				}
			});
		}
		// Deferred to the event queue: focus moves to the content field first, then the dialog
		// shows.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				contentField.requestFocus();
				findDialog.show();
			}
		});
	}

	protected void updateTestLinksAction(){
		super.updateTestLinksAction();
		// The editing controls below all follow one flag: the editor must be editable and must
		// hold a mail.
		boolean flag = isEditable() && mail != null;
		
		findAction.setEnabled(flag);
		insertAction.setEnabled(flag);
		contentField.setEditable(flag);
		contentField.setOpaque(flag);
		if (withSubject){
			subjectField.setEditable(flag);
			subjectField.setOpaque(flag);
		}
		systemTagList.setEnabled(flag);
		memberTagList.setEnabled(flag);
		textModuleList.setEnabled(flag);
		addTagButton.setEnabled(flag);
		// Undo and redo also need the undo manager to have a step available.
		undoAction.setEnabled(flag && undoManager.canUndo());
		redoAction.setEnabled(flag && undoManager.canRedo());
	}

	/**
	 * private methods
	 */

	private void createActions(){
		// Find and find next share one icon.
		insertAction = new InsertFileAction
		(
			this,
		    Messages.translate("SimpleMailEditor.Insert"),
			new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/open16.gif")
			)
		);

		undoAction = new UndoAction
		(
			this,
			Messages.translate("Basic.Undo"),
			new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/undo.gif")
			)
		);

		redoAction = new RedoAction
		(
			this,
			Messages.translate("Basic.Redo"),
			new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/redo.gif")
			)
		);

		findAction = new FindAction
		(
			this,
			Messages.translate("SimpleMailEditor.Find"),
			new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")
			)
		);
		MenuBuilder.applyActionKeys(findAction, "SimpleMailEditor.Find");

		findNextAction = new FindNextAction
		(
			this, 
			Messages.translate("SimpleMailEditor.Find_Next"),
			new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")
			)
		);
		MenuBuilder.applyActionKeys(findNextAction, "SimpleMailEditor.Find_Next");

		// Undo and redo start disabled until updateTestLinksAction finds a step available.
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);

		MenuBuilder.applyActionAccelerator(undoAction, "Basic.Undo");
		MenuBuilder.applyActionAccelerator(redoAction, "Basic.Redo");

		insertAction.putValue(
			Action.SHORT_DESCRIPTION,
			Messages.translate("SimpleMailEditor.insert_file")
		);
	}

	private void addListeners(){
		// A single listener serves all three lists, because it reads the selected tab's list
		// rather than the event source.
		ListDoubleClickListener listDoubleClickListener = 
		    new ListDoubleClickListener(this);
		/*
		 * add doubleclick listener to this.memberTagList,
		 * this.systemTagList and this.textModuleList
		 */
		memberTagList.addMouseListener(listDoubleClickListener);
		systemTagList.addMouseListener(listDoubleClickListener);
		textModuleList.addMouseListener(listDoubleClickListener);
		
		ListEnterKeyListener listEnterKeyListener = 
		    new ListEnterKeyListener(this);
		/*
		 * add enter listener to this.memberTagList
		 * this.systemTagList and this.textModuleList
		 */		
		memberTagList.addKeyListener(listEnterKeyListener);
		systemTagList.addKeyListener(listEnterKeyListener);
		textModuleList.addKeyListener(listEnterKeyListener);
		
		/*
		 * add action listener to this.addtagButton
		 */
		addTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String tagName = null;
				switch (tabbedPane.getSelectedIndex()) {
					case 0:
						tagName = (String)memberTagList.getSelectedValue();
						break;
					case 1:
						tagName = (String)systemTagList.getSelectedValue();
						break;
					case 2:
						tagName = (String)textModuleList.getSelectedValue();
						break;
				}
				if (tagName != null) {
					insertTag(tagName);
				}				
			}			
		});
		
		if (withSubject){
		    subjectField.addFocusListener(new SubjectFocusListener(this));
		}

		// Records the content field as active on focus; the repeat listeners below need undoButton
		// and redoButton, which createToolBar has already set.
		contentField.addFocusListener(new BodyFocusListener(this));

		/*
		 * add mouse listener to this.undoButton
		 */
		undoButton.addMouseListener(new UndoRepeatMouseListener(this));
		/*
		 * add mouse listener to this.redoButton
		 */
		redoButton.addMouseListener(new RedoRepeatMouseListener(this));

		addAncestorListener(new AncestorListener(){
			public void ancestorAdded(AncestorEvent e) {}

			public void ancestorMoved(AncestorEvent e) {}

			// When the editor leaves its container hierarchy, the chosen file's path is saved
			// under lastLoadedFilePathName for a later insertFile to use.
			public void ancestorRemoved(AncestorEvent e) {
				Properties prop = (Properties) Messages.get("inxmail.properties");
				// Nothing is saved if the properties are missing or insertFile was never used.
				if (prop != null && fileChooser != null){
					File file = fileChooser.getSelectedFile();
					if (file != null){
						prop.put("lastLoadedFilePathName",file.getPath());
					}
				}
			}
		});
	}

	private void layoutComponents(){

		setLayout(new BorderLayout());

		Container cp = new JPanel(new BorderLayout());

        /**
		 * clears the contentField
		 */
		contentField.setText("");

		/**
		 * put mail components together
		 */
		cp.add(createTopPanel(), BorderLayout.NORTH);
		// The vertical scrollbar always shows; a horizontal one appears for long lines, since line
		// wrap is off.
		cp.add(new JScrollPane(
			contentField,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
		));
		// The mail area sits on the left and the tag panel on the right of a borderless horizontal
		// split.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(cp);
		splitPane.setRightComponent(createTagPanel());
		splitPane.setBorder(null);
		add(splitPane);

		/**
		 * register keyboard actions
		 */
		KeyStroke key = (KeyStroke) findNextAction.getValue(Action.ACCELERATOR_KEY);
		String actionName = (String) findNextAction.getValue(Action.NAME);
		contentField.registerKeyboardAction(findNextAction,
											actionName,
											key,
											JComponent.WHEN_FOCUSED);

		contentField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				try {
					int dot = e.getDot();
					int row = ((JTextArea)contentField).getLineOfOffset(dot);
					int col = dot - ((JTextArea)contentField).getLineStartOffset(row);
					
					// Without a callback nothing is reported; a bad offset is ignored silently.
					if(editorCallback != null)
						editorCallback.onPositionChanged(col + 1, row + 1);
				} catch(BadLocationException ex) {
				}
				
			}
		});
	}
	
	private JPanel createTopPanel() {
		
		JPanel topPanel = new JPanel(new BorderLayout());
		
		Container cp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		cp.add(createToolBar());

		// With a subject, the labelled subject field takes the spare width and the toolbar sits to
		// its right; otherwise the toolbar takes the center.
		if (withSubject){
			setTitle("");
			
			JComponent subjectLabel = new LabelledComponent(
				Messages.translate("SimpleMailEditor.Subject") + " : ",
				subjectField
			);
			// Leaves 8 pixels above and below and 2 at the sides.
			subjectLabel.setBorder(BorderFactory.createEmptyBorder(8,2,8,2));
			
			topPanel.add(subjectLabel, BorderLayout.CENTER);
			topPanel.add(cp, BorderLayout.EAST);
		}
		else {
			topPanel.add(cp, BorderLayout.CENTER);
		}
		
		return topPanel;
	}
	
	private JToolBar createToolBar() {

		JToolBar tb = new JToolBar(JToolBar.HORIZONTAL);
		tb.setFloatable(false);
		tb.setBorderPainted(false);
		
		Insets margin = new Insets(0, 0, 0, 0);
		
		tb.add(insertAction).setMargin(margin);
		tb.addSeparator();
		// The undo and redo buttons are kept so that addListeners can attach the press-and-hold
		// repeat listeners.
		undoButton = tb.add(undoAction);
		undoButton.setMargin(margin);
		redoButton = tb.add(redoAction);
		redoButton.setMargin(margin);
		tb.addSeparator();
		tb.add(findAction).setMargin(margin);
		tb.add(testLinksAction).setMargin(margin);
		
		return tb;
	}


}
