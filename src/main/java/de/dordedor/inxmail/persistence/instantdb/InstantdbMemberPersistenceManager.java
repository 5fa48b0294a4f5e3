package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.persistence.MemberRepository;

/**
 * This class provides persistence functionality of Member objects for InstantDB provider.
 */
public final class InstantdbMemberPersistenceManager extends MemberRepository {
	protected static final String IGNORE_CASE_CLAUSE = "IGNORE CASE";

	/**
	 * Constructs a new MemberPersistenceManager backed by InstantDB.
	 *
	 * @throws ChainableException
	 */
	public InstantdbMemberPersistenceManager() throws ChainableException {
		super(InstantdbConstants.INSTANTDB);
	}

	/**
	 * Builds the SQL query that retrieves members matching some criteria.
	 * 
	 * @param filter The MemberFilter containing the user's search criteria
	 * @param queryParam The attribute to search in
	 * @param searchCriteria The value to search for
	 * @param matchCase Flag controlling case handling; the IGNORE CASE clause is added when it is false
	 * @param exactSearch Flag indicating whether to search for an exact match of the searchCriteria, or any substring
	 * @return The SQL query that gives the desired matches.
	 */ 
	protected String buildSearchQuery(MemberFilter filter,
			String queryParam, String searchCriteria, boolean matchCase,
			boolean exactSearch) {
		// The initial capacity is 200 characters; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(200);
		// The code below supplies the quotes and % wildcards itself.
		String localSearchCriteria = escapeSql(searchCriteria, false, true);

		// "email" searches the member table directly. Any other value is an attribute name,
		// resolved through systemAttributeContainer.
		if (queryParam.equals("email")) {
			sb.append("SELECT member.member_id, member.member_email FROM member ");

			// An exact email search uses = and never gets IGNORE CASE, so it is always
			// case-sensitive. A substring search on "bob" becomes LIKE '%bob%'.
			if (exactSearch) {
				sb.append("WHERE member.member_email = '")
				.append(localSearchCriteria).append('\'').append(' ');
			} else {
				sb.append("WHERE member.member_email LIKE '%");
				sb.append(localSearchCriteria).append('%').append('\'').append(' ');

				if (!matchCase) {
					sb.append(IGNORE_CASE_CLAUSE);
				}
			}
		} else {
			sb.append("SELECT member.member_id, member_attribute.attribute_value FROM member, member_attribute WHERE member.member_id = member_attribute.member_id ");

			// For attributes, even an exact search uses LIKE without wildcards, so IGNORE CASE
			// still applies to it when matchCase is false.
			if (exactSearch) {
				sb.append("AND member_attribute.attribute_value LIKE '");
				sb.append(localSearchCriteria).append('\'').append(' ');
			} else {
				sb.append("AND member_attribute.attribute_value LIKE '%");
				sb.append(localSearchCriteria).append('%').append('\'').append(' ');
			}

			if (!matchCase) {
				sb.append(IGNORE_CASE_CLAUSE).append(' ');
			}

			sb.append("AND member_attribute.attribute_id = ");
			sb.append(((AttributeManager) Messages
					.get("systemAttributeContainer"))
					.getAttributeId(queryParam));
		}

		// The system context searches all members. Any other context limits the results to that
		// list's members through the subquery, whose leading space keeps it apart from the
		// previous clause.
		if (!filter.getListContext().isSystemContext()) {
			sb
			.append(" AND member.member_id IN ( SELECT member_list.member_id FROM member_list WHERE member_list.list_id = ");
			sb.append(((BusinessObject) filter.getListContext()).getIntId());
			sb.append(')').append(' ');
		}

		return sb.toString();
	}
}
