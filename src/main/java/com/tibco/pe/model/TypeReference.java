/*
 * Resolves an XML type-declaration node into a schema particle term, caching the first non-null
 * result and collecting error messages along the way. A reference takes one of three routes: a
 * "ref" attribute is looked up as an element in a schema namespace, with a fallback through the
 * document of a no-target-namespace namespace; a "wsMsgRef" attribute is turned into an element
 * built from a WSDL message; otherwise the node's first child is parsed as inline schema inside a
 * synthetic wrapper schema. A component that cannot be found yields an error-marker term plus a
 * recorded message rather than an exception. getErrorMessages and getWsMessage read state that
 * only a prior resolveTerm fills in, and clearCache resets that state.
 */
package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.schema.SchemaRepoUtils;
import com.tibco.pe.core.RepoAgentImpl;
import com.tibco.util.coll.Iterators;
import com.tibco.xml.WsdlToSchemaUtil;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.NamespaceContext;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver.PrefixNotFoundException;
import com.tibco.xml.data.primitive.QName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiAttribute;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiNamespace;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFlavor;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmSchemaError;
import com.tibco.xml.schema.SmSupport;
import com.tibco.xml.schema.SmVisitor;
import com.tibco.xml.schema.channel.SchemaModelHandler;
import com.tibco.xml.schema.channel.SchemaModelProvider;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.schema.parse.SmParseSupport;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.ws.wsdl.WsMessage;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;
import com.tibco.xml.xdata.UtilitySchema;
import com.tibco.xml.xdata.xpath.type.XType;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Wraps a resolved-lazily reference to a namespace component. The namespace
 * component can also be an in-line element.
 */
public class TypeReference {
	/**
	 * XML Schema construct names used to build the synthetic wrapper schema in resolveXsd;
	 * GROUP_NAME also detects a top-level group reference there.
	 */
	private static final ExpandedName ELEMENT_NAME = ExpandedName.makeName(
			"http://www.w3.org/2001/XMLSchema", "element");
	private static final ExpandedName COMPLEX_TYPE_NAME = ExpandedName
			.makeName("http://www.w3.org/2001/XMLSchema", "complexType");
	private static final ExpandedName SCHEMA_NAME = ExpandedName.makeName(
			"http://www.w3.org/2001/XMLSchema", "schema");
	private static final ExpandedName SEQUENCE_NAME = ExpandedName.makeName(
			"http://www.w3.org/2001/XMLSchema", "sequence");
	/**
	 * Unqualified attribute that is set on the wrapper schema only when a target namespace has
	 * been supplied.
	 */
	private static final ExpandedName TARGET_NS = ExpandedName
			.makeName("targetNamespace");
	@SuppressWarnings("unused")
	private static final ExpandedName IMPORT_NAME = ExpandedName.makeName(
			"http://www.w3.org/2001/XMLSchema", "import");
	private static final ExpandedName GROUP_NAME = ExpandedName.makeName(
			"http://www.w3.org/2001/XMLSchema", "group");
	/**
	 * Shared reference with no node: every resolution returns null, so nothing is cached and
	 * getErrorMessages on it throws IllegalStateException.
	 */
	public static final TypeReference NONE = new TypeReference(null);

	/**
	 * The declaration whose "ref" or "wsMsgRef" attribute, or first child, drives resolution.
	 */
	private final XiNode m_typeNode;

	/**
	 * Holds the first non-null result; while it is null, each resolveTerm call resolves again.
	 */
	private SmParticleTerm m_cachedTerm;
	/**
	 * Set only on the wsMsgRef path, to the looked-up message or null, and read back by
	 * getWsMessage.
	 */
	private WsMessage wsMessage;

	/**
	 * Created on the first recorded error; null means no error has been recorded. Entries
	 * accumulate until clearCache.
	 */
	private ArrayList m_cachedErrors;

	/**
	 * Applied only to inline schema content, and only if set before the term is first cached.
	 */
	private String m_tns;

	public TypeReference(XiNode typeNode) {
		m_typeNode = typeNode;
	}

