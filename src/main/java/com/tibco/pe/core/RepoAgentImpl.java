package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.infra.repository.InstanceInfo;
import com.tibco.io.xml.XMLStringUtilities;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.SubstitutionVariable;
import com.tibco.objectrepo.schema.VFileTNSCache;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.pe.load.BuiltInFactories;
import com.tibco.pe.plugin.SharedClassLoaderCallback;
import com.tibco.xml.conversion.javaschema.JavaSchemaTnsFlavor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.values.XsBoolean;
import com.tibco.xml.data.primitive.values.XsInteger;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.cache.TnsDocumentProvider;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.ws.wsdl.impl.WsNamespaceProviderImpl;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;
import com.tibco.xml.xdata.xpath.FunctionResolver;

import java.util.HashMap;
import java.util.Hashtable;

public class RepoAgentImpl implements RepoAgent {

	private static final XiFactory xiFactory = XiFactoryFactory.newInstance();

	private VFileFactory m_vfileFactory;

	private ObjectProvider m_objectProvider;

	private TnsDocumentProvider m_tnsDocProvider;

	private TargetNamespaceProvider m_tnsProvider;

	private SmNamespaceProvider m_smNsProvider;

	private JavaFunctionCache m_javaFunctionCache;

	private FunctionResolver m_functionResolver;

	private WsNamespaceProvider m_WsNamespaceProvider;

	private boolean m_isRuntime;

	private String projectName = null;

	private Hashtable deployedVarsCache = null;

	private Hashtable deployedVarsTypeCache = null;

	public RepoAgentImpl(VFileFactory vFileFactory, boolean isRuntime) {
		this(new ObjectProvider(vFileFactory), vFileFactory, isRuntime);
	}

	/**
	 * Fields are assigned before getProjectName and the deployed-variable lookups run, because
	 * those calls read m_vfileFactory and m_objectProvider.
	 */
	public RepoAgentImpl(ObjectProvider objProvider,
			VFileFactory vFileFactory, boolean isRuntime) {

		JavaSchemaTnsFlavor
				.setClassLoaderCallbackObject(new SharedClassLoaderCallback(
						this));

		m_objectProvider = objProvider;

		m_vfileFactory = vFileFactory;

		VFileTNSCache tnsCache = new VFileTNSCache(vFileFactory);

		m_tnsDocProvider = tnsCache;
		m_tnsProvider = tnsCache;
		m_smNsProvider = tnsCache.getNoNSProvider();

		m_isRuntime = isRuntime;

		BuiltInFactories.register(m_objectProvider);

		m_WsNamespaceProvider = new WsNamespaceProviderImpl(m_tnsProvider);

		m_javaFunctionCache = new JavaFunctionCache(this);
		m_functionResolver = new RepoFunctionResolver(m_javaFunctionCache);
		projectName = getProjectName();

		// The two Hashtables exist only at design time. At runtime they stay null, and the
		// deployed-variable data lives in Engine keyed by project id, so the runtime branch builds
		// it there once, up front.
		if (!isRuntime) {
			deployedVarsCache = new Hashtable();
			deployedVarsTypeCache = new Hashtable();
		} else {
			getDeployedType(m_objectProvider.getProjectId(m_vfileFactory));
			getDeployedVars(m_objectProvider.getProjectId(m_vfileFactory));
		}

		tnsCache.getNamespace("#trigger", SmNamespace.class);
	}

	/**
	 * Unlike the other constructor, this one leaves projectName null, so getProjectName fills it
	 * on first call.
	 */
	public RepoAgentImpl(ObjectProvider objProvider, VFileFactory vff,
			TnsDocumentProvider tnsDocProvider,
			TargetNamespaceProvider tnsProvider,
			SmNamespaceProvider smNsProvider, boolean isRuntime) {
		m_isRuntime = isRuntime;
		m_objectProvider = objProvider;
		m_vfileFactory = vff;
		m_tnsDocProvider = tnsDocProvider;
		m_tnsProvider = tnsProvider;
		m_smNsProvider = smNsProvider;

		BuiltInFactories.register(m_objectProvider);
		m_WsNamespaceProvider = new WsNamespaceProviderImpl(m_tnsProvider);
		m_javaFunctionCache = new JavaFunctionCache(this);
		m_functionResolver = new RepoFunctionResolver(m_javaFunctionCache);

		if (!isRuntime) {
			deployedVarsCache = new Hashtable();
			deployedVarsTypeCache = new Hashtable();
		} else {
			getDeployedType(m_objectProvider.getProjectId(m_vfileFactory));
			getDeployedVars(m_objectProvider.getProjectId(m_vfileFactory));
		}

	}

