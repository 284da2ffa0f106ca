package com.tibco.pe.plugin;

import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.WsOperation;

/**
 * EventSource keeps the instance passed to the three-argument setConfigParms in procDef. Variable
 * lookups here return null for undeclared or inaccessible names, so callers must check.
 */
public interface ProcessDefinitionContext 
{

	/*
	 Get a partner's PLD-defined partner information.
	 */
	public Object getPartnerInfo(String name) throws Exception;
	
	/**
	 * Text only, with no format stated here.
	 */
	public String getDescription();
	
	public String getName();
	
	/**
	 * Namespace of the process itself, separate from the namespaces gathered by
	 * getProcessScopeProvider.
	 */
	public String getNamespace();
	
	/**
	 * Namespace importer for resolving names within this process definition.
	 */
	public NamespaceImporter getNamespaceMapper();
	
	
	/**
	 *Return the namespace provider for the process. including the namespaces externalized for all the wsdls.
	 */ 
	public SmNamespaceProvider getProcessScopeProvider();

	/**
	 * Returns the namespace provider for the process. including the namespaces externalized for all the wsdls. 
	 */ 
	public WsNamespaceProvider getProcessScopeWsNsProvider();
	
	/**
	 * Get declaration for an element designating a public (external) user-visible
	 * container that holds user data.
	 * <p>
	 * Note that if <tt>refName</tt> contains data inaccessible
	 * via the user, it should not be included in public process data
	 * and <tt>null</tt> should be returned.   An example of a possibly
	 * accessible container would be Request and Response data with
	 * methods of accessing the data within a process.
	 *
	 * @param refName a URI identifying a container within a Process
	 *
	 * @return schema element for refName, or null if <tt>refName</tt> is not
	 *         accessible via the process
	 */
	public SmParticleTerm getUserProcessVariable(String refName);

	/**
	 * Get declaration for a <b>private</b> element designating internal data 
	 * element used for intermediate process information.  No user data may be
	 * exposed through this call; it is reserved only for errors emanating from
	 * an activity.
	 * <p>
	 * Note that generic failure reasons should be communicated using
	 * the <tt>&lt;fatal /&gt;</tt> and <tt>&lt;retry /&gt;</tt> containers
	 * along with a short String indicating the reason for the fault.
	 * Activity specific failures should be communicated using
	 * specific data referenced via the <tt>refName</tt>
	 * parameter; the data tree requested must include at the top level
	 * an element named <tt>&lt;fault&gt;</tt> and may include
	 * user data from the process instance.
	 *
	 * @param refName URI reference to data element containing 
	 *         fatal/retry/fault data
	 *
	 * @return element used for fatal/retry/fault operations, or null
	 * if refName is not declared in the compilation unit.
	 */
	public SmParticleTerm getActivityDefinedProcessVariable(String refName);

	/**
	 * Get declaration for an element designating as private grouped variable
	 * used for intermediate process information.  No user data may be
	 * exposed through this call.
	 *
	 * @param refName URI reference to data element containing 
	 *         fatal/retry/fault data
	 *
	 * @param group group name related to the variable
	 * @return element used for fatal/retry/fault operations, or null
	 * if refName is not declared in the compilation unit.
	 *
	 * @see #getActivityDefinedProcessVariable
	 */
	public SmParticleTerm getGroupVariable(String refName, String group);
	
	/**
	 * Get declaration for an element designating as private grouped variable
	 * used for intermediate process information.  
	 *
	 * This will do a search in all the activity scopes for the given variable
	 * name and then return it.
	 *
     * This differs from getGroupVariable in that no group name is required. 
	 * 
	 * @param refName URI reference to data element containing 
	 *         fatal/retry/fault data
	 *
	 * @return element used for fatal/retry/fault operations, or null
	 * if refName is not declared in the compilation unit.
	 *
	 * @see #getActivityDefinedProcessVariable
	 */
	public SmParticleTerm getVariableAnyGroup(String refName);
	
	
	   /**
	  	 * return an operation for the given partner and operation.
	     * The operation contains the input and output for the partner.
	     * @param partnerLinkName the name of the partner link 
	     * @param operationName the operation name
	     */
	    public WsOperation getPartnerOperation(String partnerLinkName, String operationName);
	
		/**
		 * return an input operation for the given partner and operation.
		 * The operation contains just the input for the partner.
	     * @param partnerLinkName the name of the partner link 
	     * @param operationName the operation name
	     */
	    public WsOperation getInputPartnerOperation(String partnerLinkName, String operationName);
}
