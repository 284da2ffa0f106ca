/*
 * Comparison callback that Sort.sort uses to order arbitrary objects.
 */
package com.tibco.share.util;

public interface SortJudge {

	public int compare(Object left, Object right);
}
