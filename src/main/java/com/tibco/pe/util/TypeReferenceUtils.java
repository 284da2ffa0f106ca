/*
 * Resolves a type reference to a schema particle term and reports problems through an optional
 * callback instead of throwing.
 */
package com.tibco.pe.util;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.TypeReference;
import com.tibco.xml.data.primitive.NamespaceContext;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;

public class TypeReferenceUtils {
	public interface TypeReferenceErrorHandler{
		public void error(String errorMsg);
	}
	
	/**
	 * A resolution exception becomes one error message and a null result. When resolution
	 * succeeds, any error messages the reference itself collected are also reported. A null errors
	 * handler drops all messages.
	 */
	public static SmParticleTerm resolveAndGetErrors(TypeReference tr, RepoAgent agent, NamespaceContext nsContext,
			SmNamespaceProvider localNamespaceProvider, WsNamespaceProvider wsProvider, TypeReferenceErrorHandler errors){
		
		SmParticleTerm term = null;
		try{
			term = tr.resolveTerm(agent, nsContext, localNamespaceProvider, wsProvider);
		}catch(Exception ex){
			if(errors != null){
				errors.error(ex.getMessage());
			}
		}
		
		if(term != null && errors != null){
			String[] errorMsgs = tr.getErrorMessages();
			
			if(errorMsgs != null){
				for(int i=0 ;i<errorMsgs.length; i++)
					errors.error(errorMsgs[i]);
			}
		}
		return term;
	}
	
	public static SmParticleTerm resolveAndGetErrors(TypeReference tr, RepoAgent agent, NamespaceContext nsContext,
			SmNamespaceProvider localNamespaceProvider, TypeReferenceErrorHandler errors){
		
		// Uses the agent's own WSDL namespace provider, so agent must not be null.
		return resolveAndGetErrors(tr, agent, nsContext, localNamespaceProvider, agent.getWsNamespaceProvider(), errors);
	}
}
