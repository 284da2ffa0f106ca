/*
 * Event holding a jid, a tid and any object in public mutable fields; toString lists the source
 * and all three values.
 */
package com.tibco.pe.core;

import java.util.EventObject;

public class JidObjectEvent extends EventObject
{
	public long jid;
	public int tid;
	public Object object;

	public JidObjectEvent() {
		// EventObject rejects a null source, so this constructor passes an empty string and marks
		// jid and tid as unset with -1.
		super("");

		jid = -1;
		tid = -1;
		object = null;
	}

	public JidObjectEvent(Object source, long jid, int tid, Object object) {
		super(source);
		this.jid = jid;
		this.tid = tid;
		this.object = object;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer("JidObjectEvent{ source=");
		buf.append(source);
		buf.append(", jid=");
		buf.append(jid);
		buf.append(", tid=");
		buf.append(tid);
		buf.append(", object=");
		buf.append(object);
		buf.append(" }");
		return new String(buf);
	}
}
