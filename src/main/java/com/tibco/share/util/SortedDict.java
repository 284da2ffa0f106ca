/*
 * Dictionary whose storage is a DictVector of key/value records; every key is converted with
 * toString before lookup, insertion or removal. Enumerations come from DictVectorEnum over the
 * same vector, set to return keys or values. A null key throws NullPointerException from toString.
 */
package com.tibco.share.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class SortedDict extends Dictionary {

    DictVector data;
    
    public SortedDict() {
        data = new DictVector();
    }
    
    // if the elements of the passed Vector are DictRecs then the key-value
    // mappings are extracted from them; if they are not DictRecs then they are
    // stored as values in mappings of "1"->values.elementAt(0), "2"->values.elementAt(1),
    // "3"->values.elementAt(2), ... 
    public SortedDict(Vector v) {
        // A DictVector argument is used directly rather than copied, so later changes show through
        // both references.
        if(v instanceof DictVector)
            {
                data = (DictVector)v;
            }
        else
            {
                Object obj;
                Enumeration e = v.elements();
                // The counter advances only for non-DictRec elements; for example, [rec, "x", "y"]
                // maps rec's key, then "1" to "x" and "2" to "y".
                int i = 1;
                data = new DictVector();
                while(e.hasMoreElements())
                    {
                        obj = e.nextElement();
                        if(obj instanceof DictRec)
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

    @Override
	public int size() {
        return data.size();
    }
    
    @Override
	public boolean isEmpty() {
        return data.isEmpty();
    }
    
    @Override
	public Enumeration keys() {
        return new DictVectorEnum(data, true);
    }

    @Override
	public Enumeration elements() {
        return new DictVectorEnum(data, false);
    }
    
    @Override
	public Object get(Object key) {
        DictRec rec = data.findRec(key.toString());
        return (null != rec) ? rec.value : null;
    }
    
    @Override
	public Object put(Object key, Object value) {
        return data.add(key.toString(), value);
    }
    
    @Override
	public Object remove(Object key) {
        return data.remove(key.toString());
    }

	public void clear() {
        data.clear();
    }

    @Override
	public String toString() {
        return data.formString();
    }

    /**
     * Returns the live backing vector, not a copy.
     */
    public Vector getDataVector() {
	return data;
    }

    /**
     * Copies each record into a new DictRec with the same key and value references, appending in
     * the existing order.
     */
    @Override
	public Object clone() {
        SortedDict sd = new SortedDict();
        DictVector dv = sd.data;
        DictRec rec;
        int cnt = data.size();
        dv.ensureCapacity(cnt);
        for(int i=0; i<cnt; i++)
            {
                rec = (DictRec) data.elementAt(i);
                dv.addElement(new DictRec(rec.key, rec.value));
            }
        return sd;
    }
}
