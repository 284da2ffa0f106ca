package com.tibco.bw.helper;

import com.tibco.pe.core.RepoAgentImpl;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.cache.TnsDocumentProvider;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.ws.wsdl.WsBinding;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsPort;
import com.tibco.xml.ws.wsdl.WsPortType;
import com.tibco.xml.ws.wsdl.WsService;
import com.tibco.xml.ws.wsdl.impl.Wsdl;

import java.util.Iterator;

/**
 * This utility class is to retrieve the schema component(s) from it's imported resources.
 *
 */
public class SchemaUtilities {
	
	/**
	 * Retrieve TnsDocument from repository.
	 */
	public static TnsDocument getTnsDocument(RepoAgentImpl repoAgent, String resourceURI) {
		// Delegates to the provider overload; resourceURI must not be null.
		return getTnsDocument(repoAgent.getTnsDocumentProvider(),resourceURI);
	}
	
	/**
	 * Retrieve TnsDocument from repository.
	 */
	public static TnsDocument getTnsDocument(TnsDocumentProvider provider, String resourceURI) {
		// Storage keys carry no leading slash, so "/Resources/a.wsdl" is looked up as
		// "Resources/a.wsdl".
		resourceURI = getRelativeURI(resourceURI);
		return provider.getDocument(resourceURI);
	}
	

	/**
	 * Get portType by name.  If the resource is not found, the portType is looked up through the target namespace provider.
	 */
	public static WsPortType getWsPortTypeFromResource(RepoAgentImpl repoAgent, ExpandedName portTypeNameQn, String resourceURI) {
		
		WsPortType wsPortType = null;
		TnsDocument document = null;

		// A null URI skips the repository and goes straight to the namespace lookup.
		if(resourceURI != null) {
			document = getTnsDocument(repoAgent,resourceURI);
		}
		
		// The namespace lookup runs only when no document was found. A found document that is not
		// a WSDL, or lacks the port type, gives null with no fallback.
		if(document == null) {
			wsPortType = getWsPortType(portTypeNameQn,repoAgent.getTargetNamespaceProvider());
		}
		else {
			wsPortType = getWsPortType(portTypeNameQn,document);
		}
		
		return wsPortType;
	}


	/**
	 * Get portType by name.
	 */
	public static WsPortType getWsPortType(ExpandedName portTypeNameQn, TnsDocument document) {
		
		WsPortType wsPortType = null;
		
		if(document != null) {
			// Only WSDL documents are searched; any other document gives null.
			if (document instanceof Wsdl) {
				wsPortType = ((Wsdl)document).getPortType(portTypeNameQn);
			}
		}
		
		return wsPortType;
	}
	
	
	/**
	 * Get portType by name.
	 */
	public static WsPortType getWsPortType( ExpandedName portTypeNameQn, TargetNamespaceProvider tnsProvider) {
		
		WsPortType wsPortType = null;
		// Looked up by namespace URI, then by local name within it; an unknown namespace gives
		// null.
		WsNamespace wsNamespace = (WsNamespace) tnsProvider.getNamespace(portTypeNameQn.getNamespaceURI(), WsNamespace.class);
		
		if(wsNamespace != null) {
			String portTypeName = portTypeNameQn.getLocalName();
			wsPortType = wsNamespace.getPortType(portTypeName);
		}
		
		return wsPortType;
		
	}

	/**
	 * Get binding by name.  If the resource is not found, the binding is looked up through the target namespace provider.
	 */
	public static WsBinding getWsBindingFromResource(RepoAgentImpl repoAgent, ExpandedName bindingNameQn, String resourceURI) {
		
		WsBinding wsBinding = null;
		TnsDocument document = null;

		if(resourceURI != null) {
			document = getTnsDocument(repoAgent, resourceURI);
		}
		
		// Same fallback rule as for port types: the namespace provider is asked only when no
		// document was found.
		if(document==null) {
			wsBinding = getWsBinding(bindingNameQn, repoAgent.getTargetNamespaceProvider());
		}
		else {
			wsBinding = getWsBinding(bindingNameQn, document);
		}
		
		return wsBinding;
	}


	/**
	 * Get binding by name.
	 */
	public static WsBinding getWsBinding(ExpandedName bindingNameQn, TnsDocument document) {
		
		WsBinding wsBinding = null;
		
		if(document != null) {
			if (document instanceof Wsdl) {
				wsBinding = ((Wsdl)document).getBinding(bindingNameQn);
			}
		}
		
		return wsBinding;
	}
	
	
	/**
	 * Get binding by name.
	 */
	public static WsBinding getWsBinding( ExpandedName bindingNameQn, TargetNamespaceProvider tnsProvider) {
		
		WsBinding wsBinding = null;
		WsNamespace wsNamespace = (WsNamespace) tnsProvider.getNamespace(bindingNameQn.getNamespaceURI(), WsNamespace.class);
		
		if(wsNamespace != null) {
			String bindingName = bindingNameQn.getLocalName();
			wsBinding = wsNamespace.getBinding(bindingName);
		}
		
		return wsBinding;
		
	}

	/**
	 *  Get WsPort by name.
	 */
	public static WsPort getWsPort(ExpandedName portNameQn, TnsDocument document) {
		
		WsPort wsPort = null;
		
		if(document != null) {
			if (document instanceof Wsdl) {
				// The first service with a port of this name wins, in getServices order; null if
				// none has one.
				Iterator<WsService> serviceIter = ((Wsdl)document).getServices();
				while(serviceIter.hasNext()) {
					WsService wsService = serviceIter.next();
					wsPort = wsService.getPort(portNameQn);
					if(wsPort != null) {
						break;
					}
				}
			}
		}
		
		return wsPort;
	}
	
	/**
	 * Get the storage key from resourceURI by stripping a leading slash.
	 */
	private static String getRelativeURI(String resourceURI) {
		
		// Only one leading slash is removed.
		if(resourceURI.startsWith("/")) {
			resourceURI = resourceURI.substring(1);
		}
		return resourceURI;
	}
	
}
