/*
 * Stores mailing-list members in three SQL tables: member (ID, e-mail), member_attribute (member
 * ID, attribute ID, value) and member_list (list ID, member ID, subscription time in
 * milliseconds). Every statement is built as SQL text in StringBuffers from the shared pool and
 * run on connections taken from and returned to the superclass. Most writes queue several
 * statements with addBatch on a connection with auto-commit off, then commit them together or roll
 * back on a BatchUpdateException. New member IDs come from an in-memory counter seeded from the
 * table's highest ID. Reads rebuild a Member from all three tables, or return an IntList of member
 * IDs; findMemberIdsInList serves those IDs from a per-list cache filled in one pass.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.StringBufferPool;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.sendmail.SendmailFormats;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.util.IntList;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Connections (getConnection, returnConnection), the close helpers and escapeSql are inherited, so
 * every method here only builds SQL text and drives the JDBC calls around it.
 */
public abstract class MemberRepository extends AbstractDatabasePersistence implements MemberPersistence {

    /**
     * One pool shared by all instances; each method takes a buffer with acquire and empties it
     * with delete(0, length) before building the next statement in it.
     */
    protected static final StringBufferPool bufferPool = (StringBufferPool) Messages.get("stringBufferPool");

    /**
     * Highest member ID handed out by this instance so far; in this class it changes only inside
     * the synchronized nextMemberId and loadLastMemberId, so IDs are unique among callers sharing
     * this instance.
     */
    protected int     lastMemberId;
    /**
     * Maps an Integer list ID to the IntList of member IDs subscribed to that list, with the
     * system list context ID mapped to every member ID; stays null until initListCache runs.
     */
    protected Map     listMembers;

    /**
     * Condition fragments begin with AND, so they only work after a WHERE already present in the
     * base query; those ending in an open quote or parenthesis need the caller to append the value
     * and the closing characters.
     */
    protected static final String ATTRIBUTE_ID_CONDITION     = "AND member_attribute.attribute_id = ";
    protected static final String ATTRIBUTE_VALUE_CONDITION = "AND member_attribute.attribute_value = '";
    protected static final String ATTRIBUTE_VALUE_LIKE_CONDITION = "AND member_attribute.attribute_value LIKE '%";
    protected static final String MEMBER_ID_CONDITION        = " AND member_id = ";
    protected static final String MEMBER_ID_IN_CONDITION        = " AND member_id IN (";
    /**
     * Leaves the subquery open: the caller appends the list ID and then ')' so the outer query
     * keeps only members subscribed to that list.
     */
    protected static final String MEMBER_IN_LIST_CONDITION   = " AND member.member_id IN ( SELECT member_list.member_id FROM member_list WHERE member_list.list_id = ";
    protected static final String ATTRIBUTE_VALUE_UPPER_LIKE_CONDITION = "AND UPPER(member_attribute.attribute_value) LIKE UPPER('%";
    protected static final String ATTRIBUTE_VALUE_UPPER_EQUALS_CONDITION = "AND UPPER(member_attribute.attribute_value) = UPPER('";
    protected static final String ASC_ORDER           = "ASC";
    /**
     * Delete fragments end in "= " or "IN (", so the caller appends one ID or a comma list closed
     * by ')'.
     */
    protected static final String DELETE_MEMBER_BY_ID = "DELETE FROM member WHERE member_id = ";
    protected static final String DELETE_MEMBERS_BY_IDS = "DELETE FROM member WHERE member_id IN (";
    protected static final String DELETE_ATTRIBUTES_BY_MEMBER_ID = "DELETE FROM member_attribute WHERE member_id = ";
    protected static final String DELETE_ATTRIBUTES_BY_MEMBER_IDS = "DELETE FROM member_attribute WHERE member_id IN (";
    protected static final String DELETE_LIST_SUBSCRIPTION_BY_MEMBER_ID = "DELETE FROM member_list WHERE member_id = ";
    protected static final String DELETE_LIST_SUBSCRIPTIONS_BY_MEMBER_IDS = "DELETE FROM member_list WHERE member_id IN (";
    protected static final String DELETE_LIST_SUBSCRIPTIONS_BY_LIST_ID = "DELETE FROM member_list WHERE list_id = ";
    protected static final String DESC_ORDER          = "DESC";
    protected static final String EMAIL_COLUMN        = "email";
    /**
     * Insert fragments give no column names, so values must follow table column order: member (ID,
     * e-mail), member_attribute (member ID, attribute ID, value), member_list (list ID, member ID,
     * time in ms).
     */
    protected static final String INSERT_ATTRIBUTE = "INSERT INTO member_attribute VALUES ( ";
    protected static final String INSERT_LIST_SUBSCRIPTION = "INSERT INTO member_list VALUES ( ";
    protected static final String INSERT_MEMBER = "INSERT INTO member VALUES ";
    protected static final String ORDER_BY_ATTRIBUTE_VALUE    = "ORDER BY member_attribute.attribute_value ";
    protected static final String ORDER_BY_EMAIL = "ORDER BY member.member_email ";
    protected static final String ORDER_BY_MEMBER_ID = "ORDER BY member.member_id ";
    protected static final String SELECT_ATTRIBUTES_BY_MEMBER_ID = "SELECT attribute_id, attribute_value FROM member_attribute WHERE member_id = ";
    protected static final String COUNT_MEMBERS = "SELECT COUNT (*) FROM member";
    protected static final String SELECT_ATTRIBUTE_MEMBERS = "SELECT DISTINCT member.member_id, member_attribute.attribute_value FROM member, member_attribute WHERE member.member_id = member_attribute.member_id AND member_attribute.attribute_id = ";
    protected static final String SELECT_MEMBERS_WITH_EMAIL = "SELECT DISTINCT member.member_id, member.member_email FROM member ";
    protected static final String SELECT_LIST_IDS_BY_MEMBER_ID = "SELECT list_id FROM member_list WHERE member_id = ";
    protected static final String SELECT_ALL_LIST_SUBSCRIPTIONS = "SELECT list_id, member_id FROM member_list";
    protected static final String SELECT_SUBSCRIPTION_DATE = "SELECT list_subscription_date FROM member_list WHERE list_id = ";
    protected static final String SELECT_EMAIL_BY_MEMBER_ID = "SELECT member_email FROM member WHERE member_id = ";
    protected static final String SELECT_ALL_MEMBER_IDS = "SELECT member_id FROM member";
    protected static final String SELECT_MEMBER_ATTRIBUTE_VALUES = "SELECT member.member_id, member_attribute.attribute_value FROM member, member_attribute WHERE member.member_id = member_attribute.member_id ";
    protected static final String SELECT_MEMBERS = "SELECT member.member_id, member.member_email FROM member ";
    protected static final String SELECT_MEMBER_IDS_BY_EMAIL_LIKE = "SELECT member_id FROM member WHERE member_email LIKE ";
    protected static final String SELECT_LIST_MEMBERS = "SELECT member.member_id, member.member_email FROM member, member_list WHERE member.member_id = member_list.member_id AND member_list.list_id = ";
    /**
     * Ends with an opening quote that the e-mail literal is meant to follow;
     * WHERE_MEMBER_ID_SUFFIX starts with the matching closing quote.
     */
    protected static final String UPDATE_MEMBER_EMAIL = "UPDATE member SET member_email = '";
    protected static final String WHERE_EMAIL_EQUALS = "WHERE member.member_email = '";
    protected static final String WHERE_EMAIL_LIKE = "WHERE member.member_email LIKE '%";
    protected static final String WHERE_EMAIL_UPPER_LIKE = "WHERE UPPER(member.member_email) LIKE UPPER('%";
    protected static final String WHERE_EMAIL_UPPER_EQUALS = "WHERE UPPER(member.member_email) = UPPER('";
    protected static final String WHERE_MEMBER_ID_SUFFIX     = "' WHERE member_id = ";

