package com.tibco.share.util;

/* Internal class so DictVector and Dict don't impact core.
 */
final class DictRec implements Comparator
   {
   String key;
   Object value;

   DictRec(String keyIn, Object valueIn)
      {
      key = keyIn;
      value = valueIn;
      } // ctor

   /**
    * Orders by key alone, ignoring value; a null argument gives -1, so this record sorts before
    * it.
    */
   public int compareTo(Object compareTo)
      {
      if (null == compareTo)
         return -1;
      return key.compareTo(((DictRec) compareTo).key);
      } // compareTo()

   /** Overridden here.
   @return The current keyed object: "key = value"
   */
   public String toString()
      {
      return key+" = "+(null==value ? "null" : value);
      } // toString()

   } // class
