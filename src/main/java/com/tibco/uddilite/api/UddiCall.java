package com.tibco.uddilite.api;

import com.tibco.uddilite.data.UddiObject;
import com.tibco.uddilite.data.UddiStringObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.soap.api.SoapDriver;
import com.tibco.xml.soap.api.SoapFault;
import com.tibco.xml.soap.api.SoapMessage;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.api.transport.TransportContext;
import com.tibco.xml.soap.api.transport.TransportUri;
import com.tibco.xml.soap.helpers.CursorHelper;
import com.tibco.xml.soap.helpers.SoapMessageHelper;
import com.tibco.xml.soap.impl.DefaultSoapMessage;
import com.tibco.xml.soap.impl.fault.IncomingFaultException;
import com.tibco.xml.soap.impl.fault.ReceiverFaultException;
import com.tibco.xml.soap.kit.HttpSoapDriver;

//
// Mostly it is an XmlCursor that is passed into these calls 
// from a call class and passed to the underlying SOAP driver.

public abstract class UddiCall extends UddiObject {

  /**
   * Used whenever the timeout system property is missing or is not a number.
   */
  public static final long DEFAULT_TIMEOUT = 60000;
  // Underlying transport driver used for sending off and receiving UDDI calls
  private SoapDriver m_driver = new HttpSoapDriver();
  // The timeout used for all UDDI calls
  private long m_timeout;
  private String m_urlStrInquiry;
  private String m_urlStrPublish;
  private UddiFaultReceiver mFaultProcessor;

  public UddiCall() {
    // Endpoints are read once, at construction; they are null if the properties are unset, and
    // later property changes do not reach an existing instance.
    m_urlStrInquiry = System.getProperty("inquiryUrl"); 
    m_urlStrPublish = System.getProperty("publishUrl");
    try {
	   String sTimeout = System.getProperty("timeout");
	   // Long.parseLong throws for a null or non-numeric value, and the catch below then falls
	   // back to the default.
	   m_timeout = Long.parseLong(sTimeout);
       m_generic = "2.0";
	}
    catch (Exception excp) {
	   m_timeout = DEFAULT_TIMEOUT;
	}
  }

  /**
   * This method will allow an inquire call to
   * be made to the configured endpoint.
   * @param methodName:  The method name to invoke.
   * @param args:        The arguments to the method.  This will be emitted
   *                     under the method name.
   * @param maxRows:     The maximum number of rows.  Ignored if not positive.
   */
  protected XmlCursor inquire(ExpandedName methodName,
               XmlCursor args, int maxRows) {
    // Passing null attributes and values means no key attribute is emitted.
    return execute(methodName, args, null,
			 null, maxRows, m_urlStrInquiry);
  }

  /**
   * Iterate thru a cursor and emit each of its elements
   * to the output stream.
   * @param args
   * @param out
   */
  private void emitArgs(XmlCursor args, XmlFragmentEmitter out) {
    // Emits the current element and then each following sibling, so a cursor on the first of
    // several arguments sends them all.
    do {
      if (args != null && args.getName() != null) {
        CursorHelper.emit(args, out);
      }
    } while (args.moveToFollowingSibling());
  }

  /**
   * This method will allow a publish call to be made
   * to the configured endpoint.
   * @param methodName:  The method name to invoke
   * @param args:        The arguments to the method.  This will be emitted
   *                     under the method name.  This can be null.
   */
  protected XmlCursor publish(ExpandedName methodName,
                              XmlCursor args) {
    return execute(methodName, args, null, null, 0, m_urlStrPublish);
  }

  /**
   * This method will allow a publish call to be made
   * to the configured endpoint.
   * @param methodName:    The method name to invoke
   * @param args:          The arguments to the method.  This will be emitted
   *                       under the method name.  This can be null.
   * @param attr:          The attribute name to assign to this call (optional)
   * @param attrValue:     The attribute value to applied to the attribute name.
   */
  protected XmlCursor publish(ExpandedName methodName,
                              XmlCursor args, ExpandedName attr, UddiStringObject attrValue) {
     // attrValue must not be null, because getContent is called before execute runs; a null attr
     // is later dropped by execute.
     return execute(methodName, args, new ExpandedName[] {attr},
	                new String[] {attrValue.getContent()},
					0, m_urlStrPublish);
  }

  protected XmlCursor publish(ExpandedName methodName,
                              XmlCursor args, ExpandedName[] attributes,
	              String[] attrValues) {
    return execute(methodName, args, attributes, attrValues, 0, m_urlStrPublish);
  }


  /**
   * This method will allow an inquire call to be made
   * to the configured endpoint.
   * @param methodName:        The method name to invoke
   * @param args:              The arguments to the method.  This will be emitted
   *                           under the method name.  This can be null.
   * @param keyAttributeName:  The attribute name to assign to this call (optional).
   * @param keyAttributeValue: The attribute value to applied to the attribute name.
   * @param maxRows:           The maximum number of rows.  Ignored if not positive.
   */
  protected XmlCursor inquire(ExpandedName methodName,
               XmlCursor args, ExpandedName keyAttributeName, UddiStringObject keyAttributeValue, int maxRows) {
      // keyAttributeValue must not be null, because getContent is called here.
      return execute(methodName, args, new ExpandedName[] {keyAttributeName},
	                new String[] {keyAttributeValue.getContent()},
					maxRows, m_urlStrInquiry);
  }