    /**
     * loadLastMemberId needs the connection setup done by super, and it must run before any add so
     * that new IDs continue above those already stored.
     */
    public MemberRepository(String systemId) throws ChainableException {
        super (systemId);
        loadLastMemberId();
    }

    public void init() {}

    /**
     * Inserts the member row, one row per attribute and one subscription row per list ID in a
     * single batch and commit, always under a fresh ID from nextMemberId. Returns true after the
     * commit; on a BatchUpdateException it rolls back and either throws "Member already exists."
     * or returns false, depending on the update counts.
     */
    public boolean addMember(Member member) throws ChainableException {
        boolean ret = false;
        StringBuffer buff = bufferPool.acquire();
        buff.ensureCapacity(500);
        Connection connection = null;
        Statement statement = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            // The ID is taken before the batch runs, so a failed insert still advances
            // lastMemberId and the next member gets the following number.
            member.setId(new Integer(nextMemberId()));
            int memberId = ((DefaultBusinessObject) member).getIntId();
            buff.append(INSERT_MEMBER);
            buff.append(' ').append('(').append(' ');
            buff.append(memberId);
            buff.append(',').append(' ');
            buff.append(escapeSql(member.getEmail(), true, false));
            buff.append(' ').append(')');
            // Only the text built so far is queued, so the same buffer can be cleared and reused
            // for the attribute and list rows below.
            statement.addBatch(buff.substring(0));
            // getAttributeMap's result is cast to a Collection and iterated; each attribute
            // becomes one member_attribute row holding the member ID, attribute ID and escaped
            // value.
            for (MemberAttribute attribute : (Collection<MemberAttribute>) member.getAttributeMap()) {
                buff.delete(0, buff.length());
                buff.append(INSERT_ATTRIBUTE);
                buff.append(((DefaultBusinessObject) member).getIntId()).append(',');
                buff.append(attribute.getAttributeId()).append(',');
                buff.append(escapeSql(attribute.getValue(), true, false)).append(')');
                statement.addBatch(buff.substring(0));
            }

            // Each list ID gets a member_list row stamped with System.currentTimeMillis at build
            // time; getMemberDate and the subscriptionDate filter read this number back.
            for (Iterator listIter = member.getListIdList().iterator(); listIter.hasNext(); ) {
                buff.delete(0, buff.length());
                buff.append(INSERT_LIST_SUBSCRIPTION);
                buff.append(listIter.next()).append(',').append(' ');
                buff.append(memberId).append(',').append(' ');
                buff.append(System.currentTimeMillis()).append(' ').append(')');
                statement.addBatch(buff.substring(0));
            }
            try {
                statement.executeBatch();
                connection.commit();
                ret = true;
                // Change flags are reset only after the commit, so after a failed insert the
                // member still reports its changes.
                member.resetChanged();
            } catch (BatchUpdateException bue) {
                System.out.println("Adding member " + memberId +
                    " failed: " + bue.getMessage());
                System.out.println("Running rollback...");
                try {
                    connection.rollback();
                } catch (SQLException e) {
                    System.out.println("Rollback failed.");
                } finally {
                    // an empty update count means the member row itself was rejected
                    if (bue.getUpdateCounts().length == 0) {
                        // Thrown from the finally block, so it follows the rollback attempt even
                        // when the rollback itself failed; with a non-empty count array the method
                        // returns false instead.
                        throw new ChainableException("Member already exists.");
                    }
                }
            }
        } catch (SQLException sqle) {
            // Covers SQL errors outside the batch run, such as getting the connection or creating
            // the statement.
            throw new ChainableException("A database error occurred.", sqle);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
        }
        return ret;
    }

    /**
     * Queues the rows of every member in one batch with one commit. Returns -1 when all are
     * stored; if the batch fails, it rolls everything back and returns the array position of the
     * member whose statements include the failing one. Members that already carry a non-zero ID
     * keep it; the others get one from nextMemberId.
     */
    public int addMembers(Member[] members) throws ChainableException {
        int retValue = -1;
        Connection connection = null;
        Statement statement = null;
        try {
            StringBuffer buff = bufferPool.acquire();
            Member member = null;
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            int nloops;
            // loops[j] counts the statements queued for member j (one member row, plus its
            // attributes, plus its list rows), so a failing statement's position can be mapped
            // back to its member.
            int[] loops = new int[members.length];
            for (int j = 0; j < members.length; j++) {
                nloops = 0;
                member = members[j];
                // Zero marks a member without an ID; nextMemberId never returns zero, because the
                // counter starts at zero or above and is pre-incremented.
                if (((DefaultBusinessObject) member).getIntId() == 0) {
                    ((DefaultBusinessObject) member).setIntId(nextMemberId());
                }
                buff.delete(0, buff.length());
                buff.append(INSERT_MEMBER).append(' ').append('(').append(' ');
                buff.append(((DefaultBusinessObject) member).getIntId()).append(',');
                buff.append(escapeSql(member.getEmail(), true, false)).append(')');
                statement.addBatch(buff.substring(0));
                nloops++;

                if (member.getAttributeMap().size() > 0) {
                    for (Iterator i = member.getAttributeMap().iterator(); i.hasNext(); ) {
                        MemberAttribute attribute = (MemberAttribute) i.next();
                        buff.delete(0, buff.length());
                        buff.append(INSERT_ATTRIBUTE);
                        buff.append(((DefaultBusinessObject) member).getIntId()).append(',');
                        buff.append(attribute.getAttributeId()).append(',');
                        buff.append(escapeSql(attribute.getValue(), true, false)).append(')');
                        statement.addBatch(buff.substring(0));
                        nloops++;
                    }
                }

                for (Iterator i = member.getListIdList().iterator(); i.hasNext(); ) {
                    buff.delete(0, buff.length());
                    buff.append(INSERT_LIST_SUBSCRIPTION);
                    buff.append(i.next()).append(',');
                    buff.append(((DefaultBusinessObject) member).getIntId()).append(',');
                    buff.append(System.currentTimeMillis()).append(')');
                    statement.addBatch(buff.substring(0));
                    nloops++;
                }
                loops[j] = nloops;
            }
            // All statements are queued at this point, so the buffer goes back to the pool before
            // the batch runs.
            bufferPool.release(buff);
            try {
                // member holds the last array element here, so the log shows the last member's ID;
                // it is null only for an empty array, and then an empty batch is executed.
                if (member != null) {
                    System.out.println("Adding members " +
                        ((DefaultBusinessObject) member).getIntId() + " in batch update mode.");
                }
                statement.executeBatch();
                connection.commit();
                System.out.println("Successfully commited batch update.");
            } catch (BatchUpdateException bue) {
                // updateCounts.length is taken as the number of statements that ran before the
                // failing one.
                int[] updateCounts = bue.getUpdateCounts();
                // find the member whose statements contain the first failed one
                int last = updateCounts.length;
                int i = 0;
                retValue = 0;
                // Subtracts each member's statement count until the remainder drops below zero.
                // Example: loops {3, 2, 4} and 4 counts: 4-3=1 gives retValue 1, then 1-2=-1
                // stops; failing statement 4 (0-based) is the second one of member 1. With loops
                // {3, 2} and 3 counts: 3-3=0 still counts, so retValue is 1, matching statement 3
                // as member 1's first.
                while ((last -= loops[i++]) > -1) {
                    retValue++;
                }
                // The whole batch is rolled back, so no member from this call remains stored, but
                // the IDs set above stay on the Member objects and are reused by the zero check if
                // the same array is submitted again.
                member = members[retValue];
                System.out.println("Member at position " + retValue + " with e-mail " + member.getEmail() +
                    " caused an exception: " + bue.getMessage());
                try {
                    System.out.println("running rollback");
                    connection.rollback();
                } catch (SQLException e) {
                    System.out.println("Rollback failed.");
                }
            }
        } catch (SQLException sqle) {
            throw new ChainableException("A database error occurred.", sqle);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
        }

        // -1 means every member was committed; any other value is the position of the member that
        // failed.
        return retValue;
    }

    /**
    Create a new member ID, one above the highest ID handed out so far.
    */
    protected synchronized int nextMemberId() {
        // Pre-increment: after loadLastMemberId finds a maximum of 41, the first call returns 42;
        // on an empty table the first ID is 1.
        return ++lastMemberId;
    }

    protected synchronized void loadLastMemberId() throws ChainableException {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        int lastId = 0;

        try {
            connection = getConnection();
            statement = connection.createStatement();
            // MAX over an empty table yields SQL NULL, which getInt reports as 0; Math.max then
            // keeps the counter at zero or above.
            resultSet = statement.executeQuery("SELECT MAX(member_id) FROM member");
            if (resultSet.next()) {
                lastMemberId = Math.max(resultSet.getInt(1), 0);
            }
        } catch (SQLException e) {
            throw new ChainableException("Error reading last member ID from database", e);
        } finally {
            closeResultSetAndStatement (resultSet, statement);
            returnConnection (connection);
        }
    }

    /**
     * Writes only what changed: the e-mail if flagged, every dirty attribute, and the differences
     * in list subscriptions, all in one batch. Returns true after the commit. On a
     * BatchUpdateException it rolls back and returns false; if the rollback fails, that
     * SQLException is rethrown and wrapped with the member in the message.
     */
    public boolean updateMember(Member member) throws ChainableException {
        boolean ret = false;
        Connection connection = null;
        Statement statement = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            StringBuffer buff = bufferPool.acquire();
            if (member.isEmailChanged()) {
                // The trailing quote of UPDATE_MEMBER_EMAIL and the leading quote of
                // WHERE_MEMBER_ID_SUFFIX are both cut off, so escapeSql's output sits between them
                // as the value, giving UPDATE member SET member_email = <escaped> WHERE member_id
                // = 12.
                buff.append(UPDATE_MEMBER_EMAIL, 0, UPDATE_MEMBER_EMAIL.length() - 1);
                buff.append(escapeSql(member.getEmail(), true, false));
                buff.append(WHERE_MEMBER_ID_SUFFIX, 1, WHERE_MEMBER_ID_SUFFIX.length());
                buff.append(((DefaultBusinessObject) member).getIntId());
                statement.addBatch(buff.substring(0));
                System.out.println("Update Member: " + buff.substring(0));
            }
            for (Iterator i = member.getAttributeMap().iterator(); i.hasNext(); ) {
                MemberAttribute attribute = (MemberAttribute) i.next();
                if (attribute.isDirty()) {
                    attribute.getValue();
                    // Delete-then-insert replaces any stored rows for this attribute ID and also
                    // works when the member had none, so no separate insert or update case is
                    // needed.
                    buff.delete(0, buff.length());
                    buff.append(DELETE_ATTRIBUTES_BY_MEMBER_ID);
                    buff.append(((DefaultBusinessObject) member).getIntId()).append(' ');
                    buff.append(ATTRIBUTE_ID_CONDITION);
                    buff.append(attribute.getAttributeId());
                    statement.addBatch(buff.substring(0));
                    buff.delete(0, buff.length());
                    buff.append(INSERT_ATTRIBUTE);
                    buff.append(((DefaultBusinessObject) member).getIntId()).append(',');
                    buff.append(attribute.getAttributeId()).append(',');
                    buff.append(escapeSql(attribute.getValue(), true, false)).append(')');
                    statement.addBatch(buff.substring(0));
                }
            }

            if (member.isListsChanged()) {
                // The change list compares against the subscriptions read on a separate connection
                // before this batch runs; it only adds statements here and executes nothing.
                List updateStatements = buildListSubscriptionChanges(member);
                String nextUpdateStatement;
                for (Iterator i = updateStatements.iterator(); i.hasNext(); ) {
                    nextUpdateStatement = (String) i.next();
                    statement.addBatch(nextUpdateStatement);
                }
            }
            bufferPool.release(buff);
            try {
                statement.executeBatch();
                connection.commit();
                // Change and dirty flags are cleared only after the commit, so a failed update
                // leaves the same set marked for a retry.
                member.resetChanged();
                for (Iterator i = member.getAttributeMap().iterator(); i.hasNext(); ) {
                    ((MemberAttribute) i.next()).clearDirty();
                }
                ret = true;
                System.out.println("Successfully commited batch update.");
            } catch (BatchUpdateException bue) {
                System.out.println("Batch update of member " +
                    ((DefaultBusinessObject) member).getIntId() +
                    " failed: " + bue.getMessage());
                System.out.println("Running rollback...");
                try {
                    connection.rollback();
                } catch (SQLException e) {
                    System.out.println("Rollback failed.");
                    // Rethrown into the outer catch, which wraps it in a ChainableException; in
                    // that case the method neither returns false nor clears any flags.
                    throw e;
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new ChainableException("Error updating member " + member, sqle);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
        }
        return ret;
    }

    /**
     * Reads the member's stored list IDs and compares them with member's own list IDs, returning
     * SQL text without running it: a DELETE for each stored list the member no longer belongs to
     * and an INSERT stamped with the current time for each new one. Example: stored {1, 2}, member
     * {2, 3} gives a delete for list 1 and an insert for list 3; list 2 produces nothing.
     */
    protected synchronized List buildListSubscriptionChanges(Member member)
    throws ChainableException {
        IntList listIds = new IntList();
        List listChanges = new ArrayList();
        int id = 0;
        StringBuffer buff = bufferPool.acquire();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            buff.append(SELECT_LIST_IDS_BY_MEMBER_ID);
            buff.append(((DefaultBusinessObject) member).getIntId());
            connection = getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(buff.substring(0));
            while (resultSet.next()) {
                listIds.add(resultSet.getInt(1));
            }
        } catch (SQLException e) {
            throw new ChainableException("Couldn't read member list subscriptions.", e);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }

        int[] previouslySubscribedListIds = listIds.toArray();
        for (int i = 0; i < previouslySubscribedListIds.length; i++) {
            id = previouslySubscribedListIds[i];
            if (! member.belongsToList(id)) {
                buff.delete(0, buff.length());
                buff.append(DELETE_LIST_SUBSCRIPTIONS_BY_LIST_ID).append(id);
                // MEMBER_ID_CONDITION starts with a space, giving DELETE FROM member_list WHERE
                // list_id = 7 AND member_id = 12.
                buff.append(MEMBER_ID_CONDITION).append(((DefaultBusinessObject) member).getIntId());
                listChanges.add(buff.substring(0));
            }
        }

        for (Iterator i = member.getListIdList().iterator(); i.hasNext(); ) {
            id = ((Integer) i.next()).intValue();
            if (! listIds.contains(id)) {
                buff.delete(0, buff.length());
                buff.append(INSERT_LIST_SUBSCRIPTION);
                buff.append(id).append(',').append(' ');
                buff.append(((DefaultBusinessObject) member).getIntId()).append(',').append(' ');
                buff.append(System.currentTimeMillis()).append(' ').append(')');
                listChanges.add(buff.substring(0));
            }
        }
        System.out.println(listChanges);
        return listChanges;
    }

    /**
     * Removes the given members' subscriptions to listContext in one batch. In the system context
     * it also deletes their attribute rows, their member rows and all their other subscriptions.
     * Returns true after the commit, false after a rolled-back batch failure, and throws on other
     * SQL errors.
     */
    public boolean removeMembersFromList(Member[] members, ListContext listContext) throws ChainableException {
        boolean ret = false;
        Connection connection = null;
        Statement statement = null;
        try {
            StringBuffer buff = bufferPool.acquire();
            Member member = null;
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();

            buff.delete(0, buff.length());
            buff.append(DELETE_LIST_SUBSCRIPTIONS_BY_LIST_ID).append(((BusinessObject) listContext).getIntId());
            // Each ID is followed by a comma and the list is closed with 0, which no assigned ID
            // equals: members 5 and 9 give IN (5,9,0), and an empty array gives IN (0), which
            // matches nothing.
            buff.append(MEMBER_ID_IN_CONDITION);
            for (int i = 0; i < members.length; i++) {
                buff.append(((DefaultBusinessObject) members[i]).getIntId()).append(',');
            }
            buff.append('0').append(')');
            statement.addBatch(buff.substring(0));

            // System-context removal deletes the members themselves: attribute rows go first, then
            // member rows, then subscriptions to any list, all within the same commit.
            if (listContext.isSystemContext()) {
                buff.delete(0, buff.length());
                buff.append(DELETE_ATTRIBUTES_BY_MEMBER_IDS);
                for (int i = 0; i < members.length; i++) {
                    buff.append(((DefaultBusinessObject) members[i]).getIntId()).append(',');
                }
                buff.append('0').append(')');
                statement.addBatch(buff.substring(0));

                buff.delete(0, buff.length());
                buff.append(DELETE_MEMBERS_BY_IDS);
                for (int i = 0; i < members.length; i++) {
                    buff.append(((DefaultBusinessObject) members[i]).getIntId()).append(',');
                }
                buff.append('0').append(')');
                statement.addBatch(buff.substring(0));

                buff.delete(0, buff.length());
                buff.append(DELETE_LIST_SUBSCRIPTIONS_BY_MEMBER_IDS);
                for (int i = 0; i < members.length; i++) {
                    buff.append(((DefaultBusinessObject) members[i]).getIntId()).append(',');
                }
                buff.append('0').append(')');
                statement.addBatch(buff.substring(0));
            }
            bufferPool.release(buff);

            try {
                System.out.println("Deleting " + members.length + " member(s) in batch update mode.");
                statement.executeBatch();
                connection.commit();
                ret = true;
                System.out.println("Successfully commited batch update.");
            } catch (BatchUpdateException bue) {
                try {
                    System.out.println("running rollback");
                    connection.rollback();
                } catch (SQLException e) {
                    System.out.println("Rollback failed.");
                }
            }
        } catch (SQLException sqle) {
            throw new ChainableException("A database error occurred.", sqle);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
        }

        return ret;
    }

    /**
     * In the system context a member is deleted together with its attributes and subscriptions; in
     * any other list context only that one subscription is removed and the member stays stored.
     */
    public boolean removeMemberFromList(Member member, ListContext listContext) throws ChainableException {
        boolean ret = false;
        if (listContext.isSystemContext()) {
            if (deleteMember(member)) {
                ret = true;
            }
        } else {
            if (deleteMemberFromList(member, listContext)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Deletes the member's subscriptions, attributes and member row in one batch, so the dependent
     * rows go before the row they refer to. Returns false after a failed batch that rolled back,
     * and throws when the rollback itself fails.
     */
    protected boolean deleteMember(Member member) throws ChainableException {
        boolean ret = false;
        int memberId = ((DefaultBusinessObject) member).getIntId();
        Connection connection = null;
        Statement statement = null;
        StringBuffer buff = bufferPool.acquire();

        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            buff.append(DELETE_LIST_SUBSCRIPTION_BY_MEMBER_ID);
            buff.append(memberId);
            statement.addBatch(buff.substring(0));
            buff.delete(0, buff.length());
            buff.append(DELETE_ATTRIBUTES_BY_MEMBER_ID);
            buff.append(memberId);
            statement.addBatch(buff.substring(0));
            buff.delete(0, buff.length());
            buff.append(DELETE_MEMBER_BY_ID);
            buff.append(memberId);
            statement.addBatch(buff.substring(0));

            try {
                System.out.println("Deleting member " + memberId + " from database.");
                statement.executeBatch();
                connection.commit();
                ret = true;
                System.out.println("Successfully deleted member.");
            } catch (BatchUpdateException bue) {
                System.out.println("Deleting member " + memberId + " failed: " +
                    bue.getMessage());
                System.out.println("Running rollback...");
                try {
                    connection.rollback();
                } catch (SQLException e) {
                    System.out.println("Rollback failed.");
                    throw new ChainableException("Couldn't delete member.", bue);
                }
            }
        } catch (SQLException sqle) {
            throw new ChainableException("Couldn't delete member.", sqle);
        } finally {
            closeStatement(statement);
            returnConnection(connection);
            bufferPool.release(buff);
        }
        return ret;
    }

    /**
     * Deletes one subscription with a single executeUpdate and commits. Returns true only when
     * exactly one row was removed, so a member that was not subscribed yields false. On an SQL
     * error it rolls back and returns false, or throws if the rollback fails.
     */
    protected boolean deleteMemberFromList(Member member, ListContext listContext) throws ChainableException {
        boolean ret = false;
        Connection connection = null;
        Statement statement = null;
        StringBuffer buff = bufferPool.acquire();
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            buff.append(DELETE_LIST_SUBSCRIPTIONS_BY_LIST_ID).append(((BusinessObject) listContext).getIntId());
            buff.append(MEMBER_ID_CONDITION).append(((DefaultBusinessObject) member).getIntId());
            System.out.println("Deleting member " + ((DefaultBusinessObject) member).getIntId() +
                " from list " + ((BusinessObject) listContext).getIntId());

            statement = connection.createStatement();
            int updateCount = statement.executeUpdate(buff.substring(0));
            connection.commit();
            if (updateCount == 1) {
                ret = true;
                System.out.println("Successfully deleted member.");
            }
        } catch (SQLException sqle) {
            try {
                System.out.println("Deleting list subscription failed: " + sqle.getMessage());
                System.out.println("Running rollback...");
                connection.rollback();
            } catch (SQLException e) {
                System.out.println("Rollback failed.");
                throw new ChainableException("Couldn't delete list subscription.", sqle);
            }
        } finally {
            closeStatement(statement);
            returnConnection(connection);
            bufferPool.release(buff);
        }
        return ret;
    }

    /**
     * Deletes every subscription to listId in one statement and commits; on an SQL error it rolls
     * back and returns false, throwing only if the rollback fails as well.
     */
    public boolean removeAllMembersFromList(int listId) throws ChainableException {
        boolean ret = false;
        Connection connection = null;
        Statement statement = null;
        StringBuffer buff = bufferPool.acquire();
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            buff.append(DELETE_LIST_SUBSCRIPTIONS_BY_LIST_ID).append(listId);
            statement = connection.createStatement();
            int updateCount = statement.executeUpdate(buff.substring(0));
            connection.commit();
            if (updateCount == 1) {
                ret = true;
            }
        } catch (SQLException sqle) {
            try {
                System.out.println("Deleting list subscription failed: " + sqle.getMessage());
                System.out.println("Running rollback...");
                connection.rollback();
            } catch (SQLException e) {
                System.out.println("Rollback failed.");
                throw new ChainableException("Couldn't delete list subscription.", sqle);
            }
        } finally {
            closeStatement(statement);
            returnConnection(connection);
            bufferPool.release(buff);
        }
        return ret;
    }

    /**
     * Rebuilds a member with three queries on one statement: the e-mail, then the attribute rows,
     * then the list IDs. Returns null when no member row has this ID. Attributes are marked clean
     * and change flags are reset, so a following updateMember writes only edits made after
     * loading.
     */
    public Member loadMember(int memberId) throws ChainableException {
        Member member = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        StringBuffer buff = bufferPool.acquire();
        try {
            connection = getConnection();
            buff.append(SELECT_EMAIL_BY_MEMBER_ID);
            buff.append(memberId);
            statement = connection.createStatement();
            resultSet = statement.executeQuery(buff.substring(0));
            if (resultSet.next()) {
                member = new Member(resultSet.getString(1));
            }
            // The first result set is closed before the same statement runs the next query.
            closeResultSet(resultSet);

            if (member != null) {
                member.setId(new Integer(memberId));
                buff.delete(0, buff.length());
                buff.append(SELECT_ATTRIBUTES_BY_MEMBER_ID).append(memberId);
                resultSet = statement.executeQuery(buff.substring(0));
                MemberAttribute attribute = null;
                while (resultSet.next()) {
                    attribute = new MemberAttribute(new Integer(resultSet.getInt(1)), resultSet.getString(2));
                    attribute.clearDirty();
                    member.addAttribute(attribute);
                }
                closeResultSet(resultSet);

                buff.delete(0, buff.length());
                buff.append(SELECT_LIST_IDS_BY_MEMBER_ID).append(memberId);
                resultSet = statement.executeQuery(buff.substring(0));
                while (resultSet.next()) {
                    member.addToList(resultSet.getInt(1));
                }
                member.resetChanged();
            }

        } catch (SQLException sqle) {
            System.out.println("sqle in getMember: " + sqle.getMessage());
            throw new ChainableException("Error retreiving member " + memberId, sqle);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
            bufferPool.release(buff);
        }
        return member;
    }

    /**
     * Returns the first matching member's ID, or 0 when none matches; the e-mail goes through LIKE
     * with an IGNORE CASE suffix, so the SQL dialect must accept that clause.
     */
    public int getMemberIdByEmail(String email) throws ChainableException {
        int memberId = 0;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            StringBuffer buff = bufferPool.acquire();
            buff.append(SELECT_MEMBER_IDS_BY_EMAIL_LIKE);
            buff.append(escapeSql(email, true, true));
            buff.append(" IGNORE CASE");
            connection = getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(buff.substring(0));
            if (resultSet.next()) {
                memberId = Math.max(0, resultSet.getInt(1));
            }
            bufferPool.release(buff);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new ChainableException("Error retreiving ID for e-mail " + email);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
        return memberId;
    }

    /**
     * Turns the stored millisecond value into a Date; returns null when the member has no
     * subscription row for that list.
     */
    public Date getMemberDate(int memberId, int listId) throws ChainableException {
        Date memberDate = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer buff = bufferPool.acquire();
            buff.append(SELECT_SUBSCRIPTION_DATE);
            buff.append(listId);
            buff.append(MEMBER_ID_CONDITION).append(memberId);
            connection = getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(buff.substring(0));
            if (resultSet.next()) {
                memberDate = new Date(resultSet.getLong(1));
            }
            bufferPool.release(buff);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new ChainableException("Error retreiving list subscription date for member " +
                memberId + " of list " + listId, sqle);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
        return memberDate;
    }

    /**
     * With no filter text, "email" or "id", returns the IDs from buildMemberIdQuery in that order.
     * For any other text, which is taken as an attribute name, it first takes members ordered by
     * that attribute's value. It then adds members with no row for the attribute from a second ID
     * query. isEnabled selects ascending order.
     */
    public IntList findMemberIds(MemberFilter memberFilter) throws ChainableException {
        String commandString = memberFilter.getFilterText();
        boolean ascending = memberFilter.isEnabled();
        boolean isInSystemContext = memberFilter.getListContext().isSystemContext();
        IntList idList = new IntList(100);
        String myCommandString = null;
        final String query;
        if (commandString == null ||
            commandString.equals(EMAIL_COLUMN) || commandString.equals("id")) {
            query = buildMemberIdQuery(memberFilter);
        } else {
            query = buildAttributeSortQuery(memberFilter);
        }
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        int memberId;
        try {
            connection = getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(query);
            while (resultSet.next()) {
                idList.add(resultSet.getInt(1));
            }
            closeResultSet(resultSet);

            // members without a value for the sort attribute are added at the start or the end
            if ((commandString != null) && !EMAIL_COLUMN.equals(commandString)) {
                resultSet = statement.executeQuery(buildMemberIdQuery(memberFilter));
                while (resultSet.next()) {
                    memberId = resultSet.getInt(1);

                    // Skips members already found; for filter text "id" the second pass finds
                    // every ID already present and adds nothing.
                    if (idList.indexOf(memberId) == -1) {
                        if (memberFilter.isEnabled()) {
                            // Each missing member is inserted at position 0 in turn, so their
                            // order among themselves is reversed: missing IDs 3 then 7 give a list
                            // starting 7, 3, followed by the sorted members.
                            idList.add(0, memberId);
                        } else {
                            idList.add(memberId);
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            System.out.println("sqle in getMemberIds: " + sqle.getMessage());
            throw new ChainableException("Error retreiving member IDs", sqle);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
        return idList;
    }

    /**
     * Selects every member in the system context, or joins member_list for the filter's list
     * otherwise. Example for list 4 and filter "email" descending: ... AND member_list.list_id = 4
     * ORDER BY member.member_email DESC. "id" and null sort by member ID in the database's default
     * ascending order, and any other filter text adds no ORDER BY.
     */
    protected String buildMemberIdQuery(MemberFilter memberFilter) {
        StringBuffer buff = new StringBuffer(250);
        if (memberFilter.getListContext().isSystemContext()) {
            buff.append(SELECT_MEMBERS_WITH_EMAIL);
        } else {
            buff.append(SELECT_LIST_MEMBERS);
            buff.append(((BusinessObject) memberFilter.getListContext()).getIntId()).append(' ');
        }
        if (memberFilter.getFilterText() == null || memberFilter.getFilterText().equals("id")) {
            buff.append(ORDER_BY_MEMBER_ID);
        } else if (memberFilter.getFilterText().equals(EMAIL_COLUMN)) {
            buff.append(ORDER_BY_EMAIL);
            buff.append(memberFilter.isEnabled() ? ASC_ORDER : DESC_ORDER);
        }
        return buff.toString();
    }

    /**
     * The attribute ID comes from the AttributeManager registered under
     * "systemAttributeContainer", looked up by the filter text. The system context joins member
     * and member_attribute directly, while a list context restricts members with the member_list
     * subquery. Members without a value row for that attribute are not returned; findMemberIds
     * adds them afterwards.
     */
    protected String buildAttributeSortQuery(MemberFilter memberFilter) {
        StringBuffer buff = new StringBuffer(400);
        if (memberFilter.getListContext().isSystemContext()) {
            buff.append(SELECT_ATTRIBUTE_MEMBERS);
            buff.append(((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(memberFilter.getFilterText()));
            buff.append(' ');
        } else {
            buff.append(SELECT_MEMBER_ATTRIBUTE_VALUES);
            buff.append(ATTRIBUTE_ID_CONDITION);
            buff.append(((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(memberFilter.getFilterText()));
            buff.append(MEMBER_IN_LIST_CONDITION);
            buff.append(((BusinessObject) memberFilter.getListContext()).getIntId());
            buff.append(')').append(' ');
        }
        // findMemberIds calls this only with filter text other than null, "email" and "id", so
        // from there the value ordering is the branch that runs.
        if (memberFilter.getFilterText() == null) {
            buff.append(ORDER_BY_MEMBER_ID);
        } else {
            buff.append(ORDER_BY_ATTRIBUTE_VALUE);
            buff.append(memberFilter.isEnabled() ? ASC_ORDER : DESC_ORDER);
        }
        return buff.toString();
    }

    /**
     * Runs the query from buildSearchQuery and collects the first column of each row, which is the
     * member ID, in result order.
     */
    public IntList searchMembers(MemberFilter memberFilter,
        String searchAttribute, String searchString, boolean isCaseSensitive,
        boolean isExactSearch) throws ChainableException {
        IntList idList = new IntList();
        String query = buildSearchQuery(memberFilter, searchAttribute, searchString, isCaseSensitive, isExactSearch);
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(query);
            while (resultSet.next()) {
                idList.add(resultSet.getInt(1));
            }
        } catch (SQLException sqle) {
            System.out.println("sqle in search: " + sqle.getMessage());
            throw new ChainableException("Error searching members", sqle);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
        return idList;
    }

    /**
     * Returns the IDs of members of listContext that match one condition, sorted ascending. The
     * condition tests the e-mail as text, the subscription time as a date, or any other field as
     * an attribute compared as text or as a number. startsWith, endsWith and contains become LIKE
     * with % wildcards, for example contains "abc" becomes LIKE %abc%; any other operator string
     * goes into the SQL unchanged.
     */
    public IntList findMembersInList(FilterCondition fCond, ListContext listContext) throws ChainableException {
        IntList idList = new IntList();
        String columnName = fCond.getField();
        String searchString = fCond.getValue();
        String operator = fCond.getOperator();
        if (operator.equals("startsWith")) {
            operator = "LIKE";
            searchString = searchString + "%";
        } else if (operator.equals("endsWith")) {
            operator = "LIKE";
            searchString = "%" + searchString;
        } else if (operator.equals("contains")) {
            operator = "LIKE";
            searchString = "%" + searchString + "%";
        }
        String query = null;

        if (columnName.equals("email")) {
            if (fCond.getParameter().equals("text")) {
                query = new StringBuffer()
                    .append("SELECT DISTINCT member.member_id")
                    .append(" FROM member")
                    .append(" WHERE member_email ").append(operator).append(" ").append(escapeSql(searchString, true, false))
                    .append("  AND member.member_id IN (SELECT DISTINCT member_list.member_id")
                    .append(" FROM member_list")
                    .append(" WHERE list_id = ").append(((BusinessObject) listContext).getIntId())
                    .append(" ) ORDER BY member.member_id ASC")
                    .toString();
            }
        } else if (columnName.equals("subscriptionDate")) {

            // The value is parsed as date and time first, then as a date alone, then as a time
            // alone; if all three fail, the third parse message is thrown as a RuntimeException
            // rather than a ChainableException.
            if (fCond.getParameter().equals("date")) {
                Date date;
                try {
                    System.out.println("getDateTimeInstance");
                    date = SendmailFormats.parseDateTime(searchString);
                } catch (ParseException pe1) {
                    try {
                        System.out.println("getDateInstance");
                        date = SendmailFormats.parseDate(searchString);
                    } catch (ParseException pe2) {
                        try {
                            System.out.println("getTimeInstance");
                            date = SendmailFormats.parseTime(searchString);
                        } catch (ParseException pe3) {
                            System.out.println(pe3.getMessage());
                            throw new RuntimeException("\n" + pe3.getMessage());
                        }
                    }
                }
                // Subscription rows store milliseconds, so the parsed Date is compared through
                // getTime with the same operator.
                query = new StringBuffer()
                    .append("SELECT DISTINCT member_id FROM member_list")
                    .append(" WHERE list_id = ").append(((BusinessObject) listContext).getIntId())
                    .append(" AND list_subscription_date ").append(operator).append(" ").append(date.getTime())
                    .append(" ORDER BY member_id ASC")
                    .toString();
            }
        } else {
            Integer attributeId = ((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(columnName);
            // The MemberAttribute only carries the looked-up attribute ID and the search value
            // into the query text below.
            MemberAttribute attribute = new MemberAttribute(attributeId, searchString);
            if (fCond.getParameter().equals("text")) {
                query = new StringBuffer()
                    .append("SELECT DISTINCT member.member_id")
                    .append(" FROM member")
                    .append(" WHERE member.member_id IN (SELECT DISTINCT member_list.member_id")
                    .append(" FROM member_list")
                    .append(" WHERE list_id = ").append(((BusinessObject) listContext).getIntId())
                    .append(" ) AND member.member_id IN (SELECT DISTINCT member_attribute.member_id ")
                    .append("FROM member_attribute ")
                    .append("WHERE attribute_id = ").append(attribute.getAttributeId())
                    .append(" AND ")
                    .append("attribute_value ").append(operator).append(" ").append(escapeSql(attribute.getValue(), true, false)).append(" )")
                    .append(" ORDER BY member.member_id ASC")
                    .toString();
            } else if (fCond.getParameter().equals("number")) {
                // The number case compares VAL(attribute_value) with a bound parameter instead of
                // an inlined literal, so the comparison is numeric rather than textual.
                query = new StringBuffer()
                    .append("SELECT DISTINCT member.member_id")
                    .append(" FROM member")
                    .append(" WHERE member.member_id IN (SELECT DISTINCT member_list.member_id")
                    .append(" FROM member_list")
                    .append(" WHERE list_id = ").append(((BusinessObject) listContext).getIntId())
                    .append(" ) AND member.member_id IN (SELECT DISTINCT member_attribute.member_id")
                    .append(" FROM member_attribute")
                    .append(" WHERE attribute_id = ").append(attribute.getAttributeId())
                    .append(" AND ").append("VAL( attribute_value )").append(operator).append("?")
                    .append(" ) ")
                    .append("ORDER BY member.member_id ASC")
                    .toString();
            }
        }
        System.out.println(query);
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.prepareStatement(query);
            // Only the number query contains a ? placeholder; the value is bound as a trimmed
            // string, and the other queries run with no parameters.
            if (fCond.getParameter().equals("number")) {
                statement.setString(1, searchString.trim());
            }
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                idList.add(resultSet.getInt(1));
            }
        } catch (SQLException sqle) {
            System.out.println("sqle in search: " + sqle.getMessage());
            throw new ChainableException("Error searching members", sqle);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
        return idList;
    }

    /**
     * Builds a search over the e-mail column or over one attribute's values. The value is
     * case-sensitive or wrapped in UPPER on both sides, and matched exactly or as a substring with
     * % on each side. Example: e-mail, case-insensitive, not exact, "bob" gives WHERE
     * UPPER(member.member_email) LIKE UPPER('%bob%'). Outside the system context the member_list
     * subquery limits results to the filter's list.
     */
    protected String buildSearchQuery(MemberFilter memberFilter,
            String searchAttribute, String searchString, boolean isCaseSensitive,
            boolean isExactSearch) {
        StringBuffer buff = new StringBuffer(200);
        // Escaped once up front, and the quote characters around the value are supplied by the
        // constants and the appends below.
        searchString = escapeSql(searchString, false, true);
        if (searchAttribute.equals(EMAIL_COLUMN)) {
            buff.append(SELECT_MEMBERS);
            if (isCaseSensitive) {
                if (isExactSearch) {
                    buff.append(WHERE_EMAIL_EQUALS);
                    buff.append(searchString).append('\'').append(' ');
                } else {
                    buff.append(WHERE_EMAIL_LIKE);
                    buff.append(searchString).append('%').append('\'').append(' ');
                }
            } else if (isExactSearch) {
                buff.append(WHERE_EMAIL_UPPER_EQUALS).append(searchString);
                buff.append('\'').append(')');
            } else {
                buff.append(WHERE_EMAIL_UPPER_LIKE).append(searchString);
                buff.append('%').append('\'').append(')').append(' ');
            }
        } else {
            // SELECT_MEMBER_ATTRIBUTE_VALUES already ends its WHERE clause with the join, so every
            // following condition begins with AND.
            buff.append(SELECT_MEMBER_ATTRIBUTE_VALUES);
            if (isCaseSensitive) {
                if (isExactSearch) {
                    buff.append(ATTRIBUTE_VALUE_CONDITION);
                    buff.append(searchString).append('\'').append(' ');
                }
                buff.append(ATTRIBUTE_VALUE_LIKE_CONDITION).append(searchString).append('%').append('\'').append(' ');
            } else if (isExactSearch) {
                buff.append(ATTRIBUTE_VALUE_UPPER_EQUALS_CONDITION);
                buff.append(searchString).append('\'').append(')').append(' ');
            } else {
                buff.append(ATTRIBUTE_VALUE_UPPER_LIKE_CONDITION).append(searchString).append('%').append('\'').append(')').append(' ');
            }
            // The attribute ID condition comes last, after the value test, and is looked up by
            // attribute name from the shared AttributeManager.
            buff.append("AND member_attribute.attribute_id = ").append(((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeId(searchAttribute));
        }

        if (!memberFilter.getListContext().isSystemContext()) {
            buff.append(MEMBER_IN_LIST_CONDITION).append(((BusinessObject) memberFilter.getListContext()).getIntId());
            buff.append(')').append(' ');
        }
        return buff.toString();
    }

    /**
     * Builds the cache on first use, then returns the cached IntList itself, so changes a caller
     * makes to it change the cache. An unknown list ID gets an empty list that is stored, so later
     * calls return the same object. No write method in this class touches listMembers, so the
     * cache reflects the tables as they were when it was filled.
     */
    public synchronized IntList findMemberIdsInList(int listId) throws ChainableException {
        if (listMembers == null) {
            initListCache();
        }
        IntList list = (IntList) listMembers.get(new Integer(listId));
        if (list == null) {
            list = new IntList();
            listMembers.put(new Integer(listId), list);
        }
        return list;
    }

    /**
     * Fills listMembers in one pass over all member_list rows, grouping member IDs by list ID in
     * row order. It then reads every member ID into one list stored under SYSTEM_LIST_CONTEXT_ID.
     * The map is wrapped with Collections.synchronizedMap, so single get and put calls are
     * synchronized even outside this instance's lock.
     */
    protected synchronized void initListCache() throws ChainableException {
        listMembers = Collections.synchronizedMap(new HashMap());
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.createStatement();

            long start = System.currentTimeMillis();
            resultSet = statement.executeQuery(SELECT_ALL_LIST_SUBSCRIPTIONS);
            while (resultSet.next()) {
                Integer listId = new Integer(resultSet.getInt(1));
                // A list's IntList is created when its first subscription row appears, so lists
                // without subscribers get no entry here; findMemberIdsInList adds an empty one
                // when one is asked for.
                IntList list = (IntList) listMembers.get(listId);
                if (list == null) {
                    list = new IntList();
                    listMembers.put(listId, list);
                }
                list.add(resultSet.getInt(2));
            }
            closeResultSet(resultSet);
            System.out.println("initialised mailing lists - took " +
                (System.currentTimeMillis() - start) + " ms");
            start = System.currentTimeMillis();
            // The member count is passed to the IntList constructor before the IDs are added; with
            // no count row the no-argument constructor is used.
            resultSet = statement.executeQuery(COUNT_MEMBERS);
            IntList allMembers;
            if (resultSet.next()) {
                allMembers = new IntList(resultSet.getInt(1));
            } else {
                allMembers = new IntList();
            }
            closeResultSet(resultSet);
            resultSet = statement.executeQuery(SELECT_ALL_MEMBER_IDS);
            while (resultSet.next()) {
                allMembers.add(resultSet.getInt(1));
            }
            System.out.println("initialised system list - took " +
                (System.currentTimeMillis() - start) + " ms");
            // Put after the subscription pass, so it overwrites any entry a member_list row
            // created under the same key.
            listMembers.put(SystemConstants.SYSTEM_LIST_CONTEXT_ID, allMembers);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ChainableException("Error initialising initialIdLists", e);
        } finally {
            closeResultSetAndStatement(resultSet, statement);
            returnConnection(connection);
        }
    }
}
