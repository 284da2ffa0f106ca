/*
 * Sends an assertion status report request through publish and loads the reply into an
 * AssertionStatusReport. invoke serializes the call with unload, whose body holds the base-class
 * content followed by the optional completion status. A null reply makes invoke return null.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.AssertionStatusReport;
import com.tibco.uddilite.data.CompletionStatus;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class GetAssertionStatusReport extends UddiUpdateCall implements Serializable {

    private CompletionStatus m_completionStatus;

    public CompletionStatus getCompletionStatus() {
        return m_completionStatus;
    }

    public void setCompletionStatus(CompletionStatus completionStatus) {
        m_completionStatus = completionStatus;
    }

    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        XmlCursor result = super.publish(GET_ASSERTION_STATUS_REPORT, callContent);
        if (result == null) {
            return null;
        }

        AssertionStatusReport dr = new AssertionStatusReport();
        dr.load(result);

        return dr;
    }

    /**
     * Unlike the search calls, this unload declares no namespace. The body is whatever the base
     * class emits, followed by the completion status if one is set.
     */
    public XmlCursor unload() {
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();

        // create the top elements
        XmlCursor cursor = super.unload();

        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        if (m_completionStatus != null) {
            cursor = m_completionStatus.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        return message.getXmlCursor();
    }

}
