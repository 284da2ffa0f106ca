package com.tibco.uddilite.data;

import com.tibco.sax.SAXSerializer;
import com.tibco.uddilite.data.types.Truncated;
import com.tibco.xml.data.XmlEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.datamodel.helpers.XmlCursor4XiNode;
import com.tibco.xml.processor.XmlCursor2SAXContent;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;
import com.tibco.xml.soap.helpers.XmlElementHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Implements UddiConstants so subclasses such as TModelList use the names unqualified. Subclasses
 * supply unload, which toString depends on.
 */
public abstract class UddiObject implements UddiConstants 
{
	/**
	 * The value of the "generic" attribute.
	 * "2.0" is the generic value of this implementation.
	 */
	protected String m_generic;
	/**
	 * The value of the "operator" attribute.
	 */
	protected String m_operator;
	/**
	 * The value of the "truncated" attribute, indicating whether the
	 * result set was truncated.
	 */
	protected Truncated m_truncated;
	
	/**
	 * Constructor for UddiObject.
	 */
	public UddiObject() 
	{
		// These defaults apply when an object is built rather than loaded.
		m_generic = GENERIC_VERSION;
		m_truncated = Truncated.FALSE;
	}
	
	/**
	 * Returns m_generic
	 * @return String
	 */
	public String getGeneric() 
	{
		return m_generic;
	}
	
	/**
	 * Sets the generic version.
	 * @param generic The generic version number
	 */
	public void setGeneric(String generic) 
	{
		this.m_generic = generic;
	}
	
	/**
	 * Returns m_operator
	 * @return String
	 */
	public String getOperator() 
	{
		return m_operator;
	}
	
	/**
	 * Sets the operator
	 * @param operator The operator as a string
	 */
	public void setOperator(String operator) 
	{
		this.m_operator = operator;
	}
	
	/**
	 * Returns the truncated attribute
	 * @return boolean true if the result was truncated, false otherwise
	 */
	public boolean isTruncated() 
	{
		return (m_truncated.getType() == 0);
	}
	
	/**
	 * Sets truncated attribute.
	 * @param truncated The truncated attribute as a boolean
	 */
	public void setTruncated(boolean truncated) 
	{
		this.m_truncated = truncated ? Truncated.TRUE : Truncated.FALSE;
	}
	
	/**
	 * Loads the object from an XmlCursor.
	 * @param cursor
	 */
	public void load(XmlCursor cursor)
	{
		// Generic and operator are assigned unconditionally, so an absent attribute overwrites the
		// constructor default. Truncated instead keeps its current value when its attribute is
		// null.
		m_generic = cursor.getAttributeStringValue(ATT_GENERIC);
		m_operator = cursor.getAttributeStringValue(ATT_OPERATOR);
		String value = cursor.getAttributeStringValue(ATT_TRUNCATED);
		if (value != null) {
			m_truncated = Truncated.valueOf(value);
		}
	}
	
	/**
	 * Unloads the object to an XmlCursor.
	 * @return An XmlCursor.
	 */
	public abstract XmlCursor unload();
	
	/**
	 * Emits an attribute to an XmlEmitter.
	 * @param out The XmlEmitter which the attribute will be emitted to
	 * @param attrName The name of the attribute
	 * @param attrValue The value of the attribute
	 */
	public void emitAttribute(XmlEmitter out, ExpandedName attrName, String attrValue) 
	{
		// Null names or values are skipped, so unset optional attributes are left out of the
		// output.
		if ((out != null) && (attrName != null) && (attrValue != null)) {
			out.attribute(attrName,attrValue);
		}
	}
	
	/**
	 * Emits a UddiStringObject as an attribute.
	 * 
	 * This method should be used when emitting one of the string types as an attribute
	 * value.
	 * @param out The XmlEmitter to emit the attribute to.
	 * @param attrName The name of the attribute being emitted to.
	 * @param attrValue The UddiStringObject that will be emit the attributes value.
	 */
	public void emitAttribute(XmlEmitter out, ExpandedName attrName, UddiStringObject attrValue)
	{
		if (out != null && attrName != null && attrValue != null && attrValue.getContent() != null)
		{
			out.attribute(attrName,attrValue.getContent());
		}
	}
	
	
	/**
	 * Emits an Enumeration of UddiObjects
	 * @param out The XmlEmitter the objects will be emitted to.
	 * @param e The Enumeration to be emitted.
	 */
	public void emitEnum(XmlEmitter out, Enumeration e)
	{
	    //The Enumeration is untyped, so each element is cast to UddiObject.
		while(e.hasMoreElements())
		{
		    // An element that is not a UddiObject throws ClassCastException here. Null elements
		    // pass through, and emitObject skips them.
		    UddiObject line = (UddiObject)e.nextElement();
			emitObject(out,line);
		}	
	}
	
