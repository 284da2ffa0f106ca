package com.tibco.bw.store;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmType;

/**
 * Provides schema components.
 */
public interface SchemaComponentProvider 
{
  /**
   * Gets an element with a qualified name
   *
   * @param elementName a <code>QName</code>. Must not be <code>null</code>.
   * @return an <code>SmElement</code>, or <code>null</code> if none exists.
   * @throws SmException if conversion problems
   */
  SmElement getElement(ExpandedName elementName) throws SmException;
  
  /**
   * Gets a type with a qualified type name.
   *
   * @param typeName a <code>QName</code>. Must not be <code>null</code>.
   * @return an <code>SmType</code>, or <code>null</code> if none exists.
   * @throws SmException if conversion problems
   */
  SmType getType(ExpandedName typeName) throws SmException;
  
  /**
   * Gets a schema with the given namespace.
   *
   * @param targetNamespace a <code>String</code>
   * @return an <code>SmSchema</code>, or <code>null</code> if none exists.
   * @throws SmException if conversion problems
   */
  SmSchema getSchema(String targetNamespace) throws SmException;
  
  /**
   * Gets a namespace of schema component provider.
   *
   * @param targetNamespace a <code>String</code>
   * @return an <code>SmNamespace</code>, or <code>null</code> if none exists.
   * @throws SmException if conversion problems
   */
  SmNamespace getNamespace(String targetNamespace) throws SmException;
}
