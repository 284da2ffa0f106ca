// Stand-in for the outside XML library's WSDL 1.1 document model, read through the JDK's DOM parser.
package com.tibco.xml.ws.wsdl.impl;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.channel.SchemaModelProvider;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.schema.parse.SmParseSupport;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.ws.wsdl.WsBinding;
import com.tibco.xml.ws.wsdl.WsMessage;
import com.tibco.xml.ws.wsdl.WsMessagePart;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsOperation;
import com.tibco.xml.ws.wsdl.WsPort;
import com.tibco.xml.ws.wsdl.WsPortType;
import com.tibco.xml.ws.wsdl.WsService;
import com.tibco.xml.ws.wsdl.WsWsdl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A WSDL document; it is also the single fragment of its target namespace. Reads messages (element
 * and type parts), port types with their operations' input and output, bindings, services and ports,
 * and the schemas in its types section. WSDL imports are not followed.
 */
public class Wsdl implements TnsDocument, TnsFragment, WsWsdl, WsNamespace {
    public static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    private String targetNamespace = "";
    private String location;
    private final Map components = new HashMap();
    private SmSchema[] schemas = new SmSchema[0];

    /**
     * Reads a WSDL document. Part elements and types are looked up in its own schemas, then in the
     * provider (which may be null); schema errors go to the handler, or are thrown without one.
     */
    public static Wsdl parse(InputSource source, SchemaModelProvider provider, ErrorHandler errors)
            throws SAXException, IOException {
        Element root = SmParseSupport.parseDom(source).getDocumentElement();
        Wsdl wsdl = new Wsdl();
        wsdl.location = source.getSystemId();
        wsdl.targetNamespace = root.getAttribute("targetNamespace");
        List schemaElements = new ArrayList();
        Element types = child(root, "types");
        for (Node n = types == null ? null : types.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && XSDL.NAMESPACE.equals(n.getNamespaceURI())) {
                schemaElements.add(n);
            }
        }
        wsdl.schemas = SmParseSupport.parseSchemas((Element[]) schemaElements.toArray(new Element[0]), wsdl.location,
                errors, provider);
        for (Element e = child(root, null); e != null; e = nextChild(e, null)) {
            String kind = e.getLocalName(), name = e.getAttribute("name");
            if (kind.equals("message")) {
                Message m = wsdl.new Message(name);
                for (Element p = child(e, "part"); p != null; p = nextChild(p, "part")) {
                    SmElement el = p.hasAttribute("element") ? (SmElement) wsdl.schemaComponent(p, "element", SmComponent.ELEMENT, provider) : null;
                    SmType type = p.hasAttribute("type") ? (SmType) wsdl.schemaComponent(p, "type", SmComponent.TYPE, provider) : null;
                    m.parts.add(new Part(p.getAttribute("name"), el, type));
                }
            } else if (kind.equals("portType")) {
                PortType pt = wsdl.new PortType(name);
                for (Element o = child(e, "operation"); o != null; o = nextChild(o, "operation")) {
                    Operation op = new Operation(ExpandedName.makeName(wsdl.targetNamespace, o.getAttribute("name")));
                    op.input = wsdl.message(child(o, "input"));
                    op.output = wsdl.message(child(o, "output"));
                    pt.operations.put(op.name, op);
                }
            } else if (kind.equals("binding")) {
                Binding b = wsdl.new Binding(name);
                b.portType = qname(e, e.getAttribute("type"));
            } else if (kind.equals("service")) {
                Service s = wsdl.new Service(name);
                for (Element p = child(e, "port"); p != null; p = nextChild(p, "port")) {
                    ExpandedName portName = ExpandedName.makeName(wsdl.targetNamespace, p.getAttribute("name"));
                    s.ports.put(portName, new Port(portName, qname(p, p.getAttribute("binding"))));
                }
            }
        }
        return wsdl;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public String getNamespaceURI() {
        return targetNamespace;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** The schemas of the types section. */
    public SmSchema[] getSchemas() {
        return schemas;
    }

    public Iterator getMessages() {
        return getComponents(MESSAGE);
    }

    public Iterator<WsService> getServices() {
        return getComponents(SERVICE);
    }

    public WsPortType getPortType(ExpandedName name) {
        return targetNamespace.equals(name.getNamespaceURI()) ? getPortType(name.getLocalName()) : null;
    }

    public WsBinding getBinding(ExpandedName name) {
        return targetNamespace.equals(name.getNamespaceURI()) ? getBinding(name.getLocalName()) : null;
    }

    public TnsComponent getComponent(String name, int kind) {
        Map byName = (Map) components.get(new Integer(kind));
        return byName == null ? null : (TnsComponent) byName.get(name);
    }

    public Iterator getComponents(int kind) {
        Map byName = (Map) components.get(new Integer(kind));
        return byName == null ? Collections.emptyIterator() : new ArrayList(byName.values()).iterator();
    }

    public Iterator getFragments() {
        return Collections.singletonList(this).iterator();
    }

    public TnsFragment getSingleFragment() {
        return this;
    }

    /** Message references and port types are checked when read; nothing is left to resolve. */
    public void resolveAndCheck(TargetNamespaceProvider provider) {
    }

    private SmComponent schemaComponent(Element at, String attribute, int kind, SchemaModelProvider provider) {
        ExpandedName qn = qname(at, at.getAttribute(attribute));
        SmNamespace ns = null;
        for (int i = 0; i < schemas.length && ns == null; i++) {
            if (schemas[i].getNamespaceURI().equals(qn.getNamespaceURI())) {
                ns = schemas[i];
            }
        }
        if (ns == null) {
            ns = XSDL.NAMESPACE.equals(qn.getNamespaceURI()) ? XSDL.SCHEMA
                    : provider == null ? null : provider.getSchema(qn.getNamespaceURI());
        }
        return ns == null ? null : ns.getComponent(kind, qn.getLocalName());
    }

    private WsMessage message(Element ref) {
        if (ref == null || !ref.hasAttribute("message")) {
            return null;
        }
        ExpandedName qn = qname(ref, ref.getAttribute("message"));
        return targetNamespace.equals(qn.getNamespaceURI()) ? getMessage(qn.getLocalName()) : null;
    }

    private static ExpandedName qname(Element at, String value) {
        int colon = value.indexOf(':');
        String uri = at.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon));
        return ExpandedName.makeName(uri, value.substring(colon + 1));
    }

    private static Element child(Element parent, String name) {
        return next(parent.getFirstChild(), name);
    }

    private static Element nextChild(Element e, String name) {
        return next(e.getNextSibling(), name);
    }

    private static Element next(Node n, String name) {
        while (n != null && !(n instanceof Element && WSDL_NAMESPACE.equals(n.getNamespaceURI())
                && (name == null || name.equals(n.getLocalName())))) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    /** A named component of this document, registered by kind when made. */
    private abstract class Component implements TnsComponent {
        final ExpandedName name;

        Component(String localName) {
            name = ExpandedName.makeName(targetNamespace, localName);
            Integer kind = new Integer(getComponentType());
            if (!components.containsKey(kind)) {
                components.put(kind, new LinkedHashMap());
            }
            ((Map) components.get(kind)).put(localName, this);
        }

        public ExpandedName getExpandedName() {
            return name;
        }

        public ExpandedName getName() {
            return name;
        }

        public String getLocalName() {
            return name.getLocalName();
        }

        public String toString() {
            return name.toString();
        }
    }

    private class Message extends Component implements WsMessage {
        final List parts = new ArrayList();

        Message(String name) {
            super(name);
        }

        public int getComponentType() {
            return MESSAGE;
        }

        public WsWsdl getWsdl() {
            return Wsdl.this;
        }

        public Iterator getMessageParts() {
            return parts.iterator();
        }
    }

    private static class Part implements WsMessagePart {
        final ExpandedName name;
        final SmElement element;
        final SmType type;

        Part(String name, SmElement element, SmType type) {
            this.name = ExpandedName.makeName(name);
            this.element = element;
            this.type = type;
        }

        public ExpandedName getName() {
            return name;
        }

        public SmElement getElement() {
            return element;
        }

        public SmType getType() {
            return type;
        }
    }

    private class PortType extends Component implements WsPortType {
        final Map operations = new LinkedHashMap();

        PortType(String name) {
            super(name);
        }

        public int getComponentType() {
            return PORT_TYPE;
        }

        public WsOperation getOperation(ExpandedName name) {
            return (WsOperation) operations.get(name);
        }
    }

    private static class Operation implements WsOperation {
        final ExpandedName name;
        WsMessage input, output;

        Operation(ExpandedName name) {
            this.name = name;
        }

        public ExpandedName getName() {
            return name;
        }

        public WsMessage getInputMessage() {
            return input;
        }

        public WsMessage getOutputMessage() {
            return output;
        }
    }

    private class Binding extends Component implements WsBinding {
        ExpandedName portType;

        Binding(String name) {
            super(name);
        }

        public int getComponentType() {
            return BINDING;
        }

        public ExpandedName getPortTypeName() {
            return portType;
        }
    }

    private class Service extends Component implements WsService {
        final Map ports = new LinkedHashMap();

        Service(String name) {
            super(name);
        }

        public int getComponentType() {
            return SERVICE;
        }

        public WsPort getPort(ExpandedName name) {
            return (WsPort) ports.get(name);
        }
    }

    private static class Port implements WsPort {
        final ExpandedName name, binding;

        Port(ExpandedName name, ExpandedName binding) {
            this.name = name;
            this.binding = binding;
        }

        public ExpandedName getName() {
            return name;
        }

        public ExpandedName getBindingName() {
            return binding;
        }
    }
}
