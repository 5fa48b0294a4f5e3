/*
 * Drives ConditionEvaluator with [%if] blocks, checking text comparisons, like patterns, numeric
 * and date comparisons, and that elseif, else and nesting keep one branch. holds wraps a condition
 * in an if/else block and reads which branch survived. The placeholders map and attribute list are
 * instance fields that JUnit creates anew for each test method, and each evaluate call passes them
 * in.
 */
package de.dordedor.inxmail.agent.sendmail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.AttributeContainer;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The [%if] statements the statement wizard writes, resolved per member as SendmailAgentImpl.personalize does.
 */
public class ConditionEvaluatorTest {

	/**
	 * Placeholder name to value, looked up by the condition's variable name, for example
	 * %list-name.
	 */
	private Map placeholders = new HashMap();
	private List attributes = new ArrayList();

	/**
	 * The text goes in as a StringBuffer and the evaluated buffer comes back as a String.
	 */
	private String evaluate(String text) throws Exception {
		return new ConditionEvaluator().evaluate(new StringBuffer(text), attributes, placeholders).toString();
	}

	private boolean holds(String condition) throws Exception {
		String result = evaluate("[%if " + condition + "]\nyes\n[%else]\nno\n[%endif]\n");
		// Output other than exactly one branch line fails here with the condition and the output
		// in the message, rather than counting as false.
		assertTrue(condition + " -> " + result, result.equals("yes\n") || result.equals("no\n"));
		return result.equals("yes\n");
	}

	@Test
	public void textOperatorsCompareStringsAndLikeFollowsTheMemberFilter() throws Exception {
		placeholders.put("%list-name", "Newsletter");
		assertTrue(holds("%list-name = 'Newsletter'"));
		assertFalse(holds("%list-name <> 'Newsletter'"));
		assertTrue(holds("%list-name < 'Z'"));
		assertTrue(holds("%list-name >= 'N'"));
		// In like, _ matches one character and % any run: 'N_ws%' matches Newsletter, but 'N_ws'
		// must match the whole value and fails.
		assertTrue(holds("%list-name like 'N_ws%'"));
		assertFalse(holds("%list-name like 'N_ws'"));
		assertTrue(holds("%list-name startsWith 'News'"));
		assertTrue(holds("%list-name endsWith 'letter'"));
		assertTrue(holds("%list-name contains 'sle'"));
		assertFalse(holds("%list-name contains 'x'"));
		// an unknown variable is empty
		assertTrue(holds("nothing = ''"));
	}

	@Test
	public void numbersAndDatesCompareByValueNotAsText() throws Exception {
		placeholders.put("%list-size", "10");
		assertTrue(holds("%list-size > 9"));
		// Compared as numbers, 10 equals 10.0, which as text they would not.
		assertTrue(holds("%list-size = 10.0"));
		assertFalse(holds("%list-size <= 2"));

		// %date is dd.MM.yyyy, the wizard writes the value in the locale's date format
		placeholders.put("%date", "05.03.2026");
		// The first date format from formatDates is put between # signs; 05.03.2026 lies after 10
		// January 2026 by date, even though 05 sorts before 10 as text.
		String jan10 = (String) SendmailFormats.formatDates(new GregorianCalendar(2026, Calendar.JANUARY, 10).getTime()).get(0);
		assertTrue(holds("%date > #" + jan10 + "#"));
		assertFalse(holds("%date < #" + jan10 + "#"));
		// the medium format writes the year in full: 2000 stays 2000
		String y2000 = (String) SendmailFormats.formatDates(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime()).get(1);
		// Compared by date, 2026 is after 2000.
		assertTrue(holds("%date > #" + y2000 + "#"));

		try {
			// A non-numeric operand against a number makes evaluate throw, so the fail line is
			// reached only if it does not.
			holds("%list-size > x");
			fail("an unreadable number is accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void elseifElseAndNestingKeepOnlyTheBranchThatHolds() throws Exception {
		TestServer.start();
		// Attribute ids come from the server's attribute container, so this test needs the server
		// started.
		attributes.add(new MemberAttribute(((AttributeContainer) Messages.get("systemAttributeContainer")).getAttributeId("Firstname"), "Bob"));
		String text = "Hi\n"
				+ "[%if Firstname = 'Ann']\nAnn\n"
				+ "[%elseif Firstname startsWith 'B']\nB:\n"
				+ "[%if email = '']\nno mail\n[%else]\nmail\n[%endif]\n"
				+ "[%elseif Firstname = 'Bob']\nsecond\n"
				+ "[%else]\nnobody\n[%endif]\n"
				+ "Bye [Firstname]";
		// Bob is not Ann; startsWith 'B' holds, giving B:. The nested if finds no email
		// placeholder, so email is empty and gives no mail. The later elseif for Bob is skipped
		// because the first branch that holds wins. [Firstname] is not an [%if] tag and stays as
		// written.
		assertEquals("Hi\nB:\nno mail\nBye [Firstname]", evaluate(text));

		placeholders.put("email", "bob@example.com");
		attributes.clear();
		// With no attributes Firstname is empty, so no condition holds and else gives nobody; the
		// nested email test is never reached.
		assertEquals("Hi\nnobody\nBye [Firstname]", evaluate(text));
	}
}
