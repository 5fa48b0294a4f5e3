/*
 * Plain-text mail editor panel: a header with the subject field and a toolbar, a scrolled content
 * area, and a tag panel, laid out in a horizontal split pane. The constructor must create the
 * actions first, then the layout, which reads the Find Next accelerator and fills the toolbar
 * (creating the undo and redo buttons), then the listeners that attach to those buttons.
 * updateTestLinksAction is the central place that switches actions and fields on or off, and undo,
 * redo and column changes call back into it. Search state, tag lists and the undo manager are
 * inherited; tags reach the text through insertTag from the tag list listeners and the add button.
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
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

public class PlainTextEditor extends AbstractMailEditor {
	private Action formatAction;
	private Action insertAction;
	private Action undoAction;
	private Action redoAction;
	private Action findAction;
	private Action findNextAction;

	JButton undoButton;
	JButton redoButton;
	
	/**
	 * When false, the subject field is left out of the header, and its editable state and focus
	 * listener are never touched.
	 */
	private boolean subjectEnabled = true;
	private FileChooser fileChooser;
	private JScrollPane scrollPane;

	/**
	 * Direction codes passed to findText; any value other than FORWARD searches backward.
	 */
	private static final int FORWARD = 1;
	private static final int BACKWARD = -1;
	
	public PlainTextEditor() {
		this(true);
	}

	public PlainTextEditor(boolean subjectEnabled) {
		super();
		this.subjectEnabled = subjectEnabled;
		extraTags = new ArrayList();
		createActions();
		buildLayout();
		addListeners();
		contentField.setText("");
		open(null,null);
		// Sets the initial enabled state of the actions and fields once actions, layout and
		// listeners all exist.
		updateTestLinksAction();
		// Registers the EditorCallback stored in the UIManager defaults under this key; the cast
		// throws ClassCastException if another type is stored there.
		addEditorListener((EditorCallback) UIManager
				.get("Inxmail.positionView"));
	}

	protected JTextComponent createContentField() {
		// -1 columns means no ruler is drawn and the format action stays disabled until setRow
		// supplies a limit.
		ColumnTextArea ta = new ColumnTextArea(this, -1);
		ta.setLineWrap(false);
		ta.setWrapStyleWord(true);
		// A monospaced font keeps the ruler, computed from the width of "m", aligned with
		// character columns.
		ta.setFont(new Font("Courier", Font.PLAIN, ta
				.getFont().getSize()));
		return ta;
	}

	protected Vector getTestLinkList() {
		// A new checker is built over the current content text on each call, so unsaved edits are
		// included.
		UrlChecker urlChecker = new UrlChecker(contentField.getText());
		return urlChecker.loadItems();
	}

	public String getContentType() {
		return "text/plain";
	}

	/**
	 * Sets the content area's column limit; -1 removes the ruler, and because
	 * ColumnTextArea.setColumns calls updateTestLinksAction, the format action is re-evaluated at
	 * once.
	 */
	public void setRow(int row) {
		((ColumnTextArea) contentField).setColumns(row);
	}

	public void loadFromFile() {
		Properties properties = ((Properties) Messages
				.get("inxmail.properties"));
		String selectedFilePathName = properties
				.getProperty("lastLoadedFilePathName");
		// The chooser is created once, starting at the path remembered in the shared properties if
		// there is one; later calls reuse it, so it keeps the directory of the previous choice.
		if (fileChooser == null && selectedFilePathName == null) {
			fileChooser = new FileChooser();
		} else if (fileChooser == null && selectedFilePathName != null) {
			fileChooser = new FileChooser(selectedFilePathName);
		}
		// The open dialog is modal and parented to the editor's top-level window.
		int returnVal = fileChooser.showOpenDialog(getTopLevelAncestor());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				String fileName = fileChooser.getSelectedFile().toString();
				// The file text replaces the current selection, or is inserted at the caret when
				// nothing is selected; a read failure is only printed and leaves the content
				// unchanged.
				contentField.replaceSelection(FileUtils.readWholeFile(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only insert, undo and redo are returned to callers; find, format and test links are reached
	 * through the toolbar.
	 */
	public javax.swing.Action[] getActions() {
		return new javax.swing.Action[] { insertAction, undoAction, redoAction };
	}

	public void updateTestLinksAction() {
		super.updateTestLinksAction();
		// The fields and actions below depend on the editor being editable and having a mail
		// loaded; with no mail they are all switched off.
		boolean enabled = isEditable() && mail != null;
		findAction.setEnabled(enabled);
		// Formatting additionally needs a column limit, since wrapLines breaks against the column
		// count and -1 means none is set.
		formatAction.setEnabled(enabled
				&& ((JTextArea) contentField).getColumns() != -1);
		insertAction.setEnabled(enabled);
		contentField.setEditable(enabled);
		// Disabled text areas become non-opaque, so their background is not painted and the parent
		// shows through.
		contentField.setOpaque(enabled);
		if (subjectEnabled) {
			subjectField.setEditable(enabled);
			subjectField.setOpaque(enabled);
		}
		systemTagList.setEnabled(enabled);
		memberTagList.setEnabled(enabled);
		textModuleList.setEnabled(enabled);
		addTagButton.setEnabled(enabled);
		// Undo and redo follow the undo manager's history, which is why UndoAction and RedoAction
		// call this method after each step.
		undoAction.setEnabled(enabled && undoManager.canUndo());
		redoAction.setEnabled(enabled && undoManager.canRedo());
	}

	/**
	 * Builds each action with a translated title and icon; buildLayout reads the accelerator of
	 * findNextAction, so this must run before it.
	 */
	private void createActions() {
		formatAction = new FormatAction(this, Messages
				.translate("SimpleMailEditor.Format"), new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/format16.gif")));
		MenuBuilder.applyActionKeys(formatAction, "Basic.Format");

		insertAction = new InsertAction(this, Messages
				.translate("SimpleMailEditor.Insert"), new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/open16.gif")));
		undoAction = new UndoAction(this, Messages.translate("Basic.Undo"),
				new ImageIcon(ImageLoader
						.loadImage("de/dordedor/inxmail/images/undo.gif")));
		redoAction = new RedoAction(this, Messages.translate("Basic.Redo"),
				new ImageIcon(ImageLoader
						.loadImage("de/dordedor/inxmail/images/redo.gif")));
		findAction = new FindAction(this, Messages
				.translate("SimpleMailEditor.Find"), new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")));
		MenuBuilder.applyActionKeys(findAction, "SimpleMailEditor.Find");
		findNextAction = new FindNextAction(this, Messages
				.translate("SimpleMailEditor.Find_Next"), new ImageIcon(
				ImageLoader.loadImage("de/dordedor/inxmail/images/find16.gif")));
		MenuBuilder.applyActionKeys(findNextAction,
				"SimpleMailEditor.Find_Next");
		// Undo and redo start disabled until the undo manager has history.
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
		MenuBuilder.applyActionAccelerator(undoAction, "Basic.Undo");
		MenuBuilder.applyActionAccelerator(redoAction, "Basic.Redo");
		formatAction.putValue(Action.SHORT_DESCRIPTION, Messages
				.translate("SimpleMailEditor.Format_text"));
		insertAction.putValue(Action.SHORT_DESCRIPTION, Messages
				.translate("SimpleMailEditor.insert_file"));
	}

	private void addListeners() {
		// One mouse listener and one key listener serve all three tag lists, each looking up the
		// list of the selected tab itself.
		TagMouseListener mouseListener = new TagMouseListener(this);
		memberTagList.addMouseListener(mouseListener);
		systemTagList.addMouseListener(mouseListener);
		textModuleList.addMouseListener(mouseListener);
		TagKeyListener keyListener = new TagKeyListener(this);
		memberTagList.addKeyListener(keyListener);
		systemTagList.addKeyListener(keyListener);
		textModuleList.addKeyListener(keyListener);
		addTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String tag = null;
				// The tab index picks the list: 0 member tags, 1 system tags, 2 text modules;
				// another index or an empty selection leaves tag null and nothing is inserted.
				switch (tabbedPane.getSelectedIndex()) {
				case 0:
					tag = (String) memberTagList.getSelectedValue();
					break;
				case 1:
					tag = (String) systemTagList.getSelectedValue();
					break;
				case 2:
					tag = (String) textModuleList.getSelectedValue();
					break;
				}
				if (tag != null) {
					insertTag(tag);
				}
			}
		});
		if (subjectEnabled) {
			subjectField.addFocusListener(new SubjectFocusListener(this));
		}
		contentField.addFocusListener(new ContentFocusListener(this));
		// The repeaters make holding the undo or redo button step repeatedly; the buttons exist
		// because createToolBar ran inside buildLayout.
		undoButton.addMouseListener(new UndoButtonRepeater(this));
		redoButton.addMouseListener(new RedoButtonRepeater(this));
		// When the editor or an ancestor is removed or hidden, the chooser's selected file path is
		// written to the shared properties, so the next chooser created by loadFromFile opens
		// there; nothing is stored if no chooser or no file exists.
		addAncestorListener(new AncestorListener() {
			public void ancestorRemoved(AncestorEvent event) {
				Hashtable props = (Properties) Messages
						.get("inxmail.properties");
				if (props != null && fileChooser != null) {
					File file = ((JFileChooser) fileChooser).getSelectedFile();
					if (file != null) {
						props
								.put("lastLoadedFilePathName", file.getPath());
					}
				}
			}

			public void ancestorAdded(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Continues the search from the previous hit in the given direction and selects the match;
	 * with no dialog or an empty search string it opens the dialog instead. Example: content
	 * "abcabc", search "bc": forward calls give 1, then 4, then -1 (nothing selected), and the
	 * next forward call starts over at 1; backward from 4 searches up to index 3 and finds 1.
	 */
	protected void findText(int direction) {
		if (findDialog == null || findDialog.getSearchString().length() == 0) {
			showFindDialog();
			return;
		}
		String searchText = findDialog.getSearchString();
		String contentText = contentField.getText();
		// Without match case, both the content and the search string are upper-cased so positions
		// are compared ignoring case.
		if (!findDialog.isMatchCaseSelected()) {
			contentText = contentText.toUpperCase();
			searchText = searchText.toUpperCase();
		}
		// A failed previous search or a changed search string restarts from the edge of the text
		// instead of continuing from the old hit.
		if (searchIndex < 0 || !searchText.equals(lastSearch)) {
			searchIndex = -1;
		}
		if (direction == FORWARD) {
			searchIndex = contentText.indexOf(searchText, searchIndex + 1);
		} else {
			// Backward starts just before the current hit, or from the end of the text when there
			// is none.
			searchIndex = contentText.lastIndexOf(searchText,
					searchIndex < 0 ? contentText.length() : searchIndex - 1);
		}
		// Stored in its compared form, so toggling match case on a search with lower-case letters
		// also restarts it.
		lastSearch = searchText;
		if (searchIndex != -1) {
			contentField.requestFocus();
			contentField.setCaretPosition(searchIndex);
			contentField.select(searchIndex, searchIndex
					+ findDialog.getSearchString().length());
		}
		contentField.repaint();
	}

	/**
	 * The dialog is created once, owned by the editor's frame, and its next and previous buttons
	 * drive findText; later calls only show it again.
	 */
	protected void showFindDialog() {
		if (findDialog == null) {
			findDialog = new FindDialog((Frame) getTopLevelAncestor(), "");
			findDialog.addFindDialogListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals("nextButtonPressed")) {
						findText(FORWARD);
					} else if (e.getActionCommand().equals(
							"previousButtonPressed")) {
						findText(BACKWARD);
					}
				}
			});
		}
		// Focusing the content area and showing the dialog are deferred to the event queue, after
		// the current event finishes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				contentField.requestFocus();
				findDialog.show();
			}
		});
	}

	private void buildLayout() {
		setLayout(new BorderLayout());

		JPanel cp = new JPanel(new BorderLayout());
		cp.add(createHeaderPanel(), BorderLayout.NORTH);
		// The vertical scrollbar is always shown; the horizontal one appears only when a line
		// exceeds the width, since line wrap is off.
		cp.add(new JScrollPane(contentField,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		splitPane.setLeftComponent(cp);
		splitPane.setRightComponent(createTagPanel());
		splitPane.setBorder(null);
		add(splitPane);
		// Find Next fires while the content area has focus, using the accelerator that
		// createActions put on the action; the action's name is passed as its action command.
		KeyStroke findNextKeyStroke = (KeyStroke) findNextAction
				.getValue(Action.ACCELERATOR_KEY);
		String findNextActionKey = (String) findNextAction
				.getValue(Action.NAME);
		contentField.registerKeyboardAction(findNextAction, findNextActionKey,
				findNextKeyStroke, JComponent.WHEN_FOCUSED);
		contentField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				try {
					// update caret position
					int pos = e.getDot();
					// Converts the caret offset into a row and a column within that row, both
					// reported one-based: offset 12 on a row starting at offset 10 gives column 3,
					// row 2. An offset outside the text is ignored.
					int row = ((JTextArea) contentField).getLineOfOffset(pos);
					pos -= ((JTextArea) contentField).getLineStartOffset(row);
					if (editorCallback != null) {
						editorCallback.onPositionChanged(pos + 1, row + 1);
					}
				} catch (BadLocationException e1) {
				}
			}
		});
	}

	/**
	 * The labelled subject field fills the centre with the toolbar on the right; without a subject
	 * the toolbar takes the centre.
	 */
	private JPanel createHeaderPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rightPanel.add(createToolBar());
		JComponent subject;
		if (subjectEnabled) {
			subject = new LabelledComponent(Messages
					.translate("SimpleMailEditor.Subject")
					+ " : ", subjectField);
			subject.setBorder(BorderFactory.createEmptyBorder(8, 2, 8, 2));
			panel.add(subject, BorderLayout.CENTER);
			panel.add(rightPanel, BorderLayout.EAST);
		} else {
			panel.add(rightPanel, BorderLayout.CENTER);
		}
		return panel;
	}

	/**
	 * Flat, fixed toolbar with zero-margin buttons; the undo and redo buttons are kept in fields
	 * because addListeners attaches the repeaters to them.
	 */
	private JToolBar createToolBar() {
		JToolBar tb = new JToolBar(JToolBar.HORIZONTAL);
		tb.setFloatable(false);
		tb.setBorderPainted(false);
		Insets margin = new Insets(0, 0, 0, 0);
		tb.add(insertAction).setMargin(margin);
		tb.addSeparator();
		undoButton = tb.add(undoAction);
		undoButton.setMargin(margin);
		redoButton = tb.add(redoAction);
		redoButton.setMargin(margin);
		tb.addSeparator();
		tb.add(findAction).setMargin(margin);
		tb.add(formatAction).setMargin(margin);
		tb.add(testLinksAction).setMargin(margin);
		return tb;
	}

	/**
	 * Text area with a column limit that draws a vertical gray ruler at that column and can rewrap
	 * its text to it; -1 means no limit.
	 */
	public static class ColumnTextArea extends JTextArea {
		private int columns;
		/**
		 * Cached x position of the ruler in pixels; -1 until the next paint computes it from the
		 * font.
		 */
		private int rulerX;
		private final PlainTextEditor editor;

		public ColumnTextArea(PlainTextEditor editor, int columns) {
			this.editor = editor;
			this.columns = columns;
			rulerX = -1;
		}

		/**
		 * Stores the limit without calling JTextArea's version, clears the cached ruler, and makes
		 * the editor re-evaluate the format action before relayout and redraw.
		 */
		public void setColumns(int columns) {
			this.columns = columns;
			rulerX = -1;
			editor.updateTestLinksAction();
			revalidate();
			repaint();
		}

		public int getColumns() {
			return columns;
		}

		/**
		 * The ruler is drawn after normal painting so it lies on top of the text; its x is columns
		 * times the width of "m", e.g. 72 columns at 7 pixels each gives x = 504.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if (columns != -1) {
				if (rulerX == -1)
					rulerX = columns
							* SwingUtilities.computeStringWidth(g
									.getFontMetrics(), "m");
				g.setColor(Color.gray);
				Dimension size = getSize();
				g.drawLine(rulerX, 0, rulerX, size.height);
			}
		}

		// breaks lines longer than the column limit, never inside a [%...] tag
		public void wrapLines() {
			// sb collects the output; offset counts newlines inserted rather than substituted, so
			// index i of the original text sits at i + offset in sb, and lastSpaceOffset is the
			// latest break candidate in original-text indexes, -1 when none.
			StringBuffer sb = new StringBuffer();
			int lineLength = 0;
			int lastSpaceOffset = -1;
			int offset = 0;
			int txtlen = 35;
			boolean foundBr = false;
			boolean foundTag = false;
			String text = getText();
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				// '[' arms foundBr, a following '%' turns it into foundTag until the next ']', and
				// any other character disarms foundBr; characters inside a tag, including '[' and
				// '%', are never break candidates, but the closing ']' is.
				if (ch == '[') {
					foundBr = true;
				} else if (ch == '%') {
					if (foundBr) {
						foundTag = true;
						foundBr = false;
					} else {
						foundBr = false;
					}
				} else if (ch == ']' && foundTag) {
					foundTag = false;
				} else {
					foundBr = false;
				}
				sb.append(ch);
				// A newline resets the line length and drops the break candidate; a tab counts as
				// 8 columns.
				if (ch == '\n') {
					lineLength = 0;
					lastSpaceOffset = -1;
				} else if (ch == '\t') {
					lineLength += 8;
				} else {
					lineLength++;
					// Any other non-letter, non-digit outside a tag, such as a space or
					// punctuation, becomes the break candidate.
					if (!(Character.isLetterOrDigit(ch)) && !foundTag
							&& !foundBr) {
						lastSpaceOffset = i;
					}
				}
				// Below the limit nothing breaks; at or past it with no candidate the line stays
				// long until one appears.
				if (lineLength < columns) {
					continue;
				}
				if (lastSpaceOffset == -1) {
					continue;
				}
				// A space becomes the newline itself; the new line length counts the characters
				// after the break. Example with 10 columns and "hello world again": at index 9
				// (length 10) the space at 5 becomes a newline and length drops to 4; at index 15
				// the space at 11 does the same, leaving the lines "hello", "world", "again".
				if (sb.charAt(lastSpaceOffset + offset) == ' ') {
					sb.setCharAt(lastSpaceOffset + offset, '\n');
					lineLength = i - lastSpaceOffset;
					lastSpaceOffset = -1;
				} else {
					// Other candidates keep their character and get a newline after it, shifting
					// later output by one, e.g. "a-b" splits into "a-" and "b".
					sb.insert(lastSpaceOffset + offset + 1, '\n');
					offset++;
					lineLength = i - lastSpaceOffset;
					lastSpaceOffset = -1;
				}
			}
			setText(sb.toString());
		}

		/**
		 * Paste goes through only when the area is both editable and enabled.
		 */
		public void paste() {
			if (isEditable() && isEnabled())
				super.paste();
		}

	}

}
