// Stand-in for the outside utility library's iterator helpers.
package com.tibco.util.coll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class Iterators {

    public static final Iterator EMPTY = Collections.emptyIterator();

    private Iterators() {
    }

    /** The remaining elements of the iterator, in order; a null iterator gives an empty list. */
    public static List getList(Iterator it) {
        List list = new ArrayList();
        while (it != null && it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /** One iterator over the elements of all the given ones in turn (null entries are skipped). */
    public static Iterator combine(final Iterator[] parts) {
        return new Iterator() {
            private int i;

            public boolean hasNext() {
                while (i < parts.length && (parts[i] == null || !parts[i].hasNext())) {
                    i++;
                }
                return i < parts.length;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return parts[i].next();
            }

            public void remove() {
                parts[i].remove();
            }
        };
    }
}
