/*
 * Holds the contents of one java-xpath repository resource: the class bytecode that
 * JavaFunctionCache loads, the suggested prefix for its XPath namespace, the location it was
 * loaded from, and a description. The ExpandedName constants name the root element and the child
 * elements, all in one fixed namespace. copy takes every field from another instance.
 */
package com.tibco.pe.core;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmElement;

public class JavaXSLTSharedConfiguration
{
	/**
	 * Shared by ROOT and every child element name built through makeName.
	 */
	private static final String NAMESPACE = "http://www.tibco.com/bw/javaxpath/2003";
	
	public static final ExpandedName ROOT = ExpandedName.makeName(
                               NAMESPACE,
							   "java-xpath");
							   
	public static final ExpandedName SUGGESTED_PREFIX = makeName("suggestedPrefix");
	
	public static final ExpandedName BYTECODE = makeName("bytecode");
	
	public static final ExpandedName LOADED_FROM_LOCATION = makeName("loadedFromLocation");
	
	public static final ExpandedName DESCRIPTION = makeName("description");

	private String m_suggestedPrefix;
	
	private String m_loadedFromLocation;
	
	private byte[] m_bytecode;
	
	private String m_description;
	
	private static ExpandedName makeName(String ln)
	{
		return ExpandedName.makeName(NAMESPACE, ln);
	}

	public SmElement getConfigClass()
	{
		return null;
	}

	public String getSuggestedPrefix()
	{
		return m_suggestedPrefix;
	}

	public void setSuggestedPrefix(String implementsPrefix)
	{
		m_suggestedPrefix = implementsPrefix;
	}

	public String getLoadedFromLocation()
	{
		return m_loadedFromLocation;
	}

	public void setLoadedFromLocation(String loadedFromLocation)
	{
		m_loadedFromLocation = loadedFromLocation;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public byte[] getBytecode()
	{
		return m_bytecode;
	}

	public void setBytecode(byte[] code)
	{
		m_bytecode = code;
	}

	public void copy(JavaXSLTSharedConfiguration s)
	{
		// The bytecode array is shared with the source instance, not cloned, so changing its bytes
		// affects both.
		m_bytecode = s.m_bytecode;
		m_description = s.m_description;
		m_loadedFromLocation = s.m_loadedFromLocation;
		m_suggestedPrefix = s.m_suggestedPrefix;
	}
}