	public JavaFunctionCache getJavaFunctionCache() {
		return m_javaFunctionCache;
	}

	public TnsDocumentProvider getTnsDocumentProvider() {
		return m_tnsDocProvider;
	}

	@Override
	public ObjectProvider getObjectProvider() {
		return m_objectProvider;
	}

	/**
	 * Returns a URI like "file:/home/aaa/bbb/ccc" relative to the current
	 * deployment. A leading slash of the given URI is ignored.
	 * 
	 * @param canonicalURI
	 *            URI that is independent of deployment, such as /someproj/A/B/C
	 * @return URI relative to the current deployment, such as file:/A/B/C or
	 *         file:/myproj/A/B/C
	 */
	@Override
	public String getRepoURI(String canonicalURI) {
		String projectID = null;

		if (canonicalURI.startsWith("/")) {
			canonicalURI = canonicalURI.substring(1);
		}

		// if it already contains a colon, we'll assume it's a URI of the form:
		// fileX://projectId/path/to/file rather than a NS of the form:
		// /projectId/path/to/file
		int colon = canonicalURI.indexOf(':');
		if (colon < 0) {
			if (m_vfileFactory == null) {
				return null;
			}

			projectID = m_objectProvider.getProjectId(m_vfileFactory);

			if (projectID == null) {
				// With no project id known, the URI comes back with only its leading slash
				// removed.
				return canonicalURI;
			}
		} else {
			String striped = canonicalURI.substring(colon + 3);
			colon = striped.indexOf('/');
			if (colon < 1) {
				throw new RuntimeException("unknown URI format " + canonicalURI);
			}
			projectID = striped.substring(0, colon);
			canonicalURI = striped.substring(colon + 1);
		}

		VFileFactory vff = m_objectProvider.getVFFFromProjectId(projectID);

		if (vff == null) {
			return null;
		}

		String root = vff.getURI();

		// Ensures exactly one separator. For example, root "file:/home/p" and path "A/B" give
		// "file:/home/p/A/B".
		if (!root.endsWith("/")) {
			root += "/";
		}
		return root + canonicalURI;
	}

	/**
	 * Returns an absolute URI pointing to the file pointed to by the
	 * projectRelativeURI.
	 * 
	 * @param projectRelativeURI
	 *            URI relative to the root of the project. A leading slash is
	 *            ignored; the URI of the project root is prepended.
	 * @return complete location including directory and file name, or null if
	 *         the project root is not known.
	 */
	@Override
	public String getAbsoluteURIFromProjectRelativeURI(
			String projectRelativeURI) {
		// m_vfileFactory must be non-null here. Only a null root is handled.
		VFileFactory vff = m_vfileFactory;

		String root = vff.getURI();

		if (root == null)
			return null; // the root of the local project is not accessible.

		if (!root.endsWith("/")) {
			root += '/';
		}

		if (projectRelativeURI.startsWith("/")) {
			projectRelativeURI = projectRelativeURI.substring(1);
		}
		return root + projectRelativeURI;

	}

