/*
 * Carries the error number and optional ErrInfo detail of a result element. load reads the errno
 * attribute and the errInfo child, and unload writes them back inside a result element.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.KeyType;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class Result
    extends UddiObject implements Serializable
{

    private KeyType m_keyType;
    private String m_errno;
    /**
     * True once setErrno has been called, even with null, so it records that a value was set
     * rather than that one is present.
     */
    private boolean m_has_errno;
    private ErrInfo m_errInfo;

    public Result()
    {
    }


    public ErrInfo getErrInfo()
    {
        return m_errInfo;
    }

    public String getErrno()
    {
        return m_errno;
    }

    public KeyType getKeyType()
    {
        return m_keyType;
    }

    public boolean hasErrno()
    {
        return m_has_errno;
    }

    public void setErrInfo(ErrInfo errInfo)
    {
        m_errInfo = errInfo;
    }

    public void setErrno(String errno)
    {
        m_errno = errno;
        m_has_errno = true;
    }

    public void setKeyType(KeyType keyType)
    {
        m_keyType = keyType;
    }

    @Override
    public XmlCursor unload()
    {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();

        out.openElement(ELEM_RESULT);
        emitAttribute(out, ATT_ERRNO, getErrno());
        emitObject(out, getErrInfo());
        out.closeElement();

        return elem.getXmlCursor(); //Return the root element information as a cursor
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        // Called unconditionally, so after load hasErrno returns true even when the attribute is
        // absent, and getErrno returns whatever getAttributeStringValue gave.
        setErrno(cursor.getAttributeStringValue(ATT_ERRNO));
        if (CursorHelper.moveToNamedChildElement(cursor, ELEM_ERRINFO)) {
            ErrInfo errInfo = new ErrInfo();
            errInfo.load(cursor);
            setErrInfo(errInfo);
        }
    }
}