	/**
	 * The result is cast to SmElement, so callers must only use this for references that resolve
	 * to an element; inline group, choice or any content yields a model group or wildcard term
	 * instead.
	 */
	public SmElement resolve(RepoAgent repoAgent, NamespaceContext resolver)
			throws PrefixNotFoundException, SmException {
		return (SmElement) this.resolveTerm(repoAgent, resolver,
				repoAgent.getSmNamespaceProvider(),
				repoAgent.getWsNamespaceProvider());
	}

	public void setTargetNamespace(String tns) {
		m_tns = tns;
	}

	/**
	 * Needed after changing the target namespace or when other providers should be used, because a
	 * cached term is returned whatever arguments are passed.
	 */
	public void clearCache() {
		this.m_cachedTerm = null;
		this.m_cachedErrors = null;
		this.wsMessage = null;
	}

	public SmParticleTerm resolveTerm(RepoAgent repoAgent,
			NamespaceContext resolver, SmNamespaceProvider scopedNSProvider)
			throws PrefixNotFoundException, SmException {
		return this.resolveTerm(repoAgent, resolver, scopedNSProvider,
				repoAgent.getWsNamespaceProvider());
	}

	/**
	 * Null providers fall back to the repo agent's own. Once a term is cached the arguments are
	 * ignored, so the first successful call decides which providers were used.
	 */
	public SmParticleTerm resolveTerm(RepoAgent repoAgent,
			NamespaceContext resolver, SmNamespaceProvider scopedNSProvider,
			WsNamespaceProvider wsNsProvider) throws PrefixNotFoundException,
			SmException {
		if (this.m_cachedTerm == null) {
			this.m_cachedTerm = this.resolveInternal(repoAgent, resolver,
					(scopedNSProvider == null ? repoAgent
							.getSmNamespaceProvider() : scopedNSProvider),
					(wsNsProvider == null ? repoAgent.getWsNamespaceProvider()
							: wsNsProvider));
		}
		return this.m_cachedTerm;
	}

	/**
	 * Precondition: a resolveTerm call has cached a non-null term. An empty array means no errors
	 * were recorded.
	 */
	public String[] getErrorMessages() {
		if (this.m_cachedTerm == null) {
			throw new IllegalStateException("resolve term not called");
		}
		if (this.m_cachedErrors == null) {
			return new String[0];
		}
		return (String[]) this.m_cachedErrors.toArray(new String[0]);
	}

	/**
	 * Passes null providers, so the repo agent's defaults are used.
	 */
	public SmParticleTerm resolveTerm(RepoAgent repoAgent,
			NamespaceContext resolver) throws PrefixNotFoundException,
			SmException {
		return this.resolveTerm(repoAgent, resolver, null, null);
	}

