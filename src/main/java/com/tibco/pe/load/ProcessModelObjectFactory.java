/*
 * Converts a process definition between its XML tree form (XiNode) and a ProcessModel object, in
 * both directions. Reading enters through createObjectForData and createProcessModel, which first
 * moves no-namespace documents into the process namespace, then reads the top-level fields and
 * hands each starter, activity, transition, group, label and logical-group child to a matching
 * build method, with groups recursing into their own children. Writing enters through
 * getNodeForObject or write and runs createXiNodeFromProcessModel, which first adds missing
 * prefixes to the model's own namespace mapper and then emits elements, recursing through
 * createChildXiNode for groups. Bindings and coercions are converted by paired reader and writer
 * methods that share encodings: coercion kinds 0, 1 and 2 map to type, element and group
 * attributes, and transition conditions map to null, an XPath, "##OTHERWISE" or "##ERROR".
 */
package com.tibco.pe.load;

import com.tibco.bw.util.QNameLoadSaveUtils;
import com.tibco.net.mime.Base64Codec;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.ObjectWriteException;
import com.tibco.objectrepo.object.ObjectWriteState;
import com.tibco.objectrepo.object.ObjectWriteStateImpl;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.model.GroupDefinition;
import com.tibco.pe.model.LabelDefinition;
import com.tibco.pe.model.LogicalGroupDefinition;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.ProcessStarterDefinition;
import com.tibco.pe.model.TransitionDefinition;
import com.tibco.pe.model.TypeReference;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiAttribute;
import com.tibco.xml.datamodel.helpers.XiBuilder;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.nodes.Element;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.nsutils.NamespaceManipulationUtils;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.xdata.bind.Binding;
import com.tibco.xml.xdata.bind.BindingElementInfo;
import com.tibco.xml.xdata.bind.ReadFromXSLT;
import com.tibco.xml.xdata.bind.StylesheetBinding;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.xpath.Coercion;
import com.tibco.xml.xdata.xpath.CoercionSet;
import com.tibco.xml.xdata.xpath.type.XOccurrence;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.xml.sax.SAXException;

/**
 * Declares no fields, so an instance keeps no state of its own between calls; every helper works
 * only on its parameters and the model passed in.
 */
