/*
 * Contract for storing members and their list memberships: finding member ids by filter, search
 * phrase or list, loading and updating single members, adding them in bulk or one at a time, and
 * removing them from lists. Every operation may throw ChainableException.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.util.IntList;

import java.util.Date;

public interface MemberPersistence
{
  /**
   * Shared text for reporting that a member already exists; as an interface field it is implicitly
   * static and final.
   */
  public String memberExistsMessage = "Member already exists.";

  public IntList findMemberIds(MemberFilter filter)
    throws ChainableException;

  public IntList findMemberIdsInList(int listId)
    throws ChainableException;

  public IntList searchMembers(
        MemberFilter filter,
        String searchPhrase,
        String attributeName,
        boolean exactMatch,
        boolean caseSensitive)
          throws ChainableException;

  public IntList findMembersInList(
          FilterCondition filter,
          ListContext lc)
            throws ChainableException;

  public Member loadMember(int id)
    throws ChainableException;

  public boolean removeMembersFromList(Member[] members, ListContext lc)
    throws ChainableException;

  public boolean removeMemberFromList(Member member, ListContext lc)
    throws ChainableException;

  public boolean removeAllMembersFromList(int listId)
    throws ChainableException;

  /**
   * The bulk add returns an int, while the single addMember reports only a success flag.
   */
  public int addMembers(Member[] members)
    throws ChainableException;

  public boolean addMember(Member member)
    throws ChainableException;

  public int getMemberIdByEmail(String emailAddress)
          throws ChainableException;

  public boolean updateMember(Member member)
    throws ChainableException;

  public Date getMemberDate(int id, int whichDate)
    throws ChainableException;
}