	/**
	 * Order of precedence: a non-empty "ref" wins, then a non-empty "wsMsgRef", then inline
	 * content. An empty attribute counts as absent.
	 */
	private SmParticleTerm resolveInternal(RepoAgent repoAgent,
			NamespaceContext resolver, SmNamespaceProvider smNsProvider,
			WsNamespaceProvider wsNsProvider) throws PrefixNotFoundException,
			SmException {
		if (this.m_typeNode == null) {
			return null;
		}

		String qn = XiAttribute.getStringValue(this.m_typeNode, "ref");
		if ((qn == null) || (qn.length() == 0)) {
			qn = XiAttribute.getStringValue(this.m_typeNode, "wsMsgRef");
			if ((qn == null) || (qn.length() == 0)) {
				return this.resolveXsd(repoAgent, resolver, smNsProvider);
			}
			return this.resolveWsdlMessage(qn, repoAgent, resolver,
					smNsProvider, wsNsProvider);
		}

		QName qns = new QName(qn);
		// An unbound prefix throws PrefixNotFoundException to the caller; it is not turned into an
		// error marker here.
		String ns = resolver.getNamespaceURIForPrefix(qns.getPrefix());
		SmNamespace sns = smNsProvider.getNamespace(ns);
		if (sns == null) {
			// Look the element up in the schema document of a no-target-namespace namespace
			if (SchemaRepoUtils.isNoTargetNamespaceNamespace(ns)) {
				// The pseudo-namespace carries a schema location, which is made project-relative
				// and then absolute so the TNS document provider can load it.
				String loc = SchemaRepoUtils
						.getLocationFromNoTargetNamespaceNamespace(ns);
				if (loc.startsWith("/")) {
					// Strip the leading slash to get a project-relative location
					loc = loc.substring(1);
				}
				loc = repoAgent.getAbsoluteURIFromProjectRelativeURI(loc);
				// Assumes the agent is a RepoAgentImpl, which is the only shown way to reach the
				// document provider.
				TnsDocument doc = ((RepoAgentImpl) repoAgent)
						.getTnsDocumentProvider().getDocument(loc);
				if (doc != null) {
					// Each fragment is searched by local name, and the first match wins.
					for (Iterator frags = doc.getFragments(); frags.hasNext();) {
						TnsFragment frag = (TnsFragment) frags.next();
						SmElement e = (SmElement) frag.getComponent(
								qns.getLocalName(), 1);
						if (e != null) {
							return e;
						}
					}
					// Fall back to the document's single fragment
					if (sns == null) {
						// Reached when no fragment yielded the element; the document's single
						// fragment, if any, is then treated as a namespace and searched the same
						// way.
						if (doc.getSingleFragment() != null) {
							sns = (SmNamespace) doc.getSingleFragment();
							SmElement e = (SmElement) sns.getComponent(
									qns.getLocalName(), 1);
							if (e != null) {
								return e;
							}
						}
					}
				}
			}
		} else {
			// Ordinary case: the namespace is known, so the local name is looked up directly in
			// it.
			SmElement el = (SmElement) sns.getComponent(1,
					qns.getLocalName());
			if (el != null) {
				return el;
			}
		}
		// Every ref lookup that fails ends here, including an unknown namespace that is not a
		// no-target-namespace one and a document that could not be loaded.
		return this.generateErrorMarker(ns, qns);
	}

	/**
	 * Records the message and returns a placeholder element named after the missing component, so
	 * callers still get a term. A no-target-namespace pseudo-namespace is replaced by
	 * NoNamespace.URI in the marker's name, although the message keeps the original namespace.
	 */
	private SmParticleTerm generateErrorMarker(String ns, QName qns) {
		String msg = "Cannot locate: "
				+ ExpandedName.makeName(ns, qns.getLocalName());
		this.addError(msg);
		if (SchemaRepoUtils.isNoTargetNamespaceNamespace(ns)) {
			ns = NoNamespace.URI;
		}
		return UtilitySchema.createErrorMarkerElement(
				ExpandedName.makeName(ns, qns.getLocalName()), msg);
	}

	/**
	 * Builds an element from the WSDL message via WsdlToSchemaUtil. An unknown WSDL namespace
	 * leaves wsMessage unchanged, a missing message sets it to null, and both fall through to an
	 * error marker.
	 */
	private SmParticleTerm resolveWsdlMessage(String qn, RepoAgent repoAgent,
			NamespaceContext resolver, SmNamespaceProvider smNsProvider,
			WsNamespaceProvider wsNsProvider) throws PrefixNotFoundException,
			SmException {
		SmParticleTerm particleTerm = null;
		QName qns = new QName(qn);
		String wsNsString = resolver.getNamespaceURIForPrefix(qns.getPrefix());
		WsNamespace wsNs = wsNsProvider.getNamespace(wsNsString);
		if (wsNs != null) {
			this.wsMessage = wsNs.getMessage(qns.getLocalName());
			if (this.wsMessage != null) {
				particleTerm = WsdlToSchemaUtil.createElement(this.wsMessage);
			}
		}
		if (particleTerm == null) {
			particleTerm = this.generateErrorMarker(wsNsString, qns);
		}
		return particleTerm;
	}

	/**
	 * Gets the WsMessage.
	 * 
	 * @param repoAgent
	 * @param processModel
	 * @return WsMessage
	 * @throws PrefixNotFoundException
	 * @throws SmException
	 */
	public WsMessage getWsMessage(RepoAgent repoAgent,
			ProcessModel processModel) throws PrefixNotFoundException,
			SmException {
		// Wraps the agent's schema and WSDL providers in process-scoped ones built from the root
		// directory URI, and uses the process's namespace mapper to resolve prefixes.
		SmNamespaceProvider scopedSmNsProvider = processModel
				.makeProcessScopeProvider(repoAgent.getVFileFactory()
						.getRootDirectory().getFullURI(), repoAgent
						.getSmNamespaceProvider());
		WsNamespaceProvider scopedWsNsProvider = processModel
				.makeProcessScopeWsNsProvider(repoAgent.getVFileFactory()
						.getRootDirectory().getFullURI(), repoAgent
						.getWsNamespaceProvider());
		return this.getWsMessage(repoAgent, processModel.getNamespaceMapper(),
				scopedSmNsProvider, scopedWsNsProvider);
	}

