/*
 * Sends hand-built UDDI version 2 inquiry requests as SOAP messages through one driver to one URL,
 * both fixed at construction. Each operation method names a UDDI operation and hands caller-built
 * XML arguments to inquire. inquire wraps them in an operation element carrying generic="2.0" and
 * an optional key attribute, sends the message and returns the first body block of the reply. A
 * SOAP fault or a transport failure yields null instead.
 */
package com.tibco.uddilite;

import com.tibco.io.TimeoutException;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.soap.api.SoapDriver;
import com.tibco.xml.soap.api.SoapMessage;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.api.transport.TransportContext;
import com.tibco.xml.soap.helpers.CursorHelper;
import com.tibco.xml.soap.helpers.SoapMessageHelper;
import com.tibco.xml.soap.helpers.XmlElementHelper;
import com.tibco.xml.soap.impl.DefaultSoapMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * illustrative implementation of UDDI inquiries and results
 */
public class UddiQuery {
	/**
	 * Used to create a new transport context for every request.
	 */
	private SoapDriver m_driver;
	private URL m_url;

	/**
	 * Parses the URL here, so a malformed string fails at construction with MalformedURLException
	 * instead of at the first inquiry.
	 */
	public UddiQuery( SoapDriver driver,
                      String urlString )
		throws MalformedURLException {

		m_driver = driver;
		m_url = new URL( urlString );
	}


	/*
	 * call "find_binding"
	 */
	XmlElement findBindings( String serviceKey, XmlElement args ) {
		// The service key becomes an attribute of the operation element, giving for example
		// <find_binding serviceKey="k1" generic="2.0"> followed by the args content.
		return inquire( FIND_BINDINGS,
						args,
						SERVICE_KEY,
						serviceKey );
	}

	/*
	 * call "find_business"
	 */
	XmlElement findBusinesses( XmlElement args ) {
		return inquire( FIND_BUSINESSES, args );
	}

	/*
	 * call "find_service"
	 */
	XmlElement findServices( XmlElement args, String businessKey ) {
		// The businessKey attribute is written whenever this method is used, whatever value is
		// passed.
		return inquire( FIND_SERVICES,
						args,
						BUSINESS_KEY,
						businessKey );
	}

	/*
	 * call "find_tModel"
	 */
	XmlElement findTModels( XmlElement args ) {
		return inquire( FIND_T_MODELS, args );
	}

	/*
	 * call "get_bindingDetail"
	 */
	XmlElement getBindingDetails( XmlElement args ) {
		return inquire( GET_BINDING_DETAILS, args );
	}

	/*
	 * call "get_businessDetail"
	 */
	XmlElement getBusinessDetails( XmlElement args ) {
		return inquire( GET_BUSINESS_DETAILS, args );
	}


	/*
	 * call "get_businessDetailExt"
	 */
	XmlElement getExtendedBusinessDetail( XmlElement args ) {
		return inquire( GET_EXTENDED_BUSINESS_DETAIL, args );
	}


	/*
	 * call "get_serviceDetail"
	 */
	XmlElement get_serviceDetail( XmlElement args ) {
		return inquire( GET_SERVICE_DETAIL, args );
	}


	/*
	 * call "get_tModelDetail"
	 */
	XmlElement get_tModelDetail( XmlElement args ) {
		return inquire( GET_T_MODEL_DETAIL, args );
	}

	/**
	 * Passes a null attribute name, so no key attribute is written.
	 */
	private XmlElement inquire( ExpandedName methodName,
                                XmlElement args ) {
		return inquire( methodName,
						args,
						null,
						null );
	}

