/*
 * Makes a deep copy of an XML node tree with global-variable references in attribute values and
 * text replaced. resolveGlobalVariables drives XmlTreeNodeSupport.deepCopy into an anonymous
 * XmlContentHandler built by makeHandler. That handler forwards the copy's events to a Builder and
 * passes attribute and text values through subsVars.substitute on the way, so the Builder's node
 * becomes the result. Typed values are first turned into strings with the shared
 * SERIALIZATION_CONTEXT. isValidGVName is a separate check for the %%...%% form.
 */
package com.tibco.pe.plugin;

import com.tibco.objectrepo.NotFoundException;
import com.tibco.objectrepo.object.SubstitutionVariableUtilityInterface;
import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.SerializationContext;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.data.primitive.helpers.XmlTreeNodeSupport;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.nodes.Builder;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class GlobalVariablesUtils {
	/**
	 * Copies the node, substituting global variables in attribute values and text.
	 *
	 * @param subsVars the substitution variables used to resolve global variables
	 * @return the copied node, or null if node is null
	 */
	public static  XiNode resolveGlobalVariables(XiNode node, SubstitutionVariableUtilityInterface subsVars, String projectId)
	{
		// Null input returns before any Builder is created, so callers get null back rather than
		// an empty tree.
		if (node == null)
			return null;
		
		// The Builder sits at the end of the filter chain and holds the copied tree that getNode()
		// returns.
		Builder to = new Builder();
		XmlContentHandler filter = makeHandler(to, subsVars, projectId);
		try
		{
			XmlTreeNodeSupport.deepCopy(node, true, null, false, filter);
		}
		catch (SAXException se)
		{
			// A SAXException from the copy is rethrown as an unchecked RuntimeException that
			// carries only its message text.
			throw new RuntimeException("Internal error: " + se.getMessage());
		}
		
		return to.getNode();
	}
	
	/**
	 * One shared instance serves every handler; all of its lookups throw, so serialization here
	 * must not need namespace resolution.
	 */
	private final static SerializationContext SERIALIZATION_CONTEXT = new GlobalVariablesSerializationContext();
	
	private static XmlContentHandler makeHandler(final XmlContentHandler to, final SubstitutionVariableUtilityInterface subsVars, final String projectId)
	{
		return new XmlContentHandler() 
		{	
			@Override
			public void attribute(ExpandedName name, String value,
					SmAttribute declaration) throws SAXException 
			{
				to.attribute(name, substitute(value), declaration);		
			}
			
			public void attribute(ExpandedName name, XmlTypedValue value,
					SmAttribute declaration) throws SAXException 
			{
				to.attribute(name, substitute(value), declaration);
			}
	
			@Override
			public void comment(String value) throws SAXException 
			{
				to.comment(value);		
			}
			
			@Override
			public void endDocument() throws SAXException 
			{
				to.endDocument();
			}
			
			@Override
			public void endElement(ExpandedName name, SmElement element,
					SmType actualType) throws SAXException 
			{
				to.endElement(name, element, actualType);
				
			}
		
			@Override
			public void ignorableWhitespace(String value, boolean reserved)
					throws SAXException 
			{
				to.ignorableWhitespace(value, reserved);			
			}
		
			@Override
			public void prefixMapping(String prefix, String uri)
					throws SAXException 
			{
				to.prefixMapping(prefix, uri);		
			}
			
			@Override
			public void processingInstruction(String target, String data)
					throws SAXException 
			{
				to.processingInstruction(target, data);		
			}
			
			// Locator events are dropped and never reach the Builder.
			@Override
			public void setDocumentLocator(Locator locator) 
			{
	
			}
			
			@Override
			public void skippedEntity(String name) throws SAXException 
			{
				to.skippedEntity(name);
			}
	
			@Override
			public void startDocument() throws SAXException 
			{
				to.startDocument();
			}
		
			@Override
			public void startElement(ExpandedName name, SmElement element,
					SmType actualType) throws SAXException 
			{
				to.startElement(name, element, actualType);
			}
	
			@Override
			public void text(String value, boolean reserved) throws SAXException
			{
				String substitutedVal = substitute(value);
				// Text whose substituted form has length 0 produces no text event, so the copy
				// holds no empty text node there; the typed-value overload below forwards its
				// result even when empty.
				if (substitutedVal.length() > 0)
					to.text(substitutedVal, reserved);	
			}
			
			@Override
			public void text(XmlTypedValue value, boolean reserved) throws SAXException 
			{
				to.text(substitute(value), reserved);
			}
	
			private String substitute(XmlTypedValue tv)
			{
				int size = tv.size();
				// A typed value with no items skips serialization and substitution and yields an
				// empty string.
				if (0 == size)
					return "";
				
				String strval = tv.getSerializedForm(SERIALIZATION_CONTEXT);
				return substitute(strval);
			}
			
			// Wraps subsVars.substitute so a failed lookup never aborts the copy; on
			// NotFoundException the whole value is kept, including any references it still
			// contains.
			private String substitute(String value)
			{
				try
				{
					return subsVars.substitute(value, projectId, true);
				}
				catch (NotFoundException nfe)
				{	
					// nothing found: return value as-is
					return value;
				}
			}
		};
	}
	
	/**
	 * Check that the given name is enclosed in %%
	 * 
	 * @param gvName The mapper expression for the function. Should be of the form %%a.b.c%%
	 * @return true if the given parameter starts and ends with %%. False otherwise.
	 */
	public static boolean isValidGVName(String gvName)
	{
		// Only the delimiters are checked: "%%a.b%%" is true, "%%" is also true because both
		// checks match the same two characters, "%%a" is false, and null is false.
		return gvName != null ? (gvName.startsWith("%%") && gvName.endsWith("%%")) : false;
	}
}
