package com.tibco.uddilite;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.XmlElementHelper;
import com.tibco.xml.soap.kit.HttpSoapDriver;

/**
 * illustration of using the basic API to interface to SOAP
 * 
 * This interacts with the basic driver for processing (SOAP) messages 
 * and sending to remote systems.
 */
public class UddiPlainTest {
	public static final String UDDI_NAMESPACE = "urn:uddi-org:api_v2"; //$NON-NLS-1$
	public static final String NO_NAMESPACE = NoNamespace.URI;	
	public static final ExpandedName NAME = ExpandedName.makeName( NO_NAMESPACE,
																   "name" ); //$NON-NLS-1$
	public static final ExpandedName FIND_QUALIFIERS = ExpandedName.makeName( NO_NAMESPACE,
																			  "findQualifiers" ); //$NON-NLS-1$
	public static final ExpandedName CATEGORY_BAG = ExpandedName.makeName( NO_NAMESPACE,
																		   "categoryBag" ); //$NON-NLS-1$
	public static final ExpandedName TMODEL_BAG = ExpandedName.makeName( NO_NAMESPACE,
																		 "tModelBag" ); //$NON-NLS-1$
	

	/**
	 * utility to build XML_ELEMENT out of a String
	 */
	public static XmlElement getName( String value ) {
		XmlElement message = XmlElementHelper.createXmlElement();
		XmlFragmentEmitter out = message.getXmlEmitter();
		out.openElement( NAME );
		out.cdata( value );
		out.closeElement();
		return message;
	}

	/**
	 * driver 
	 */
	public static void main( String[] args ) {
		try {
			// Create the proxy object for generic UDDI queries
			// using a standard HTTP implementation of SoapDriver
			// to access the network 
			UddiQuery proxy =
				new 
				UddiQuery( new HttpSoapDriver(),
                           args[0] );

			XmlElement name_arg = getName( "weather" ); //$NON-NLS-1$
			proxy.findServices( name_arg,
								"" ); //$NON-NLS-1$
		

		} catch( Exception excp ) {
			excp.printStackTrace();
		}
	}
}