	/**
	 * @param absoluteURI
	 *            the absolute URI to file inside the given project
	 * @return the URI relative to the project root, or an empty string if the
	 *         URI is not inside the project.
	 */
	@Override
	public String getProjectRelativeURIFromAbsoluteURI(String absoluteURI) {
		VFileFactory vff = m_vfileFactory;

		String root = vff.getRootDirectory().getFullURI();
		if (absoluteURI.startsWith(root)) {
			String r = absoluteURI.substring(root.length());
			if (r.startsWith("/")) {
				r = r.substring(1);
			}
			return r;
		}

		// strip a scheme such as "file:///" and try again
		int ci = absoluteURI.indexOf(":///");
		if (ci > 0) {
			String remaining = absoluteURI.substring(ci + 4);
			return getProjectRelativeURIFromAbsoluteURI(remaining);
		}
		
		// try to chomp off "file://"
		ci = absoluteURI.indexOf("://");
		if (ci > 0) {
			String remaining = absoluteURI.substring(ci + 3);
			return getProjectRelativeURIFromAbsoluteURI(remaining);
		}

		return "";
	}

	public String getCanonicalURI(String repoURI) {
		VFileFactory vff = m_vfileFactory;
		if (vff == null) {
			return null;
		}
		String root = vff.getURI();
		if (root == null) {
			return null;
		}

		// No separator is inserted here, so repoURI must carry its own leading slash if the root
		// lacks a trailing one.
		return root + repoURI;
	}

	@Override
	public FunctionResolver getFunctionResolver() {
		return m_functionResolver;
	}

	@Override
	public boolean isRuntime() {
		return m_isRuntime;
	}

	@Override
	public String getProjectName() {
		// Computed once and cached. "UNKNOWN" is used when the factory has no instance info.
		if (projectName == null) {
			//get the project name from instance info
			InstanceInfo ii = m_vfileFactory.getInstanceInfo();
			if (ii == null) {
				projectName = "UNKNOWN";
			} else {
				projectName = ii.getName();
			}
		}
		return projectName;
	}

	@Override
	public XiNode getDeployedVars(String projectId) {
		XiNode deployedVars = null;
		// Builds the document once per project id. Later calls return the cached node from Engine
		// at runtime, or from deployedVarsCache at design time.
		if ((!m_isRuntime && !deployedVarsCache.containsKey(projectId))
				|| (m_isRuntime && Engine.getDeployedVarsData(projectId) == null)) {
			SubstitutionVariable[] allVarVals = m_objectProvider
					.getAllDefaultVars(projectId);
			if (allVarVals == null) {
				allVarVals = new SubstitutionVariable[0];
			}
			XiNode element = xiFactory
					.createElement(getDeployedType(projectId)
							.getExpandedName());

			element
					.setNamespace(xiFactory.createNamespace("deployedVars",
							"http://www.tibco.com/pe/DeployedVarsType"));
			for (int i = 0; i < allVarVals.length; i++) {
				String varName = allVarVals[i].getName();
				String varValue = allVarVals[i].getValue();

				// Prefer the effective value of the variable if one is known.
				try {
					SubstitutionVariable clientVar = m_objectProvider
							.getEffectiveVar(varName);
					if (clientVar != null) {
						varValue = clientVar.getValue();
					}
				} 
				catch (Exception e) {
					// Retain the original Value
				} // catch

				if (isRuntime()) {
					// Seeds the property from the project default only when it is not already set,
					// so an existing property value is left unchanged. Password variables are
					// flagged whether or not the property was just set.
					String propKey = "tibco.clientVar." + varName;
					if (Engine.props.getProperty(propKey) == null) {
						SubstitutionVariable clientVar = m_objectProvider
								.getDefaultVar(varName, projectId, false);
						if (clientVar != null) {
							varValue = clientVar.getValue();
							Engine.props.setProperty(propKey, varValue);
						}
					}
					if ("Password".equals(allVarVals[i].getType())) {
						Engine.props.setPasswordProperty(propKey);
					}
				}
				// This must skip exactly the variables that getDeployedType skips (passwords and
				// invalid names), so the document only holds elements the GlobalVariables schema
				// declares.
				if (!"Password".equals(allVarVals[i].getType())
						&& isValidName(varName)) {
					// A null value becomes an empty element rather than being left out, which
					// keeps every declared element present.
					if (varValue == null) {
						varValue = "";
					}
					// A name like "a/b/c" becomes element c inside group elements a and a/b,
					// created as needed.
					int slash = varName.lastIndexOf('/');
					XiNode node;
					ExpandedName name;
					if (slash > -1) {
						String leafName = varName.substring(slash + 1);
						node = getParentNode(element, varName
								.substring(0, slash));
						name = ExpandedName.makeName(leafName);
					} else {
						node = element;
						name = ExpandedName.makeName(varName);
					}
					String varType = allVarVals[i].getType();
					appendGVTypedNode(node, name, varType, varValue);
				}
			}

			deployedVars = xiFactory.createDocument();
			deployedVars.appendChild(element);
			if (m_isRuntime) {
				Engine.setDeployedVarsData(projectId, deployedVars);
			} else {
				deployedVarsCache.put(projectId, deployedVars);
			}
		} else if (m_isRuntime) {
			deployedVars = Engine.getDeployedVarsData(projectId);
		} else {
			deployedVars = (XiNode) deployedVarsCache.get(projectId);
		}

		return deployedVars;
	}

