/*
 * Stores an origin Throwable in its own field rather than as the standard cause, so
 * Throwable.getCause() stays null. The origin is reported through its own getters and printed
 * after this exception's own trace.
 */
package de.dordedor.business;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that carries the exception it was caused by (its origin).
 */
public class ChainableException extends Exception {

	/**
	 * Null when no origin was given; it is set only in the constructor.
	 */
	private Throwable originException;

	public ChainableException(String message) {
		this(message, null);
	}

	public ChainableException(String message, Throwable originException) {
		super(message);
		this.originException = originException;
	}

	public boolean hasOriginException() {
		return originException != null;
	}

	public Throwable getOriginException() {
		return originException;
	}

	/**
	 * Both printStackTrace overloads append the origin's trace after "Origin: ", so the
	 * no-argument printStackTrace, which prints to System.err, shows the origin as well.
	 */
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (originException != null) {
			s.print("Origin: ");
			originException.printStackTrace(s);
		}
	}

	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (originException != null) {
			s.print("Origin: ");
			originException.printStackTrace(s);
		}
	}

}
