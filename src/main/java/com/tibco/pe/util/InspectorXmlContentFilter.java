/*
 * Passes XML content events on to the handler set by setXmlContentHandler while removing namespace
 * information. Element and attribute names keep only their local names, and attribute values lose
 * everything up to their first colon. Attributes in the SOAP encoding namespace are dropped, and
 * prefix mappings are not forwarded. Other events go through unchanged, and the handler must be
 * set before the first event, since every forwarding call uses it.
 */
package com.tibco.pe.util;

import com.tibco.xml.channel.infoset.XmlContentFilter;
import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * XmlContentHandler filter for legacy inspector.
 */
public class InspectorXmlContentFilter implements XmlContentFilter
{

	/**
	 * Chop off namespaces from attribute and element names.
	 * 
	 * @see com.tibco.xml.channel.infoset.XmlContentFilter#attribute(com.tibco.xml.data.primitive.ExpandedName,
	 *      java.lang.String, com.tibco.xml.schema.SmAttribute)
	 */
	public void attribute(ExpandedName attName, String attValue,
			SmAttribute declaration) throws SAXException
	{
		// Attributes in the SOAP encoding namespace are dropped entirely and never reach the
		// handler.
		if (attName != null && attName.getNamespaceURI() != null && attName.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/encoding/")) {
			return;
		}
		
		ExpandedName name = attName;
		if (attName != null)
		{
			// The name is rebuilt from its local part only; a null name is passed on as null.
			name = ExpandedName.makeName(attName.getLocalName());
		}
		String value = attValue;
		// TODO: handle case when the value refers to a namespace.
		// This is overly zealous.
		int index = value.indexOf(":");
		if (index != -1)
		{
			value = value.substring(index + 1);
		}
		m_writer.attribute(name, value, declaration);
	}

	public void attribute(ExpandedName attName, XmlTypedValue attValue,
			SmAttribute declaration) throws SAXException
	{
		if (attName != null && attName.getNamespaceURI() != null && attName.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/encoding/")) {
			return;
		}

		ExpandedName name = attName;
		if (attName != null)
		{
			name = ExpandedName.makeName(attName.getLocalName());
		}

		String value = null;
		// Qualified-name values pass on their local part directly. Any other typed value is turned
		// into a string and cut after its first colon, as in the string overload.
		if (attValue instanceof ExpandedName)
		{
			value = ((ExpandedName) attValue).getLocalName();
		} else
		{
			value = attValue.toString();
			// TODO: handle case when the value refers to a namespace.
			// This is overly zealous.
			int index = value.indexOf(":");
			if (index != -1)
			{
				value = value.substring(index + 1);
			}
		}
		m_writer.attribute(name, value, declaration);
	}

	public void comment(String comment) throws SAXException
	{
		m_writer.comment(comment);
	}

	public void endDocument() throws SAXException
	{
		m_writer.endDocument();
	}

	public void endElement(ExpandedName elementName, SmElement declaration,
			SmType xsiType) throws SAXException
	{
		ExpandedName name = elementName;
		// A null element name is passed on unchanged. Otherwise only its local part is kept, the
		// same as in startElement, so start and end tags stay paired.
		if (elementName != null)
		{
			name = ExpandedName.makeName(elementName.getLocalName());
		}

		m_writer.endElement(name, declaration, xsiType);
	}

	public void ignorableWhitespace(String text, boolean hasMixed)
			throws SAXException
	{
		m_writer.ignorableWhitespace(text, hasMixed);
	}

	/**
	 * Prefix mappings are not forwarded, which fits names and values that no longer carry
	 * prefixes.
	 */
	public void prefixMapping(String prefix, String uri) throws SAXException
	{
	}

	public void processingInstruction(String target, String data)
			throws SAXException
	{
		m_writer.processingInstruction(target, data);
	}

	public void setDocumentLocator(Locator locator)
	{
		m_writer.setDocumentLocator(locator);
	}

	public void skippedEntity(String name) throws SAXException
	{
		m_writer.skippedEntity(name);
	}

	public void startDocument() throws SAXException
	{
		m_writer.startDocument();
	}

	public void startElement(ExpandedName elementName, SmElement declaration,
			SmType xsiType) throws SAXException
	{
		ExpandedName name = elementName;
		if (elementName != null)
		{
			name = ExpandedName.makeName(elementName.getLocalName());
		}
		m_writer.startElement(name, declaration, xsiType);
	}

	public void text(String text, boolean hasMixed) throws SAXException
	{
		m_writer.text(text, hasMixed);
	}

	public void text(XmlTypedValue text, boolean hasMixed) throws SAXException
	{
		m_writer.text(text, hasMixed);
	}

	/**
	 * Must be called before any event is delivered; until then every forwarding method would fail
	 * on a null handler.
	 */
	public void setXmlContentHandler(XmlContentHandler writer)
	{
		this.m_writer = writer;
	}


	private String m_xdataFragment = null;
	private XmlContentHandler m_writer = null;
}
