/*
 * Keeps the ordered list of member ids that belong to one list context and serves the members
 * themselves through a 250-entry LRU cache shared by every instance. Adds, updates and removals go
 * to the shared persistence layer first and are then broadcast through a static listener list that
 * each instance joins when it is built, so every container keeps its own id list in step in its
 * businessObject handlers. Filter condition trees are evaluated recursively into id sets joined by
 * AND and OR. The same id list drives CSV and XML export, which streams members one by one and
 * fires a progress event for each.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.util.IntList;
import de.dordedor.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberContainerImpl implements de.dordedor.inxmail.MemberRepository, de.dordedor.business.BOContainerListener, ExportWizardPage {
  /**
   * Static, so it is shared by all containers; each constructor registers its new instance, and an
   * event fired by any container reaches every registered container.
   */
  private static List listeners = java.util.Collections.synchronizedList(new ArrayList());
  /**
   * Static and reassigned from the factory by every constructor, so all instances use whichever
   * manager was fetched last.
   */
  private static de.dordedor.inxmail.persistence.MemberPersistence memberPersistence;
  private ListContext context;
  private MemberFilter memberFilter;
  private boolean exportAborted = false;
  /**
   * Null means the ids have not been loaded yet (see isPopulated). Order matters: searchMembers,
   * loadMember and export work by position in this list.
   */
  private IntList memberIds;
  /**
   * Set before the background load starts and cleared when it finishes; size reports -1 while it
   * is set.
   */
  private boolean populating = false;
  /**
   * Guards memberIds against the background loader thread and the listener callbacks.
   */
  private Object idsLock = new Object();
  /**
   * Created by the first constructor only and keyed by Integer member id, so cached members are
   * shared across all lists.
   */
  private static LruCache memberCache;
  private String exportFileName;

  /**
   * The filter gets the context before anything else, then the instance registers itself as a
   * listener so it follows changes made by any container.
   */
  public MemberContainerImpl(ListContext context) throws Exception {
    this.memberFilter = new MemberFilter();
    this.memberFilter.setListContext(context);
    if (memberCache == null) {
      memberCache = new LruCache(250);
    }
    memberPersistence = de.dordedor.inxmail.persistence.PersistenceManagerFactory.getMemberPersistenceManager();
    addBOContainerListener(this);
    setContext(context);
  }


  public void setContext(ListContext lc) {
    this.context = lc;
  }

  public void propertyChange(java.beans.PropertyChangeEvent event) {
    // Saves the filter when the server goes inactive; the new value must be a Boolean or the cast
    // throws.
    if (event.getPropertyName().equals("serverActive") && (! ((Boolean) event.getNewValue()).booleanValue())) {
      memberFilter.saveFilter();
    }
  }

  public void populate() throws ChainableException {
    // A call made while the background load is running returns at once and does not start a second
    // thread.
    if (populating) {
      return;
    }
    if (memberIds != null) {
      // Once ids exist, populating re-queries synchronously through the current filter instead of
      // loading the whole list.
      memberIds = memberPersistence.findMemberIds(memberFilter);
      ((java.beans.PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).firePropertyChange("memberContainerPopulated", false, true);
    }
    else {
      // Set before the thread starts, so a size() call right after this already returns -1.
      populating = true;
      Thread th = new Thread(new java.lang.Runnable() {
          public void run() {
            synchronized (idsLock) {
              try {
                // Loads every id in the list under idsLock, so contains and the other locked
                // readers wait until the list is complete.
                memberIds = memberPersistence.findMemberIdsInList(((de.dordedor.business.BusinessObject) context).getIntId());
                populating = false;
                ((java.beans.PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).firePropertyChange("memberContainerPopulated", false, true);
              }
              catch (ChainableException e) {
                // The failure ends only the loader thread; populating stays true, so size keeps
                // returning -1.
                throw new RuntimeException(e.getMessage());
              }
            }
          }
      });
      // Low priority keeps the initial load from competing with the calling thread.
      th.setPriority(java.lang.Thread.MIN_PRIORITY);
      th.start();
    }
  }

  public void refresh() throws Exception {
    try {
      // With conditions present the filter tree is evaluated on this thread; otherwise the plain
      // list is loaded, which may finish later in the background.
      if (! memberFilter.getConditions().isEmpty()) {
        memberIds = evaluateFilter(memberFilter.getConditions(), new ArrayList());
      }
      else {
        populate();
      }
      ((java.beans.PropertyChangeSupport) Messages.get("systemPropChgEventSupport")).firePropertyChange("memberContainerFiltered", false, true);
    }
    catch (InterruptedException ex) {
      // An interrupt raised inside evaluateFilter ends up here, so the filtered event is not fired
      // and memberIds keeps its old value.
      System.out.println(ex.getMessage());
    }
  }

  public IntList filterIds(de.dordedor.inxmail.filter.FilterCondition fc) throws ChainableException {
    // Evaluates one condition in persistence, limited to this container's list context.
    IntList ids = memberPersistence.findMembersInList(fc, context);
    return ids;
  }

  /**
   * partials holds OR blocks, and the last one is the current block. AND intersects an item into
   * the current block, OR starts a new block with the item's ids, and no connector replaces the
   * current block. All blocks are joined by OR at the end, so AND binds tighter. Example: A, B
   * AND, C OR, D AND gives [A∧B] then [A∧B, C] then [A∧B, C∧D], so the result is (A∧B)∨(C∧D).
   * Connectors other than AND and OR leave the item out.
   */
  public IntList evaluateFilter(de.dordedor.inxmail.filter.FilterGroup qs, ArrayList partials) throws Exception {
    partials.add(new IntList());

    Iterator it = qs.iterator();
    while (it.hasNext()) {
      // Checked before each item so another thread can cancel a long evaluation;
      // Thread.interrupted also clears the flag.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      Object fs = it.next();
      // Fetched again on every pass because an OR item appends a new last block.
      IntList currentBlock = (IntList) partials.get(partials.size() - 1);
      if (fs instanceof de.dordedor.inxmail.filter.FilterGroup) {
        de.dordedor.inxmail.filter.FilterGroup fg = (de.dordedor.inxmail.filter.FilterGroup) fs;
        if (fg.getConnector() != null) {
          if (fg.getConnector().equals("AND")) {
            // A nested group is evaluated with its own fresh partials, so its inner ORs are
            // resolved before it joins this level.
            currentBlock = currentBlock.and(evaluateFilter(fg, new ArrayList()));
            partials.set(partials.size() - 1, currentBlock);
          }
          else if (fg.getConnector().equals("OR")) {
            currentBlock = new IntList();
            partials.add(evaluateFilter(fg, new ArrayList()));
          }
        }
        else {
          currentBlock = evaluateFilter(fg, new ArrayList());
          partials.set(partials.size() - 1, currentBlock);
        }
      }
      if (fs instanceof de.dordedor.inxmail.filter.FilterCondition) {
        de.dordedor.inxmail.filter.FilterCondition fc = (de.dordedor.inxmail.filter.FilterCondition) fs;

        if (fc.getConnector() != null) {
          if (fc.getConnector().equals("AND")) {
            IntList result = currentBlock.and(filterIds(fc));
            partials.set(partials.size() - 1, result);
          }
          else if (fc.getConnector().equals("OR")) {
            currentBlock = new IntList();
            partials.add(filterIds(fc));
          }
        }
        else {
          IntList result = filterIds(fc);
          partials.set(partials.size() - 1, result);
        }
      }
    }
    // OR-connected blocks are combined at the end
    IntList result = (IntList) partials.get(0);
    // Example: partials [{1,2}, {2,5}] gives {1,2,5}; with a single block the loop does not run
    // and block 0 is returned.
    for (int i = 1; i < partials.size(); i++) {
      result = result.or((IntList) partials.get(i));
    }
    return result;
  }

  public boolean isPopulated() {
    // True as soon as an id list is assigned, even an empty one.
    return memberIds != null;
  }

  public de.dordedor.business.BusinessObject createBusinessObject(String id) {
    return new de.dordedor.inxmail.Member(id);
  }

  public de.dordedor.business.BusinessObject add(de.dordedor.business.BusinessObject bo) throws Exception {
    // Only Member instances are accepted; any other BusinessObject fails the cast.
    Member member = (Member) bo;
    if (contains(member)) {
      throw new Exception("Error adding Member " + member + " to list " + context +
          "'s MemberContainer: A Member with intId " + bo.getIntId() + " already belongs to this list");
    }
    else {
      // Marks membership on the member itself so the persisted record and the listener checks see
      // it in this list.
      if (!member.belongsToList(((de.dordedor.business.BusinessObject) context).getIntId())) {
        member.addToList(((de.dordedor.business.BusinessObject) context).getIntId());
      }
      // An intId of 0 means the member was never persisted; addMember must assign a nonzero id, or
      // the add fails.
      if (((de.dordedor.business.DefaultBusinessObject) member).getIntId() == 0) {
        if (!memberPersistence.addMember(member) || ((de.dordedor.business.DefaultBusinessObject) member).getIntId() == 0) {
          throw new Exception("Could not add BusinessObject " + bo + " to MemberContainer of list " + context);
        }
      }
      else {
        if (!memberPersistence.updateMember(member)) {
          throw new Exception("Could not add BusinessObject " + bo + " to MemberContainer of list " + context);
        }
      }
      if (memberIds == null) {
        memberIds = memberPersistence.findMemberIdsInList(((de.dordedor.business.BusinessObject) context).getIntId());
      }
      // The id is appended here, and fireAdded then reaches this container's own
      // businessObjectAdded, which removes that entry and appends it again, so the id ends up once
      // at the end of the list.
      this.memberIds.add(((de.dordedor.business.DefaultBusinessObject) member).getIntId());
      fireAdded(member);
    }
    return member;
  }

  public de.dordedor.business.BusinessObject update(de.dordedor.business.BusinessObject bo) throws Exception {
    return update(bo, true);
  }

  public de.dordedor.business.BusinessObject update(de.dordedor.business.BusinessObject bo, boolean refresh) throws Exception {
    // Persists first; only on success do all containers get a change event to recheck membership
    // and refresh the cache.
    if (memberPersistence.updateMember((Member) bo)) {
      fireChanged(bo);
    }
    else {
      throw new Exception("Could not update BusinessObject " + bo + " in MemberContainer of list " + context);
    }
    return bo;
  }

  public boolean contains(de.dordedor.business.BusinessObject bo) {
    // Id 0 marks an unsaved member, which cannot be in the list, so no load is made.
    if (bo.getIntId() == 0) {
      return false;
    }
    else {
      synchronized (idsLock) {
        // Loads the id list on demand under the lock, so contains works before populate has been
        // called.
        if (!isPopulated()) {
          try {
            memberIds = memberPersistence.findMemberIdsInList(((de.dordedor.business.BusinessObject) context).getIntId());
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        return memberIds.contains(bo.getIntId());
      }
    }
  }

  /**
   * Returns positions in memberIds, not ids. Example: memberIds [7, 3, 9] and a search hit {9, 3}
   * sorted to [3, 9] give positions [1, 2].
   */
  public java.util.ArrayList searchMembers(String fieldName, String search, boolean matchCase, boolean matchWordsOnly) throws de.dordedor.business.ChainableException {
    IntList result = memberPersistence.searchMembers(memberFilter, fieldName, search, matchCase, matchWordsOnly);
    int set[] = result.toArray();
    // Sorting the hits lets each list id be checked by binary search instead of a linear scan.
    java.util.Arrays.sort(set);
    java.util.ArrayList matching = new ArrayList(result.size());
    int i = 0;
    int id = 0;
    synchronized (idsLock) {
      for (i = 0; i < memberIds.size(); i++) {
        id = memberIds.get(i);
        if (java.util.Arrays.binarySearch(set, id) >= 0) {
          // indexOf gives the first position of the id, so it matches i whenever ids are unique.
          matching.add(new java.lang.Integer(memberIds.indexOf(id)));
        }
      }
      return matching;
    }
  }

  public int size() {
    // -1 means the size is not known yet: a first call starts the background load and returns -1,
    // and a failing populate also gives -1.
    if (!isPopulated() && !populating) {
      try {
        populate();
      }
      catch (Exception e) {
        return -1;
      }
    }

    if (populating) {
      return -1;
    }
    else {
      return memberIds.size();
    }
  }

  public boolean hasPendingChanges() {
    // Only the system context reports pending changes.
    if (context.isSystemContext()) {
      return true;
    }
    return false;
  }

  public java.util.Iterator iterator() {
    // Walks the live id list rather than a copy, without refreshing the cache; export uses this
    // path.
    return new MemberIterator(memberIds, false);
  }

  public MemberFilter getMemberFilter() {
    return memberFilter;
  }

  public ListContext getListContext() {
    return context;
  }

  public java.util.Iterator iterateMembers(boolean force, boolean refreshMemberCache) {
    try {
      System.out.println("creating copyIterator");
      long startTime = System.currentTimeMillis();
      IntList idsToIterate = null;
      // With force and no active filter, the ids come from persistence through a cloned filter
      // enabled with the text "id", so this container's own filter is left untouched.
      if ( force && (!memberFilter.isActive())) {
        // no active filter: query with an enabled copy filtering on "id"
        de.dordedor.inxmail.MemberFilter newFilter = (de.dordedor.inxmail.MemberFilter) this.memberFilter.clone();
        newFilter.clearFilterText();
        newFilter.setFilterText("id");
        newFilter.setEnabled(true);
        idsToIterate = memberPersistence.findMemberIds(newFilter);
      }
      else {
        synchronized (idsLock) {
          // Otherwise a copy is taken under the lock, so later changes to memberIds do not affect
          // the iteration.
          idsToIterate = (IntList) this.memberIds.clone();
        }
      }
      System.out.println("created copyIterator, took " + (System.currentTimeMillis() - startTime) + " ms.");
      return new MemberIterator(idsToIterate, refreshMemberCache);
    }
    catch (ChainableException e) {
      // A persistence failure gives null instead of an iterator.
      return null;
    }
  }

  public de.dordedor.business.BusinessObject remove(de.dordedor.business.BusinessObject bo) throws Exception {
    Member m = (Member) bo;
    // Listeners are told only if persistence confirms the removal; on failure the member comes
    // back unchanged and no exception is thrown.
    if (memberPersistence.removeMemberFromList(m, context)) {
      m.removeFromList(((de.dordedor.business.BusinessObject) context).getIntId());
      fireRemoved(m);
    }
    System.out.println("Member after removal: " + m);
    return m;
  }


  /**
   * Returns -1 when all members are removed, otherwise the index of the first one that failed.
   * Removal events go out before persistence is called. If the bulk call fails, members are
   * removed one by one; if the third of five throws (i = 2), members 2 to 4 are announced as added
   * again and 2 is returned.
   */
  public int deleteMembers(Member[] members) throws de.dordedor.business.ChainableException {
    int i;
    for (i = 0; i < members.length; i++) {
      fireRemoved(members[i]);
    }
    if (memberPersistence.removeMembersFromList(members, context)) {
      for (i = 0; i < members.length; i++) {
        members[i].removeFromList(((de.dordedor.business.BusinessObject) context).getIntId());
      }
      return -1;
    }
    else {
      try {
        for (i = 0; i < members.length; i++) {
          remove(members[i]);
        }
        return -1;
      }
      catch (Exception e) {
        for (int j = i; j < members.length; j++) {
          fireAdded(members[j]);
        }
        return i;
      }
    }
  }

  public de.dordedor.business.BusinessObject findById(int id) {
    // Reads through the cache without storing the loaded member.
    return getMember(id, false);
  }

  private de.dordedor.business.BusinessObject getMember(int id, boolean addToCache) {
    java.lang.Integer key = new java.lang.Integer(id);
    Member m = (Member) memberCache.get(key);
    // On a cache miss the member is loaded only if its id is in this list or the context is the
    // system context; otherwise null is returned. A load error is printed and also gives null.
    if (m == null && (memberIds.contains(id) || context.isSystemContext()) ) {
      try {
        m = memberPersistence.loadMember(id);
        if (addToCache) {
          memberCache.put(key, m);
        }
      }
      catch (ChainableException e) {
        e.printStackTrace();
      }
    }
    return m;
  }

  public de.dordedor.business.BusinessObject findById(Object id) {
    // The id must be an Integer, or the cast throws ClassCastException.
    return findById(((java.lang.Integer) id).intValue());
  }

  public Member loadMember(int loc, boolean addToCache) {
    synchronized (idsLock) {
      // Positions at or past the end give null.
      if (loc < memberIds.size()) {
        return (Member) getMember(memberIds.get(loc), addToCache);
      }
      return null;
    }
  }

  public de.dordedor.business.BusinessObject findByName(String name) {
    try {
      // Looks the id up by email, then loads the member and keeps it in the cache.
      return getMember(memberPersistence.getMemberIdByEmail(name), true);
    }
    catch (ChainableException e) {
      return null;
    }
  }

  public void clear() throws Exception {
    // The in-memory list is cleared only when persistence reports success; no listener events are
    // fired.
    if (memberPersistence.removeAllMembersFromList(  ((de.dordedor.business.BusinessObject) context).getIntId()  ) ) {
      synchronized (idsLock) {
        memberIds.clear();
      }
    }
  }

  public void businessObjectAdded(de.dordedor.business.BOContainerEvent event) {
    // Containers whose ids are not loaded yet ignore the event; they read the current state when
    // they load.
    if (memberIds != null && event.getBusinessObject() instanceof Member) {
      synchronized (idsLock) {
        Member m = (Member) event.getBusinessObject();
        // The system context takes every added member once.
        if (context.isSystemContext() && (!memberIds.contains(m.getIntId()))) {
          memberIds.add(m.getIntId());
        }
        else if (m.belongsToList(((de.dordedor.business.BusinessObject) context).getIntId())) {
          int lastIndex;
          // Any existing entry is dropped and the id is appended, which moves the member to the
          // end; without filter text the last occurrence is removed, with filter text the first.
          if (memberFilter.getFilterText() == null) {
            lastIndex = this.memberIds.lastIndexOf(m.getIntId());
          }
          else {
            lastIndex = this.memberIds.indexOf(m.getIntId());
          }
          if (lastIndex != -1) {
            memberIds.remove(lastIndex);
          }
          memberIds.add(m.getIntId());
        }
      }
    }
  }

  public void businessObjectChanged(de.dordedor.business.BOContainerEvent event) {
    synchronized (idsLock) {
      if (memberIds != null && event.getBusinessObject() instanceof Member) {
        Member m = (Member) event.getBusinessObject();
        // Adds the id when the member now belongs to this list but is missing from it.
        if ( m.belongsToList( ((de.dordedor.business.BusinessObject) context).getIntId())
            && (!memberIds.contains(m.getIntId())) ) {
          memberIds.add(m.getIntId());
        }
        // Drops the id when the member left this list; the system context keeps all members.
        if ( !context.isSystemContext() && memberIds.contains(m.getIntId())
            && (!m.belongsToList( ((de.dordedor.business.BusinessObject) context).getIntId())) ) {
          int index = this.memberIds.indexOf(m.getIntId());
          if (index != -1) {
            memberIds.remove(index);
          }
        }
        java.lang.Integer key = new java.lang.Integer(m.getIntId());
        // The cached copy is replaced only if one was already cached, so change events do not grow
        // the cache.
        if (((Member) memberCache.remove(key)) != null) {
          memberCache.put(key, m);
        }
      }
    }
  }

  public void businessObjectRemoved(de.dordedor.business.BOContainerEvent event) {
    synchronized (idsLock) {
      if (memberIds != null && event.getBusinessObject() instanceof Member) {
        Member m = (Member) event.getBusinessObject();
        // A removal from the system context means the member is gone everywhere, so every
        // container drops the id and the cache entry is removed.
        if (((de.dordedor.inxmail.MemberRepository) event.getSource()).getListContext().isSystemContext()) {
          int index = this.memberIds.indexOf(m.getIntId());
          if (index != -1) {
            memberIds.remove(index);
          }
          java.lang.Integer key = new java.lang.Integer(m.getIntId());
          if (memberCache.contains(key)) {
            memberCache.remove(key);
          }
        }
        else if (event.getSource() == this) {
          int index = this.memberIds.indexOf(m.getIntId());
          if (index != -1) {
            memberIds.remove(index);
          }
        }
      }
    }
  }

  public int saveMembers(Member[] ms) throws ChainableException {
    try {
      // Returns whatever count addMembers reports; on failure the cause is printed and the same
      // exception is rethrown.
      return memberPersistence.addMembers(ms);
    }
    catch (ChainableException e) {
      System.out.println("MemberContainer received exception: " + e.getMessage());
      if (e.hasOriginException()) {
        System.out.println("Origin exception is:");
        e.getOriginException().printStackTrace();
      }
      throw e;
    }
  }

  public java.util.Date getModifiedDate(Member m) {
    try {
      // Reads the member's date for this list; a persistence failure gives null.
      return memberPersistence.getMemberDate( ((de.dordedor.business.DefaultBusinessObject) m).getIntId(), ((de.dordedor.business.BusinessObject) this.context).getIntId());
    }
    catch (ChainableException e) {
      e.printStackTrace();
      return null;
    }
  }

  public void doExport(String format) throws ChainableException {
    // Reset so an abort from an earlier export does not stop this one.
    exportAborted = false;
    PrintWriter out;
    try {
      // The export file name must have been set first, through setExportFileName or the
      // two-argument doExport.
      File f = new File(this.exportFileName);
      f.createNewFile();
      out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
      try {
        if (format.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.CSV_FORMAT)) {
          writeCsv(out);
        }
        else if (format.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.XML_FORMAT)) {
          writeXml(out);
        }
        else {
          throw new ChainableException("Export format not supported");
        }
      }
      catch (ChainableException ce) {
        // an unsupported format is ignored
      }
    }
    catch (IOException e) {
        throw new ChainableException("Error opening file '" + this.exportFileName + "'.", e);
    }
  }


  public void doExport(String exportFilename, String format) throws ChainableException {
    // Stores the name so later calls to doExport(format) write to the same file.
    this.exportFileName = exportFilename;
    doExport(format);
  }

  public String[] getSupportedExportFormats() {
    java.util.List lst = new ArrayList();
    lst.add(de.dordedor.inxmail.client.wizard.export.ExportConstants.CSV_FORMAT);
    lst.add(de.dordedor.inxmail.client.wizard.export.ExportConstants.XML_FORMAT);
    // Formats are listed as CSV first, then XML.
    return (String[]) lst.toArray(new String[] {});
  }

  public void setExportFileName(String filename) {
    this.exportFileName = filename;
  }

  private void writeCsv(PrintWriter out) {
    String separator = ",";
    String quoteDelimiter  = "\"";
    String emptyValue = "";
    java.beans.PropertyChangeSupport pcs = (java.beans.PropertyChangeSupport) Messages.get("exportPropertyChangeSupport");

    AttributeManager am = (AttributeManager) Messages.get("systemAttributeContainer");
    Collection c            = am.getAttributeNames();
    Iterator   iterator     = c.iterator();
    String     currentAttribut;
    StringBuffer sb         = new StringBuffer(200);
    List<Integer> attributeList = new ArrayList<Integer>();
    Integer    currentId    = null;

    // The header starts with email, then one quoted column per attribute name; the ids are kept in
    // the same order so each row's values line up with the header.
    sb.append(quoteDelimiter + "email"+ quoteDelimiter);
    while(iterator.hasNext())
    {
      currentAttribut = (String) iterator.next();
      sb.append(separator + quoteDelimiter + currentAttribut + quoteDelimiter);
      attributeList.add(am.getAttributeId(currentAttribut));
    }

    out.println(sb.toString());

    Member m = null;
    iterator = iterator();
    // Walks the live id list; abortExport stops it before the next member, and the rows written so
    // far stay in the file.
    while (iterator.hasNext() && !exportAborted)
    {

      sb = new StringBuffer(200);

      m = (Member) iterator.next();
      sb.append(quoteDelimiter + m.getEmail()+ quoteDelimiter);

      Iterator it = attributeList.iterator();
      while (it.hasNext())
      {

        currentId = (Integer) it.next();

        sb.append(separator + quoteDelimiter);
        try
        {
          sb.append(m.getAttribute(currentId).getValue());
        }
        catch (NullPointerException ne)
        {
          sb.append(emptyValue);
        }
        sb.append(quoteDelimiter);
      }
      out.println(sb.toString());
      // Each row is flushed and then counted once for the progress bar, matching
      // getMaxProgressValue.
      out.flush();
      pcs.firePropertyChange("updateProgressBar", false, true);
    }
    out.close();
  }

  private void writeXml(PrintWriter out) {
    java.beans.PropertyChangeSupport pcs = (java.beans.PropertyChangeSupport) Messages.get("exportPropertyChangeSupport");
    // A HashMap from attribute name to id, so attribute elements appear in its iteration order,
    // not in the order getAttributeNames returns.
    Map<String, Integer> attributeList = new HashMap<String, Integer>();
    // put into map
    AttributeManager am = (AttributeManager) Messages.get("systemAttributeContainer");
    Collection<String> c = am.getAttributeNames();
    for (String key : c) {
      attributeList.put(key, am.getAttributeId(key));
    }
    Iterator itr;
    Iterator attributeItr;

    Member m = null;

    String memberTagStart = "\t<member>";
    String memberTagEnd = "\t</member>";
    String emailTagStart = "\t\t<email>";
    String emailTagEnd = "</email>";
    String attributeTagStart = "\t\t<attribute name=\"";
    String attributeTagMiddle = "\">";
    String attributeTagEnd = "</attribute>";
    String emptyValue = "";
    String attributeKey = "";
    StringBuffer sb;

    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.println("<!DOCTYPE membercontainer SYSTEM \"membercontainer.dtd\">");
    out.println("<membercontainer>");

    itr = iterator();
    // The closing root tag is written even after an abort, so a partial export still ends with the
    // root element closed.
    while (itr.hasNext() && !exportAborted) {
      sb = new StringBuffer(200);
      m = (Member) itr.next();
      out.println(memberTagStart);
      sb.append(emailTagStart + escapeXml(m.getEmail()) + emailTagEnd);
      out.println(sb.toString());
      attributeItr = attributeList.keySet().iterator();

      while (attributeItr.hasNext()) {
        sb = new StringBuffer(200);
        attributeKey = (String) attributeItr.next();
        // Names and values are escaped because they go inside element text and a double-quoted
        // attribute.
        sb.append(attributeTagStart + escapeXml(attributeKey) + attributeTagMiddle);
        try {
          // A missing attribute throws NullPointerException and is written as an empty element.
          sb.append(escapeXml(StringUtils.neverNull(m.getAttribute(attributeList.get(attributeKey)).getValue())));
        }
        catch (NullPointerException e) {
          sb.append(emptyValue);
        }


        sb.append(attributeTagEnd);
        out.println(sb.toString());
      }
      out.println(memberTagEnd);
      pcs.firePropertyChange("updateProgressBar", false, true);
    }
    out.println("</membercontainer>");
    out.flush();
    out.close();
  }

  // replaces XML markup characters with entities; null stays null
  public static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes pass through, which suits
    // the double-quoted name attribute in writeXml.
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        default:
          escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  public String[] getExportFormatExtensions(String id) {
    String[] returnvalue = null;
    // An unknown format id gives null.
    if (id.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.CSV_FORMAT)) {
      returnvalue = new String[] {"txt", "csv"};
    }
    else if (id.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.XML_FORMAT)) {
      returnvalue = new String[] {"xml"};
    }
    return returnvalue;
  }

  public String getExportFormatDescription(String id) {
    String returnvalue = null;
    if (id.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.CSV_FORMAT)) {
      // An unknown format id gives null; the texts come from the message bundle.
      returnvalue = Messages.translate("Basic.EXPORT_FORMAT_COMMA_SEPARATED");
    }
    else if (id.equals(de.dordedor.inxmail.client.wizard.export.ExportConstants.XML_FORMAT)) {
      returnvalue = Messages.translate("Basic.EXPORT_FORMAT_XML");
    }
    return returnvalue;
  }

  public int getMaxProgressValue() {
    // Equals the number of members the export writes, since export iterates the same list and
    // fires one progress event per member; the ids must be loaded.
    return memberIds.size();
  }

  public int getProgressIncrement() {
    return 1;
  }

  public void abortExport() {
    // Checked only between members, so the member being written is finished first.
    exportAborted = true;
    return;
  }

  public String getExportObjectName() {
    return Messages.translate("MemberContainerImpl.Members");
  }


  /**
   * Reads members in position order through findById, which does not fill the cache; with
   * refreshCache each member is put into the cache under its getId().
   */
  class MemberIterator implements java.util.Iterator {
      private IntList ids;
      private int index;
      private int lastIndex;
      private boolean refreshCache;

      public MemberIterator(IntList ids, boolean refreshCache) {
        this.ids = ids;
        this.refreshCache = refreshCache;
        // Starting at -1 makes the first next() read position 0.
        index = -1;
        lastIndex = this.ids.size() - 1;
      }

      public Object next() {
        index++;
        if (index > lastIndex) {
          throw new java.util.NoSuchElementException();
        }
        Member m =  null;
        m = (Member) findById(ids.get(index));
        if (this.refreshCache) {
          memberCache.put(m.getId(), m);
        }
        return m;
      }

      public boolean hasNext() {
        return index < ids.size() - 1;
      }

      public void remove() {
        // Members cannot be removed through the iterator; use remove or deleteMembers.
        throw new UnsupportedOperationException();
      }
  }

  public void addBOContainerListener(de.dordedor.business.BOContainerListener bcl) {
    // Registers on the static list, so the listener hears events from every container.
    listeners.add(bcl);
  }

  public void removeBOContainerListener(de.dordedor.business.BOContainerListener bcl) {
    listeners.remove(bcl);
  }

  protected void fireAdded(de.dordedor.business.BusinessObject bo) {
    // The event names this container as source; businessObjectRemoved uses the source to decide
    // how far a removal reaches.
    de.dordedor.business.BOContainerEvent bce =
        new de.dordedor.business.BOContainerEvent(this, bo);
    // Listeners, this container included, run synchronously in the order they registered.
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((de.dordedor.business.BOContainerListener) it.next()).businessObjectAdded(bce);
    }
  }

  protected void fireChanged(de.dordedor.business.BusinessObject bo) {
    // Modification Event
    de.dordedor.business.BOContainerEvent boe = new de.dordedor.business.BOContainerEvent(this, bo);
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((de.dordedor.business.BOContainerListener) it.next()).businessObjectChanged(boe);
    }
  }

  protected void fireRemoved(de.dordedor.business.BusinessObject bo) {
    // Listeners run synchronously, so other containers have dropped the id when this returns.
    de.dordedor.business.BOContainerEvent bce =
        new de.dordedor.business.BOContainerEvent(this, bo);
    Iterator it = listeners.iterator();
    while (it.hasNext()) {
      ((de.dordedor.business.BOContainerListener) it.next()).businessObjectRemoved(bce);
    }
  }
}
