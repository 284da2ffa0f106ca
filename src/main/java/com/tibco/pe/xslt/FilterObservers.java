/*
 * Declares a callback that decides, for each java.util.Observer passed in, whether the filter
 * accepts it.
 */
package com.tibco.pe.xslt;

import java.util.Observer;

public interface FilterObservers {
    public boolean filterObserver(Observer o);
}
