// Stand-in for the outside XML library's list of fixes a mapping needs, taken from its report.
package com.tibco.xml.xdata.bind.fix;

import com.tibco.xml.xdata.bind.TemplateReport;
import com.tibco.xml.xdata.xpath.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

/** One change per problem of the report; an error is category 0, anything else category 1. */
public class BindingFixerChangeList {
    private final List changes = new ArrayList();
    private boolean includeMissingOptionalTerms;
    private boolean includeOtherwiseCheck;

    /** Missing terms are not reported here (see TemplateReport), so this is only kept. */
    public void setIncludeMissingOptionalTerms(boolean include) {
        includeMissingOptionalTerms = include;
    }

    /** As setIncludeMissingOptionalTerms. */
    public void setIncludeOtherwiseCheck(boolean include) {
        includeOtherwiseCheck = include;
    }

    public void run(TemplateReport report) {
        ErrorMessage[] messages = report.getErrors().getErrorAndWarningMessages();
        for (int i = 0; i < messages.length; i++) changes.add(new Change(messages[i].getType() == ErrorMessage.ERROR ? 0 : 1, messages[i].getMessage()));
    }

    public int size() {
        return changes.size();
    }

    public Change getChange(int index) {
        return (Change) changes.get(index);
    }

    /** One fix needed. */
    public static class Change {
        private final int category;
        private final String message;

        Change(int category, String message) {
            this.category = category;
            this.message = message;
        }

        public int getCategory() {
            return category;
        }

        public String toString() {
            return message;
        }
    }
}
