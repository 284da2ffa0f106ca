// Stand-in for the outside XML library's holder of the errors found on a namespace document part.
package com.tibco.xml.tns.parse.helpers;

import com.tibco.xml.tns.parse.TnsErrorSeverity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TnsErrorContainerImpl {
    private List errors;

    /**
     * Records an error. The text is the bundle's pattern for the code, with the code as {0} and the
     * arguments from {1} on; without such a pattern it is the code followed by the arguments.
     */
    protected void addError(TnsErrorSeverity severity, String bundleName, String code, Object[] args, int line, int column) {
        Object[] all = new Object[(args == null ? 0 : args.length) + 1];
        all[0] = code;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        String message;
        try {
            message = MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(code), all);
        } catch (MissingResourceException e) {
            message = args == null ? code : code + " " + Arrays.asList(args);
        }
        if (errors == null) {
            errors = new ArrayList();
        }
        errors.add(new Object[] {severity, code, message, new int[] {line, column}});
    }

    /** Hands the errors of at least the filter's severity (all when it is null) to the reporter. */
    protected void reportOwnErrors(TnsErrorReporter reporter, TnsErrorSeverity filter) {
        if (errors == null) {
            return;
        }
        for (int i = 0; i < errors.size(); i++) {
            Object[] e = (Object[]) errors.get(i);
            TnsErrorSeverity severity = (TnsErrorSeverity) e[0];
            if (severity.isAtLeast(filter)) {
                int[] pos = (int[]) e[3];
                reporter.reportError(severity, (String) e[1], (String) e[2], pos[0], pos[1]);
            }
        }
    }
}
