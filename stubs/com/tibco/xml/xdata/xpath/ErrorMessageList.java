// Stand-in for the outside XML library's list of messages about an XPath expression.
package com.tibco.xml.xdata.xpath;

import java.util.ArrayList;
import java.util.List;

/** Errors and warnings in the order found. */
public class ErrorMessageList {
    private final List messages = new ArrayList();

    public void add(ErrorMessage message) {
        messages.add(message);
    }

    /** A new list with this list's messages, then the other's. */
    public ErrorMessageList addMessages(ErrorMessageList other) {
        ErrorMessageList l = new ErrorMessageList();
        l.messages.addAll(messages);
        if (other != null) l.messages.addAll(other.messages);
        return l;
    }

    public int size() {
        return messages.size();
    }

    public int getErrorCount() {
        return getErrorMessages().length;
    }

    public ErrorMessage[] getErrorMessages() {
        List l = new ArrayList();
        for (int i = 0; i < messages.size(); i++) {
            if (((ErrorMessage) messages.get(i)).getType() == ErrorMessage.ERROR) l.add(messages.get(i));
        }
        return (ErrorMessage[]) l.toArray(new ErrorMessage[l.size()]);
    }

    public ErrorMessage[] getErrorAndWarningMessages() {
        return (ErrorMessage[]) messages.toArray(new ErrorMessage[messages.size()]);
    }

    /** No markers are made, so this is every message. */
    public ErrorMessage[] getErrorAndWarningAndMarkerMessages() {
        return getErrorAndWarningMessages();
    }

    public int getErrorAndWarningAndMarkerCount() {
        return messages.size();
    }

    public String toString() {
        return messages.toString();
    }
}
