package com.tibco.share.util;

/**
 *  The <code>Comparator</code> interface is implemented by classes
 *  that can determine the natural order of objects of a class.  
 *  The natural order is the ascending order intrinsic to the objects
 *  themselves.  For example, <code>java.lang.String</code> defines
 *  <code>compareTo</code> to compare objects as strings do: by comparing
 *  corresponding characters.
 */
public interface Comparator
{
	/**
	 *  Compare this object with another object of 
	 *  the same type for relative ordering.
	 *  @param obj - the object to compare against
	 *  @return &lt; 0 if this object is before the other object.
	 *  &gt; 0 if this object is after the other object. 
	 *  0 if this object and other object have identical relative ordering.
	 */
  public int compareTo( Object obj );
}