  /**
   * This method will perform a UDDI call (either an inquire or a publish).
   * This will create the message, sendRequest to the target service, and
   * extract the message from the response.  The resulting message will
   * be returned in an XML cursor.
   * @param methodName:      The method name to invoke
   * @param args:            The arguments to the method.  This will be emitted
   *                         under the method name.  This can be null.
   * @param attributes:      The attribute names to assign to this call.
   * @param values:          The attribute values to assign to each attribute
   *                         at the same index.
   * @param maxRows:         The maximum number of rows.  Set to zero if not needed.
   * @param uddiInfoUrl:     The url to send the request to.
   */
  protected XmlCursor execute(ExpandedName methodName,
                              XmlCursor args, ExpandedName[] attributes,
	              String[] values, int maxRows, String uddiInfoUrl) {
    DefaultSoapMessage message = new DefaultSoapMessage();
	XmlElement requestBlock = createElement();
	XmlFragmentEmitter out = requestBlock.getXmlEmitter();

	// Declare the UDDI v2 namespace as the default namespace
	out.declareNamespace("urn:uddi-org:api_v2", "");

	// The namespace is declared before the method element opens, so the method element falls in
	// the UDDI v2 default namespace. Attributes must follow immediately, before any child content.
	out.openElement(methodName);
	
	if (attributes != null && values != null) {
        // This check runs outside the try block, so a mismatch throws to the caller and no request
        // is sent.
        if (attributes.length != values.length) {
          throw new RuntimeException("Attributes and Values don't match while executing " + methodName);
        }
	    for (int i = 0; i < attributes.length; i++) {
	  	  // A pair with a null name or a null value is skipped rather than emitted empty.
	  	  if (null != attributes[i] && null != values[i]) {
		    emitAttribute(out, attributes[i], values[i]);
		  }
	    }
	}
	// Zero or a negative value leaves the maxRows attribute off.
	if (maxRows > 0) {
	  emitAttribute(out, ATT_MAX_ROWS, String.valueOf(maxRows));
	}
    // The generic attribute is always sent, whatever the call.
    emitAttribute(out, ATT_GENERIC, getGeneric());
	if (args != null) {
	  emitArgs(args, out);
    }
    out.closeElement();
	message.getSoapBodyBlocks().add(requestBlock);

	try {
	  TransportUri url = new TransportUri(uddiInfoUrl);
      TransportContext context = m_driver.createTransportContext(url);
	  message.setTransportContext(context);
      
	  // The timeout is narrowed to int; a value above Integer.MAX_VALUE does not survive the cast
	  // intact.
	  SoapMessage response = SoapMessageHelper.sendRequest(m_driver, message, (int) m_timeout);
	  // A fault reaches only the registered receiver; the caller sees just null either way.
	  if (response.isFault()) {
        if (mFaultProcessor != null) {
            IncomingFaultException faultEx_i = new IncomingFaultException(response);
            SoapFault soapFault = faultEx_i.getFault();
            mFaultProcessor.processFault(soapFault);
        }
        return null;
	  }
	  // Only the first body block of the response is read.
	  XmlCursor bodyCursor = ((XmlElement) response.getSoapBodyBlocks().get(0)).getXmlCursor();
      // An empty body is reported to the receiver as a Server fault, and null is still returned.
      if (bodyCursor == null && mFaultProcessor != null) {
        ExpandedName faultCode = ExpandedName.makeName(NoNamespace.URI, "Server");
        SoapFault soapFault = new SoapFault(faultCode, "Null response received", null, null);
        mFaultProcessor.processFault(soapFault);
      }
	  return bodyCursor;
    }
    catch (Throwable e) {
      e.printStackTrace();
      if (mFaultProcessor != null) {
        ReceiverFaultException faultEx_i = new ReceiverFaultException("Exception: "+e.toString(), "Server", null);
        mFaultProcessor.processFault(faultEx_i.getFault());
      }
      return null;
    }
   }

  /**
   * Builds a single text element on its own cursor; no namespace is declared here.
   */
  public XmlCursor getArgument(ExpandedName arg, String value) {
    XmlElement message = createElement();
	XmlFragmentEmitter out = message.getXmlEmitter();
	out.openElement(arg);
	out.text(value);
	out.closeElement();
	return message.getXmlCursor();
  }
  
  public XmlElement createElement() {
  	return super.createElement();
  }

  /**
   * Sends this call and returns the reply loaded into its data object, or null.
   */
  protected abstract UddiObject invoke();

  /**
   *   Allow users of API to subscribe a UddiFaultReceiver to receive notification
   *   of SOAP Faults generated by the UDDI server
   */
  public void setFaultReceiver(UddiFaultReceiver faultProcessor) {
    // Only one receiver is held, so a second call replaces the first, and null turns notification
    // off.
    mFaultProcessor = faultProcessor;
  }
   
}
