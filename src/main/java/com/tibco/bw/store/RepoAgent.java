package com.tibco.bw.store;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.xdata.xpath.FunctionResolver;

/**
 * The engine's view of the loaded project: its files and objects, global variables, schema and
 * WSDL namespaces and XPath functions. Implemented by com.tibco.pe.core.RepoAgentImpl.
 */
public interface RepoAgent {

	ObjectProvider getObjectProvider();

	/** Turns a project path such as "/Shared/A.sharedjdbc" into the provider's URI for it. */
	String getRepoURI(String canonicalURI);

	String getAbsoluteURIFromProjectRelativeURI(String projectRelativeURI);

	String getProjectRelativeURIFromAbsoluteURI(String absoluteURI);

	FunctionResolver getFunctionResolver();

	boolean isRuntime();

	String getProjectName();

	/** The GlobalVariables document of the project's variables. */
	XiNode getDeployedVars(String projectId);

	/** The GlobalVariables element declaration that getDeployedVars' document follows. */
	SmElement getDeployedType(String projectId);

	SmNamespaceProvider getSmNamespaceProvider();

	WsNamespaceProvider getWsNamespaceProvider();

	VFileFactory getVFileFactory();
}