	public WsMessage getWsMessage(RepoAgent repoAgent,
			NamespaceContext resolver, SmNamespaceProvider smNsProvider,
			WsNamespaceProvider wsNsProvider) throws PrefixNotFoundException,
			SmException {
		// Resolves only if nothing is cached yet. The result is null for ref and inline
		// references, since only the wsMsgRef path sets the message.
		if (m_cachedTerm == null) {
			this.resolveTerm(repoAgent, resolver, smNsProvider, wsNsProvider);
		}
		return this.wsMessage;
	}

	/**
	 * Tries to resolve a reference from the schemas (inlines or otherwise)
	 * 
	 * @param repoAgent
	 * @param resolver
	 * @param smNsProvider
	 * @return The resolved term or null if the type node has no child.
	 */
	private SmParticleTerm resolveXsd(RepoAgent repoAgent,
			NamespaceContext resolver, final SmNamespaceProvider smNsProvider)
			throws PrefixNotFoundException, SmException {
		// Only the first child is examined; any siblings are ignored.
		XiNode fc = XiChild.getFirstChild(this.m_typeNode);
		if (fc == null) {
			return null;
		}
		String qn = XiAttribute.getStringValue(fc, "ref");
		// A first child carrying "ref" is accepted only for xsd:group. Any other referencing
		// construct is rejected with an SmException.
		if (qn != null) {
			// A reference from the top component: only a reference to a
			// model group can be resolved here.
			if (GROUP_NAME.equals(fc.getName())) {
				return resolveGroupReference(qn, resolver, smNsProvider);
			} else {
				throw new SmException(
						"Internal error: bad inline schema: reference from top component");
			}
		}
		// isRootChoice makes the result the wrapper type's content model, and isRootAny makes it
		// the wildcard term; otherwise the parsed root element itself is returned.
		boolean isRootChoice = false;
		boolean isRootAny = false;
		//
		// Wrap the inline content in a schema of this sort:
		// <xsd:schema>
		// <xsd:element name="bogusroot">
		// <complexType>
		// <xsd:sequence>
		// <xsd:[anything]/>
		// </xsd:sequence>
		// </complexType>
		// </xsd:element>
		// </xsd:schema>
		XiFactory factory = XiFactoryFactory.newInstance();
		// In XML Schema a wildcard cannot sit directly under complexType, so "any" gets an extra
		// sequence, while group and choice go straight under complexType. For example, <xsd:any/>
		// becomes bogusroot / complexType / sequence / any.
		XiNode rootNode;
		if (fc.getName().getLocalName().equals("group")) {
			isRootChoice = true;
			XiNode el = factory.createElement(ELEMENT_NAME);
			XiAttribute.setStringValue(el, "name", "bogusroot"); // $NON-NLS-1$
			XiNode ct = factory.createElement(COMPLEX_TYPE_NAME);
			el.appendChild(ct);
			ct.appendChild(fc.copy());
			rootNode = el;
		} else if (fc.getName().getLocalName().equals("choice")) {
			isRootChoice = true;
			XiNode el = factory.createElement(ELEMENT_NAME);
			XiAttribute.setStringValue(el, "name", "bogusroot"); // $NON-NLS-1$
			XiNode ct = factory.createElement(COMPLEX_TYPE_NAME);
			el.appendChild(ct);
			ct.appendChild(fc.copy());
			rootNode = el;
		} else if (fc.getName().getLocalName().equals("any")) {
			isRootAny = true;
			XiNode el = factory.createElement(ELEMENT_NAME);
			XiAttribute.setStringValue(el, "name", "bogusroot"); // $NON-NLS-1$
			XiNode ct = factory.createElement(COMPLEX_TYPE_NAME);
			XiNode seq = factory.createElement(SEQUENCE_NAME);
			el.appendChild(ct);
			ct.appendChild(seq);
			seq.appendChild(fc.copy());
			rootNode = el;
		} else {
			// Any other first child, for example an xsd:element, becomes the wrapper schema's
			// top-level component as it is.
			rootNode = fc.copy();
		}
		XiNode schemaNode = factory.createElement(SCHEMA_NAME);
		if (this.m_tns != null) {
			schemaNode.setAttributeStringValue(TARGET_NS, this.m_tns);
		}
		schemaNode.appendChild(rootNode);

		// Copies every prefix binding of the resolver onto the wrapper, so that prefixed names
		// inside the inline content, such as a type attribute "tns:Foo", still resolve after
		// serialization.
		for (Iterator i = resolver.getPrefixes(); i.hasNext();) {
			String pfx = (String) i.next();
			String ns = resolver.getNamespaceURIForPrefix(pfx);
			XiNamespace.setNamespace(schemaNode, pfx, ns);
		}

		String stringValue = XiSerializer.serialize(schemaNode);

		InputSource is = new InputSource(new StringReader(stringValue));
		// References to other namespaces are answered from the provider, and an unknown namespace
		// yields null.
		SchemaModelProvider smp = new SchemaModelProvider() {
			public SmSchema getSchema(String s) {
				SmNamespace ns = smNsProvider.getNamespace(s);
				if (ns == null) {
					return null;
				}
				return new WrappingSmSchema(ns);
			}
		};
		// Schemas produced by the parse are not kept.
		SchemaModelHandler smh = new SchemaModelHandler() {
			public void putSchema(String s, SmSchema smSchema) {
			}
		};
		// Errors and fatal errors are recorded into this reference's error list without being
		// rethrown, and warnings are dropped.
		ErrorHandler seh = new ErrorHandler() {
			public void error(SAXParseException exception) throws SAXException {
				TypeReference.this.addError(exception.getMessage());
			}

			public void fatalError(SAXParseException exception)
					throws SAXException {
				TypeReference.this.addError(exception.getMessage());
			}

			public void warning(SAXParseException exception)
					throws SAXException {
				// Ignore these
			}
		};
		try {
			SmSchema schema = SmParseSupport.parseSchema(is, null, seh, smp,
					smh, "FULL_CONSTRAINT_CHECKS");
			// With wrapping, the best root is the bogusroot element for group, choice and any
			// content.
			SmElement el = SmSupport.getBestRoot(schema);
			if (isRootChoice) {
				return el.getType().getContentModel();
			}
			if (isRootAny) {
				// The wildcard is the first particle of the wrapping sequence
				SmParticle p = (SmParticle) el.getType().getContentModel().getParticles().next();
				return p.getTerm();
			}
			return el;
		} catch (SAXException se) {
			throw new SmException("Bad schema", se);
		} catch (IOException se) {
			// Shouldn't really happen
			throw new SmException("Internal Error: Shouldn't happen");
		}
	}

