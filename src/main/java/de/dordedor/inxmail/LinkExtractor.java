/*
 * Collects link URLs from a string, either by scanning it as plain text with a Perl5 regular
 * expression or by parsing it as HTML and reading anchor href values. The constructor stores the
 * text and a fresh Vector, and both extract methods append to that same Vector and return it.
 */
package de.dordedor.inxmail;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class LinkExtractor
	{
	private static String text;
	private static Vector links;

	public LinkExtractor(String aString)
		{
		text = aString;
		links = new Vector();
		}

	public Vector extractUrlsFromText()
		{
		Perl5Matcher matcher = new Perl5Matcher();
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern;
		try
			{

			pattern = compiler.compile("(https?|ftp|file)://\\w+(\\.\\w+)+" + "([^<>\"\\s\\]\\[\\{\\}\\(\\),])*", Perl5Compiler.CASE_INSENSITIVE_MASK);
			}
		catch (MalformedPatternException ex)
			{
			System.out.println("Bad pattern.");
			return new Vector();
			}

			PatternMatcherInput input = new PatternMatcherInput(text);
		matcher.setMultiline(true);
		// The input keeps its offset after each match, so the loop returns successive matches
		// until none is left.
		while (matcher.contains(input, pattern))
			{
			MatchResult result = matcher.getMatch();

			links.add(result.toString());
			}
		return links;
		}
	public Vector extractLinksFromHtml()
		{
		
		
		try
			{
			new ParserDelegator().parse(new StringReader(text), new LinkCallback(this), true);
			}
		catch (IOException ex)
			{
			System.out.println("IOE: " + ex);
			}
		return links;
		}
	private static class LinkCallback extends HTMLEditorKit.ParserCallback
		{
		  private final LinkExtractor extractor;
		           
		 private LinkCallback(LinkExtractor extractor)
			{
			this.extractor = extractor;
			
			}

		public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int position)
			{

			if (tag == HTML.Tag.A)
				{
				String href = (String) attrSet.getAttribute(HTML.Attribute.HREF);

				if (href != null && (href.indexOf("://")<7 && href.indexOf("://") != -1))
					{
					links.add(href);
					}
				}
			}
		}
	}
