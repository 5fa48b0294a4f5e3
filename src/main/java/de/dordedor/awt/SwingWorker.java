package de.dordedor.awt;

import javax.swing.SwingUtilities;

/**
 * Performs GUI related work in a dedicated thread. Subclasses implement
 * construct() which runs on the worker thread; finished() is called on the
 * event dispatching thread afterwards.
 */
public abstract class SwingWorker {

	private Object value;

	private ThreadVar threadVar;

	/**
	 * Holds the worker thread under a separate synchronization control.
	 */
	private static class ThreadVar {
		private Thread thread;

		ThreadVar(Thread t) {
			thread = t;
		}

		synchronized Thread get() {
			return thread;
		}

		synchronized void clear() {
			thread = null;
		}
	}

	/**
	 * Creates a worker thread with the given priority that will call
	 * construct() and then finished(). The thread is started by start().
	 *
	 * @param priority the priority of the worker thread
	 */
	public SwingWorker(int priority) {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};

		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					threadVar.clear();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};

		Thread t = new Thread(doConstruct);
		t.setPriority(priority);
		threadVar = new ThreadVar(t);
	}

	/**
	 * Computes the value to be returned by get(). Runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatching thread after construct() has returned.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		Thread t = threadVar.get();
		if (t != null)
			t.start();
	}

	/**
	 * Interrupts the worker thread.
	 */
	public void interrupt() {
		Thread t = threadVar.get();
		if (t != null)
			t.interrupt();
		threadVar.clear();
	}

	/**
	 * Returns the value created by construct(), waiting for the worker thread
	 * to finish if necessary.
	 *
	 * @return the value created by construct(), or null if the calling thread
	 *         was interrupted while waiting
	 */
	public Object get() {
		while (true) {
			Thread t = threadVar.get();
			if (t == null)
				return getValue();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object x) {
		value = x;
	}
}
