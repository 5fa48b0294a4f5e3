// The VAL() SQL function for InstantDB 3.26, which lacks it (InstantDB loads a function named f as the class
// org.enhydra.instantdb.db.f). Used by the member filter's numeric comparison, VAL( attribute_value )>n.
package org.enhydra.instantdb.db;

import java.sql.SQLException;

/**
 * VAL(string): the number a string starts with, as in BASIC: leading blanks are skipped, then an optional
 * sign, digits and a decimal point with more digits are read up to the first other character.
 * A string that doesn't start with a number has the value 0.
 */
public class val implements SqlFunction
{
	public val()
	{
	}

	public int checkParameters(int[] types) throws SQLException
	{
		if(types.length != 1)
		{
			throw new SQLException("usage VAL (string)");
		}
		return TYPE_DOUBLE;
	}

	public Object evaluate(Object[] params) throws SQLException
	{
		String s = (params[0] == null) ? "" : params[0].toString().trim();
		int end = 0;
		if(end < s.length() && (s.charAt(end) == '-' || s.charAt(end) == '+'))
		{
			end++;
		}
		int digits = 0;
		while(end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9')
		{
			end++;
			digits++;
		}
		if(end < s.length() && s.charAt(end) == '.')
		{
			end++;
			while(end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9')
			{
				end++;
				digits++;
			}
		}
		if(digits == 0)
		{
			return new Double(0);
		}
		return Double.valueOf(s.substring(0, end));
	}

	public Object getSpecialValue(int which) throws SQLException
	{
		return null;
	}

	public void setSpecialValue(int which, Object value) throws SQLException
	{
	}
}
