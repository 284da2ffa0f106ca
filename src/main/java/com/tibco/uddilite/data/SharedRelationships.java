/*
 * Models a shared-relationships group: a direction plus an ordered list of KeyedReference entries.
 * unload writes a sharedRelationships element with the direction as an attribute, followed by each
 * reference in list order. load reads the direction attribute and every keyedReference child back.
 * The positional list methods all work on the same Vector.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.Direction;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * 	Class represents the SharedRelationshipsType UDDI type.
 * */

public class SharedRelationships
    extends UddiObject implements Serializable
{

    private Direction m_direction;
    /**
     * Entries are kept in insertion order, without null or duplicate checks.
     */
    private Vector m_keyedReferenceList = new Vector();

    public SharedRelationships()
    {
    }


    public void addKeyedReference(KeyedReference vKeyedReference)
        throws IndexOutOfBoundsException
    {
        m_keyedReferenceList.addElement(vKeyedReference);
    }

    public void addKeyedReference(int index, KeyedReference vKeyedReference)
        throws IndexOutOfBoundsException
    {
        // Inserts before index and shifts the rest up; an index equal to the count appends.
        m_keyedReferenceList.insertElementAt(vKeyedReference, index);
    }

    public Enumeration enumerateKeyedReference()
    {
        return m_keyedReferenceList.elements();
    }

    public Direction getDirection()
    {
        return m_direction;
    }

    public KeyedReference getKeyedReference(int index)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > m_keyedReferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (KeyedReference) m_keyedReferenceList.elementAt(index);
    }

    public KeyedReference[] getKeyedReference()
    {
        int size = m_keyedReferenceList.size();
        // A fresh array on each call, holding the references present now; it is not tied to the
        // list afterwards.
        KeyedReference[] mArray = new KeyedReference[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (KeyedReference) m_keyedReferenceList.elementAt(index);
        }
        return mArray;
    }

    public int getKeyedReferenceCount()
    {
        return m_keyedReferenceList.size();
    }

    public void removeAllKeyedReference()
    {
        m_keyedReferenceList.removeAllElements();
    }

    public KeyedReference removeKeyedReference(int index)
    {
        // Fetched before the removal, which returns nothing; later references shift down by one.
        Object obj = m_keyedReferenceList.elementAt(index);
        m_keyedReferenceList.removeElementAt(index);
        return (KeyedReference) obj;
    }

    public void setDirection(Direction direction)
    {
        m_direction = direction;
    }

    public void setKeyedReference(int index, KeyedReference vKeyedReference)
        throws IndexOutOfBoundsException
    {
        if (index < 0 || index > m_keyedReferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        m_keyedReferenceList.setElementAt(vKeyedReference, index);
    }

    public void setKeyedReference(KeyedReference[] keyedReferenceArray)
    {
        // Clears before appending, so the array fully replaces the previous references.
        m_keyedReferenceList.removeAllElements();
        for (int i = 0; i < keyedReferenceArray.length; i++) {
            m_keyedReferenceList.addElement(keyedReferenceArray[i]);
        }
    }

    @Override
    public XmlCursor unload()
    {
        XmlElement elem = createElement();
        XmlFragmentEmitter out = elem.getXmlEmitter();

        out.openElement(ELEM_SHARED_RELATIONSHIPS);
        // The direction must be set before unload, since toString is called on it directly and a
        // null direction would throw NullPointerException.
        emitAttribute(out, ATT_DIRECTION, getDirection().toString());
        emitEnum(out, enumerateKeyedReference());
        out.closeElement();

        return elem.getXmlCursor(); //Return the root element information as a cursor
    }

    @Override
    public void load(XmlCursor cursor)
    {
        super.load(cursor);

        String val = cursor.getAttributeStringValue(ATT_DIRECTION);
        // Without the attribute, the direction is left as it was (null on a new object) rather
        // than set from a default.
        if (val != null) {
            Direction dir = Direction.valueOf(val);
            setDirection(dir);
        }
        int i = 0;
        // The index starts at 0 and is bumped each pass; references already held stay, so repeated
        // loads accumulate.
        while (loopChildElement(cursor, ELEM_KEYED_REFERENCE, i++)) {
            KeyedReference keyedReference = new KeyedReference();
            keyedReference.load(cursor);
            addKeyedReference(keyedReference);
        }

    }
}
