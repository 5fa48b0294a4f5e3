package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.MemberAttribute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Resolves the conditional statements of a mail text for one member:
 * <pre>
 * [%if VARIABLE OPERATOR VALUE]
 * ...
 * [%elseif VARIABLE OPERATOR VALUE]
 * ...
 * [%else]
 * ...
 * [%endif]
 * </pre>
 * The first branch whose condition holds is kept, or the else branch if none
 * holds. Statements may be nested. A variable is a member attribute name or a
 * mail placeholder (%id, email, %date, ...), an unknown variable has the value "".
 * Operators are =, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=, like, startsWith, endsWith
 * and contains; values are 'text', a number or #date#.
 * Text operators follow the member filter: like is SQL LIKE with % and _,
 * startsWith, endsWith and contains are LIKE patterns.
 */
public class ConditionEvaluator
{
	private static final String IF = "[%if ";
	private static final String ELSEIF = "[%elseif ";
	private static final String ELSE = "[%else]";
	private static final String ENDIF = "[%endif]";

	private static final String[] OPERATORS = {
		"=", "<>", "<", ">", "<=", ">=", "like", "startsWith", "endsWith", "contains"
	};

	/** formats of the %date and %time placeholders */
	private static final String[] PLACEHOLDER_PATTERNS = { "dd.MM.yyyy", "HH:mm:ss" };

	public ConditionEvaluator()
	{
	}

	/**
	 * Resolves all conditional statements in the body.
	 *
	 * @param body the mail text, replaced by the result
	 * @param memberAttributes the MemberAttributes of the member
	 * @param placeholders the placeholder values of the mail
	 * @return the body
	 * @throws Exception if a condition cannot be read
	 */
	public StringBuffer evaluate(StringBuffer body, Collection memberAttributes, Map placeholders) throws Exception
	{
		Map variables = new HashMap();
		if (placeholders != null)
		{
			Iterator iter = placeholders.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry)iter.next();
				if (entry.getValue() != null)
					variables.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		if (memberAttributes != null)
		{
			Iterator iter = memberAttributes.iterator();
			while (iter.hasNext())
			{
				MemberAttribute attr = (MemberAttribute)iter.next();
				variables.put(attr.getName(), attr.getValue() == null ? "" : attr.getValue());
			}
		}

		String text = body.toString();
		StringBuffer result = new StringBuffer(text.length());

		// one entry per open [%if: {parent active, branch taken, current branch active}
		Stack open = new Stack();
		boolean active = true;
		int pos = 0;
		while (pos < text.length())
		{
			int tag = text.indexOf("[%", pos);
			if (tag == -1)
			{
				if (active)
					result.append(text.substring(pos));
				break;
			}
			if (active)
				result.append(text.substring(pos, tag));

			int end;
			if (text.startsWith(IF, tag))
			{
				end = findTagEnd(text, tag + IF.length());
				boolean holds = active && test(text.substring(tag + IF.length(), end), variables);
				open.push(new boolean[] { active, holds, holds });
			}
			else if (text.startsWith(ELSEIF, tag) && !open.isEmpty())
			{
				end = findTagEnd(text, tag + ELSEIF.length());
				boolean[] state = (boolean[])open.peek();
				state[2] = state[0] && !state[1] && test(text.substring(tag + ELSEIF.length(), end), variables);
				state[1] = state[1] || state[2];
			}
			else if (text.startsWith(ELSE, tag) && !open.isEmpty())
			{
				end = tag + ELSE.length() - 1;
				boolean[] state = (boolean[])open.peek();
				state[2] = state[0] && !state[1];
				state[1] = true;
			}
			else if (text.startsWith(ENDIF, tag) && !open.isEmpty())
			{
				end = tag + ENDIF.length() - 1;
				open.pop();
			}
			else
			{
				// another tag: keep it
				if (active)
					result.append("[%");
				pos = tag + 2;
				continue;
			}

			active = open.isEmpty() || ((boolean[])open.peek())[2];

			// drop the tag and the line break after it
			pos = end + 1;
			if (text.startsWith("\r\n", pos))
				pos += 2;
			else if (text.startsWith("\n", pos))
				pos++;
		}

		body.setLength(0);
		body.append(result.toString());
		return body;
	}

	/**
	 * Returns the position of the ']' closing a statement whose condition
	 * starts at the given position; a ']' inside a 'text' or #date# value is skipped.
	 */
	private int findTagEnd(String text, int from) throws Exception
	{
		int end = text.indexOf(']', from);
		if (end == -1)
			throw new Exception("Statement not closed: " + text.substring(from - 2));
		String[] parts = split(text.substring(from, end));
		if (parts != null)
		{
			String value = parts[2];
			if (value.startsWith("'") && (value.length() < 2 || !value.endsWith("'")))
			{
				int quoted = text.indexOf("']", end);
				if (quoted != -1)
					end = quoted + 1;
			}
			else if (value.startsWith("#") && (value.length() < 2 || !value.endsWith("#")))
			{
				int quoted = text.indexOf("#]", end);
				if (quoted != -1)
					end = quoted + 1;
			}
		}
		return end;
	}

