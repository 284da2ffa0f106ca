package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Vector;

/**
 * The reply of the delete and assertion calls, and the detail of a registry fault: one or more
 * results, each an errno with its errInfo.
 */
public class DispositionReport extends UddiObject implements Serializable {

    private Vector m_resultList = new Vector();

    public void addResult(Result vResult) {
        m_resultList.addElement(vResult);
    }

    public void load(XmlCursor r) {
        super.load(r);
        for (int i = 0; loopChildElement(r, ELEM_RESULT, i++);) {
            Result vResult = new Result();
            vResult.load(r);
            // Result.load leaves the cursor on its errInfo child; step back to the result.
            if (!ELEM_RESULT.equals(r.getName())) {
                r.moveToParent();
            }
            addResult(vResult);
        }
    }

    public XmlCursor unload() {
        XmlElement message = createElement();
        XmlFragmentEmitter w = message.getXmlEmitter();
        w.openElement(ELEM_DISPOSITION_REPORT);
        emitAttribute(w, ATT_GENERIC, getGeneric());
        emitAttribute(w, ATT_OPERATOR, getOperator());
        emitEnum(w, m_resultList.elements());
        w.closeElement();
        return message.getXmlCursor();
    }
}
