/*
 * Represents a completion status as a string object written as an ELEM_COMPLETION_STATUS element,
 * with all emitting delegated to UddiStringObject.unload; the three constants name status values.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

public class CompletionStatus extends UddiStringObject
        implements Serializable {

    public static final String STATUS_COMPLETE = "status:complete";
    public static final String STATUS_FROMKEY_COMPLETE = "status:fromKey_complete";
    public static final String STATUS_TOKEY_COMPLETE = "status:toKey_complete";

    /**
     * オブジェクトモデルからXMLリーダに変換する。
     */
    @Override
    public XmlCursor unload() {
        return super.unload(ELEM_COMPLETION_STATUS);
    }

}