	/**
	 * Returns the existing group element when there is one, so variables sharing a group path
	 * share a single element. Missing groups are created from the outermost level inward.
	 */
	private XiNode getParentNode(XiNode topNode, String groupName) {
		int slash = groupName.lastIndexOf('/');
		XiNode result;
		if (slash > -1) {
			XiNode myParent = getParentNode(topNode, groupName.substring(0,
					slash));
			result = XiChild.getChild(myParent, ExpandedName.makeName(groupName
					.substring(slash + 1)));
			if (result == null) {
				result = topNode.getNodeFactory().createElement(
						ExpandedName.makeName(groupName.substring(slash + 1)));

				myParent.appendChild(result);
			}
		} else {
			result = XiChild.getChild(topNode, ExpandedName
					.makeName(groupName));
			if (result == null) {
				result = topNode.getNodeFactory().createElement(
						ExpandedName.makeName(groupName));

				topNode.appendChild(result);
			}
		}
		return result;
	}

	@Override
	public SmElement getDeployedType(String projectId) {
		SmElement deployedType = null;
		// The schema is built once per project id and cached the same way as the
		// deployed-variables document.
		if ((!m_isRuntime && !deployedVarsTypeCache.containsKey(projectId))
				|| (m_isRuntime && Engine.getDeployedVarsType(projectId) == null)) {
			SubstitutionVariable[] allVarVals = m_objectProvider
					.getAllDefaultVars(projectId);
			if (allVarVals == null) {
				allVarVals = new SubstitutionVariable[0];
			}

			SmFactory factory = SmFactory.newInstance();
			MutableSchema schema = factory.createMutableSchema();
			schema.setFlavor(XSDL.FLAVOR);
			schema.setNamespace("http://www.tibco.com/pe/DeployedVarsType");

			MutableType deployedVarsType = MutableSupport.createType(schema,
					"DeployedVars");

			// group name -> MutableType
			HashMap groupTypes = new HashMap();
			for (int i = 0; i < allVarVals.length; i++) {
				if (!"Password".equals(allVarVals[i].getType())) {
					String varName = allVarVals[i].getName();
					if (isValidName(varName)) {
						String type = allVarVals[i].getType();
						SmType varType = getTypeForGVType(type);
						int slash = varName.lastIndexOf('/');
						if (slash > -1) {
							MutableType parentType = getParentType(varName
									.substring(0, slash), deployedVarsType,
									groupTypes, schema);
							MutableSupport.addRequiredLocalElement(parentType,
									varName.substring(slash + 1), varType);
						} else {
							MutableSupport.addRequiredLocalElement(
									deployedVarsType, varName, varType);
						}
					}
				}
			}

			deployedType = MutableSupport.createElement(schema,
					"GlobalVariables", deployedVarsType);

			// The schema must be locked before the element is used. Any failure is rethrown
			// unchecked, and nothing is cached in that case.
			try {
				schema.lock(new DefaultSchemaErrorHandler());
			} catch (Exception e) {
				throw new RuntimeException(
						"Couldn't create GlobalVariables schema: " + e);
			}
			if (m_isRuntime) {
				Engine.setDeployedVarsType(projectId, deployedType);
			} else {
				deployedVarsTypeCache.put(projectId, deployedType);
			}

		} else if (m_isRuntime) {
			deployedType = Engine.getDeployedVarsType(projectId);
		} else {
			deployedType = (SmElement) deployedVarsTypeCache.get(projectId);
		}

		return deployedType;
	}

