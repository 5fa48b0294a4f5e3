package de.dordedor.inxmail;

import java.util.Stack;

/**
 * Pool of reusable StringBuffers. Buffers that have grown beyond a
 * certain capacity are replaced by fresh ones on release.
 */
public class StringBufferPool
	{

	private Stack buffers;

	public StringBufferPool(int initialSize)
		{
		buffers = new Stack();
		// Only pre-sizes the stack; no buffers are created up front.
		buffers.ensureCapacity(initialSize);
		}

	public synchronized StringBuffer acquire()
		{
		if (buffers.isEmpty())
			{
			return new java.lang.StringBuffer();
			}
		else
			{
			StringBuffer sb = (StringBuffer) buffers.pop();
			// A reused buffer is emptied, so callers always start with no content.
			sb.delete(0, sb.length());
			return sb;
			}
		}

	public void release(StringBuffer buffer)
		{
		// Buffers grown beyond 1150 chars of capacity are replaced by a fresh one, so the pool
		// does not keep large buffers.
		if (buffer.capacity() > 1150)
			{
			buffer = new StringBuffer();
			}
		buffers.push(buffer);
		}
	}
