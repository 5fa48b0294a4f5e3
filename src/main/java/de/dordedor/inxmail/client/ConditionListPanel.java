/*
 * Builds the editing panel for one filter group: each child condition or nested group appears as a
 * component, and an operator panel between neighbours shows and edits the connector (AND or OR)
 * stored on the later node. addCondition and addGroup add the node to the FilterGroup model first
 * and then to the layout through addNode. remove takes the node out of the model and also removes
 * its operator panel. A mouse press reports the panel to the shared ConditionTable, and selection
 * only changes the background, which setBackground pushes to direct children.
 */
package de.dordedor.inxmail.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.filter.ConnectorAware;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.inxmail.filter.FilterGroup;

class ConditionListPanel extends JPanel
  implements FilterConstants, PreviewHost {

  /**
   * Filter model this panel edits; nodes added or removed here are mirrored into it.
   */
  private FilterGroup group;
  /**
   * Shared selection table, handed on to every nested group panel and condition panel created
   * here.
   */
  ConditionTable editor;
  /**
   * Stays null until setHeaderPanel is called.
   */
  private JPanel panel;

  private boolean selected;

  public ConditionListPanel(ConditionTable aEditor, FilterGroup aGroup) {
	super();
	group = aGroup;
	editor = aEditor;
	initLayout();
	initMouseListener();
  }

  public void setHeaderPanel(JPanel comp) {
	panel = comp;
  }

  public JPanel getPanel() {
	return panel;
  }

  private void initMouseListener() {
	this.addMouseListener(new MouseAdapter() {
	  public void mousePressed(MouseEvent evt) {
		editor.select(ConditionListPanel.this);
	  }
	});
  }

  public ConnectorAware getFilterNode() {
	return group;
  }

  public void setBackground(Color color) {
	// Children are recoloured too so labels and operator panels follow the selection colour;
	// nested group panels override this method and pass the colour further down.
	for (int i = 0; i < this.getComponentCount(); i++)
	  this.getComponent(i).setBackground(color);
	super.setBackground(color);
  }

  public void setSelected(boolean sel) {
	this.selected = sel;
	// A selected panel takes the look and feel's tree selection colour; an unselected one reverts
	// to white, the colour initLayout also sets.
	if (sel)
	  setBackground(UIManager.getColor("Tree.selectionBackground"));
	else
	  setBackground(Color.white);
  }

  protected boolean isSelected() {
	return selected;
  }

  protected void removeCondition(ConnectorAware cond) {
	group.remove(cond);
  }

  /**
   * Components alternate node, operator, node, as addNode builds them. With [A, op1, B, op2, C],
   * removing B (i = 2) clears B's connector and removes op1. Removing A (i = 0, and 0 < 3) clears
   * B's connector and removes op1, leaving [B, op2, C].
   */
  public void remove(Component comp) {
	ConnectorAware cond = null;
	if (comp instanceof PreviewHost) {
	  cond = ((PreviewHost)comp).getFilterNode();
	  removeCondition(cond);
	}
	// Works on a snapshot, so removing children inside the loop does not shift the indices being
	// compared.
	Component[] comps = getComponents();
	for (int i = 0; i < comps.length; i++) {
	  if (comps[i] == comp) {
		super.remove(comp);
		// also drop the operator panel that links the removed node to its neighbour
		if (i > 0) {
		  cond.setConnector(null);
		  super.remove(comps[i - 1]);
		} else if (i < comps.length - 2) {
		  // The node after the following operator becomes the first node, so its connector is
		  // cleared.
		  cond = ((PreviewHost)comps[i + 2]).getFilterNode();
		  cond.setConnector(null);
		  super.remove(comps[i + 1]);
		}
	  }
	}
	repaint();
  }

  /**
   * An operator panel goes before every node except the first. A missing connector defaults to AND
   * and is written back to the model, so the label and the filter agree.
   */
  public PreviewHost addNode(PreviewHost cond) {
	if (getComponentCount() > 0) {
	  String connector = cond.getFilterNode().getConnector();
	  if (connector == null) {
		connector = "AND";
		cond.getFilterNode().setConnector(connector);
	  }
	  add(new OperatorPanel(this, connector, cond.getFilterNode()));
	}

	cond.setHeaderPanel(this);
	add((Component)cond);
	// Makes the FlowLayout place the new children.
	this.revalidate();


	return cond;
  }

  public PreviewHost addGroup() {
	FilterGroup grp = new FilterGroup(null);
	ConditionListPanel panel = new ConditionListPanel(editor, grp);
	// The model is updated before addNode, which reads the new node's connector.
	group.add(panel.getFilterNode());
	addNode(panel);
	return panel;
  }

  public PreviewHost addCondition(FilterCondition cond) {
	ConditionPanel panel = new ConditionPanel(editor, cond, this);
	group.add(panel.getFilterNode());
	addNode(panel);

	return panel;
  }

  private void initLayout() {
	// Draws a 2-pixel black frame with 7-pixel corner segments and adds 6 pixels of padding inside
	// it.
	setBorder(BorderFactory.createCompoundBorder(new RoundedBorder(this, 2, Color.black, 7), new EmptyBorder(6, 6, 6, 6)));
	setLayout(new FlowLayout(FlowLayout.LEFT));
	setBackground(Color.white);

  }

  /**
   * Shows a node's connector as a translated label and swaps to an AND/OR combo box when clicked;
   * choosing an item stores it as the connector of the node given at construction.
   */
  static class OperatorPanel
	extends JPanel
	implements FilterConstants {

	ConnectorAware condition;
	/**
	 * Raw connector key such as AND or OR, not the translated text.
	 */
	String operator;
	JLabel label;
	JComboBox operatorCombo;

	final ConditionListPanel outer;

	public OperatorPanel(ConditionListPanel outer, String operator, ConnectorAware condition) {
	  this.outer = outer;
	  this.condition = condition;
	  this.operator = operator;
	  initComponents();
	  initListeners();
	}

	public void setBackground(Color color) {
	  for (int i = 0; i < this.getComponentCount(); i++)
		this.getComponent(i).setBackground(color);
	  super.setBackground(color);
	}

	private void initListeners() {
	  // clicking toggles between the operator label and the combo box
	  this.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
		  // Component 0 shows which mode is active. A label means the panel switches to the combo,
		  // preselected with the current operator. Otherwise it switches back to the label with
		  // the combo's current item and leaves the node's connector unchanged.
		  if (getComponent(0) instanceof JLabel) {
			operatorCombo.setSelectedItem(operator);
			operatorCombo.setBackground(outer.getBackground());
			removeAll();
			add(operatorCombo);
		  } else {
			removeAll();
			label.setText((String) operatorCombo.getModel().getSelectedItem());
			add(label);
		  }
		  revalidate();
		}
	  });

	  operatorCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		  // Choosing an item is the only path that stores a new connector in the model; the panel
		  // then returns to label mode.
		  removeAll();
		  operator = (String) operatorCombo.getModel().getSelectedItem();
		  condition.setConnector(operator);
		  label.setText(operator);
		  add(label);
		  revalidate();
		}
	  }
	  );
	}

	private void initComponents() {
	  setBackground(Color.white);
	  setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	  // The second call wins, so the panel takes the enclosing group's current background.
	  setBackground(outer.getBackground());

	  label = new JLabel() {
		// Each text is treated as a key suffix and translated, so callers pass raw AND or OR and
		// the label shows the localized word.
		public void setText(String text) {
		  super.setText(Messages.translate("ConditionListPanel." + text));
		}
	  };
	  label.setText(operator);

	  // The model holds raw keys; OperatorRenderer translates them for display.
	  DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
	  comboModel.addElement("AND");
	  comboModel.addElement("OR");
	  operatorCombo = new JComboBox(comboModel);
	  operatorCombo.setRenderer(new OperatorRenderer(this));
	  operatorCombo.setSelectedIndex(0);
	  operatorCombo.setBackground(Color.white);
	  operatorCombo.setBorder(new EmptyBorder(0, 0, 0, 0));

	  add(label);
	}

	static class OperatorRenderer
	  extends JLabel
	  implements ListCellRenderer {

	  Color selectedForeground;
	  Color selectedBackground;
	  Color foreground;
	  Color background;
	  Font font;

	  private final OperatorPanel operatorPanel;

	  public OperatorRenderer(OperatorPanel operatorPanel) {
		super();
		this.operatorPanel = operatorPanel;

		// A JLabel paints its background only when opaque, so the selection colour depends on
		// this.
		setOpaque(true);

		setBorder(new EmptyBorder(1, 4, 1, 0));

		selectedForeground = UIManager.getColor("List.selectionForeground");
		selectedBackground = UIManager.getColor("List.selectionBackground");
		foreground = UIManager.getColor("List.foreground");
		background = UIManager.getColor("List.background");
		font = UIManager.getFont("List.font");
	  }

	  public Component getListCellRendererComponent(final JList list, final Object value,
													final int queryType, final boolean isSelected, final boolean queryExpression) {
		// Any value other than AND or OR keeps whatever text this renderer showed last.
		if (value.equals("AND"))
		  setText(Messages.translate("ConditionListPanel.AND"));
		else if (value.equals("OR"))
		  setText(Messages.translate("ConditionListPanel.OR"));
		setBackground(isSelected ? selectedBackground : background);
		setForeground(isSelected ? selectedForeground : foreground);

		return this;
	  }
	}
  }

  /**
   * Frames a component with full-height sides and, on the top and bottom edges, short segments of
   * length radius at each end only.
   */
  static class RoundedBorder extends AbstractBorder {
	int thickness;
	Color color;
	int radius;

	public RoundedBorder(ConditionListPanel outer, int thickness, Color color, int radius) {
	  super();
	  this.thickness = thickness;
	  this.color = color;
	  this.radius = radius;
	}

	public void paintBorder(Component comp,
							java.awt.Graphics g,
							int x1, int y1, int x2, int y2) {
	  Color c = g.getColor();
	  g.setColor(color);
	  // Each pass draws one pixel further inside. With thickness 2, radius 7 and x1 = 0, the top
	  // gets rows y1 and y1 + 1 from x 0 to 7 and from x2 - 8 to x2.
	  for (int i = 0; i < thickness; i++) {
		g.drawLine(x1, y1 + i, x1 + radius, y1 + i);
		g.drawLine(x2 - radius - 1, y1 + i, x2, y1 + i);

		g.drawLine(x1 + i, y1, x1 + i, y2);
		g.drawLine(x2 - i - 1, y1, x2 - i - 1, y2);

		g.drawLine(x1, y2 - i - 1, x1 + radius, y2 - i - 1);
		g.drawLine(x2 - radius - 1, y2 - i - 1, x2, y2 - i - 1);
	  }
	  // Restores the caller's colour so later painting is unaffected.
	  g.setColor(c);
	}
  }
}
