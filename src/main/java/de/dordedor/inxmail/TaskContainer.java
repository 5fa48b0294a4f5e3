/*
 * Holds the MailTask objects of one list context in memory. The list is loaded lazily from a task
 * persistence manager and written through to it for tasks flagged as needing saving. Most
 * accessors call populate first when the list is still null. Tasks not flagged for saving live
 * only in memory and get temporary ids counting down from Integer.MAX_VALUE. Each task's size is
 * recomputed from its content, the files it references and its subject when it is loaded, and
 * again when a SendmailAgent-owned task is updated.
 */
package de.dordedor.inxmail;

import de.dordedor.business.AbstractPersistentBOContainer;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.persistence.ListPersistence;
import de.dordedor.inxmail.persistence.ManagerNotCreatedException;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;
import de.dordedor.util.IntList;
import de.dordedor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskContainer extends AbstractPersistentBOContainer implements ContainerMarker {
    private ListPersistence persistenceManager;
    /**
     * Source of ids for tasks that are never persisted; it is decremented before use, so the first
     * such task gets Integer.MAX_VALUE - 1.
     */
    protected int tempIdCounter = Integer.MAX_VALUE;
    /**
     * Null until populate runs; isPopulated and the lazy loads in update, remove, findById,
     * iterator and size all test this.
     */
    private List tasks;
    private ListContext context;

    public TaskContainer(ListContext context) {
        super();
        this.context = context;
        try {
            // Without a manager the container cannot work, so a factory failure surfaces as an
            // unchecked exception from the constructor.
            persistenceManager = PersistenceManagerFactory.getTaskPersistenceManager();
        } catch (ManagerNotCreatedException e) {
            throw new RuntimeException("No persistence manager for TaskContainer available");
        }
    }

    /**
     * Reads all tasks from database.
     */
    public void populate() throws ChainableException {
        // The context must also be a BusinessObject, because its int id selects which task ids are
        // loaded.
        IntList list = persistenceManager.getTaskIds(((BusinessObject) context).getIntId());
        int size = list.size();
        // Replaces any earlier list, so calling populate again discards in-memory-only tasks.
        tasks = new ArrayList(size);
        MailTask task;
        for (int i = 0; i < size; i++) {
            task = persistenceManager.getTask(list.get(i));
            // Each loaded task has its size recomputed before it enters the list.
            updateTaskSize(task);
            tasks.add(task);
        }
    }

    /*
     * @see ContainerMarker#isPopulated()
     */
    public boolean isPopulated() {
        return tasks != null;
    }

    public BusinessObject createBusinessObject(String owner) {
        throw new RuntimeException("Not yet implemented");
    }

    public synchronized BusinessObject add(BusinessObject bo) throws Exception {
        throw new UnsupportedOperationException();
    }

    public synchronized BusinessObject update(BusinessObject bo) throws Exception {
        return update(bo, true);
    }

    public synchronized BusinessObject update(BusinessObject bo, boolean addIfNotError) throws Exception {
        if (tasks == null) {
            populate();
        }
        MailTask task = (MailTask) bo;
        
        // Only tasks owned by "SendmailAgent" get their size recomputed on update.
        if(task.getOwnerName().equals("SendmailAgent"))
            updateTaskSize(task);

        // contains does not populate, which is why update loads the list above before calling it.
        if (this.contains(task)) {
            if (task.isHasToSave()) {
                // A false return from updateTask throws and leaves the list unchanged. On success,
                // remove then add moves the task to the end and stores the given instance in place
                // of the equal old one.
                if (persistenceManager.updateTask(task)) {
                    this.tasks.remove(task);
                    this.tasks.add(task);
                    fireBusinessObjectChanged(task);
                } else
                    throw new ChainableException("Couldn't save mail. 1");
            } else {
                this.tasks.remove(task);
                this.tasks.add(task);
            }
            return task;
        }
        // Tasks that are not yet in the list are either inserted in the store or kept in memory
        // only.
        if (task.isHasToSave()) {
            if (persistenceManager.addTask(task)) {
                this.tasks.add(task);
                fireBusinessObjectAdded(task);
            } else
                throw new ChainableException("Couldn't save mail. 2");
        } else {
            // Unsaved tasks get a temporary id and fire no listener event.
            task.setIntId(--tempIdCounter);
            tasks.add(task);
        }

        return task;
    }

    /**
     * Lets callers notify listeners of a change without storing anything.
     */
    public void fireTaskChanged(MailTask bo) {
        fireBusinessObjectChanged(bo);
    }

    /**
     * Only MailTask objects are accepted. Persisted tasks are deleted from the store first and
     * leave the list only if that succeeds.
     */
    public synchronized BusinessObject remove(BusinessObject bo) throws Exception {
        if (!(bo instanceof MailTask))
            throw new IllegalArgumentException("Delete tasks only.");
        if (tasks == null) {
            populate();
        }
        MailTask task = (MailTask) bo;
        if (task.isHasToSave()) {
            if (persistenceManager.deleteTask(task.getIntId())) {
                this.tasks.remove(task);
                fireBusinessObjectRemoved(task);
            } else
                throw new ChainableException("Couldn't delete mail.");
        } else
            this.tasks.remove(task);
        return task;
    }

    /**
     * Scans the tasks linearly by int id; a load failure returns null, just like an id that is not
     * found.
     */
    public BusinessObject findById(int id) {
        try {
            if (tasks == null) {
                populate();
            }
            for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                DefaultBusinessObject o = (MailTask) iter.next();
                if (o.getIntId() == id)
                    return o;
            }
        } catch (ChainableException e) {
            return null;
        }
        return null;
    }

    public BusinessObject findById(Object id) {
        throw new UnsupportedOperationException();
    }

    public BusinessObject findByName(String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null when loading fails, so callers must check the result before iterating.
     */
    public synchronized Iterator iterator() {
        try {
            if (tasks == null) {
                populate();
            }
        } catch (ChainableException e) {
            e.printStackTrace();
            return null;
        }
        return tasks.iterator();
    }

    /**
     * Throws for anything that is not a MailTask. It relies on MailTask equality and expects the
     * list to be populated already.
     */
    public boolean contains(BusinessObject bo) {
        if (!(bo instanceof MailTask))
            throw new IllegalArgumentException("Check for tasks only.");

        return tasks.contains(bo);
    }

    /**
     * Returns -1 when loading fails, so that case is kept apart from an empty list.
     */
    public int size() {
        try {
            if (tasks == null) {
                populate();
            }
        } catch (ChainableException e) {
            return -1;
        }
        return tasks.size();
    }

    /**
     * Persisted tasks are deleted from the store one by one. A false return from deleteTask only
     * skips the event, and the task is still dropped from the list below.
     */
    public synchronized void clear() throws Exception {
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            MailTask task = (MailTask) iter.next();
            if (task.isHasToSave()) {
                if (persistenceManager.deleteTask(task.getIntId())) {
                    fireBusinessObjectRemoved(task);
                }
            }
        }
        tasks.clear();
    }
    
    /**
     * Size equals the HTML plus plain-text character counts, plus the byte length of each existing
     * file named in %attach(...) or %embedded-image(...) markers, plus the subject length.
     */
    private void updateTaskSize(MailTask task){
        System.out.println("Start update task size...");
        int totalTaskSize = 0;
        int sizeUplAtts = 0;
        int sizeEmbImgs = 0;
        
        String contentHTML = StringUtils.neverNull((String) task.getProperty("content:text/html"));
        String contentPlain = StringUtils.neverNull((String) task.getProperty("content:text/plain"));
        
        totalTaskSize += (contentHTML.length() + contentPlain.length());
        
        String relContentText = null;
        
        // Adds the sizes of the files referenced by %attach and %embedded-image in both contents.
        for(int con=0;con<2;con++){
            if(con == 0)
                relContentText = contentHTML;
            else
                relContentText = contentPlain;
            
            if(relContentText == null) break;
            
            int contPages = relContentText.length();
            int lastIndexFound = 0;
            int attEnd = 0;
            int embEnd = 0;
            
            // Each pass finds the next of both markers from lastIndexFound and handles the earlier
            // one; the two conditions exclude each other, so at most one branch runs per pass.
            while(contPages>lastIndexFound){
                int indFileA = relContentText.indexOf("%attach", lastIndexFound);
                int indFileE = relContentText.indexOf("%embedded-image", lastIndexFound);
                
                // An attachment's file name runs from the character after the first "(" to the
                // first "," after the marker. For example, "%attach( /tmp/a.pdf , x)" yields
                // "/tmp/a.pdf" after trimming.
                if(indFileA != -1 && ( indFileA < indFileE || indFileE==-1)) {
                    attEnd = relContentText.indexOf(",", indFileA);
                    String fileName;
                    String indElement = "(";
                    int pos = relContentText.indexOf(indElement, indFileA);
                    int begin = pos + indElement.length();
                    int end = attEnd;     
                    
                    // When no comma follows, end is -1 and the file is skipped, but scanning still
                    // moves past the marker.
                    if(begin>=0 && end>=0){ 
                        if(end < contPages){
                            if(begin<=end){
                                fileName = relContentText.substring(begin, end);
                                fileName = fileName.trim();
                                System.out.println("A fileName: " + fileName);
                                File uplFile = new File(fileName);
                                if(uplFile.exists()){
                                    System.out.println("Found attachment: " + fileName + " size: " + uplFile.length() + " Bytes");
                                    totalTaskSize += uplFile.length();
                                }                            
                            }
                        }
                    }
                    // Advancing past the marker text makes the next indexOf find the following
                    // occurrence instead of the same one.
                    lastIndexFound = indFileA + "%attach".length();	
                }
                // An embedded image's name runs from the first "(" to the first ")" after the
                // marker. For example, "%embedded-image(img.png)" yields "img.png".
                if(indFileE != -1 && ( indFileA > indFileE || indFileA==-1)) {
                    embEnd = relContentText.indexOf(")", indFileE);
                    String fileName;
                    String indElement = "(";
                    int pos = relContentText.indexOf(indElement, indFileE);
                    int begin = pos + indElement.length();
                    int end = embEnd;     
                    
                    if(begin>=0 && end>=0){ 
                        if(end < contPages){
                            if(begin<=end){
                                fileName = relContentText.substring(begin, end);
                                fileName = fileName.trim();
                                System.out.println("E fileName: " + fileName);
                                File uplFile = new File(fileName);
                                if(uplFile.exists()){
                                    System.out.println("Found embedded image: " + fileName + " size: " + uplFile.length() + " Bytes");
                                    totalTaskSize += uplFile.length();
                                }                            
                            }
                        }
                    }
                    lastIndexFound = indFileE + "%embedded-image".length();	
                }
                // Neither marker remains in this content, so scanning stops.
                if(indFileA == -1 && indFileE == -1)
                    break;
            }
        }
        
        // Mail Subject length.
        if ((String) task.getProperty("subject") != null)
            totalTaskSize += ((String) task.getProperty("subject")).length();        
        // The total mixes character counts for the texts with byte counts for the files.
        task.setSize(totalTaskSize);
        
        System.out.println("Task size updated. Total size: " + totalTaskSize + " Bytes");
    }
}
