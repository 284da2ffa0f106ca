/*
 * Pairs one business key with an optional RelatedBusinessInfos list and maps them to and from a
 * relatedBusinessesList XML element. unload writes the key followed by the list. load reads the
 * businessKey and relatedBusinessInfos children back into the two fields through their own
 * loaders.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

/**
 *
 * 	Class holding a business key and its RelatedBusinessInfos.
 * */

public class RelatedBusinessesList
    extends UddiObject implements Serializable
{

    private String m_businessKey;
    private RelatedBusinessInfos m_relatedBusinessInfos;

    public RelatedBusinessesList()
    {
    }


    public String getBusinessKey()
    {
        return m_businessKey;
    }

    public RelatedBusinessInfos getRelatedBusinessInfos()
    {
        return m_relatedBusinessInfos;
    }

    public void setBusinessKey(String businessKey)
    {
        m_businessKey = businessKey;
    }

    public void setRelatedBusinessInfos(RelatedBusinessInfos relatedBusinessInfos)
    {
        m_relatedBusinessInfos = relatedBusinessInfos;
    }

    @Override
    public XmlCursor unload()
    {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();

        out.openElement(ELEM_RELATED_BUSINESSES_LIST);

        //<businessKey>
        emitString(out, ELEM_BUSINESS_KEY, m_businessKey);

        // With no list set, an empty relatedBusinessInfos element is still written, so the output
        // carries that element after the key in both cases.
        if (m_relatedBusinessInfos != null) {
            emitObject(out, m_relatedBusinessInfos);
        } else {
            out.openElement(ELEM_RELATED_BUSINESS_INFOS);
            out.closeElement();
        }

        out.closeElement();

        return elem.getXmlCursor(); //Return the root element information as a cursor
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);
        if(CursorHelper.moveToNamedChildElement(cursor, ELEM_BUSINESS_KEY)){
            BusinessKey bk = new BusinessKey();
            bk.load(cursor);
            // The key child is parsed through a BusinessKey object, and only its text content is
            // kept.
            setBusinessKey(bk.getContent());
            // Stepping back to the parent lets the next named-child search start from the list
            // element again rather than from the key child.
            cursor.moveToParent();
        }
        if(CursorHelper.moveToNamedChildElement(cursor, ELEM_RELATED_BUSINESS_INFOS)){
            RelatedBusinessInfos bi = new RelatedBusinessInfos();
            bi.load(cursor);
            setRelatedBusinessInfos(bi);
            cursor.moveToParent();
        }
    }
}
