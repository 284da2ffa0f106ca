package com.tibco.pe.plugin;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * EventContexts must be 'replaceable' under call mechanism which cannot
 * or does not wish to actually serialize these objects.
 */
public class PseudoSerializable implements Serializable, ProcessResource
{
	/**
	 * Serialization writes a claim-check token in place of this object. Release removes that
	 * entry.
	 */
	protected Object writeReplace() throws ObjectStreamException
	{
	  return com.tibco.pe.util.ClaimCheck.check(this);
	}
	
	@Override
    public void release() throws Exception
	{
		com.tibco.pe.util.ClaimCheck.remove(this);
	}
}
