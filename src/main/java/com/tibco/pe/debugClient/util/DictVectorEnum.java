package com.tibco.pe.debugClient.util;

import java.util.Enumeration;

/**
 *  Class used to enumerate the keys or values in the DictVector class.
*/
final class DictVectorEnum implements Enumeration
{
  /**
   *  DictVector to enumerate.
   */
	DictVector v;
  /**
   *  Current index position in vector.
   */
  int i;
  /**
   *  Max number of elements in vector.
   */
  int cnt;
  /**
   *  True = enumerate the keys
   *  False = enumerate the values.
   */
  boolean keys;

  /**
   *  Constructor.
   */
  DictVectorEnum( DictVector v, boolean keys )
  {
    this.v = v;
    this.keys = keys;
    i = 0;
    // The size is read once, so only entries present now are enumerated; each call reads the
    // vector by index, so it sees later changes at those positions.
    cnt = v.size();
  }

  /**
   *  Tests if this enumeration contains more elements.
   */
  public boolean hasMoreElements()
  {
    return i < cnt;
  }

  /**
   *  Returns the next element of this enumeration if this enumeration
   *  object has at least one more element to provide.
   */
  public Object nextElement()
  {
    DictRec rec = (DictRec)v.elementAt( i++ );
    return keys ? rec.key : rec.value;
  }
}
