package com.tibco.share.util;

import java.io.Serializable;

/**
 * Extends Serializable, so implementing classes must keep every field they need serializable.
 */
public interface NamedObjectIntf extends Serializable {


    /**
     *  assigns the specified name to the receiver
     *
     *  @param  name  the name to assign
     */
    public void setName(String name);

	/**
	*  assigns the specified name to the receiver.
	* 
	*  @param  name  the name to assign
	*/
    public void setName(String name, boolean success);

    /**
     *  retrieves the receiver's name
     *
     *  @return  the receiver's name
     */
    public String getName();

}