	/**
	 * Each slash-separated segment must be an NCName. This rejects empty segments, so "a//b", "/a"
	 * and "a/" all fail.
	 */
	private boolean isValidName(String varName) {
		int index = varName.indexOf('/');
		if (index > -1) {
			String firstPart = varName.substring(0, index);
			String lastPart = varName.substring(index + 1);
			return XMLStringUtilities.isNCName(firstPart)
					&& isValidName(lastPart);
		} else {
			return XMLStringUtilities.isNCName(varName);
		}
	}

	/**
	 * Matching ignores case. Null, Password and unrecognised type names all map to string.
	 */
	private static SmType getTypeForGVType(String gvTypeName) {
		if (gvTypeName == null) {
			return XSDL.STRING;
		} else if (gvTypeName.equalsIgnoreCase("String")) {
			return XSDL.STRING;
		} else if (gvTypeName.equalsIgnoreCase("Integer")) {
			return XSDL.INTEGER;
		} else if (gvTypeName.equalsIgnoreCase("Boolean")) {
			return XSDL.BOOLEAN;
		} else if (gvTypeName.equalsIgnoreCase("Password")) {
			return XSDL.STRING;
		} else {
			return XSDL.STRING;
		}
	}

	private static void appendGVTypedNode(XiNode toNode, ExpandedName elName,
			String gvTypeName, String value) {

		SmType t = getTypeForGVType(gvTypeName);
		// If the value does not compile as an integer or boolean, it is appended below as a plain
		// string.
		try {
			if (t == XSDL.INTEGER) {
				XiChild.appendChild(toNode, elName, XsInteger.compile(value));
				return;
			} else if (t == XSDL.BOOLEAN) {
				XiChild.appendChild(toNode, elName, XsBoolean.compile(value));
				return;
			}
		} catch (Exception e) {
			// fall back to appending the value as a string below
		}
		XiChild.appendString(toNode, elName, value);
	}

	private MutableType getParentType(String varName, MutableType topType,
			HashMap groupTypes, MutableSchema schema) {
		if (groupTypes.containsKey(varName)) {
			return (MutableType) groupTypes.get(varName);
		} else {
			int slash = varName.lastIndexOf('/');
			MutableType result;
			if (slash > -1) {
				String nextGroupName = varName.substring(0, slash);
				String thisName = varName.substring(slash + 1);
				MutableType myParent = getParentType(nextGroupName, topType,
						groupTypes, schema);
				result = MutableSupport.createType(schema, thisName);
				MutableSupport.addRequiredLocalElement(myParent, thisName,
						result);
			} else {
				result = MutableSupport.createType(schema, varName);
				MutableSupport.addRequiredLocalElement(topType, varName, result);
			}
			groupTypes.put(varName, result);
			return result;
		}
	}

	public TargetNamespaceProvider getTargetNamespaceProvider() {
		return m_tnsProvider;
	}

	@Override
	public SmNamespaceProvider getSmNamespaceProvider() {
		return m_smNsProvider;
	}

	@Override
	public WsNamespaceProvider getWsNamespaceProvider() {
		return m_WsNamespaceProvider;
	}

	@Override
	public VFileFactory getVFileFactory() {
		return m_vfileFactory;
	}

	/**
	 * Clears only the design-time caches. Data stored in Engine at runtime is untouched, and the
	 * null checks cover the runtime case where these were never created.
	 */
	public void clearCache() {
		if (deployedVarsCache != null) {
			deployedVarsCache.clear();
		}
		if (deployedVarsTypeCache != null) {
			deployedVarsTypeCache.clear();
		}

	}
}
