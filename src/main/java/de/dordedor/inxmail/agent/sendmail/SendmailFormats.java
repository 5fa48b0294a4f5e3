/*
 * Builds lists of number, date, time and date-time formats from the JDK's default-locale factories
 * and uses them three ways: to list their pattern strings, to render one value in every format,
 * and to parse text by trying each format in turn. Each call builds new lists, so no state is kept
 * between calls. The date, time and date-time methods return null when the default-locale factory
 * does not yield a SimpleDateFormat, since only that class exposes a pattern string.
 */
package de.dordedor.inxmail.agent.sendmail;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Number and Date formats.
**/
public class SendmailFormats
{
	
	/**
	 * Returns a one-element list with the default-locale number format; parseNumber, formatNumber
	 * and localizedNumberPatterns all iterate over it, so adding formats here extends all three.
	 */
	public static ArrayList numberFormats()
	{
		ArrayList numberFormats;
		numberFormats = new ArrayList();
		numberFormats.add(NumberFormat.getNumberInstance());
		return numberFormats;
	}
	
	/**
	 * Three date formats in SHORT, MEDIUM, LONG order; parseDate tries them in this order and the
	 * first that succeeds wins, so the order decides how ambiguous input is read.
	 */
	public static ArrayList shortDateFormats()
	{
		ArrayList shortDateFormats;
		shortDateFormats = new ArrayList();
		shortDateFormats.add(DateFormat.getDateInstance(DateFormat.SHORT));
		shortDateFormats.add(DateFormat.getDateInstance(DateFormat.MEDIUM));
		shortDateFormats.add(DateFormat.getDateInstance(DateFormat.LONG));
		return shortDateFormats;
	}
	
	public static ArrayList timeFormats()
	{
		ArrayList timeFormats;
		timeFormats = new ArrayList();
		timeFormats.add(DateFormat.getTimeInstance(DateFormat.SHORT));
		timeFormats.add(DateFormat.getTimeInstance(DateFormat.MEDIUM));
		timeFormats.add(DateFormat.getTimeInstance(DateFormat.LONG));
		return timeFormats;
	}
	