	/**
	 * Resolve the group reference of schema.
	 * 
	 * @param qName
	 *            the qualified name
	 * @param resolver
	 *            the context for resolving namespaces
	 * @param smNsProvider
	 *            the schema provider
	 * @return the model group referenced
	 */
	private SmParticleTerm resolveGroupReference(String qName,
			NamespaceContext resolver, SmNamespaceProvider smNsProvider) {
		// Splits on the first colon: "xs:Grp" gives prefix "xs" and local name "Grp". "Grp" and
		// ":Grp" keep the whole string as the local name with an empty prefix, because a colon at
		// index 0 is not taken as a split.
		String prefix = "";
		String localName = qName;
		int cIndex = qName.indexOf(':');
		if (cIndex > 0) {
			prefix = qName.substring(0, cIndex);
			localName = qName.substring(cIndex + 1);
		}
		String nsURI = null;
		// Unlike the ref path, every failure here is recorded and returned as an error element
		// instead of being thrown.
		try {
			nsURI = resolver.getNamespaceURIForPrefix(prefix);
		} catch (PrefixNotFoundException e) {
			addError(e.getMessage());
			return createErrorElement(e.getMessage());
		}
		SmNamespace ns = smNsProvider.getNamespace(nsURI);
		if (ns == null) {
			String msg = "namespace [" + nsURI + "] not found";
			addError(msg);
			return createErrorElement(msg);
		}
		// The component is cast to SmModelGroup, and null means the group is missing.
		SmModelGroup group = (SmModelGroup) ns.getComponent(3,
				localName);
		if (group == null) {
			String msg = "group [" + localName + "] not found in namespace ["
					+ nsURI + "]";
			addError(msg);
			return createErrorElement(msg);
		}
		// Compositor values 0 and 2 are rejected, described by the messages as sequence and all
		// content; only groups whose content yields a single element at the root get past these
		// checks.
		if (group.getCompositor() == 0) {
			String msg = "group ["
					+ localName
					+ "] in namespace ["
					+ nsURI
					+ "] cannot be used as root reference because it has <sequence> content";
			addError(msg);
			return createErrorElement(msg);
		}
		if (group.getCompositor() == 2) {
			String msg = "group ["
					+ localName
					+ "] in namespace ["
					+ nsURI
					+ "] cannot be used as root reference because it has <all> content";
			addError(msg);
			return createErrorElement(msg);
		}
		// Also rejects a group whose quantifier allows more than one occurrence, for example a
		// maximum of 2.
		XType type = XTypeFactory.create(group);
		if (type.quantifier().getMaxOccurs() > 1) {
			String msg = "group ["
					+ localName
					+ "] in namespace ["
					+ nsURI
					+ "] cannot be used as root reference because it allows >1 element as its content";
			addError(msg);
			return createErrorElement(msg);
		}
		return group;
	}

