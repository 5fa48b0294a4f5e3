/*
 * Holds one list's member filter: a tree of FilterGroup and FilterCondition nodes, active and
 * enabled flags, and a free filter text. Setting the list context loads the tree from
 * agents/data/<list int id>/filter/filter-1.xml, and saveFilter writes it back there, so a list
 * context must be set before saving. parseConditions and appendConditions are mirror-image
 * recursions between the tree and the XML elements "condition-unit" and "condition-list", using
 * the same attribute names. Load and save failures are printed, not thrown.
 */
package de.dordedor.inxmail;

import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.inxmail.filter.FilterGroup;

import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XMLDecl;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

public class MemberFilter implements Cloneable, FilterConstants {

	private ListContext listContext;
	private String filterText;
	private boolean enabled;
	private FilterGroup conditions;
	private boolean active;

	/**
	 * reset clears only the list context, so conditions, flags and text start at their field
	 * defaults.
	 */
	public MemberFilter() {
		reset();
	}

	// clears the list context
	public void reset() {
		listContext = null;
	}

	public void setConditions(FilterGroup g) {
		conditions = g;
	}

	/**
	 * Lazily creates an empty root group with a null connector, so callers never receive null.
	 */
	public FilterGroup getConditions() {
		if (conditions == null)
			conditions = new FilterGroup(null);
		return conditions;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public ListContext getListContext() {
		return listContext;
	}

	/**
	 * Calls loadFilter at once, so the context must already have a numeric id for the directory
	 * path.
	 */
	public void setListContext(ListContext listContext) {
		this.listContext = listContext;
		loadFilter();
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		// The text is stored trimmed; a null argument throws NullPointerException.
		this.filterText = filterText.trim();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void clearFilterText() {
		filterText = null;
	}

	public Object clone() {
		try {
			// Object.clone is shallow: the copy shares the list context and the conditions tree,
			// so editing the conditions through one filter changes both.
			return (MemberFilter) super.clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			return null;
		}
	}

	// stores filter description in xmlfile
	public void saveFilter() {
		try {
			System.out.println("saving member filter.");

			Document doc = buildDocument();
			if (doc == null) {
				return;
			}
			
			File listFilterDir = getFilterDirectory();
			String separator = System.getProperty("file.separator");
			// Overwrites the single file filter-1.xml in the list's filter directory on every
			// save.
			doc.writeFile(new File(listFilterDir + separator + "filter-1.xml"));
			System.out.println("Saved conditions to disk.");
			
		} catch (Exception e) {
			System.out.println("Couldn't save filter " + e.getMessage());
		}
	}
	
	/**
	 * The path is relative to the working directory: id 12 gives agents/data/12/filter. Missing
	 * directories are created; a creation failure is only printed, and the path is still returned.
	 */
	private File getFilterDirectory() throws Exception {
		File agentDirectory = null;
		String separator = System.getProperty("file.separator");
		int agentID = 0;
		// the list's numeric id names its directory
		BusinessObject list = null;
		// A null list context throws NullPointerException at getIntId; both callers catch it and
		// print it.
		list = (BusinessObject) this.listContext;
		agentID = list.getIntId();
		// Find out path for Agent data
		// and create the filter directory if it doesn't exist:
		agentDirectory = new File("agents" + separator
				+ "data" + separator + agentID + separator + "filter");
		if (!agentDirectory.exists()) {
			try {
				if (!agentDirectory.mkdirs()) {
					System.out.println("Error creating Agents directory: "
							+ agentDirectory.getAbsolutePath());
				}
			} catch (SecurityException securityException) {
				System.out.println("Error creating Agents directory: "
						+ agentDirectory.getAbsolutePath()
						+ "\n Permitted by Security Manager.");
			}
		}
		return agentDirectory;
	}

	private void loadFilter() {
		File listFilterDirectory = null;
		String separator = System.getProperty("file.separator");
		try {
			listFilterDirectory = getFilterDirectory();
			// only handle filter-1.xml
			File conditionsDefinition = new File(listFilterDirectory + separator + "filter-1.xml");
			
			// A missing file is not an error; the conditions stay as they are.
			if (!conditionsDefinition.exists()) {
				System.out.println("No filter-file found for list "+((BusinessObject) listContext).getId());
				return;
			}
			System.out.println("Loading conditions list...");
			// Parsed conditions are added through addCondition to the existing root group rather
			// than replacing it.
			if (conditions == null)
				conditions = new FilterGroup(null);
			
			Document xmldoc = Document.parseFile(conditionsDefinition);
			Element rootElement = xmldoc.getRoot();
			Elements rootElements = rootElement.getElements();
			parseConditions(rootElements, conditions);

			System.out.println("Finished loading Conditions List");
		} catch (Exception e) {
			System.out.println("Error Loading Conditions List: " + e.getMessage());
		}
	}

	/**
	 * Walks depth-first. A condition-unit becomes a FilterCondition in fg, and a condition-list
	 * becomes a new FilterGroup added to fg and then filled recursively; other element names are
	 * skipped. A required-value of the literal text "null" becomes an empty string.
	 */
	public void parseConditions(Elements rootElements, FilterGroup fg) {
		while (rootElements.hasMoreElements()) {
			Element tempElement = rootElements.next();
			if (tempElement.getName().toString().equals("condition-unit")) {
				String variablename = tempElement.getAttributeValue("variable-name");
				String operator = tempElement.getAttributeValue("operator");
				String reqValue = tempElement.getAttributeValue("required-value");
				if (reqValue.equals("null"))
					reqValue = "";
				String preOperator = tempElement.getAttributeValue("preOperator");
				String valueFormat = tempElement.getAttributeValue("value-format");
				fg.addCondition(new FilterCondition(preOperator, variablename,
						operator, reqValue, valueFormat));
			} else if (tempElement.getName().toString().equals("condition-list")) {
				String preOperator = tempElement.getAttributeValue("preOperator");
				FilterGroup newGroup = new FilterGroup(preOperator);
				fg.addCondition(newGroup);
				if (tempElement.hasElements()) {
					parseConditions(tempElement.getElements(), newGroup);
				}
			}
		}
	}
	
	/**
	 * The inverse of parseConditions: each group becomes a nested condition-list and each
	 * condition a condition-unit under subelement, which is returned for chaining. An empty group
	 * becomes a childless condition-list, which parses back as an empty group.
	 */
	public Element appendConditions(FilterGroup fg, Element subelement) {
		Iterator it = fg.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof FilterGroup) {
				FilterGroup ag = (FilterGroup) o;
				Element list = subelement.addElement("condition-list");
				list.setAttribute("preOperator", ag.getConnector());
				if (!ag.isEmpty()) {
					appendConditions(ag, list);
				}
			} else if (o instanceof FilterCondition) {
				FilterCondition ac = (FilterCondition) o;
				Element unit = subelement.addElement("condition-unit");
				unit.setAttribute("preOperator", ac.getConnector());
				unit.setAttribute("variable-name", ac.getField());
				unit.setAttribute("operator", ac.getOperator());
				unit.setAttribute("required-value", ac.getValue());
				unit.setAttribute("value-format", ac.getParameter());
			}
		}
		return subelement;
	}

	/**
	 * The root "conditions" element carries the active flag. The leading comment stamps the save
	 * time, so two saves of the same filter differ in that line.
	 */
	private Document buildDocument() {
		Document doc = new Document();
		XMLDecl xmldec = new XMLDecl("1.0", "UTF-8");
		doc.addChild(xmldec);
		doc.addChild(new Comment(
				" member filter editor generated at "
						+ new Date()));

		Element rootElement = new Element("conditions");
		rootElement.setAttribute("active", new Boolean(active).toString());
		doc.addChild(appendConditions(conditions, rootElement));

		return doc;
	}
}
