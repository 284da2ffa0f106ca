package com.tibco.pe.debugClient.util;

/**
 *  Class to hold the keys and values for the Dictionary class.
*/
final class DictRec implements Comparator
{
  /**
   *  The key value.
   */
  String key;
  /**
   *  The value value.
   */
  Object value;

  /**
   *  Constructor.
   */
  DictRec( String key, Object value )
  {
    this.key = key;
    this.value = value;
  }

  /**
   *  Compare this object with another
   *  object of the same type for ordering.
   */
  public int compareTo( Object obj )
  {
    // A null argument sorts after this record; any other argument must be a DictRec, or the cast
    // throws.
    if( null == obj )
      return -1;
    return key.compareTo( ((DictRec)obj).key );
  }

  /**
   *  Convert to a human readable form.
   */
  public String toString()
  {
    return key + " = " + ((null == value) ? "null" : value);
  }
}
