/*
 * Request whose entries are read and written with String keys and Serializable values.
 */
package com.tibco.bw.rmi;

import com.tibco.im.jrmi.Request;

import java.io.Serializable;

public interface ServerRequest extends Request {
	
	Serializable getValue(String key);
	Serializable putValue(String key, Serializable value);

}
