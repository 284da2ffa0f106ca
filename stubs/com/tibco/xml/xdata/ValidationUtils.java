// Stand-in for the outside XML library's choice between its validators.
package com.tibco.xml.xdata;

public class ValidationUtils {
    /** There is one validator here, the new one. */
    public static boolean isUsingTheOldValidator() {
        return false;
    }
}
