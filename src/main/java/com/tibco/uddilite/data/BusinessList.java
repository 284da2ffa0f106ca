/*
 * Holds a list of business results: generic and operator strings, a Truncated value and a
 * BusinessInfos container. load reads the businessInfos child into a new container each time it is
 * present, and the other three fields change only through their setters. unload returns null.
 */
package com.tibco.uddilite.data;

import com.tibco.uddilite.data.types.Truncated;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class BusinessList extends UddiObject implements Serializable {
	private java.lang.String _generic;
	private java.lang.String _operator;
	private Truncated _truncated;
	private BusinessInfos _businessInfos;

public BusinessList() {
	super();
}

public BusinessInfos getBusinessInfos() {
	return _businessInfos;
}

public java.lang.String getGeneric() {
	return _generic;
}

public java.lang.String getOperator() {
	return _operator;
}

public Truncated getTruncated() {
	return _truncated;
}

public void setBusinessInfos(BusinessInfos businessInfos) {
	_businessInfos = businessInfos;
}

public void setGeneric(java.lang.String generic) {
	_generic = generic;
}

public void setOperator(java.lang.String operator) {
	_operator = operator;
}

public void setTruncated(Truncated truncated) {
	_truncated = truncated;
}

public void load(XmlCursor cursor) {
	super.load(cursor);

    // The cursor goes back to the list element after the nested load; with no businessInfos child,
    // any earlier container is kept.
    if (CursorHelper.moveToNamedChildElement(cursor, ELEM_BUSINESS_INFOS)) {
		_businessInfos = new BusinessInfos();
		_businessInfos.load(cursor);
		cursor.moveToParent();
    }
}

/** 
 * @return XmlCursor
 */
public XmlCursor unload() {
	return null;
}
}
