package com.tibco.share.util;

import java.util.Enumeration;

/** Internal class for use by Dict.
*/
final class DictVectorEnum implements Enumeration
   {
   DictVector vector;
   int index;
   int count;
   boolean keys; // if "true" then return keys, else return values

   DictVectorEnum(DictVector vector, boolean keys)
      {
      this.vector = vector;
      this.keys = keys;
      index = 0;
      // The size is taken once here: records added later are not returned, and after removals
      // elementAt() can throw.
      count = vector.size();
      } // DictVectorEnum()

   /** Is there another object to return?
   @return "true" if another object is available, or "false" if there are no more objects to return.
   @see #nextElement
   */
   public boolean hasMoreElements()
      {
      return index < count;
      } // hasMoreElements()

   /** Gets the next object.
   @return The next object, either key or value depending on which this instance was configured.
   @see #hasMoreElements
   */
   public Object nextElement()
      {
      DictRec rec = (DictRec) vector.elementAt(index++);
      return keys ? (Object) rec.key : rec.value;
      } // nextElement()

   } // class