	/**
	 * Splits a condition into variable, operator and value at the first
	 * operator surrounded by blanks; returns null if there is none.
	 */
	private String[] split(String condition)
	{
		int best = -1;
		String operator = null;
		for (int i = 0; i < OPERATORS.length; i++)
		{
			int index = condition.indexOf(" " + OPERATORS[i] + " ");
			if (index != -1 && (best == -1 || index < best))
			{
				best = index;
				operator = OPERATORS[i];
			}
		}
		if (operator == null)
			return null;
		return new String[] {
			condition.substring(0, best).trim(),
			operator,
			condition.substring(best + operator.length() + 2).trim()
		};
	}

	/**
	 * Tests a condition "VARIABLE OPERATOR VALUE".
	 */
	private boolean test(String condition, Map variables) throws Exception
	{
		String[] parts = split(condition);
		if (parts == null)
			throw new Exception("Invalid condition: " + condition);

		String variable = (String)variables.get(parts[0]);
		if (variable == null)
			variable = "";
		String operator = parts[1];
		String value = parts[2];

		boolean textOperator = operator.equals("like") || operator.equals("startsWith")
			|| operator.equals("endsWith") || operator.equals("contains");

		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
			value = value.substring(1, value.length() - 1);
		else if (!textOperator && value.length() >= 2 && value.startsWith("#") && value.endsWith("#"))
		{
			Date date = parseDate(value.substring(1, value.length() - 1));
			if (date == null)
				throw new Exception("Invalid date in condition: " + condition);
			Date memberDate = parseDate(variable);
			if (memberDate == null)
				return operator.equals("<>");
			return compare(memberDate.compareTo(date), operator);
		}
		else if (!textOperator)
		{
			Number number;
			try
			{
				number = SendmailFormats.parseNumber(value);
			} catch (ParseException pe)
			{
				throw new Exception("Invalid number in condition: " + condition);
			}
			Number memberNumber;
			try
			{
				memberNumber = SendmailFormats.parseNumber(variable);
			} catch (ParseException pe)
			{
				return operator.equals("<>");
			}
			double diff = memberNumber.doubleValue() - number.doubleValue();
			return compare(diff < 0 ? -1 : (diff > 0 ? 1 : 0), operator);
		}

		if (operator.equals("like"))
			return like(variable, value);
		if (operator.equals("startsWith"))
			return like(variable, value + "%");
		if (operator.equals("endsWith"))
			return like(variable, "%" + value);
		if (operator.equals("contains"))
			return like(variable, "%" + value + "%");
		return compare(variable.compareTo(value), operator);
	}

	private boolean compare(int cmp, String operator)
	{
		if (operator.equals("="))
			return cmp == 0;
		if (operator.equals("<>"))
			return cmp != 0;
		if (operator.equals("<"))
			return cmp < 0;
		if (operator.equals(">"))
			return cmp > 0;
		if (operator.equals("<="))
			return cmp <= 0;
		return cmp >= 0;
	}

	/**
	 * SQL LIKE: % matches any sequence, _ a single character.
	 */
	private boolean like(String text, String pattern)
	{
		return like(text, 0, pattern, 0);
	}

	private boolean like(String text, int t, String pattern, int p)
	{
		while (p < pattern.length())
		{
			char c = pattern.charAt(p);
			if (c == '%')
			{
				for (int i = t; i <= text.length(); i++)
				{
					if (like(text, i, pattern, p + 1))
						return true;
				}
				return false;
			}
			if (t >= text.length() || (c != '_' && c != text.charAt(t)))
				return false;
			t++;
			p++;
		}
		return t == text.length();
	}

	/**
	 * Parses a date, a time or both in the formats the statement wizard offers,
	 * then in the formats of the %date and %time placeholders; null if it is none.
	 */
	private Date parseDate(String str)
	{
		if (str == null || str.trim().length() == 0)
			return null;
		try
		{
			return SendmailFormats.parseDateTime(str);
		} catch (ParseException pe1)
		{
		}
		try
		{
			return SendmailFormats.parseDate(str);
		} catch (ParseException pe2)
		{
		}
		try
		{
			return SendmailFormats.parseTime(str);
		} catch (ParseException pe3)
		{
		}
		for (int i = 0; i < PLACEHOLDER_PATTERNS.length; i++)
		{
			try
			{
				return new SimpleDateFormat(PLACEHOLDER_PATTERNS[i]).parse(str);
			} catch (ParseException pe)
			{
			}
		}
		return null;
	}
}
