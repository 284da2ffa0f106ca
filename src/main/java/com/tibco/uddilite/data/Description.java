/*
 * Holds one description's text and its optional language. load replaces both fields from the
 * cursor's element, and unload writes the language as an xml:lang attribute only when it is set.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

/**
 * A description element: text with an optional xml:lang, written like Name.
 */
public class Description extends UddiObject implements Serializable {

    private String _lang;
    /**
     * Starts as the empty string, so a new Description writes an empty element. Only a null
     * content, from setContent or from load, makes unload return null.
     */
    private String _content = "";

    public String getContent() { return _content; }

    public String getLang() { return _lang; }

    public void setContent(String content) { this._content = content; }

    public void load(XmlCursor source) {
        super.load(source);
        // This replaces any earlier value. If it is null, unload leaves the attribute out.
        this._lang = source.getAttributeStringValue(ATT_XML_LANG);
        this._content = source.getStringValue();
    }

    public XmlCursor unload() {
        if (_content == null)
            return null;

        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();
        out.openElement(ELEM_DESCRIPTION);
        if (_lang != null) { out.attribute(ATT_XML_LANG, _lang); }
        out.text(_content);
        out.closeElement();
        return message.getXmlCursor();
    }
}
