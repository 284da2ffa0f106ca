/*
 * Holds one assertion between two keys, fromKey and toKey, qualified by a single KeyedReference.
 * load reads each of the three children when it is present, and unload writes them back inside a
 * publisherAssertion element in that same order.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class PublisherAssertion extends UddiObject implements Serializable{ 

//	P R I V A T E     F I E L D S
	private String m_fromKey;
	private String m_toKey;
	private KeyedReference m_keyedReference;

//	P U B L I C      M E T H O D S

	public String getFromKey() { return m_fromKey;}

	public KeyedReference getKeyedReference() { return m_keyedReference;}

	public String getToKey() { return m_toKey;}

	public void setFromKey(String fromKey) { m_fromKey=fromKey;}

	public void setKeyedReference(KeyedReference keyedReference) {	m_keyedReference= keyedReference;}

	public void setToKey(String toKey) { m_toKey=toKey;}



   	public XmlCursor unload()
	{
		XmlElement elem = createElement();
		XmlFragmentEmitter out = elem.getXmlEmitter();


		out.openElement(ELEM_PUBLISHER_ASSERTION);
		emitString(out,ELEM_FROM_KEY,this.getFromKey());
		emitString(out,ELEM_TO_KEY,this.getToKey());
		emitObject(out, this.getKeyedReference());

		out.closeElement();
		return elem.getXmlCursor();
	}

	public void load(XmlCursor source)
	{
		super.load(source);


		// Each lookup moves the cursor back to the parent before the next one, so all three
		// searches start from the publisherAssertion element. A missing child leaves its field
		// unchanged.
		if (CursorHelper.moveToNamedChildElement(source, ELEM_FROM_KEY))
		{
			this.setFromKey(source.getStringValue());
			source.moveToParent();
		}

		if (CursorHelper.moveToNamedChildElement(source, ELEM_TO_KEY))
		{
			this.setToKey(source.getStringValue());
			source.moveToParent();
		}

		if (CursorHelper.moveToNamedChildElement(source,ELEM_KEYED_REFERENCE))
		{
			// The nested KeyedReference reads its tModelKey, keyName and keyValue attributes while
			// the cursor rests on the keyedReference element. The cursor moves back up only
			// afterwards.
			KeyedReference kr = new KeyedReference();
			kr.load(source);
			this.setKeyedReference(kr);
            source.moveToParent();

		}


	}

	//end class
}
