// Stand-in for the outside XML library's receiver of namespace document errors.
package com.tibco.xml.tns.parse.helpers;

import com.tibco.xml.tns.parse.TnsErrorSeverity;

public interface TnsErrorReporter {
    void reportError(TnsErrorSeverity severity, String code, String message, int line, int column);
}