	/**
	 * Creates an error element with specified error message
	 * 
	 * @param msg
	 *            the error message
	 * @return an error element that has the error message
	 */
	private static SmElement createErrorElement(String msg) {
		// Unlike generateErrorMarker, the marker carries only the message and is not named after a
		// component.
		return UtilitySchema.createErrorMarkerElement(msg);
	}

	/**
	 * Lazily creates the list, so m_cachedErrors stays null until the first error.
	 */
	private void addError(String msg) {
		if (this.m_cachedErrors == null) {
			this.m_cachedErrors = new ArrayList();
		}
		this.m_cachedErrors.add(msg);
	}

	/**
	 * Exposes a namespace as a schema to the schema parser.
	 */
	private static class WrappingSmSchema implements SmSchema {
		/**
		 * The namespace that answers every lookup and visit; this schema has no location or
		 * annotations of its own.
		 */
		private SmNamespace m_namespace;

		public WrappingSmSchema(SmNamespace namespace) {
			this.m_namespace = namespace;
		}

		public String getLocation() {
			return null;
		}

		public SmFlavor getFlavor() {
			return XSDL.FLAVOR;
		}

		public void checkErrors(SmSchemaError.Handler handler) throws SmException {
			throw new SmException("SHOULD YOU CHECK FOR ERRORS NOW ?!");
		}

		public Iterator getMetaForeignAttributes() {
			return Iterators.EMPTY;
		}

		public Iterator getAnnotations() {
			return Iterators.EMPTY;
		}

		public String getNamespace() {
			return m_namespace.getNamespace();
		}

		public SmComponent getComponent(int componentType, String name) {
			return m_namespace.getComponent(componentType, name);
		}

		public void accept(SmVisitor visitor) throws SmException {
			m_namespace.accept(visitor);
		}

		public String getNamespaceURI() {
			return m_namespace.getNamespaceURI();
		}

		public TnsComponent getComponent(String name, int kind) {
			return m_namespace.getComponent(name, kind);
		}

		public Iterator getComponents(int componentType) {
			return m_namespace.getComponents(componentType);
		}
	}

	public XiNode getNode() {
		return this.m_typeNode;
	}

	/**
	 * Serialization failures are reported in the returned text rather than thrown, so this method
	 * does not throw.
	 */
	@Override
	public String toString() {
		if (this.m_typeNode == null) {
			return "<null type ref>";
		}
		try {
			return XiSerializer.serialize(this.m_typeNode);
		} catch (Exception e) {
			return "Type ref err: " + e.getMessage();
		}
	}
}