public class ProcessModelObjectFactory extends ProcessModelXiNodeObjectFactory {
	/**
	 * Build a Java object that represents the XML document passed in the first
	 * parameter.
	 * 
	 * @param data
	 *            The root XML element that should be parsed into some complete
	 *            Java object representation.
	 * @return An instance of com.tibco.pe.model.ProcessModel built from the
	 *         XiNode.
	 */
	@Override
	public Object createObjectForData(XiNode data) {
		// A null data reaches createProcessModel, which calls obj.getName() and fails there; the
		// exception is wrapped below like any other. The loader is the class loader of the
		// concrete XiNode implementation, not of this factory.
		try {
			ClassLoader loader = null;
			if (data != null && data.getClass() != null) {
				loader = data.getClass().getClassLoader();
			}
			// Checked exceptions from parsing, for example a NumberFormatException from a missing
			// X or Y on an activity, reach the caller wrapped in a RuntimeException.
			return createProcessModel(data, loader);
		} catch (Exception e) {
			// Any failure is passed on to the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setObjectURI(Object obj, String uri) {
		// A null object is ignored; any object that is not a ProcessModel fails the cast with
		// ClassCastException.
		if (obj != null) {
			((ProcessModel) obj).setProcessURI(uri);
		}
	}

	@Override
	public XiNode getNodeForObject(Object o) {
		// The whole tree is rebuilt on each call, and building it also adds prefixes to the
		// model's namespace mapper.
		return createXiNodeFromProcessModel((ProcessModel) o);
	}

	public ObjectWriteState write(Object object, ObjectProvider provider) throws ObjectWriteException {
		try {
			ProcessModel res = (ProcessModel) object;
			// The model is serialized fully into memory, and the returned state reads from a byte
			// array instead of from a live stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			final BufferedOutputStream buf = new BufferedOutputStream(out);
			writeToStream(res, buf);
			// Closing flushes the buffered stream into out; without this step toByteArray could
			// miss the last buffered bytes and return a cut-off document.
			buf.close();
			final ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			return new ObjectWriteStateImpl(res.getURI(), in, null);
		} catch (Exception e) {
			// The failure is reported against the model's URI, with the original exception kept as
			// the cause.
			e.printStackTrace();
			throw new ObjectWriteException(((ProcessModel) object).getURI(), null, null, e);
		}
	}

	/**
	 * Keeps only the direct children that have child nodes of their own, in document order; leaf
	 * children such as text or empty elements are skipped. The raw list holds XiNode values.
	 */
	public static ArrayList getNodes(XiNode parent) {
		final Iterator iter = parent.getChildren();
		final ArrayList list = new ArrayList();
		while (iter.hasNext()) {
			final XiNode child = (XiNode) iter.next();
			if (child.hasChildNodes()) {
				list.add(child);
			}
		}
		return list;

	}

	/**
	 * Constructs a transient pojo ProcessModel instance from the given xml
	 * representation and classloader.
	 */
	protected ProcessModel createProcessModel(XiNode obj, ClassLoader loader) throws Exception {
		// A root element with no namespace is replaced by a migrated deep copy, so the rest of
		// this method reads the copy and the caller's node is not renamed.
		if (NoNamespace.isNoNamespaceURI(obj.getName().getNamespaceURI())) {
			// this is an old version of the documents, lets migrate it to our
			// new namespace.
			obj = migrateFromNoNamespace(XiFactoryFactory.newInstance(), obj);
		}
		final String s = XiChild.getString(obj, ProcessModelSchema.NAME);
		final ProcessModel pm = new ProcessModel(s);
		pm.setDescription(XiChild.getString(obj, ProcessModelSchema.DESCRIPTION));
		// A missing VERSION element reads as 0, which is also the value the writer leaves out.
		pm.setVersion(XiChild.getInt(obj, ProcessModelSchema.VERSION, 0));
		pm.setNamespaceMapper(QNameLoadSaveUtils.readNamespaces(obj));
		String targetNamespace = XiChild.getString(obj, ProcessModelSchema.TARGET_NAMESPACE);
		pm.setTargetNamespace(targetNamespace);

		// The IMPORT element is tried first; only when it yields no imports are XSD_IMPORT and
		// WSDL_IMPORT read separately, so the WSDL registry is set from the document only in that
		// case. The writer emits the XSD_IMPORT and WSDL_IMPORT names.
		pm.setSchemaImportRegistry(QNameLoadSaveUtils.readImports(obj, ProcessModelSchema.IMPORT));
		if (pm.getSchemaImportRegistry().getImports().length == 0) {
			pm.setSchemaImportRegistry(QNameLoadSaveUtils.readImports(obj, ProcessModelSchema.XSD_IMPORT));
			pm.setWsdlImportRegistry(QNameLoadSaveUtils.readImports(obj, ProcessModelSchema.WSDL_IMPORT));
		}

		// The same mapper is passed to every binding reader below, so prefixes in bindings resolve
		// against the namespaces declared on the root element.
		final NamespaceImporter nm = pm.getNamespaceMapper();
		// Failures inside this block are passed on to the caller, and no partly filled model is
		// returned. For example, an activity without X throws NumberFormatException here.
		try {
			// Children are handled in document order, so activities, transitions and labels are
			// added to the model in the order they appear.
			final Iterator iter = XiChild.getIterator(obj);
			while (iter.hasNext()) {
				XiNode child = (XiNode) iter.next();
				ExpandedName name = child.getName();

				// This test only filters; children with any other name, including the scalar
				// fields read after the loop, are passed over here.
				if (name.equals(ProcessModelSchema.STARTER) || name.equals(ProcessModelSchema.ACTIVITY) || name.equals(ProcessModelSchema.TRANSITION)
						|| name.equals(ProcessModelSchema.GROUP) || name.equals(ProcessModelSchema.LABEL) || name.equals(ProcessModelSchema.LOGICAL_GROUP)) {
					if (ProcessModelSchema.STARTER.equals(name)) {
						pm.setProcessStarter(buildStarter(targetNamespace, child));
					} else if (ProcessModelSchema.ACTIVITY.equals(name)) {
						pm.addActivity(buildActivity(child, nm));
					} else if (ProcessModelSchema.TRANSITION.equals(name)) {
						pm.addTransition(buildTransition(child));
					} else if (ProcessModelSchema.GROUP.equals(name)) {
						// Groups are added through addActivity; the writer later tells them apart
						// from plain activities by their runtime type.
						pm.addActivity(buildGroup(child, loader, nm));
					} else if (ProcessModelSchema.LABEL.equals(name)) {
						pm.addLabel(buildLabel(child));
					} else if (ProcessModelSchema.LOGICAL_GROUP.equals(name)) {
						pm.addLogicalGroup(buildLogicalGroup(child));
					}
				}
			}
			// Start and end positions default to 0 when their elements are absent.
			pm.setEndX(XiChild.getInt(obj, ProcessModelSchema.END_X, 0));
			pm.setEndY(XiChild.getInt(obj, ProcessModelSchema.END_Y, 0));
			String endName = XiChild.getString(obj, ProcessModelSchema.END_NAME);
			// The null checks keep whatever default name and description the ProcessModel already
			// holds when the document leaves these elements out.
			if (endName != null) {
				pm.setEndActivityName(endName);
			}

			String endDesc = XiChild.getString(obj, ProcessModelSchema.END_DESCRIPTION);
			if (endDesc != null) {
				pm.setEndActivityDescription(endDesc);
			}
			pm.setStartX(XiChild.getInt(obj, ProcessModelSchema.START_X, 0));
			pm.setStartY(XiChild.getInt(obj, ProcessModelSchema.START_Y, 0));
			String startName = XiChild.getString(obj, ProcessModelSchema.START_NAME);
			if (startName != null) {
				pm.setStartActivityName(startName);
			}

			String startDesc = XiChild.getString(obj, ProcessModelSchema.START_DESCRIPTION);

			if (startDesc != null) {
				pm.setStartActivityDescription(startDesc);
			}

			// readInlineType never returns null, even for an absent element, and writeInlineType
			// calls getNode on the stored reference without a null check.
			pm.setInputType(readInlineType(obj, ProcessModelSchema.START_TYPE));
			pm.setOutputType(readInlineType(obj, ProcessModelSchema.END_TYPE));

			// A missing ERROR_SCHEMAS element gives a null map rather than an empty one, and
			// storeSchemaMap then writes nothing for it.
			final XiNode errorSchemas = XiChild.getChild(obj, ProcessModelSchema.ERROR_SCHEMAS);
			pm.setErrorSchemas(buildSchemaMap(errorSchemas));

			final XiNode processVariables = XiChild.getChild(obj, ProcessModelSchema.PROCESS_VARIABLES);
			pm.setProcessVariableSchemas(buildSchemaMap(processVariables));
			// correlations
			final XiNode correlations = XiChild.getChild(obj, ProcessModelSchema.CORRELATIONS);
			// The correlations element is stored as found, not copied; the writer later copies its
			// children under the CORRELATIONS name.
			pm.setCorrelations(correlations);

			// Interfaces
			final XiNode inputPartners = XiChild.getChild(obj, ProcessModelSchema.INPUT_PARTNERS);
			pm.setInputPartners(inputPartners);

			// Partners
			final XiNode partners = XiChild.getChild(obj, ProcessModelSchema.PARTNERS);
			pm.setPartners(partners);

			// TARGET_NAMESPACE is read and set a second time with the same value as before the
			// loop.
			String namespace = XiChild.getString(obj, ProcessModelSchema.TARGET_NAMESPACE);
			pm.setTargetNamespace(namespace);

			// Null when RETURN_BINDINGS is absent. Reading removes the excludePrefixes attribute
			// from the document node itself.
			TemplateBinding returnBinding = convertBinding(obj, ProcessModelSchema.RETURN_BINDINGS, nm);

			pm.setStopInputBindings(returnBinding);
			pm.setStopInputCoercions(convertCoercionSet(obj, ProcessModelSchema.RETURN_COERCIONS));

			// Both flags default to false, and the writer emits them only when true, so a missing
			// element and a false value read back the same.
			pm.setTransitionCycleAllowed(XiChild.getBoolean(obj, ProcessModelSchema.CYCLE_ALLOWED, false));
			pm.setScore(XiChild.getBoolean(obj, ProcessModelSchema.SCORE, false));
			pm.setJoinToggle(XiChild.getString(obj, ProcessModelSchema.JOIN_TOGGLE));
			final XiNode configProps = XiChild.getChild(obj, ProcessModelSchema.CONFIG_SECTION);
			pm.setProperites(configProps);
			// The icon is held as Base64 text in the document and decoded into bytes;
			// createProcessImageXiNode encodes it back the same way.
			final String iconImage = XiChild.getString(obj, ProcessModelSchema.PROCRESS_IMAGE_DATA);
			if (iconImage != null) {
				final byte[] data = Base64Codec.decodeBase64(iconImage);
				pm.setImageData(data);
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, and no partly built model is returned.
			throw e;
		}
		return pm;
	}

	/**
	 * Returns a deep copy of the node in which each element with no namespace is renamed into the
	 * process namespace, keeping its local name. Non-element nodes, elements that already have a
	 * namespace, and elements named "config" are copied whole with their subtree unchanged. For
	 * returnBindings, inputBindings, startType and endType only the element itself is renamed; its
	 * children are copied as they are, without migration. Attributes and namespace declarations
	 * are copied without change.
	 */
	private static XiNode migrateFromNoNamespace(XiFactory factory, XiNode node) {
		if (node.getNodeKind() != XmlNodeKind.ELEMENT) {
			return node.copy();
		}
		final ExpandedName n = node.getName();
		String ln = n.getLocalName();
		if (!NoNamespace.isNoNamespaceURI(n.getNamespaceURI()) || ln.equals("config")) {
			// nothing to do
			return node.copy();
		}
		// For example, a no-namespace element with local name "activity" becomes an element named
		// "activity" in the process namespace.
		final ExpandedName nn = ExpandedName.makeName("http://xmlns.tibco.com/bw/process/2003", ln);
		final boolean traverse;
		if (ln.equals("returnBindings") || ln.equals("inputBindings") || ln.equals("startType") || ln.equals("endType")) {
			traverse = false;
		} else {
			traverse = true;
		}
		final XiNode newnode = factory.createElement(nn);
		final Iterator attributes = node.getAttributes();
		while (attributes.hasNext()) {
			newnode.setAttribute(((XiNode) attributes.next()).copy());
		}
		final Iterator namespaces = node.getNamespaces();
		while (namespaces.hasNext()) {
			newnode.setNamespace(((XiNode) namespaces.next()).copy());
		}
		final Iterator children = node.getChildren();
		while (children.hasNext()) {
			XiNode oc = (XiNode) children.next();
			final XiNode nc;
			// When traversal is on, each child goes through the same rules recursively, so text
			// and attribute-free leaves come out as plain copies.
			if (traverse) {
				nc = migrateFromNoNamespace(factory, oc);
			} else {
				nc = oc.copy();
			}
			newnode.appendChild(nc);
		}
		return newnode;
	}

	/**
	 * Contains the domain logic for recreating a CoercionSet from the xml at
	 * the specified element.
	 */
	public static CoercionSet convertCoercionSet(XiNode container, ExpandedName elementName) {
		final XiNode coercion = XiChild.getChild(container, elementName);
		final CoercionSet cs = new CoercionSet();
		if (coercion != null) {
			for (Iterator i = coercion.getChildren(); i.hasNext();) {
				final XiNode n = (XiNode) i.next();
				if (n.getName().equals(ProcessModelSchema.COERCE)) {
					String xpath = XiAttribute.getStringValue(n, "xpath");
					if (xpath == null) {
						xpath = "";
					}

					// A missing cardinality gives null; "*", "+" and "?" map to their occurrences,
					// and any other string maps to EXACTLY_ONE. The writer stores the occurrence's
					// toString, so only strings other than those three read back as EXACTLY_ONE.
					String cardStr = XiAttribute.getStringValue(n, "cardinality");
					XOccurrence card;
					if (cardStr == null) {
						card = null;
					} else if (cardStr.equals("*")) {
						card = XOccurrence.REPEATING;
					} else if (cardStr.equals("+")) {
						card = XOccurrence.AT_LEAST_ONE;
					} else if (cardStr.equals("?")) {
						card = XOccurrence.OPTIONAL;
					} else {
						card = XOccurrence.EXACTLY_ONE;
					}
					String type = XiAttribute.getStringValue(n, "type");
					if (type != null) {
						// The kind numbers 0, 1 and 2 match the ones createOptionalCoercionsXiNode
						// tests when writing type, element or group.
						final Coercion c = new Coercion(xpath, type, 0, card);
						cs.add(c);
					} else {
						String el = XiAttribute.getStringValue(n, "element");
						if (el != null) {
							final Coercion c = new Coercion(xpath, el, 1, card);
							cs.add(c);
						} else {
							String gel = XiAttribute.getStringValue(n, "group");
							if (gel != null) {
								final Coercion c = new Coercion(xpath, gel, 2, card);
								cs.add(c);
							}
						}
					}
				}
			}
		}
		return cs;
	}

	/**
	 * Contains the domain logic for recreating a TemplateBinding from the xml
	 * at the specified element.
	 */
	public static TemplateBinding convertBinding(XiNode container, ExpandedName elementName, NamespaceImporter nm) {
		// Returns null when the named element is absent, and otherwise parses that element with
		// the two-argument overload.
		final XiNode returnBinds = XiChild.getChild(container, elementName);
		final TemplateBinding returnBinding;
		if (returnBinds != null) {

			returnBinding = convertBinding(returnBinds, nm);
		} else {
			returnBinding = null;
		}
		return returnBinding;
	}

	/**
	 * Contains the domain logic for recreating a TemplateBinding from the xml
	 * at the specified element.
	 */
	public static TemplateBinding convertBinding(XiNode child, NamespaceImporter nm) {

		// The excludePrefixes value is read and then removed from the source node before
		// serialization, so ReadFromXSLT does not receive it; it is carried on the TemplateBinding
		// instead, and createBindingsXiNode writes it back as an attribute. The source node is
		// changed in place, so a second call on the same node finds no excludePrefixes.
		final String ep = XiAttribute.getStringValue(child, "excludePrefixes");
		child.removeAttribute(ExpandedName.makeName("excludePrefixes"));
		final ReadFromXSLT rfx = new ReadFromXSLT(nm);
		try {
			// Serializing the node as SAX events into ReadFromXSLT builds the Binding tree, which
			// uses the given mapper to resolve prefixes.
			child.serialize(rfx);
		} catch (SAXException se) {
			throw new RuntimeException("Error reading:" + se.getMessage());
		}
		Binding b = rfx.getRoot();
		// The new TemplateBinding takes the parsed root's element info; the root's children are
		// detached from the root first and then added to it in their original order.
		TemplateBinding tb = new TemplateBinding(b.getElementInfo(), null, null);
		tb.setLocalExcludePrefixes(ep);

		Binding[] ch = b.getChildren();
		b.removeAllChildren();
		for (int i = 0; i < ch.length; i++) {
			tb.addChild(ch[i]);
		}
		return tb;
	}

	/**
	 * Contains the domain logic for recreating a ProcessStarterDefinition from
	 * the xml at the specified element.
	 */
	private ProcessStarterDefinition buildStarter(String namespace, XiNode child) throws Exception {
		// X and Y are required here: new Integer on a missing value throws NumberFormatException,
		// whereas labels and groups fall back to 0.
		String name = readName(child);
		String type = XiChild.getString(child, ProcessModelSchema.TYPE);
		String resourceType = XiChild.getString(child, ProcessModelSchema.RESOURCE_TYPE);
		String x = XiChild.getString(child, ProcessModelSchema.X);
		String y = XiChild.getString(child, ProcessModelSchema.Y);
		String description = XiChild.getString(child, ProcessModelSchema.DESCRIPTION);
		final XiNode configProps = XiChild.getChild(child, ProcessModelSchema.CONFIG_SECTION);
		ProcessStarterDefinition ps = new ProcessStarterDefinition(name, type, configProps, description);
		ps.setResourceType(resourceType);
		ps.setX(new Integer(x));
		ps.setY(new Integer(y));
		return ps;
	}

	/**
	 * Contains the domain logic for recreating a LogicalGroupDefinition from
	 * the xml at the specified element.
	 */
	private LogicalGroupDefinition buildLogicalGroup(XiNode child) throws Exception {
		// Every value is passed through as raw text, including the child list, and any missing
		// element gives null.
		String name = readName(child);
		String color = XiChild.getString(child, ProcessModelSchema.COLOR);
		String type = XiChild.getString(child, ProcessModelSchema.TYPE);
		String thickness = XiChild.getString(child, ProcessModelSchema.THICKNESS);
		String fade = XiChild.getString(child, ProcessModelSchema.FADE);
		String childList = XiChild.getString(child, ProcessModelSchema.CHILD_LIST);
		return new LogicalGroupDefinition(name, color, type, thickness, fade, childList);

	}

	/**
	 * Contains the domain logic for recreating a LabelDefinition from the xml
	 * at the specified element.
	 */
	private LabelDefinition buildLabel(XiNode child) throws Exception {
		String name = readName(child);
		String desc = XiChild.getString(child, ProcessModelSchema.DESCRIPTION);
		// Position defaults to 0 and size to 10 when the elements are absent.
		int x = XiChild.getInt(child, ProcessModelSchema.X, 0);
		int y = XiChild.getInt(child, ProcessModelSchema.Y, 0);

		int width = XiChild.getInt(child, ProcessModelSchema.WIDTH, 10);
		int height = XiChild.getInt(child, ProcessModelSchema.HEIGHT, 10);

		String fontColor = XiChild.getString(child, ProcessModelSchema.FONT_COLOR);
		String fontName = XiChild.getString(child, ProcessModelSchema.FONT_NAME);

		String color = XiChild.getString(child, ProcessModelSchema.COLOR);
		String type = XiChild.getString(child, ProcessModelSchema.TYPE);
		String thickness = XiChild.getString(child, ProcessModelSchema.THICKNESS);
		String fade = XiChild.getString(child, ProcessModelSchema.FADE);

		return new LabelDefinition(name, desc, x, y, width, height, fontColor, fontName, type, thickness, fade, color);

	}

	/**
	 * Contains the domain logic for recreating an ActivityDefinition from the
	 * xml at the specified element.
	 */
	public static ActivityDefinition buildActivity(XiNode child, NamespaceImporter nm) throws Exception {
		// The name comes from the name attribute or, failing that, the NAME child element; input
		// bindings and coercions are read with the same helpers used for the process's return
		// bindings.
		String name = readName(child);
		String type = XiChild.getString(child, ProcessModelSchema.TYPE);
		final XiNode configProps = XiChild.getChild(child, ProcessModelSchema.CONFIG_SECTION);

		String description = XiChild.getString(child, ProcessModelSchema.DESCRIPTION);
		final ActivityDefinition act = new ActivityDefinition(name, type, configProps, description);
		TemplateBinding tb = convertBinding(child, ProcessModelSchema.INPUT_BINDINGS, nm);

		act.setInputBinds(tb);

		act.setInputCoercions(convertCoercionSet(child, ProcessModelSchema.INPUT_COERCIONS));
		String outputSlotName = XiChild.getString(child, ProcessModelSchema.OUTPUT_SLOT_NAME);
		// Empty or missing output slot, join toggle and join condition are skipped, so the
		// definition's defaults stay; the writer likewise omits empty values, so these round-trip.
		if (outputSlotName != null && outputSlotName.length() > 0) {
			act.setOutputSlotName(outputSlotName);
		}

		String joinToggle = XiChild.getString(child, ProcessModelSchema.JOIN_TOGGLE);
		if (joinToggle != null && joinToggle.length() > 0) {
			act.setJoinToggle(joinToggle);
		}

		String joinCondition = XiChild.getString(child, ProcessModelSchema.JOIN_CONDITION);
		if (joinCondition != null && joinCondition.length() > 0) {
			act.setJoinCondition(joinCondition);
		}

		// HANDLER defaults to false, and the writer emits it only when true.
		act.setHandler(XiChild.getBoolean(child, ProcessModelSchema.HANDLER, false));
		String resourceType = XiChild.getString(child, ProcessModelSchema.RESOURCE_TYPE);
		act.setResourceType(resourceType);
		String x = XiChild.getString(child, ProcessModelSchema.X);
		String y = XiChild.getString(child, ProcessModelSchema.Y);
		// Missing X or Y throws NumberFormatException here, which aborts loading the whole
		// process.
		act.setX(new Integer(x));
		act.setY(new Integer(y));

		final String iconImage = XiChild.getString(child, ProcessModelSchema.PROCRESS_IMAGE_DATA);
		if (iconImage != null) {
			final byte[] data = Base64Codec.decodeBase64(iconImage);
			act.setImageData(data);
		}

		return act;
	}

	/**
	 * The name attribute takes precedence over a NAME child element; the writer always uses the
	 * attribute form, while the element form is still accepted when reading.
	 */
	private static String readName(XiNode parentNode) {
		String name = XiAttribute.getStringValue(parentNode, ProcessModelSchema.NAME_ATTR.getLocalName());
		if (name == null) {
			return XiChild.getString(parentNode, ProcessModelSchema.NAME);
		} else {
			return name;
		}
	}

	/**
	 * Contains the domain logic for recreating a TransitionDefinition from the
	 * specified element.
	 */
	private static TransitionDefinition buildTransition(XiNode child) throws Exception {

		// The transition name is built from its endpoints, for example from "Start" to "Log" gives
		// "Start2transition2Log", so two transitions between the same pair share a name.
		final String from = XiChild.getString(child, ProcessModelSchema.FROM);
		String to = XiChild.getString(child, ProcessModelSchema.TO);
		String name = from + "2transition2" + to;

		String conditionType = XiChild.getString(child, ProcessModelSchema.CONDITION_TYPE);
		// A missing condition type counts as "always". "always" gives a null expression, "xpath"
		// the XPATH text, "otherwise" the "##OTHERWISE" marker, and every other value, "error"
		// included, the "##ERROR" marker; createTransitionXiNode maps these back. An "xpath"
		// transition whose XPATH is missing or empty is written back as "always".
		if (conditionType == null) {
			conditionType = "always";
		}

		final String expression;

		if (conditionType.equals("always")) {
			expression = null;
		} else if (conditionType.equals("xpath")) {
			expression = XiChild.getString(child, ProcessModelSchema.XPATH);
		} else if (conditionType.equals("otherwise")) {
			expression = "##OTHERWISE";
		} else {
			expression = "##ERROR";
		}

		final String description = XiChild.getString(child, ProcessModelSchema.DESCRIPTION);
		final String xPathDescription = XiChild.getString(child, ProcessModelSchema.XPATH_DESCRIPTION);
		TransitionDefinition tr = new TransitionDefinition(name, from, to, expression, description, xPathDescription);
		// read transition line attributes

		final String lineType = XiChild.getString(child, ProcessModelSchema.LINE_TYPE);
		if (lineType != null) {
			tr.setType(lineType);
		}

		final String lineColor = XiChild.getString(child, ProcessModelSchema.LINE_COLOR);
		if (lineColor != null) {
			tr.setColor(lineColor);
		}

		return tr;
	}

	/**
	 * Contains the domain logic for recreating a GroupDefinition from the
	 * specified element.
	 */
	public static GroupDefinition buildGroup(XiNode child, ClassLoader loader, NamespaceImporter nm) throws Exception {

		String name = readName(child);
		String description = XiChild.getString(child, ProcessModelSchema.DESCRIPTION);
		String type = XiChild.getString(child, ProcessModelSchema.TYPE);
		XiNode properties = null;
		final Object configProps = XiChild.getChild(child, ProcessModelSchema.CONFIG_SECTION);
		// A missing config section leaves properties null, and the definition is created without
		// properties.
		if (configProps instanceof XiNode) {
			properties = (XiNode) configProps;
		}
		final GroupDefinition gp = new GroupDefinition(name, type, properties, description);
		final Iterator iter = XiChild.getIterator(child);
		while (iter.hasNext()) {
			final XiNode childItem = (XiNode) iter.next();

			final ExpandedName childItemName = childItem.getName();
			if (childItemName.equals(ProcessModelSchema.ACTIVITY)
					|| childItemName.equals(ProcessModelSchema.TRANSITION) || childItemName.equals(ProcessModelSchema.GROUP)) {
				if (ProcessModelSchema.ACTIVITY.equals(childItemName)) {
					gp.addActivity(buildActivity(childItem, nm));
				} else if (ProcessModelSchema.TRANSITION.equals(childItemName)) {
					gp.addTransition(buildTransition(childItem));
				} else if (ProcessModelSchema.GROUP.equals(childItemName)) {
					gp.addActivity(buildGroup(childItem, loader, nm));
				}
			}
		}

		gp.setResourceType(XiChild.getString(child, ProcessModelSchema.RESOURCE_TYPE));
		// Unlike activities, groups fall back to 0 for a missing position; sizes and collapsed
		// sizes fall back to 10, and expanded to false.
		gp.setX(XiChild.getInt(child, ProcessModelSchema.X, 0));
		gp.setY(XiChild.getInt(child, ProcessModelSchema.Y, 0));

		gp.setWidth(XiChild.getInt(child, ProcessModelSchema.WIDTH, 10));
		gp.setHeight(XiChild.getInt(child, ProcessModelSchema.HEIGHT, 10));

		gp.setCollpasedWidth(XiChild.getInt(child, ProcessModelSchema.COLLAPSED_WIDTH, 10));
		gp.setCollpasedHeight(XiChild.getInt(child, ProcessModelSchema.COLLAPSED_HEIGHT, 10));

		gp.setExpanded(XiChild.getBoolean(child, ProcessModelSchema.EXPANDED, false));

		// process variables
		final XiNode processVariables = XiChild.getChild(child, ProcessModelSchema.GROUP_VARIABLES);
		gp.setProcessVariableSchemas(buildSchemaMap(processVariables));

		// correlations
		final XiNode correlations = XiChild.getChild(child, ProcessModelSchema.CORRELATIONS);
		gp.setCorrelations(correlations);

		// score/join toggle
		gp.setJoinToggle(XiChild.getString(child, ProcessModelSchema.JOIN_TOGGLE));
		gp.setJoinCondition(XiChild.getString(child, ProcessModelSchema.JOIN_CONDITION));

		// Interfaces
		final XiNode inputPartners = XiChild.getChild(child, ProcessModelSchema.INPUT_PARTNERS);
		gp.setInputPartners(inputPartners);

		// Partners
		final XiNode partners = XiChild.getChild(child, ProcessModelSchema.PARTNERS);
		gp.setPartners(partners);

		return gp;
	}

	/**
	 * Builds a new root element in a fresh factory. The model is not left untouched: its namespace
	 * mapper gains any prefixes that registerMissingNamespaces adds.
	 */
	protected XiNode createXiNodeFromProcessModel(ProcessModel model) {
		XiFactory factory = XiFactoryFactory.newInstance();
		XiNode n = factory.createElement(ProcessModelSchema.PROCESS_DEFINITION);
		// This runs before writeNamespaces so that the prefixes it adds are already in the mapper
		// when the declarations are written.
		registerMissingNamespaces(model);

		QNameLoadSaveUtils.writeNamespaces(n, model.getNamespaceMapper());
		QNameLoadSaveUtils.writeImports(n, model.getSchemaImportRegistry(), ProcessModelSchema.XSD_IMPORT, "schemaLocation");
		QNameLoadSaveUtils.writeImports(n, model.getWsdlImportRegistry(), ProcessModelSchema.WSDL_IMPORT, "location");

		final NamespaceImporter nm = model.getNamespaceMapper();

		XiChild.appendString(n, ProcessModelSchema.NAME, model.getName());

		XiChild.appendOptional(n, ProcessModelSchema.DESCRIPTION, model.getDescription());

		// Written only when true; the reader defaults to false, so leaving it out keeps the value.
		if (model.isTransitionCycleAllowed()) {
			XiChild.appendBoolean(n, ProcessModelSchema.CYCLE_ALLOWED, model.isTransitionCycleAllowed());
		}

		// JOIN_TOGGLE is written only together with SCORE, although the reader reads it whether or
		// not SCORE is present.
		if (model.isScore()) {
			XiChild.appendBoolean(n, ProcessModelSchema.SCORE, model.isScore());
			XiChild.appendString(n, ProcessModelSchema.JOIN_TOGGLE, model.getJoinToggle());
		}

		// version is only written when it is not 0
		if (model.getVersion() != 0) {
			XiChild.appendInt(n, ProcessModelSchema.VERSION, model.getVersion());
		}

		/*
		 * save the start-term name and description, if any
		 */
		XiChild.appendString(n, ProcessModelSchema.START_NAME, model.getStartActivityName());
		String desc = model.getStartActivityDescription();
		if (desc != null) {
			XiChild.appendString(n, ProcessModelSchema.START_DESCRIPTION, model.getStartActivityDescription());
		}

		// The start type is written before the start position, and the end type after the end name
		// and description.
		writeInlineType(factory, n, model.getInputType());

		XiChild.appendInt(n, ProcessModelSchema.START_X, model.getStartX());
		XiChild.appendInt(n, ProcessModelSchema.START_Y, model.getStartY());
		{
			// The coercions element is omitted when the set is null or empty.
			XiNode rc = createOptionalCoercionsXiNode(factory, model.getStopInputCoercions(), ProcessModelSchema.RETURN_COERCIONS);
			if (rc != null) {
				n.appendChild(rc);
			}
		}

		// The return bindings element is always appended, and it is empty when the model has no
		// binding.
		n.appendChild(createBindingsXiNode(factory,

				model.getStopInputBindings(), nm, ProcessModelSchema.RETURN_BINDINGS));

		ExpandedName gName = null;

		// The starter is written through the same path as activities, with isGroup false so no
		// group fields are added.
		final ProcessStarterDefinition processStarter = model.getProcessStarter();
		if (processStarter != null) {
			gName = ProcessModelSchema.STARTER;
			createChildXiNode(n, processStarter, nm, gName, false);
		}
		/*
		 * save the end-term name and description, if any
		 */
		XiChild.appendString(n, ProcessModelSchema.END_NAME, model.getEndActivityName());
		XiChild.appendOptional(n, ProcessModelSchema.END_DESCRIPTION, model.getEndActivityDescription());
		writeInlineType(factory, n, model.getOutputType());
		XiChild.appendInt(n, ProcessModelSchema.END_X, model.getEndX());
		XiChild.appendInt(n, ProcessModelSchema.END_Y, model.getEndY());
		// Each schema map is skipped when null; an empty map still writes an empty container
		// element.
		storeSchemaMap(factory, model.getErrorSchemas(), n, ProcessModelSchema.ERROR_SCHEMAS);

		storeSchemaMap(factory, model.getProcessVariableSchemas(), n, ProcessModelSchema.PROCESS_VARIABLES);

		// correlations
		final XiNode obj = model.getCorrelations();
		// Only the children are copied, under the CORRELATIONS name; attributes on the stored node
		// are not carried over.
		appendCopyOfChildWithChangedExpandedName(obj, factory, n, ProcessModelSchema.CORRELATIONS);

		// Interfaces
		final XiNode objInterfaces = model.getInputPartners();
		appendCopyOfChildWithChangedExpandedName(objInterfaces, factory, n, ProcessModelSchema.INPUT_PARTNERS);

		// Partners
		final XiNode objPartners = model.getPartners();
		appendCopyOfChildWithChangedExpandedName(objPartners, factory, n, ProcessModelSchema.PARTNERS);

		String namespace = model.getTargetNamespace();
		if (namespace != null) {
			// Written only when set, as a simple element holding the namespace text.
			n.appendElement(ProcessModelSchema.TARGET_NAMESPACE, namespace);
		}
		// Top-level activities are written before transitions and labels; inside a group,
		// createChildXiNode writes transitions first.
		createChildrenXiNode(n, model.getActivities(), nm);
		createTransitionXiNode(factory, n, model.getTransitions());
		createLabelXiNode(factory, n, model.getLabels());

		// The image element comes last, and only when image data exists.
		createProcessImageXiNode(model.getImageData(), n);
		return n;
	}

	/**
	 * Does nothing when toCopy is null; otherwise appends a new element with the given name that
	 * holds copies of toCopy's children, leaving toCopy itself unchanged.
	 */
	private static void appendCopyOfChildWithChangedExpandedName(XiNode toCopy, XiFactory factory, XiNode parent, ExpandedName exName) {
		if (toCopy != null) {
			final Element copy = (Element) factory.createElement(exName);
			for (Iterator children = toCopy.getChildren(); children.hasNext();) {
				XiNode child = (XiNode) children.next();
				copy.appendChild(child.copy());
			}
			parent.appendChild(copy);
		}
	}

	/**
	 * Null data writes nothing; otherwise the bytes are stored as Base64 text under
	 * PROCRESS_IMAGE_DATA.
	 */
	public static void createProcessImageXiNode(byte[] idata, XiNode node) {
		if (idata != null) {
			final String sdata = Base64Codec.encodeBase64(idata);
			XiChild.appendString(node, ProcessModelSchema.PROCRESS_IMAGE_DATA, sdata);
		}
	}

	/**
	 * Writes nothing when the reference has no node; otherwise appends a copy renamed into the
	 * process namespace with the same local name, so a reference read from the start type element
	 * is written back under that element name.
	 */
	private void writeInlineType(XiFactory factory, XiNode node, TypeReference tr) {
		XiNode n = tr.getNode();
		if (n != null) {
			XiNode ncopy = copyNewName(factory, n, ExpandedName.makeName("http://xmlns.tibco.com/bw/process/2003", n.getName().getLocalName()));
			node.appendChild(ncopy);
		}
	}

	/**
	 * Read a type reference from the XiNode.
	 * 
	 * @param node
	 *            the node to read from.
	 * @param name
	 *            the element within the node that contains a type reference.
	 * @return a non-null TypeReference.
	 */
	private TypeReference readInlineType(XiNode node, ExpandedName name) {
		// Two document forms are read. An element with no child content holds a reference in its
		// ref attribute, else in its wsMsgRef attribute, else as its text; an empty reference
		// yields a TypeReference with no node. An element with content is copied whole. In both
		// cases the result node is named by the local name alone, with no namespace, for example
		// ref="tns:Order" gives a node with that local name carrying ref="tns:Order".
		ExpandedName localName = ExpandedName.makeName(name.getLocalName());
		final XiNode cn = XiChild.getChild(node, name);
		if (cn == null) {
			return new TypeReference(null);
		}

		if (XiChild.getFirstChild(cn) == null) {
			final boolean wsdlMsgRef;
			final String qn;
			if (XiAttribute.getNode(cn, "ref") != null) {
				qn = XiAttribute.getStringValue(cn, "ref");
				wsdlMsgRef = false;
			} else if (XiAttribute.getNode(cn, "wsMsgRef") != null) {
				qn = XiAttribute.getStringValue(cn, "wsMsgRef");
				wsdlMsgRef = true;
			} else {
				qn = cn.getStringValue();
				wsdlMsgRef = false;
			}
			// The result element comes from the source node's own factory, so it belongs to the
			// same tree implementation.
			final XiNode n = node.getNodeFactory().createElement(localName);
			if (qn.length() == 0) {
				return new TypeReference(null);
			}
			// Only the attribute that was found is set, so a wsMsgRef reference is kept as
			// wsMsgRef and not turned into ref.
			if (!wsdlMsgRef) {
				XiAttribute.setStringValue(n, "ref", qn);
			} else {
				XiAttribute.setStringValue(n, "wsMsgRef", qn);
			}
			return new TypeReference(n);
		} else {
			final XiNode n = node.getNodeFactory().createElement(localName);
			// In this branch the attributes and namespace declarations of the source element are
			// copied along with its content.
			copyChildrenTo(cn, n);
			return new TypeReference(n);
		}
	}

	/**
	 * Produces a new element with the given name and copies of the source's children, attributes
	 * and namespace declarations; the source is not changed.
	 */
	private static XiNode copyNewName(XiFactory factory, XiNode from, ExpandedName newName) {
		final XiNode cloned = factory.createElement(newName);
		copyChildrenTo(from, cloned);
		return cloned;
	}

	/**
	 * Copies children first, then attributes, then namespace declarations, each as a copy, so the
	 * source tree keeps its own nodes.
	 */
	private static void copyChildrenTo(XiNode from, XiNode to) {
		for (final Iterator children = from.getChildren(); children.hasNext();) {
			final XiNode c = (XiNode) children.next();
			to.appendChild(c.copy());
		}
		for (final Iterator attributes = from.getAttributes(); attributes.hasNext();) {
			final XiNode attr = (XiNode) attributes.next();
			to.setAttribute(attr.copy());
		}
		for (final Iterator namespaces = from.getNamespaces(); namespaces.hasNext();) {
			final XiNode namespace = (XiNode) namespaces.next();
			to.setNamespace(namespace.copy());
		}
	}

	/**
	 * Adds to the model's namespace mapper, so serializing a model changes its mapper. The process
	 * namespace gets the "pd" prefix, the WSDL namespace gets "wsdl" only when WSDL imports exist,
	 * and namespaces used in the return bindings and in each top-level activity's input bindings
	 * are added as well.
	 */
	private void registerMissingNamespaces(ProcessModel model) {
		/*
		 * Ensure that if the model uses process model constructs, we have an
		 * appropriate prefix.
		 */
		model.getNamespaceMapper().getOrAddPrefixForNamespaceURI("http://xmlns.tibco.com/bw/process/2003", "pd");
		/*
		 * If the model uses wsdl imports, then we must have a prefix for its
		 * namespace.
		 */
		if (model.getWsdlImportRegistry().getImports().length > 0) {
			model.getNamespaceMapper().getOrAddPrefixForNamespaceURI(ProcessModelSchema.WSDL_IMPORT.getNamespaceURI(), "wsdl");
		}
		/*
		 * Ensure that we have a prefix for every namespace used in the
		 * activities and the process as a whole. First the process
		 */
		if (model.getStopInputBindings() != null) {
			Binding b = model.getStopInputBindings();

			NamespaceManipulationUtils.findUndeclaredNamespacesRecursive(b.asXiNode(), model.getNamespaceMapper());
		}
		// activities.
		ActivityDefinition[] ads = model.getActivities();
		// The loop visits only the array returned by getActivities and does not descend into the
		// activities held inside a GroupDefinition.
		for (int i = 0; i < ads.length; i++) {
			ActivityDefinition ad = ads[i];
			Binding b = ad.getInputBinds();
			if (b != null) {
				NamespaceManipulationUtils.findUndeclaredNamespacesRecursive(b.asXiNode(), model.getNamespaceMapper());
			}
		}
	}

	/**
	 * Null writes nothing. Map keys are not written; each stored node is copied under one
	 * container element in the map's iteration order, which for a map from buildSchemaMap is
	 * document order.
	 */
	static void storeSchemaMap(XiFactory factory, HashMap schemas, XiNode parent, ExpandedName toName) {
		if (schemas == null) {
			return;
		}

		final Object[] keys = schemas.keySet().toArray();

		final XiNode n = factory.createElement(toName);
		for (int i = 0; i < keys.length; i++) {
			final XiNode schema = (XiNode) schemas.get(keys[i]);
			n.appendChild(schema.copy());
		}
		parent.appendChild(n);
	}

	/**
	 * Returns null, not an empty map, for a missing container. Only element children are kept, as
	 * copies keyed by local name; a later element with a repeated local name replaces the earlier
	 * value but keeps the first one's position in the LinkedHashMap.
	 */
	static HashMap buildSchemaMap(XiNode schemas) {
		if (schemas == null) {
			return null;
		}

		final HashMap map = new LinkedHashMap();
		for (Iterator iter = XiChild.getIterator(schemas); iter.hasNext();) {
			XiNode child = (XiNode) iter.next();
			if (child.getNodeKind() == XmlNodeKind.ELEMENT) {
				map.put(child.getName().getLocalName(), child.copy());
			}
		}
		return map;
	}

	/**
	 * Writes one LABEL element per label in iterator order, using the label text as NAME. Width
	 * and height are always written, so the reader's default of 10 only applies to documents from
	 * elsewhere.
	 */
	private void createLabelXiNode(XiFactory factory, XiNode parent, Iterator labels) {
		while (labels.hasNext()) {
			LabelDefinition label = (LabelDefinition) labels.next();
			XiNode n = factory.createElement(ProcessModelSchema.LABEL);
			XiChild.appendString(n, ProcessModelSchema.NAME, label.getText());
			XiChild.appendString(n, ProcessModelSchema.DESCRIPTION, label.getDescription());
			XiChild.appendInt(n, ProcessModelSchema.X, label.getX());
			XiChild.appendInt(n, ProcessModelSchema.Y, label.getY());
			XiChild.appendInt(n, ProcessModelSchema.WIDTH, label.getWidth());
			XiChild.appendInt(n, ProcessModelSchema.HEIGHT, label.getHeight());

			XiChild.appendOptional(n, ProcessModelSchema.FONT_NAME, label.getFontName());
			XiChild.appendString(n, ProcessModelSchema.FONT_COLOR, label.getFontColor());
			XiChild.appendString(n, ProcessModelSchema.COLOR, label.getColor());
			XiChild.appendString(n, ProcessModelSchema.TYPE, label.getType());
			XiChild.appendString(n, ProcessModelSchema.THICKNESS, label.getThickness());
			XiChild.appendString(n, ProcessModelSchema.FADE, label.getFade());

			parent.appendChild(n);
		}
	}

	/**
	 * Chooses the element name from the runtime type: GroupDefinition is tested first and gives
	 * GROUP with group fields, ProcessStarterDefinition gives STARTER, and anything else gives
	 * ACTIVITY.
	 */
	private static void createChildrenXiNode(XiNode parent, ActivityDefinition[] activities, NamespaceImporter nm) {

		for (int i = 0; i < activities.length; i++) {
			boolean isGroup = false;
			ExpandedName gName = ProcessModelSchema.ACTIVITY;

			if (activities[i] instanceof GroupDefinition) {
				isGroup = true;
				gName = ProcessModelSchema.GROUP;
			} else if (activities[i] instanceof ProcessStarterDefinition) {
				gName = ProcessModelSchema.STARTER;
			}

			createChildXiNode(parent, activities[i], nm, gName, isGroup);
		}
	}

	/**
	 * Builds the element with the parent's own factory and appends it to parent. The name goes
	 * into an attribute, which readName prefers when reading.
	 */
	public static void createChildXiNode(XiNode parent, ActivityDefinition childActivity, NamespaceImporter nm, ExpandedName gName, boolean isGroup) {
		XiFactory factory = parent.getNodeFactory();
		XiNode n = factory.createElement(gName);

		XiAttribute.setStringValue(n, ProcessModelSchema.NAME.getLocalName(), childActivity.getName());

		if (childActivity instanceof ProcessStarterDefinition) {
			XiChild.appendString(n, ProcessModelSchema.TYPE, childActivity.getClassName());
		} else {
			XiChild.appendString(n, ProcessModelSchema.TYPE, childActivity.getClassName());
		}

		XiChild.appendString(n, ProcessModelSchema.RESOURCE_TYPE, childActivity.getResourceType());
		XiChild.appendOptional(n, ProcessModelSchema.DESCRIPTION, childActivity.getDescription());

		XiChild.appendInt(n, ProcessModelSchema.X, childActivity.getX());
		XiChild.appendInt(n, ProcessModelSchema.Y, childActivity.getY());

		// Group-only fields: sizes, collapsed sizes, group variables and correlations; the reader
		// takes these from the same element names.
		if (isGroup) {
			XiChild.appendInt(n, ProcessModelSchema.WIDTH, ((GroupDefinition) childActivity).getWidth());
			XiChild.appendInt(n, ProcessModelSchema.HEIGHT, ((GroupDefinition) childActivity).getHeight());

			XiChild.appendInt(n, ProcessModelSchema.COLLAPSED_WIDTH, ((GroupDefinition) childActivity).getCollpasedWidth());
			XiChild.appendInt(n, ProcessModelSchema.COLLAPSED_HEIGHT, ((GroupDefinition) childActivity).getCollpasedHeight());

			// process variables
			storeSchemaMap(factory, ((GroupDefinition) childActivity).getProcessVariableSchemas(), n, ProcessModelSchema.GROUP_VARIABLES);

			// correlations
			final XiNode correlationsXiNode = ((GroupDefinition) childActivity).getCorrelations();
			appendCopyOfChildWithChangedExpandedName(correlationsXiNode, factory, n, ProcessModelSchema.CORRELATIONS);
		}
		// Empty strings are treated like null and left out, matching the reader, which ignores
		// empty values.
		if (childActivity.getOutputSlotName() != null && childActivity.getOutputSlotName().length() > 0) {
			XiChild.appendString(n, ProcessModelSchema.OUTPUT_SLOT_NAME, childActivity.getOutputSlotName());
		}

		if (childActivity.getJoinToggle() != null && childActivity.getJoinToggle().length() > 0) {
			XiChild.appendString(n, ProcessModelSchema.JOIN_TOGGLE, childActivity.getJoinToggle());
		}
		if (childActivity.getJoinCondition() != null && childActivity.getJoinCondition().length() > 0) {
			XiChild.appendString(n, ProcessModelSchema.JOIN_CONDITION, childActivity.getJoinCondition());
		}
		if (childActivity.isHandler()) {
			XiChild.appendBoolean(n, ProcessModelSchema.HANDLER, true);
		}
		// The properties are appended as a copy, so the model's own properties node stays where it
		// is; the copy is detached from any parent before it is added.
		XiNode activityNode = childActivity.getProperties();
		if (activityNode != null) {
			activityNode = activityNode.copy();
			if (activityNode.getParentNode() != null) {
				activityNode.getParentNode().removeChild(activityNode);
			}
			n.appendChild(activityNode);
		}

		// Coercions are optional, but an input bindings element is always appended, empty when
		// there is no binding.
		XiNode cs = createOptionalCoercionsXiNode(factory, childActivity.getInputCoercions(), ProcessModelSchema.INPUT_COERCIONS);
		if (cs != null) {
			n.appendChild(cs);
		}
		n.appendChild(createBindingsXiNode(factory,

				childActivity.getInputBinds(), nm, ProcessModelSchema.INPUT_BINDINGS));

		if (isGroup) {
			XiChild.appendBoolean(n, ProcessModelSchema.EXPANDED, ((GroupDefinition) childActivity).getExpanded());
			// The group element is attached to parent before its nested content is added; the
			// nested transitions and then the nested activities still go into n, which is the same
			// object.
			parent.appendChild(n);
			createTransitionXiNode(factory, n, ((GroupDefinition) childActivity).getTransitions());
			createChildrenXiNode(n, ((GroupDefinition) childActivity).getActivities(), nm);
		} else {
			parent.appendChild(n);
		}

		// The image element is appended after any nested group content, so it is the group
		// element's last child.
		createProcessImageXiNode(childActivity.getImageData(), n);

	}

	/**
	 * Writes one TRANSITION element per definition. A null or empty expression becomes "always",
	 * "##OTHERWISE" becomes "otherwise", "##ERROR" becomes "error", and any other text becomes
	 * "xpath" with the expression in XPATH, which is the reverse of buildTransition.
	 */
	private static void createTransitionXiNode(XiFactory factory, XiNode parent, TransitionDefinition[] transitions) {
		for (int i = 0; i < transitions.length; i++) {
			XiNode n = factory.createElement(ProcessModelSchema.TRANSITION);

			final TransitionDefinition td = transitions[i];
			XiChild.appendOptional(n, ProcessModelSchema.DESCRIPTION, td.getDescription());

			XiChild.appendString(n, ProcessModelSchema.FROM, td.getFromActivity());
			XiChild.appendString(n, ProcessModelSchema.TO, td.getToActivity());
			XiChild.appendOptional(n, ProcessModelSchema.XPATH_DESCRIPTION, td.getXPathDescription());
			XiChild.appendOptional(n, ProcessModelSchema.LINE_TYPE, td.getType());
			XiChild.appendOptional(n, ProcessModelSchema.LINE_COLOR, td.getColor());

			String cond = transitions[i].getExpression();

			if (cond != null && cond.length() > 0) {
				if (cond.equals("##OTHERWISE")) {
					XiChild.appendString(n, ProcessModelSchema.CONDITION_TYPE, "otherwise");
				} else if (cond.equals("##ERROR")) {
					XiChild.appendString(n, ProcessModelSchema.CONDITION_TYPE, "error");
				} else {
					XiChild.appendString(n, ProcessModelSchema.CONDITION_TYPE, "xpath");
					XiChild.appendString(n, ProcessModelSchema.XPATH, cond);
				}
			} else {
				XiChild.appendString(n, ProcessModelSchema.CONDITION_TYPE, "always");
			}

			parent.appendChild(n);
		}
	}

	/**
	 * Returns the marker URI for the absence of a namespace, not the process namespace that
	 * migrated documents are moved into.
	 */
	public static String getNamespaceURL() {
		return NoNamespace.URI;
	}

	/**
	 * Contains the domain logic for converting a TemplateBinding into a XiNode
	 * representation.
	 */
	public static XiNode createBindingsXiNode(XiFactory factory, TemplateBinding bc, NamespaceImporter nm, ExpandedName name) {
		final XiNode ret = factory.createElement(name);

		if (bc != null) {

			XiBuilder ch = new XiBuilder(factory);

			try {
				// A deep clone is added to the stylesheet, so the model's binding is not
				// re-parented or changed by formatting.
				Binding t = bc.cloneDeep();
				StylesheetBinding sb = new StylesheetBinding(new BindingElementInfo(nm));
				sb.addChild(t);
				sb.format(ch);
			} catch (SAXException se) {
				throw new RuntimeException("Failed writing binding:" + se.getMessage());
			}
			XiNode doc = ch.getNode();
			// The formatted document holds the stylesheet as its first child and, since the
			// stylesheet has the single child t, the template as the stylesheet's first child.
			XiNode stylesheet = doc.getFirstChild();
			XiNode template = stylesheet.getFirstChild();

			// copy the template's children into the result node
			for (XiNode templateChild = template.getFirstChild(); templateChild != null; templateChild = templateChild.getNextSibling()) {
				ret.appendChild(templateChild.copy());
			}
			// The excludePrefixes value removed during reading is put back here as an attribute,
			// so a binding read from a document and written again keeps it.
			String ep = bc.getLocalExcludePrefixes();
			if (ep != null) {
				XiAttribute.setStringValue(ret, "excludePrefixes", ep);
			}
		}
		return ret;
	}

	/**
	 * Contains the domain logic for converting a CoercionSet into a XiNode
	 * representation.
	 */
	public static XiNode createOptionalCoercionsXiNode(XiFactory factory, CoercionSet set, ExpandedName rootName) {
		if (set == null) {
			return null;
		}
		if (set.getCount() == 0) {
			return null;
		}

		final XiNode coercions = factory.createElement(rootName);
		for (int i = 0; i < set.getCount(); i++) {
			final Coercion c = set.get(i);
			String xp = c.getXPath();
			XiNode child = factory.createElement(ProcessModelSchema.COERCE);
			coercions.appendChild(child);
			XiAttribute.setStringValue(child, "xpath", xp);
			String name = c.getTypeOrElementName();
			if (c.getType() == 0) {
				XiAttribute.setStringValue(child, "type", name);
			} else if (c.getType() == 1) {
				XiAttribute.setStringValue(child, "element", name);
			} else {
				XiAttribute.setStringValue(child, "group", name);
			}
			if (c.getOccurrence() != null) {
				XiAttribute.setStringValue(child, "cardinality", c.getOccurrence().toString());
			}
		}
		return coercions;
	}
}
