package de.dordedor.util;

import java.util.Arrays;

/**
 * A growable list of ints, e.g. member or list ids, without wrapping
 * each value in an Integer.
 */
public class IntList implements Cloneable {

	private int[] values;
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int initialCapacity) {
		values = new int[initialCapacity];
		size = 0;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > values.length) {
			int[] newValues = new int[Math.max(capacity, values.length * 2)];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
	}

	/**
	 * Appends the value at the end of the list.
	 */
	public void add(int value) {
		ensureCapacity(size + 1);
		values[size++] = value;
	}

	/**
	 * Inserts the value at the given index.
	 */
	public void add(int index, int value) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ensureCapacity(size + 1);
		System.arraycopy(values, index, values, index + 1, size - index);
		values[index] = value;
		size++;
	}

	public int get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return values[index];
	}

	/**
	 * Returns the index of the first occurrence of the value, -1 if it is
	 * not in the list.
	 */
	public int indexOf(int value) {
		for (int i = 0; i < size; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the last occurrence of the value, -1 if it is
	 * not in the list.
	 */
	public int lastIndexOf(int value) {
		for (int i = size - 1; i >= 0; i--) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(int value) {
		return indexOf(value) != -1;
	}

	/**
	 * Removes the value at the given index.
	 *
	 * @return the removed value
	 */
	public int remove(int index) {
	int value = get(index);

		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
		return value;
	}

	public int size() {
		return size;
	}

	public void clear() {
		size = 0;
	}

	public int[] toArray() {
	int[] result = new int[size];

		System.arraycopy(values, 0, result, 0, size);
		return result;
	}

	/**
	 * Returns a new list with the values of this list that are also in the
	 * other one (intersection), in the order of this list.
	 */
	public IntList and(IntList other) {
	int[] sorted = other.toArray();
	IntList result = new IntList(Math.min(size, other.size()));

		Arrays.sort(sorted);
		for (int i = 0; i < size; i++) {
			if (Arrays.binarySearch(sorted, values[i]) >= 0) {
				result.add(values[i]);
			}
		}
		return result;
	}

	/**
	 * Returns a new list with the values of this list followed by the values
	 * of the other one that are not in this list (union).
	 */
	public IntList or(IntList other) {
	int[] sorted = toArray();
	IntList result = new IntList(size + other.size());

		Arrays.sort(sorted);
		for (int i = 0; i < size; i++) {
			result.add(values[i]);
		}
		for (int i = 0; i < other.size; i++) {
			if (Arrays.binarySearch(sorted, other.values[i]) < 0) {
				result.add(other.values[i]);
			}
		}
		return result;
	}

	public Object clone() {
		try {
			IntList clone = (IntList) super.clone();
			clone.values = toArray();
			return clone;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

}