	/**
	 * Emits an XmlCursor to an XmlEmitter.
	 * @param out The XmlEmitter the cursor will load to.
	 * @param cursor The XmlCursor to load.
	 */
	public void emitCursor(XmlEmitter out, XmlCursor cursor)
	{
		if (cursor != null && cursor.getName() != null)
		{
			CursorHelper.emit(cursor,out);
		}
	}
	
	
	/**
	 * Emits a UddiObject to an XmlEmitter.
	 * @param out The XmlEmitter the UddiObject is emitted to.
	 * @param object The UddiObject to be emitted.
	 */
	public void emitObject(XmlEmitter out, UddiObject object)
	{
		if (object == null)
		{
			return;
		}
		XmlCursor cursor = object.unload();
		if(cursor != null)
		{
			CursorHelper.emit(cursor,out);
		}
	}
	
	/**
	 * Emits a string element. 
	 * @param out The XmlEmitter which the type will emit to.
	 * @param name The name of the element being emitted to.
	 * @param object The String that will be emitted as the elements text.
	 */
	public void emitString(XmlEmitter out, ExpandedName name, String object)
	{
		// The element is always written, so a null string yields an empty element rather than
		// none.
		out.openElement(name);
		if (object != null) 
		{
			out.text(object);
		}
		out.closeElement();		
	}
	
	/**
	 * A creation method that returns the common 
	 * XmlElement this package uses.
	 * @return XmlElement The element that will be returned
	 */
	public XmlElement createElement()
	{
		XmlElement element = XmlElementHelper.createXmlElement();
		// Declares the empty prefix as bound to the UDDI namespace, so UDDI-qualified elements can
		// be written unprefixed.
		element.getXmlEmitter().declareExistingPrefix("",UddiObject.UDDI_NAMESPACE);
		return element; 
	}
	
	/**
	 * Loops over the child element in a Cursor method.
	 * @param cursor the cursor to be looped over.
	 * @param elementName the name of the Cursor to be looped over
	 * @param row an integer indicating which row in the loop to return
	 * @return boolean true, if there is a element to be looped over;
	 * false otherwise.
	 */
	public boolean loopChildElement(XmlCursor cursor, ExpandedName elementName,
										int row)
	{
		// Call with row 0 first, then with increasing rows. Row 0 descends to the first matching
		// child, and each later row steps past the current element to the next sibling with that
		// name.
		if (row == 0)
		{
			if (CursorHelper.moveToNamedChildElement(cursor, elementName)) 
			{
				return true;
			}
			return false;
		}
		else
		{
			if (cursor.moveToFollowingSibling())
			{
				if (CursorHelper.moveToSibling(cursor, elementName)) 
				{
					return true;
				}
				// When no matching sibling remains, the cursor goes back to the parent, so the
				// caller is positioned as before the loop.
				cursor.moveToParent();
				return false;
			}
			cursor.moveToParent();
			return false;
		}
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Every call runs unload and serializes the whole object.
		return cursor2String(unload());
	}
	
	public String cursor2String(XmlCursor cursor) 
	{
		StringWriter sw = new StringWriter();
		if (cursor == null) {
			sw.write("Null Cursor " + this.getClass());
			return sw.toString();
		}
		try {
			// Tree-backed cursors are serialized directly from their node, and any other cursor is
			// streamed as SAX events.
			if (!(cursor instanceof XmlCursor4XiNode)) {
				SAXSerializer ss = new SAXSerializer(sw);
				
				XmlCursor2SAXContent.streamDocument(cursor,ss);
				return sw.toString();
			}
			else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				XiSerializer.serialize(((XmlCursor4XiNode)cursor).getNode(),bos,"UTF-8",true);
				return bos.toString("UTF-8");
			}
		}
		catch (SAXException excp) {
			// Errors become a marker string instead of an exception, so toString does not
			// propagate SAX or IO failures.
			sw.write("SAX Exception " + this.getClass());
		}
		catch (IOException excp) {
			sw.write("IO Exception " + this.getClass());
		}
		
		return sw.toString();
	}

}
