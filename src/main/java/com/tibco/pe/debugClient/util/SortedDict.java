/*
 * Adapts Dictionary to a DictVector of DictRec key/value records, turning every key into its
 * toString form before any find, add or remove. Keys that print the same therefore address the
 * same entry. Key and value enumerations are DictVectorEnum views over that same vector, with a
 * flag choosing which side they yield.
 */
package com.tibco.pe.debugClient.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a sorted dictionary using the DictVector.
 */

public class SortedDict extends Dictionary
{
    public SortedDict()
    {
        data = new DictVector();
    }

    /**
     * A DictVector argument becomes the backing store itself and is shared, not copied. Any other
     * vector is scanned into a new DictVector: DictRec items keep their key and value, and other
     * items get keys "1", "2" and so on, counted over non-DictRec items only.
     */
    public SortedDict(Vector v)
    {
        if (v instanceof DictVector)
            data = (DictVector)v;
        else
        {
            Enumeration e = v.elements();
            int i = 1;

            data = new DictVector();
            while (e.hasMoreElements())
            {
                Object obj = e.nextElement();

                if (obj instanceof DictRec)
                {
                    data.add(((DictRec)obj).key, ((DictRec)obj).value);
                }
                else
                {
                    data.add(Integer.toString(i++), obj);
                }
            }
        }
    }

    public int size()
    {
        return data.size();
    }

    public boolean isEmpty()
    {
        return data.isEmpty();
    }

    public Enumeration keys()
    {
        return new DictVectorEnum(data, true);
    }

    public Enumeration elements()
    {
        return new DictVectorEnum(data, false);
    }

    public Object get(Object key)
    {
        // A null key throws NullPointerException at toString, here and in put and remove.
        DictRec rec = data.findRec(key.toString());

        return 
            null != rec ?
            rec.value :
            null;
    }

    public Object put(Object key, Object value)
    {
        return data.add(key.toString(), value);
    }

    public Object remove(Object key)
    {
        return data.remove(key.toString());
    }

    public void clear()
    {
        data.clear();
    }

    public String toString()
    {
        return data.formString();
    }

    public Vector getDataVector()
    {
        return data;
    }

    /**
     * Fresh DictRec records are appended with addElement instead of add, so the copy keeps the
     * current order as it stands; the key and value objects are shared with the original.
     */
    public Object clone()
    {
        SortedDict sd = new SortedDict();
        DictVector dv = sd.data;

        int cnt = data.size();

        dv.ensureCapacity(cnt);

        for (int i = 0; i < cnt; ++i)
        {
            DictRec rec = (DictRec)data.elementAt(i);

            dv.addElement(new DictRec(rec.key, rec.value));
        }

        return sd;
    }

    /*
     ****************************************************************
     *  Bits.
     */

    DictVector data;
}
