/*
 * Keeps a growable FIFO queue of non-null objects in a circular array, with start as the head slot
 * and size as the count held. add appends at the tail, addFront inserts before the head and remove
 * takes from the head. When the array is full, either insert copies items into an array inc slots
 * larger, unrolled so the head sits at slot 0.
 */
package com.tibco.share.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class Queue {

	Object[] items;
	int start, size, inc;

	public Queue() {
		this(40, 20);
	}

	public Queue(int initialSize, int increment) {
		items = new Object[initialSize];
		inc = increment;
		start = 0;
		size = 0;
	}

	public synchronized void add(Object item) {
		// Nulls are dropped, so a null from remove can only mean the queue is empty.
		if (null == item) {
			return;
		}
		int i, pos;
		int len = items.length;
		// Copies from start to the end and then from 0 to start; for example, a full array of 4
		// with start 2 becomes items 2, 3, 0, 1 in slots 0 to 3.
		if (len <= size) {
			Object[] old = items;
			items = new Object[len + inc];
			for (i = 0, pos = start; pos < len; i++, pos++)
				items[i] = old[pos];
			for (pos = 0; pos < start; i++, pos++)
				items[i] = old[pos];
			start = 0;
			len += inc;
		}
		// The tail slot wraps; for example, with length 4, start 3 and size 2, the item goes to
		// slot 1.
		pos = start + size;
		if (len <= pos) {
			pos -= len;
		}
		items[pos] = item;
		size++;
	}

	public synchronized void addFront(Object item) {
		if (null == item) {
			return;
		}
		int i, pos;
		int len = items.length;
		if (len <= size) {
			Object[] old = items;
			items = new Object[len + inc];
			for (i = 0, pos = start; pos < len; i++, pos++)
				items[i] = old[pos];
			for (pos = 0; pos < start; i++, pos++)
				items[i] = old[pos];
			start = 0;
			len += inc;
		}
		// The head moves back one slot, wrapping from 0 to the last slot.
		if (start == 0) {
			start = len - 1;
		} else {
			start--;
		}
		items[start] = item;
		size++;
	}

	public synchronized Object remove() {
		if (0 >= size) {
			return null;
		}
		Object item = items[start];
		// Clears the slot so the queue holds no reference to an item it has removed.
		items[start] = null;
		start++;
		size--;
		if (items.length <= start) {
			start = 0;
		}
		return item;
	}

	public synchronized void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		start = 0;
		size = 0;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "Queue{ size=" + size + " }";
	}

	public void list() {
		list(new PrintWriter(System.out, true));
	}

	public void list(PrintStream ps) {
		list(new PrintWriter(ps, true));
	}

	public void list(PrintWriter pw) {
		int i, pos;
		int len = items.length;
		pw.println("Queue{");
		pw.println("    start = " + start);
		pw.println("    size = " + size);
		for (i = 0; i < size; i++) {
			pos = i + start;
			if (len <= pos) {
				pos -= len;
			}
			pw.println("  " + items[pos]);
		}
		pw.println("}");
	}
}
