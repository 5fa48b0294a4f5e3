package de.dordedor.inxmail.agent.sendmail;

/**
 * Int codes naming the kind of format for a value; NONE is zero.
 */
public interface FormatStyle
{
	int NONE = 0;
	int NUMBER = 1;
	int DATE = 2;
	int TIME = 3;
	int DATE_TIME = 4;
	int TEXT = 5;
}

/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
