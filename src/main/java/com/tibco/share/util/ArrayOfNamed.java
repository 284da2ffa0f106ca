package com.tibco.share.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/** A growable array of NamedObjects. <p>
 * 
 * By default, array of NamedObject instances is "most-recently-used" (mru).  Objects are
 * located within the array by matching "name" data fields.  "name" data is matched by simple
 * identity compare ("==") not "equals()".  Therefore, unless <i>"name"</i> references are
 * specifically "{@link String#intern() interned}" before adding them to the array,
 * they may not match properly.
 * 
 */
public final class ArrayOfNamed implements Cloneable, Serializable
   {
   /**
    * Starting capacity for the default constructors, and for add() or replace() when trimToSize()
    * has dropped the storage.
    */
   static final int ARRAY_INC = 8;

   /**
    * Entries [0,cnt) are the live ones; removals shift later entries left and null the freed tail
    * slot.
    */
   int cnt;
   boolean mru;
   boolean unique;
   /**
    * step alternates between 1 and 2 on each mru promotion. lastIndex caches the slot of the last
    * hit or add for the quick checks in get() and getIndex(); -1 means none yet.
    */
   int step = 1, lastIndex = -1;

   NamedObject[] array;

   /** Creates an instance that is "mru". <p>
   Unique-name checking is performed.
   @see #ArrayOfNamed(boolean,boolean)
   */
   public ArrayOfNamed()
      {
      this(true,true); // unique==true
      }

   /** Creates an instance, optionally "mru". <p>
   "mru" ==> "most-recently-used".
   Unique-name checking is performed.
   @see #ArrayOfNamed(boolean,boolean)
   */
   public ArrayOfNamed(boolean mru)
      {
      this(mru,true); // unique==true
      }

   /** Creates an instance, optionally "mru".
   "mru" ==> "most-recently-used".
   @param isMru if "true" then instance is set to "mru".
   @param isUniqueNameRequired if "true" then unique-name checking is performed, if "false" then not.
   */
   public ArrayOfNamed(boolean isMru, boolean isUniqueNameRequired)
      {
      mru = isMru;
      unique = isUniqueNameRequired;
      array = new NamedObject [ARRAY_INC];
      cnt = 0;
      }

   /** Creates an instance, optionally "mru".
   "mru" ==> "most-recently-used".
   @param size initial size
   @param isMru if "true" then instance is set to "mru".
   @param isUniqueNameRequired if "true" then unique-name checking is performed, if "false" then not.
   */
   public ArrayOfNamed(int size, boolean isMru, boolean isUniqueNameRequired)
      {
      mru = isMru; unique = isUniqueNameRequired;
      array = new NamedObject [size];
      // All size slots count as occupied but hold null, so lookups skip them and add() appends
      // after them; fill them with set().
      cnt = size;
      }

   /** Adds an object.
   If the instance is "unique" then an existing object with same name is replaced, returned.
   @param obj The object.
   @return "null" or the existing object with same name, if "unique" was specified.
   */
   public NamedObject add(NamedObject obj)
      {
      NamedObject old;
      int index;

      if (null != obj)
         {
         if (unique)
            {
            // just replace value in-place
            index = getIndex (obj.name);
            // A unique name keeps its slot, so replacing never changes the count or the mru order.
            if (0 <= index)
               {
               old = array[index];
               array[index] = obj;
               return old; // replaced
               }
            } // if unique

         // Storage is null after trimToSize() or clone() on an empty instance.
         if (null == array)
            {
            array = new NamedObject[ARRAY_INC];
            }
         else if (cnt >= array.length)
            {
            NamedObject[] tmp = array;
            int i;

            // Capacity doubles, e.g. 8 full slots grow to 16.
            array = new NamedObject[0 == cnt ? ARRAY_INC : cnt*2];

            for (i=0 ; i<cnt ; i++)
               array[i] = tmp[i];
            } // if grow

         array[cnt] = obj;
         // Lets an immediate get() of the same name hit the quick path.
         lastIndex = cnt;
         cnt++;
         } // if have obj

      return null; // not replaced, added at end
      } // add()

   /** Adds or replaces an object.
   If an existing object with same name is located, it is replaced, returned.
   @param obj The object.
   @return "null" or the existing object with same name.
   */
   public NamedObject replace(NamedObject obj)
      {
      NamedObject old;
      int index;

      if (null != obj)
         {
         // just replace value in-place
         index = getIndex (obj.name);
         if (0 <= index)
            {
            old = array[index];
            array[index] = obj;
            return old; // replaced
            }

         if (null == array)
            array = new NamedObject[ARRAY_INC];
         else if (cnt >= array.length)
            {
            NamedObject[] tmp = array;
            int i;

            array = new NamedObject[0 == cnt ? ARRAY_INC : cnt*2];

            for (i=0 ; i<cnt ; i++)
               array[i] = tmp[i];
            } // if grow

         array[cnt] = obj;
         lastIndex = cnt;
         cnt++;
         } // if have obj

      return null; // not replaced, added at end
      } // replace()

   /** Set an object directly into an array position.
   This is a dangerous method:  If assigning a null object, the count is not decremented!
   @param index Position in array to set.
   @param obj The new object.
   */
   public void set(int index, NamedObject obj)
      {
      // No bounds or count change: index must be below the capacity, and storing null leaves cnt
      // as it was.
      array[index] = obj;
      } // set()

   /** Removes an object by name, interning the name first.
   If found, object is removed from array.
   @return The object removed or "null", if not found.
   @see #remove(String,boolean) remove
   */
   public NamedObject remove(String name)
      {
      return (remove(name,true));
      }

   /** Removes an object.
   @param index The index in the array that is to be removed.
   @return The object removed or "null", if there is no storage.
   */
   public NamedObject remove(int index)
      {
      NamedObject obj;
      int i;

      if (null != array)
         {
         // index must lie in [0,cnt); later entries shift left by one to close the gap.
         obj = array[index];
         cnt--;

         for (i=index ; i<cnt ; i++)
            array[i] = array[i+1];

         // Clears the freed tail slot so the array holds no reference to the removed object.
         array[cnt] = null;
         return obj;
         }
      return null;
      }

   /** Removes an object by name.
   If found, object is removed from array.
   @param name The item key.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   @return The object removed or "null", if not found.
   */
   public NamedObject remove(String name, boolean forceIntern)
      {
      return (remove(name,forceIntern,-1));
      }

   /** Removes an object by name.
   If an occurrence is found, it is removed from array and returned.
   @param name The item key.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   @param skip Number of occurrences to skip over, or -1 to skip none.
   @return The object removed or "null", if not found.
   */
   public NamedObject remove(String name, boolean forceIntern, int skip)
      {
      int i;

      if (null != array && null != name)
         {
         if (forceIntern) name = name.intern();

         for (i=0 ; i<cnt ; i++)
            if (null != array[i] && array[i].name == name)
               {
               // skip counts down on each match; 0 or -1 removes the first match, 1 removes the
               // second.
               if (0 >= skip)
                  {
                  NamedObject obj = array[i];

                  cnt--;

                  // Reuses i to shift the tail left from the removed slot.
                  for ( ; i<cnt ; i++)
                     array[i] = array[i+1];

                  array[cnt] = null;
                  return obj;
                  }
               else
                  skip--;
               }
         } // if have key
      return null; // not found
      } // remove()

   /** Removes an object by name.
   If found, all occurrences are removed from array.
   @param name The item key.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   */
   public void removeAll(String name, boolean forceIntern)
      {
      int i, j;

      if (null != array && null != name)
         {
         if (forceIntern) name = name.intern();

         // Walks from the end so shifting the tail left never moves an unvisited entry past i.
         for (i=cnt-1 ; 0<=i ; i--)
            {
            if (null != array[i] && array[i].name == name)
               {
               cnt--;

               for (j=i ; j<cnt ; j++)
                  array[j] = array[j+1];

               array[cnt] = null;
               }
            } // for
         } // if have key
      } // removeAll()

   /** Removes all array elements.
   */
   public void removeAll()
      {
      int i;

      if (null != array)
         {
         // Only [0,cnt) needs clearing; slots beyond it are already null.
         for (i=cnt-1 ; 0<=i ; i--)
            array[i] = null;
         }
      cnt = 0;
      } // removeAll()

   /** Locates an object by name, interning the name first.
   @param name The item key.
   @return The object or "null", if not found.
   @see #get(String,boolean) get
   */
   public NamedObject get(String name)
      {
      return (get(name,true));
      }

   /** Locates an object by name.
   @param name The item key.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   @return The object or "null", if not found.
   */
   public NamedObject get(String name, boolean forceIntern)
      {
      return (get(name,forceIntern,0));
      }

   /** Locates an object by name.
   If found object is moved up the list (towards start) by one or two positions, alternating,
   if the instance is "mru".
   @param name The item name.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   @param skip Number of occurrences to skip over.
   @return The object or "null".
   */
   public NamedObject get(String name, boolean forceIntern, int skip)
      {
      int i, ni;
      NamedObject obj, tmp;

      if (null != array && null != name)
         {
         if (forceIntern) name = name.intern();

         // first check for very common case.
         if (unique && 0<lastIndex && lastIndex<cnt)
            {
            obj = array[lastIndex];

            if (null != obj && obj.name == name)
               {
               if (mru)
                  {
                  // Swaps the hit with the entry step places earlier; a hit closer to the start
                  // than step stays where it is.
                  if (step <= lastIndex)
                     {
                     ni = lastIndex-step; // new index
                     tmp = array[ni];
                     array[ni] = obj;
                     array[lastIndex] = tmp;
                     // e.g. a hit at 5 with step 1 moves to 4, and the next hit on it moves to 2
                     // with step 2.
                     step = 1 == step ? 2 : 1;
                     lastIndex = ni;
                     }
                  } // if mru
               return obj;
               } // if found (quick)
            } // if quick-possible

         for (i=0 ; i<cnt ; i++)
            if (null != array[i] && array[i].name == name)
               {
               // get(name,force) passes skip 0, which returns the first match.
               if (0 >= skip)
                  {
                  obj = array[i];

                  if (mru && step <= i)
                     {
                     ni = i-step; // new index
                     tmp = array[ni];
                     array[ni] = obj;
                     array[i] = tmp;
                     step = 1 == step ? 2 : 1;
                     lastIndex = ni;
                     }
                  else
                     {
                     // No move, but the slot is still cached for the next quick check.
                     lastIndex = i;
                     }
                  return obj;
                  } // if at desired "skip"
               else
                  skip--;
               } // for
         } // if have name
      return null; // not found
      } // get()

   /** Lists contents to System.out
   */
   public void list()
      {
      list (new PrintWriter(System.out,true));
      }

   /** Lists contents to user-defined stream
   @param ps The stream.
   */
   public void list(PrintStream ps)
      {
      list (new PrintWriter(ps,true));
      }

   /** Lists contents to user-defined stream, prepends <i>indent</i> to each line
   @param ps The stream.
   @param indent The text to prepend to each line written.
   */
   public void list(PrintStream ps, String indent)
      {
      list (new PrintWriter(ps,true), indent);
      }

   /** Lists array contents to user-defined writer
   @param pw The writer stream.
   */
   public void list(PrintWriter pw)
      {
      list (pw, "");
      }

   /** Lists array contents to user-defined writer.
   Note that the <i>indent</i> text is prepended to each line written.
   @param pw The writer stream.
   @param indent The text to prepend to each line written.
   */
   public void list(PrintWriter pw, String indent)
      {
      int i;

      // Null storage comes from trimToSize() or clone() with no entries, so the brackets that
      // follow enclose nothing.
      if (null == array)
         pw.println (indent+"null");
      pw.println (indent+"[");
      for (i=0 ; i<cnt ; i++)
         {
         pw.println (indent+"  "+array[i]);
         }
      pw.println (indent+"]");
      }

   /* Internal method.
   */
   int getIndex(String name)
      {
      int i;
      NamedObject obj;

      if (null != array)
         {
         // first check for very common case.
         if (0<lastIndex && lastIndex<cnt)
            {
            obj = array[lastIndex];
            if (null != obj && obj.name == name)
               return lastIndex;
            } // if quick-possible

         for (i=0 ; i<cnt ; i++)
            {
            obj = array[i];
            if (null != obj && obj.name == name)
               {
               lastIndex = i;
               return i;
               }
            } // for
         } // if have array
      return -1; // not found
      } // getIndex()

   /** Gets object at given index in array.
   Caution:  Do not write into this array, the indices have been optimized to make the locating of objects as quick as possible.
   @see #copyInto
   @see #getArrayCopy
   @param index The desired position (zero-based) in the storage.
   @return The object at index or "null".
   */
   public NamedObject get(int index)
      {
      // An index past cnt yields null, or throws past the capacity. On an mru instance get(String)
      // reorders entries, so an index does not stay with one object.
      return (array[index]);
      } // get()

   /** Reduces storage to fit contents.
   */
   public void trimToSize()
      {
      int i;
      // An empty instance drops its storage; add() and replace() allocate ARRAY_INC slots again.
      if (0 >= cnt)
         array = null;
      else if (null != array && cnt != array.length)
         {
         NamedObject tmp[] = array;
         array = new NamedObject[cnt];
         for (i=0 ; i<cnt ; i++)
            array[i] = tmp[i];
         }
      } // trimToSize()

   /** Indicates if array contains a particular object.
   @param obj The object to test if present in array.
   @return If the object is found, returns "true"; otherwise returns "false".
   */
   public boolean contains(NamedObject obj)
      {
      int i;
      if (null != array)
         {
         for (i=cnt-1 ; 0<=i ; i--)
            {
            // Compares object identity, not names.
            if (array[i] == obj)
               return true;
            } // for
         } // if have one
      return false;
      }

   /** Returns the current number of objects in the array.
   @return The size.
   */
   public int getSize()
      {
      return (cnt);
      } // getSize()

   /** Counts how many times name is used.
   Equivalent to count(name,true).
   @param name The item key.
   @return The number of array entries found with the name.
   @see #count(java.lang.String,boolean) count
   */
   public int count(String name)
      {
      return count(name,true);
      }

   /** Counts how many times name is used.
   @param name The item key.
   @param forceIntern The a flag, if "true" then name is "interned" before search.
   @return The number of array entries found with the name.
   */
   public int count(String name, boolean forceIntern)
      {
      int i, matchCnt = 0;

      if (null != array && null != name)
         {
         if (forceIntern) name = name.intern();

         for (i=cnt-1 ; 0<=i ; i--)
            if (null != array[i] && array[i].name == name)
               matchCnt++;
         } // if have key
      return matchCnt;
      } // count()

   /**
   @return A copy of current array contents or "null" if there is no storage.
   */
   public NamedObject[] getArrayCopy()
      {
      if (null == array)
         return null;
      NamedObject[] copy = new NamedObject[cnt];
      System.arraycopy(array, 0, copy, 0, cnt);
      return copy;
      } // getArrayCopy()

   /** Copies array contents into provided (allocated) array.
   @param a The previously allocated array.
   */
   public void copyInto(NamedObject[] a)
      {
      if (null != array)
         System.arraycopy(array, 0, a, 0, cnt);
      } // copyInto()

   /** Clones the array, but not contents
   @return The new copy of this array.
   */
   public Object clone() throws CloneNotSupportedException
      {
      // step and lastIndex start fresh in the copy. Entries are shared references, and the copy's
      // array is sized to cnt with no spare slots.
      ArrayOfNamed a = new ArrayOfNamed();
      int i;

      a.cnt = cnt;
      a.mru = mru;
      a.unique = unique;
      if (0 >= cnt)
         a.array = null;
      else
         {
         a.array = new NamedObject[cnt];
         for (i=cnt-1 ; 0<=i ; i--)
            a.array[i] = array[i];
         }
      return a;
      } // clone()

   /** Access to "most-recently-used":
   "mru" ==> "most-recently-used".
   @return If set, returns "true"; otherwise returns "false".
   */
   public boolean isMru()
      {
      return (mru);
      }

   /** Access to "unique":
   "unique" ==> if duplicate names are not allowed.
   @return If set, returns "true"; otherwise returns "false".
   */
   public boolean isUnique()
      {
      return (unique);
      }

   /* Machine readable format.
   */
   private void readObject(java.io.ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
      // Fields must be read in the order writeObject() writes them. step and lastIndex are not
      // written; they come back as 0, which the quick check skips and the first mru hit turns into
      // step 1.
      cnt = stream.readInt();
      array = (NamedObject[]) stream.readObject();
      mru = stream.readBoolean();
      unique = stream.readBoolean();
   }

   /* Machine readable format.
   */
   private void writeObject(java.io.ObjectOutputStream stream)
         throws IOException {
      stream.writeInt(cnt);
      // The whole array is written, including the null slots beyond cnt.
      stream.writeObject(array);
      stream.writeBoolean(mru);
      stream.writeBoolean(unique);
   }

   }
