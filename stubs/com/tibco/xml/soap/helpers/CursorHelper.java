// Stand-in for the outside SOAP library's cursor helpers (copying and named moves).
package com.tibco.xml.soap.helpers;

import com.tibco.xml.data.XmlEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;

public class CursorHelper {
    /** Writes the node under the cursor (an element with all it holds, a text, or a document's children); the cursor ends where it began. */
    public static void emit(XmlCursor cursor, XmlEmitter out) {
        XmlNodeKind kind = cursor.getNodeKind();
        if (kind == XmlNodeKind.ELEMENT) {
            out.openElement(cursor.getName());
            if (cursor.moveToFirstAttribute()) {
                do {
                    out.attribute(cursor.getName(), cursor.getStringValue());
                } while (cursor.moveToFollowingSibling());
                cursor.moveToParent();
            }
            emitChildren(cursor, out);
            out.closeElement();
        } else if (kind == XmlNodeKind.TEXT) {
            out.text(cursor.getStringValue());
        } else if (kind == XmlNodeKind.DOCUMENT) {
            emitChildren(cursor, out);
        }
    }

    private static void emitChildren(XmlCursor cursor, XmlEmitter out) {
        if (!cursor.moveToFirstChild()) return;
        do {
            emit(cursor, out);
        } while (cursor.moveToFollowingSibling());
        cursor.moveToParent();
    }

    /** Moves to the first child element with this name; without one the cursor stays put. */
    public static boolean moveToNamedChildElement(XmlCursor cursor, ExpandedName name) {
        if (!cursor.moveToFirstChild()) return false;
        if (moveToSibling(cursor, name)) return true;
        cursor.moveToParent();
        return false;
    }

    /** Moves to the first element with this name from the current node on, itself included; without one it ends on the last sibling. */
    public static boolean moveToSibling(XmlCursor cursor, ExpandedName name) {
        do {
            if (cursor.getNodeKind() == XmlNodeKind.ELEMENT && name.equals(cursor.getName())) return true;
        } while (cursor.moveToFollowingSibling());
        return false;
    }
}