	/**
	 * Calls args.getXmlCursor() without a null check, so null args throw a NullPointerException
	 * that the catch blocks below do not handle.
	 */
	private XmlElement inquire( ExpandedName methodName,
                                XmlElement args,
                                ExpandedName keyAttributeName,
                                String keyAttributeValue ) {

		DefaultSoapMessage message =
			new DefaultSoapMessage();

		XmlElement requestBlock =
			XmlElementHelper.createXmlElement();
		XmlFragmentEmitter out =
			requestBlock.getXmlEmitter();

		// Binds the UDDI namespace to the empty prefix on the request block before the operation
		// element is opened.
		out.declareNamespace( UDDI_NAMESPACE,
							  "" ); //$NON-NLS-1$

		out.openElement( methodName );
		// Attributes are written before the args content so that they belong to the operation
		// element itself.
		if( null != keyAttributeName ) {
			out.attribute( keyAttributeName,
						   keyAttributeValue );
		}
		out.attribute( GENERIC,
					   GENERIC_VERSION );

		// Add "args" to XML buffer
		CursorHelper.emit( args.getXmlCursor(),
						   out );

		out.closeElement();

		// The operation element is the only block in the SOAP body.
		message.getSoapBodyBlocks().add(
			requestBlock );

		
		try {
			TransportContext context =
				m_driver.createTransportContext( m_url );

			message.setTransportContext(
				context );

			SoapMessage response =
				SoapMessageHelper.sendRequest(
					m_driver,
					message );

			// Callers get null both for a SOAP fault and for the transport failures caught below,
			// so the two cases look the same.
			if( response.isFault() ) {
				return null;
			} else {
				// Only the first body block of the reply is returned, cast to XmlElement.
				return( (XmlElement)(
							response.
							getSoapBodyBlocks().
							get(0) ) );
			}
		} catch( MalformedURLException
                 mufExcp ) {
			// Each caught exception is printed, and control falls through to the null return.
			mufExcp.printStackTrace();
		} catch( IOException excp ) {
			excp.printStackTrace();
		} catch( TimeoutException toExcp ) {
			toExcp.printStackTrace();
		}

		return null;
	}
	/**
	 * Same namespace string as UddiPlainTest.UDDI_NAMESPACE.
	 */
	private String UDDI_NAMESPACE = "urn:uddi-org:api_v2"; //$NON-NLS-1$



	private final String NO_NAMESPACE = NoNamespace.URI;	
	/**
	 * Attribute name and value added to every request by inquire.
	 */
	private final ExpandedName GENERIC = ExpandedName.makeName( NO_NAMESPACE,
																"generic" ); //$NON-NLS-1$
	private final String GENERIC_VERSION = "2.0"; //$NON-NLS-1$

	// Inquirer operations
	private final ExpandedName FIND_BINDINGS = ExpandedName.makeName( NO_NAMESPACE,
																	  "find_binding" ); //$NON-NLS-1$
	/**
	 * SERVICE_KEY and BUSINESS_KEY name attributes, not operations; only findBindings and
	 * findServices use them.
	 */
	private final ExpandedName SERVICE_KEY = ExpandedName.makeName( NO_NAMESPACE,
																	"serviceKey" ); //$NON-NLS-1$
	private final ExpandedName FIND_BUSINESSES = ExpandedName.makeName( NO_NAMESPACE,
																		"find_business" ); //$NON-NLS-1$
	private final ExpandedName FIND_SERVICES = ExpandedName.makeName( NO_NAMESPACE,
																	  "find_service" ); //$NON-NLS-1$
	private final ExpandedName BUSINESS_KEY = ExpandedName.makeName( NO_NAMESPACE,
																	 "businessKey" ); //$NON-NLS-1$
	private final ExpandedName FIND_T_MODELS = ExpandedName.makeName( NO_NAMESPACE,
																	  "find_tModel" ); //$NON-NLS-1$
	private final ExpandedName GET_BINDING_DETAILS = ExpandedName.makeName( NO_NAMESPACE,
																			"get_bindingDetail" ); //$NON-NLS-1$

	private final ExpandedName GET_BUSINESS_DETAILS = ExpandedName.makeName( NO_NAMESPACE,
																			 "get_businessDetail" ); //$NON-NLS-1$

	private final ExpandedName GET_EXTENDED_BUSINESS_DETAIL = ExpandedName.makeName( NO_NAMESPACE, "get_businessDetailExt" ); //$NON-NLS-1$

	private final ExpandedName GET_SERVICE_DETAIL = ExpandedName.makeName(
		NO_NAMESPACE, "get_serviceDetail" ); //$NON-NLS-1$

	private final ExpandedName GET_T_MODEL_DETAIL = ExpandedName.makeName(
		NO_NAMESPACE, "get_tModelDetail" ); //$NON-NLS-1$
}
