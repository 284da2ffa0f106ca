package com.tibco.share.util;

import java.util.Vector;

/* Internal class so DictVector and Dict don't impact core.
 */

final class DictVector extends Vector
   {
   /* Add the object.
   @param key Unique index for the item to be added.
   @param value the object to index by key.
   @return Previous value at key or "null".
   */
   synchronized Object add(String key, Object value)
      {
      Object old;
      int i;
      DictRec rec;

      if (null == key)
         throw new NullPointerException("null key");

      // A negative result encodes the neighbouring slot as -(i+1).
      i = findRecIndex(key);
      if (0<=i)
         {
         rec = (DictRec) elementData[i];
         old = rec.value;
         rec.value = value;
         return old; // replaced
         }

      if (0<elementCount)
         {
         // e.g. i = -3 decodes to slot 2; the new key goes before that record unless it is
         // greater.
         i = -(i+1); // index of the neighbouring record
         rec = (DictRec) elementData[i];

         if (0 < key.compareTo(rec.key))
            {
            // new key(rec) is greater so would go after existing at this index.
            i++;
            }
         }
      else // if first entry
         i = 0;

      rec = new DictRec(key, value);
      // i reaches elementCount when the key sorts after the last record.
      if (elementCount <= i) // if beyond the end
         addElement(rec); // fast add
      else
         insertElementAt(rec, i);

      return null; // not replaced
      } // add()

   /** Re-order the vector's contents in ascending sort order.
   */
   synchronized void sort()
      {
      // Keys must stay in ascending order for the binary search in findRecIndex(); add() already
      // inserts them in order.
      Sort.byComparator(elementData,elementCount);
      } // sort()

   /* Find the DictRec that matches given key.
   @param key Unique index for the item to be added.
   @return Current record at key or "null".
   */
   synchronized DictRec findRec(String key)
      {
      int i;

      i = findRecIndex(key);
      return 0<=i ? (DictRec) elementData[i] : null;
      } // findRec()

   /* Find the DictRec index that matches given key (assumes key, not key.intern())
   Returns index of matching entry, or a negative number <b>i</b> if not found, where -(<b>i</b>+1) is the index
   of the record next to which the key belongs in ascending sort order.
   If the array is empty, -1 is returned.
   @param key Unique index for the item to be searched.
   @return Value <b>i</b> of matching entry (table's index!), or a negative number as described above.
   */
   synchronized int findRecIndex(String key)
      {
      int hiPos, loPos, pos, compare;
      String hi, lo, v;

      // Requires keys in ascending String.compareTo order, which is case-sensitive.
      if (0>=elementCount)
         return -1; // nothing to search

      // Check the two bookends first.
      hiPos = elementCount-1;
      loPos = 0;
      hi = ((DictRec) elementData[hiPos]).key;
      lo = ((DictRec) elementData[loPos]).key;

      compare = key.compareTo(lo);
      if (0 == compare)
         {
         return loPos; // found first key
         }
      else if (0 > compare)
         {
         return -1; // key goes before first
         }

      compare = key.compareTo(hi);
      if (0 == compare)
         {
         return hiPos; // found last key
         }
      else if (0 < compare)
         {
         // -elementCount decodes to the last slot; add() then steps one past it.
         return -elementCount; // key goes after last
         }

      // Binary search between the bookends.
      while (loPos<hiPos)
         {
         pos = (hiPos+loPos) / 2;
         // Adjacent bounds mean the key lies strictly between them; e.g. lo 2 and hi 3 give -3,
         // and add() inserts at 3.
         if (pos == loPos)
            return -(pos+1); // neighbours converged, key lies between loPos and hiPos

         v = ((DictRec) elementData[pos]).key;
         compare = key.compareTo(v);

         if (0 == compare)
            {
            return pos; // found
            }
         else if (0 > compare)
            {
            // key < v(pos) (lower!)
            hiPos = pos;
            hi = v;
            }
         else
            {
            // key > v(pos) (higher!)
            loPos = pos;
            lo = v;
            } // if who's higher
         } // while

      return -(loPos+1); // not found
      } // findRecIndex()

   /* Remove the object.
   @param key Unique index for the item to be removed.
   @return non-null value if successful, "null" otherwise.
   */
   synchronized Object remove(String key)
      {
      DictRec rec;
      Object value;
      int i;

      if (null == key)
         {
         throw new NullPointerException("null key");
         }

      i = findRecIndex(key);
      value = null;
      if (0 <= i)
         {
         rec = (DictRec) elementData[i];
         value = rec.value;
         // Later records shift down, so ascending order is kept.
         removeElementAt(i);
         }

      return value;
      } // remove()

   /** Overridden here.  Removes all elements from this vector.
   */
   public void clear()
      {
      removeAllElements();
      } // clear()

   /** Formats contents of the vector into a string, format: "{keyA=<toStringA>,keyB=<toStringB>,...}"
   @return The contents of the vector into a string: "{keyA=<toStringA>,keyB=<toStringB>,...}"
   */
   String formString()
      {
      StringBuffer buf;
      DictRec rec;
      int i;

      buf = new StringBuffer();
      buf.append('{');
      for (i=0 ; i<elementCount ; i++)
         {
         rec = (DictRec) elementData[i];
         if (0 != i) buf.append(',');
         buf.append(rec.key);
         buf.append('=');
         // A null value is written as "null".
         buf.append(rec.value);
         }
      buf.append('}');
      return (new String(buf));
      } // formString()

   } // class
