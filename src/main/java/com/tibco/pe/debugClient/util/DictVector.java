package com.tibco.pe.debugClient.util;

import java.util.Vector;

/**
 *  Class using a Vector that emulates a Dictionary.
 *  Allows for either path (String) names or objects.
*/
final class DictVector extends Vector
{
  /**
   *  Adds a new key/value pair to the dictionary.
   *  If the key already exists, replace its value.
   *  @return The old value associated with the key (if any), otherwise
   *          returns null.
   */
  synchronized Object add( String key, Object value )
  {
    // findRecIndex calls key.compareTo, so a null key would otherwise fail only when the vector is
    // non-empty.
    if( null == key )
      throw new NullPointerException( "null key" );
    int i = findRecIndex( key );
    if( 0 <= i )
    {
      DictRec rec = (DictRec)elementData[i];
      Object old = rec.value;
      rec.value = value;
      return old;
    }
    if( 0 < elementCount )
    {
      // Decode the neighbour and step past it if the key is greater, keeping keys ascending.
      // Example: keys {b,d}, adding c returns -1, decodes to 0, and c > b makes it 1.
      i = -(i + 1);
      DictRec rec = (DictRec)elementData[i];
      if( 0 < key.compareTo( rec.key ) )
        ++i;
    }
    else
      i = 0;
    DictRec rec = new DictRec( key, value );
    if( elementCount <= i )
      addElement( rec );
    else
      insertElementAt( rec, i );
    return null;
  }

  /**
   *  Sorts the elements.
   */
  synchronized void sort()
  {
    Sort.byComparator( elementData, elementCount );
  }

  /**
   *  Finds the DictRec of the specified key value.
   *  If the key does not have an value in this dictionary object,
   *  a null record is returned.
   */
  synchronized DictRec findRec( String key )
  {
    int i = findRecIndex( key );
    return (0 <= i) ? (DictRec)elementData[i] : null;
  }

  /**
   *  Looks for the specified key name in the dictionary.
   *  @param key Name of the requested dictionary record.
   *  @return Index of the requested record.  If the record is
   *          not found, then a negative value is returned from
   *          which the nearest neighbouring index can be derived
   *          as -(value + 1).
   */
  synchronized int findRecIndex( String key )
  {
    // Binary search relying on ascending key order, which add() keeps. An empty vector returns -1,
    // decoding to 0.
    if( 0 >= elementCount )
      return -1;
    int ihigh = elementCount - 1;
    int ilow = 0;
    String high = ((DictRec)elementData[ihigh]).key;
    String low = ((DictRec)elementData[ilow]).key;

    // Keys below the first return -1; keys above the last return -elementCount.
    int compare = key.compareTo( low );
    if( 0 == compare )
      return ilow;
    if( 0 > compare )
      return -1;
    compare = key.compareTo( high );
    if( 0 == compare )
      return ihigh;
    if( 0 < compare )
      return -elementCount;

    while( ilow < ihigh )
    {
      int mid = (ihigh + ilow) / 2;
      // Two adjacent entries remain, neither equal to the key. Example: ilow 2, ihigh 3 returns
      // -3, decoding to 2.
      if( mid == ilow )
        return -(mid + 1);
      String v = ((DictRec)elementData[mid]).key;
      compare = key.compareTo( v );
      if( 0 == compare )
        return mid;
      if( 0 > compare )
      {
        ihigh = mid;
        high = v;
      }
      else
      {
        ilow = mid;
        low = v;
      }
    }
    return -(ilow + 1);
  }

  /**
   *  Removes a key from the dictionary.
   *  @return The value of the removed record (if it exists).
   *  Otherwise, null is returned.
   */
  synchronized Object remove( String key )
  {
    if( null == key )
      throw new NullPointerException( "null key" );
    int i = findRecIndex( key );
    Object value = null;
    if( 0 <= i )
    {
      DictRec rec = (DictRec)elementData[i];
      value = rec.value;
      removeElementAt( i );
    }
    return value;
  }

  /**
   *  Clears the dictionary of all values.
   */
  public void clear()
  {
    removeAllElements();
  }

  /**
   *  Converts to a string showing the contents of this dictionary.
   */
  String formString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( '{' );
    for( int i = 0; i < elementCount; ++i )
    {
      DictRec rec = (DictRec)elementData[i];
      if( 0 != i )
        buf.append( ',' );
      buf.append( rec.key );
      buf.append( '=' );
      buf.append( rec.value );
    }
    buf.append( '}' );
    return new String( buf );
  }
}