	/**
	 * All nine date/time style pairs with the date style varying slowest: SHORT date with SHORT,
	 * MEDIUM and LONG time, then MEDIUM date, then LONG date.
	 */
	public static ArrayList dateTimeFormats()
	{
		ArrayList dateTimeFormats;
		dateTimeFormats = new ArrayList();
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM));
		dateTimeFormats.add(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG));
		return dateTimeFormats;
	}
	
	public static ArrayList localizedNumberPatterns()
	{
		ArrayList numberFormats;
		ArrayList localizedNumberpatterns;
		numberFormats           = numberFormats();
		localizedNumberpatterns = new ArrayList();
		
		Iterator iter = numberFormats.iterator();
		while (iter.hasNext())
		{
			// The cast requires the default-locale number format to be a DecimalFormat;
			// toLocalizedPattern writes the pattern with the locale's own symbols.
			localizedNumberpatterns.add(((DecimalFormat)iter.next())
					.toLocalizedPattern());
		}
		return localizedNumberpatterns;
	}
	
	public static ArrayList datePatterns()
	{
		ArrayList shortDateFormats;
		ArrayList datePatterns;
		// Only the default-style instance is tested, and its result is taken to stand for the
		// SHORT, MEDIUM and LONG instances cast below.
		if(DateFormat.getDateInstance() instanceof SimpleDateFormat)
		{
			shortDateFormats = shortDateFormats();
			datePatterns     = new ArrayList();
			
			Iterator iter = shortDateFormats.iterator();
			while (iter.hasNext())
			{
				datePatterns.add(((SimpleDateFormat)iter.next()).toPattern());
			}
		} else
		{
			// Callers get null here rather than an empty list, so they must check for it.
			return null;
		}
		return datePatterns;
	}
	
	public static ArrayList timePatterns()
	{
		ArrayList timeFormats;
		ArrayList timePatterns;
		if(DateFormat.getTimeInstance() instanceof SimpleDateFormat)
		{
			timeFormats = timeFormats();
			timePatterns = new ArrayList();
			
			Iterator iter = timeFormats.iterator();
			while (iter.hasNext())
			{
				timePatterns.add(((SimpleDateFormat)iter.next()).toPattern());
			}
		} else
		{
			return null;
		}
		return timePatterns;
	}
	
	public static ArrayList dateTimePatterns()
	{
		ArrayList dateTimeFormats;
		ArrayList dateTimePatterns;
		if(DateFormat.getDateTimeInstance() instanceof SimpleDateFormat)
		{
			dateTimeFormats  = dateTimeFormats();
			dateTimePatterns = new ArrayList();
			Iterator iter = dateTimeFormats.iterator();
			while (iter.hasNext())
			{
				dateTimePatterns.add(((SimpleDateFormat)iter.next())
						.toPattern());
			}
		} else
		{
			return null;
		}
		return dateTimePatterns;
	}
	
	/**
	 *	Format a Number in every possible number format.
	**/
	public static ArrayList formatNumber(Number n)
	{
		ArrayList numberFormats;
		ArrayList formattedNumbers;
		StringBuffer sb;
		formattedNumbers = new ArrayList();
		// First entry is the bare integer part without grouping: 1234.5 gives "1234", since
		// longValue drops the fraction instead of rounding.
		formattedNumbers.add(new Long(n.longValue()).toString());
		numberFormats = numberFormats();
		
		DecimalFormat df;
		Iterator iter = numberFormats.iterator();
		while (iter.hasNext())
		{
			sb = new StringBuffer();
			df = (DecimalFormat)iter.next();
			// Each format adds two entries, the value truncated to a long and then the full
			// double; with the single default format in an English locale, 1234.5 yields "1234",
			// "1,234", "1,234.5".
			formattedNumbers.add(new String(df.format(n.longValue(), sb,
					new FieldPosition(0))));
			sb = new StringBuffer();
			formattedNumbers.add(new String(df.format(n.doubleValue(), sb,
					new FieldPosition(0))));
		}
		return formattedNumbers;
	}
	
	/**
	 *	Format a Date in every possible date format.
	**/
	public static ArrayList formatDates(Date d)
	{
		ArrayList shortDateFormats;
		ArrayList formattedDates;
		if(DateFormat.getDateInstance() instanceof SimpleDateFormat)
		{
			formattedDates   = new ArrayList();
			// The patterns are turned back into new SimpleDateFormat instances in the default
			// locale, giving one formatted entry per pattern, three in all.
			shortDateFormats = datePatterns();
			
			Iterator iter = shortDateFormats.iterator();
			while (iter.hasNext())
			{
				formattedDates.add(new SimpleDateFormat((String)iter.next())
						.format(d));
			}
		} else
		{
			return null;
		}
		return formattedDates;
	}
	
	/**
	 *	Format a time in every possible time format.
	**/
	public static ArrayList formatTimes(Date d)
	{
		ArrayList timeFormats;
		ArrayList formattedTimes;
		if(DateFormat.getTimeInstance() instanceof SimpleDateFormat)
		{
			formattedTimes = new ArrayList();
			timeFormats    = timePatterns();
			
			Iterator iter = timeFormats.iterator();
			while (iter.hasNext())
			{
				formattedTimes.add(new SimpleDateFormat((String)iter.next())
						.format(d));
			}
		} else
		{
			return null;
		}
		return formattedTimes;
		
	}
	
	/**
	 *	Format a DateTime in every possible date time format.
	**/
	public static ArrayList formatDateTimes(Date d)
	{
		ArrayList dateTimeFormats;
		ArrayList formattedDateTimes;
		if(DateFormat.getDateTimeInstance() instanceof SimpleDateFormat)
		{
			formattedDateTimes = new ArrayList();
			dateTimeFormats    = dateTimePatterns();
			
			Iterator iter = dateTimeFormats.iterator();
			while (iter.hasNext())
			{
				formattedDateTimes.add(new SimpleDateFormat((String)iter
						.next()).format(d));
			}
		} else
		{
			return null;
		}
		return formattedDateTimes;
		
	}
	
	/**
	 *	Translate a String into a parsable Number.
	**/
	public static Number parseNumber(String str) throws java.text.ParseException
	{
		if(str == null)
			return null;
		
		Number number;
		ArrayList numberFormats;
		number        = null;
		numberFormats = numberFormats();
		java.text.ParseException pEx = null;
		
		// Formats are tried in list order and the first non-null result is returned at once;
		// NumberFormat.parse(String) may stop before the end of the text, so "12abc" yields 12.
		Iterator iter = numberFormats.iterator();
		while (iter.hasNext())
		{
			try
			{
				number = ((NumberFormat)iter.next()).parse(str);
				if(number != null)
					return number;
			} catch (java.text.ParseException pe)
			{
				// A failure is rethrown only for the last format, as a new ParseException with the
				// same message and offset; earlier failures are swallowed so the next format gets
				// a try.
				if(iter.hasNext() == false)
					throw new java.text.ParseException(pe.getMessage(), pe
							.getErrorOffset());
			}
		}
		return number;
	}
	
	/**
	 *	Translate a String into a parsable Date.
	**/
	public static Date parseDate(String str) throws java.text.ParseException
	{
		if(str == null)
			return null;
		
		Date date;
		ArrayList dateFormats;
		date        = null;
		// A trailing "00" of at least three characters is replaced by "2000".
		if(str.endsWith("00"))
		{
			boolean allDigits = true;
			try
			{
				String lastTwo = "";
				// The second-to-last character is always '0' after endsWith, so the inner test
				// passes and the third-from-last character is parsed: a digit parses and leaves
				// the flag false, anything else throws and sets it true. So "1.1.00" becomes
				// "1.1.2000", "1900" stays as it is, and a bare "00" skips this branch.
				if((str.length() - 2) > 0)
				{
					if(str.charAt(str.length() - 2) != ' ')
						Integer.parseInt(lastTwo + str.charAt(str.length() - 3));
					allDigits = false;
				} else
					allDigits = false;
			} catch (Exception exc)
			{
				allDigits = true;
			}
			if(allDigits)
			{
				str = str.substring(0, str.length() - 2) + "2000";
			}
		}
		dateFormats = shortDateFormats();
		java.text.ParseException pEx = null;
		
		Iterator iter = dateFormats.iterator();
		while (iter.hasNext())
		{
			try
			{
				DateFormat df = (DateFormat)iter.next();
				// Lenient parsing rolls out-of-range fields over instead of rejecting them, so a
				// January day of 32 becomes 1 February.
				df.setLenient(true);
				date = df.parse(str);
				if(date != null)
					return date;
			} catch (java.text.ParseException pe)
			{
				// As in parseNumber, only the last format's failure propagates; if no format
				// yields a date and none throws, null is returned below.
				if(iter.hasNext() == false)
					throw new java.text.ParseException(pe.getMessage(), pe
							.getErrorOffset());
			}
		}
		return date;
	}
	
	/**
	 *	Translate a String into a parsable time.
	**/
	public static Date parseTime(String str) throws java.text.ParseException
	{
		
		if(str == null)
			return null;
		
		Date date;
		ArrayList timeFormats;
		date        = null;
		// Same try-in-order scheme as parseDate over the SHORT, MEDIUM and LONG time formats, but
		// the input is not rewritten first.
		timeFormats = timeFormats();
		java.text.ParseException pEx = null;
		
		Iterator iter = timeFormats.iterator();
		while (iter.hasNext())
		{
			try
			{
				DateFormat df = (DateFormat)iter.next();
				df.setLenient(true);
				date = df.parse(str);
				if(date != null)
					return date;
			} catch (java.text.ParseException pe)
			{
				if(iter.hasNext() == false)
					throw new java.text.ParseException(pe.getMessage(), pe
							.getErrorOffset());
			}
		}
		return date;
	}
	
	/**
	 *	Translate a String into a parsable Date with time.
	**/
	public static Date parseDateTime(String str) throws java.text.ParseException
	{
		if(str == null)
			return null;
		
		Date date;
		ArrayList dateTimeFormats;
		date            = null;
		// Tries all nine date-time pairs in dateTimeFormats order, so the first pairing that
		// accepts the text decides the result.
		dateTimeFormats = dateTimeFormats();
		java.text.ParseException pEx = null;
		
		Iterator iter = dateTimeFormats.iterator();
		while (iter.hasNext())
		{
			try
			{
				DateFormat df = (DateFormat)iter.next();
				df.setLenient(true);
				date = df.parse(str);
				if(date != null)
					return date;
			} catch (java.text.ParseException pe)
			{
				if(iter.hasNext() == false)
					throw new java.text.ParseException(pe.getMessage(), pe
							.getErrorOffset());
			}
		}
		return date;
	}

}









/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
