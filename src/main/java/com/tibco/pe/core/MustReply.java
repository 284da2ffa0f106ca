/*
 * Contract to mark an implementer not faultable and query that state.
 */
package com.tibco.pe.core;

public interface MustReply {
    void setNotFaultable();
	boolean isFaultable();
}
