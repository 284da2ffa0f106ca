/*
 * Reports a job rejected as a duplicate. The constructor builds a coded message from the duplicate
 * key and job id, then attaches a document whose error element gains duplicateKey and
 * previousJobID children. Both type lookups return the engine's duplicate-exception schema
 * element.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityExceptionsLoader;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;

public class DuplicateException extends ActivityException
{
  public DuplicateException(long jid, String dupKey)
  {
		super(TraceMessageBW.build("BWENGINE-100079", dupKey,new Long(jid)));
	  // The wrapped document built below becomes the exception's data, so the data holds the key
	  // and the jid (under the previousJobID name) in addition to the base error fields.
	  setData(createErrorMessage(jid, dupKey));
	}
  
  @Override
public SmElement getExceptionType()
  {
  	return ActivityExceptionsLoader.getDuplicateException();
  }
  
protected SmElement getExceptionElement()
  {  	
  	return getExceptionType();
  }
	
  private XiNode createActivityExceptionMessageElement(long jid,
																										   String dupKey)
	{
	  XiNode exceptionData = super.createErrorMessageElement();
	  XiChild.appendString(exceptionData, DUPKEY, dupKey);
	  XiChild.appendLong(exceptionData, JID, jid);
	  return exceptionData;
	} 

  private XiNode createErrorMessage(	long jid,
																		String dupKey)
	{
	  XiNode exceptionData = createActivityExceptionMessageElement(jid, dupKey);
	  XiNode exceptionDocument = wrappInADocument(exceptionData);
	  return exceptionDocument;
	}

  protected static ExpandedName JID = ExpandedName.makeName("previousJobID");
  protected static ExpandedName DUPKEY = ExpandedName.makeName("duplicateKey");

}
