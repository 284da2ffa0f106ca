// Stand-in for the outside XML library's schema reader: reads an XML Schema document (through the JDK's DOM parser) into the schema model.
package com.tibco.xml.schema.parse;

import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmSchemaError;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.build.MutableSchemaImpl;
import com.tibco.xml.schema.build.MutableSchemaImpl.Attribute;
import com.tibco.xml.schema.build.MutableSchemaImpl.Group;
import com.tibco.xml.schema.build.MutableSchemaImpl.Type;
import com.tibco.xml.schema.channel.SchemaModelHandler;
import com.tibco.xml.schema.channel.SchemaModelProvider;
import com.tibco.xml.schema.flavor.XSDL;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads global and local elements (name, ref, type, inline types, nillable, occurrences), complex
 * types (sequence, choice, all, group refs, wildcards, attributes and attribute groups, simple and
 * complex content by extension or restriction), simple types (restriction; list and union as
 * anySimpleType), named model groups, imports and includes. Facets, identity constraints and
 * substitution groups are not modelled. References to other namespaces go to the schemas read in
 * the same run, then the SchemaModelProvider, then the import's schemaLocation.
 */
public class SmParseSupport {
    public static SmSchema parseSchema(InputSource source) throws SAXException, IOException {
        return parseSchema(source, null, null, null, null, null);
    }

    /**
     * @param location the schema's location, or null for the source's system id
     * @param errors gets each schema error; without one the first error is thrown
     * @param provider known schemas by namespace, or null
     * @param handler gets every schema read (this one and those imported by location), or null
     * @param options reading options; all checks are always made
     */
    public static SmSchema parseSchema(InputSource source, String location, ErrorHandler errors,
            SchemaModelProvider provider, SchemaModelHandler handler, String options) throws SAXException, IOException {
        if (location == null) {
            location = source.getSystemId();
        }
        return new Reader(errors, provider, handler).read(parseDom(source).getDocumentElement(), location);
    }

    /** Reads schema elements embedded in another document (such as a WSDL's types); they may refer to each other. */
    public static SmSchema[] parseSchemas(Element[] schemaElements, String location, ErrorHandler errors,
            SchemaModelProvider provider) throws SAXException, IOException {
        Reader reader = new Reader(errors, provider, null);
        SmSchema[] result = new SmSchema[schemaElements.length];
        for (int i = 0; i < schemaElements.length; i++) {
            result[i] = reader.declare(schemaElements[i], location);
        }
        for (int i = 0; i < schemaElements.length; i++) {
            reader.fill((MutableSchemaImpl) result[i]);
        }
        return result;
    }

    /** Parses a document with the JDK's namespace-aware DOM parser. */
    public static Document parseDom(InputSource source) throws SAXException, IOException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        try {
            return f.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private static class Reader {
        private final ErrorHandler errors;
        private final SchemaModelProvider provider;
        private final SchemaModelHandler handler;
        /** Schemas read in this run, by namespace and by location. */
        private final Map byNamespace = new HashMap(), byLocation = new HashMap();
        /** The definitions not yet read into their shells, and each schema's top-level elements. */
        private final Map pending = new HashMap(), tops = new HashMap(), schemaOfRoot = new HashMap();
        private final Map attributeGroups = new HashMap();

        Reader(ErrorHandler errors, SchemaModelProvider provider, SchemaModelHandler handler) {
            this.errors = errors;
            this.provider = provider;
            this.handler = handler;
        }

        SmSchema read(Element root, String location) throws SAXException, IOException {
            MutableSchemaImpl schema = declare(root, location);
            fill(schema);
            return schema;
        }

        /** Makes the schema with empty shells for its global components, so that any order of reference works. */
        MutableSchemaImpl declare(Element root, String location) throws SAXException, IOException {
            MutableSchemaImpl schema = new MutableSchemaImpl();
            schema.setNamespace(root.getAttribute("targetNamespace"));
            schema.setLocation(location);
            if (location != null) {
                byLocation.put(location, schema);
            }
            byNamespace.put(schema.getNamespaceURI(), schema);
            schemaOfRoot.put(root, schema);
            List list = new ArrayList();
            tops.put(schema, list);
            declareTops(schema, root, location, list);
            return schema;
        }

        private void declareTops(MutableSchemaImpl schema, Element root, String location, List list)
                throws SAXException, IOException {
            for (Element e = first(root); e != null; e = next(e)) {
                String kind = e.getLocalName(), name = e.getAttribute("name");
                if (kind.equals("include")) {
                    Element inc = load(e, location);
                    if (inc != null) {
                        schemaOfRoot.put(inc, schema);
                        declareTops(schema, inc, resolve(location, e.getAttribute("schemaLocation")), list);
                    }
                    continue;
                }
                if (kind.equals("import")) {
                    String ns = e.getAttribute("namespace");
                    if (lookupSchema(ns) == null && e.hasAttribute("schemaLocation")) {
                        String loc = resolve(location, e.getAttribute("schemaLocation"));
                        if (!byLocation.containsKey(loc)) {
                            Element imported = load(e, location);
                            if (imported != null) {
                                read(imported, loc);
                            }
                        }
                    }
                    continue;
                }
                MutableSchemaImpl.Component c = null;
                if (kind.equals("element")) {
                    c = new MutableSchemaImpl.Element(schema, name, true);
                } else if (kind.equals("complexType") || kind.equals("simpleType")) {
                    c = new Type(schema, name, true);
                } else if (kind.equals("group")) {
                    c = new Group(schema, name, SmModelGroup.SEQUENCE);
                } else if (kind.equals("attribute")) {
                    c = new Attribute(schema, name, true);
                } else if (kind.equals("attributeGroup")) {
                    attributeGroups.put(schema.getNamespaceURI() + "}" + name, e);
                }
                // A redefine, notation or any other top-level child makes no component and raises
                // no error, so it is silently dropped. XML Schema defines redefine as a way to
                // change the components it includes.
                if (c != null) {
                    schema.addGlobal(c);
                    pending.put(c, e);
                    list.add(c);
                }
            }
        }

        void fill(MutableSchemaImpl schema) throws SAXException {
            for (Iterator it = ((List) tops.get(schema)).iterator(); it.hasNext();) {
                ensureFilled((SmComponent) it.next());
            }
            if (handler != null) {
                handler.putSchema(schema.getNamespaceURI(), schema);
            }
        }

        private void ensureFilled(SmComponent c) throws SAXException {
            Element def = (Element) pending.remove(c);
            if (def == null) {
                return;
            }
            if (c instanceof MutableSchemaImpl.Element) {
                readElementBody((MutableSchemaImpl.Element) c, def);
            } else if (c instanceof Type) {
                readType((Type) c, def);
            } else if (c instanceof Group) {
                Element body = first(def);
                if (body != null) {
                    readGroupInto((Group) c, body);
                }
            } else {
                readAttributeBody((Attribute) c, def);
            }
        }

        // -- elements and attributes

        private SmElement readLocalElement(Element def) throws SAXException {
            if (def.hasAttribute("ref")) {
                return (SmElement) lookup(def, def.getAttribute("ref"), SmComponent.ELEMENT);
            }
            MutableSchemaImpl schema = schemaOf(def);
            MutableSchemaImpl.Element e = new MutableSchemaImpl.Element(schema, def.getAttribute("name"), false);
            if (qualified(def, "elementFormDefault")) {
                e.setNamespace(schema.getNamespaceURI());
            }
            readElementBody(e, def);
            return e;
        }

        private void readElementBody(MutableSchemaImpl.Element e, Element def) throws SAXException {
            // Only the exact text "true" makes the element nillable. XML Schema booleans also
            // accept "1", which this stub reads as not nillable.
            e.setNillable("true".equals(def.getAttribute("nillable")));
            SmType type = null;
            if (def.hasAttribute("type")) {
                type = (SmType) lookup(def, def.getAttribute("type"), SmComponent.TYPE);
            } else {
                Element inline = child(def, "complexType", "simpleType");
                if (inline != null) {
                    Type t = new Type((MutableSchemaImpl) e.getSchema(), null, false);
                    readType(t, inline);
                    type = t;
                }
            }
            e.setType(type != null ? type : XSDL.ANY_TYPE);
        }

        private SmAttribute readLocalAttribute(Element def) throws SAXException {
            if (def.hasAttribute("ref")) {
                return (SmAttribute) lookup(def, def.getAttribute("ref"), SmComponent.ATTRIBUTE);
            }
            MutableSchemaImpl schema = schemaOf(def);
            Attribute a = new Attribute(schema, def.getAttribute("name"), false);
            if (qualified(def, "attributeFormDefault")) {
                a.setNamespace(schema.getNamespaceURI());
            }
            readAttributeBody(a, def);
            return a;
        }

        private void readAttributeBody(Attribute a, Element def) throws SAXException {
            a.setRequired("required".equals(def.getAttribute("use")));
            SmType type = null;
            if (def.hasAttribute("type")) {
                type = (SmType) lookup(def, def.getAttribute("type"), SmComponent.TYPE);
            } else if (child(def, "simpleType", null) != null) {
                Type t = new Type((MutableSchemaImpl) a.getSchema(), null, false);
                readType(t, child(def, "simpleType", null));
                type = t;
            }
            a.setType(type != null ? type : XSDL.ANY_SIMPLE_TYPE);
        }

        // -- types

        private void readType(Type t, Element def) throws SAXException {
            if (def.getLocalName().equals("simpleType")) {
                Element r = first(def);
                SmType base = XSDL.ANY_SIMPLE_TYPE;
                if (r != null && r.getLocalName().equals("restriction")) {
                    base = baseOf(r, XSDL.ANY_SIMPLE_TYPE);
                }
                t.setSimple(base);
                return;
            }
            // The mixed attribute of complexType or complexContent is never read, so this stub
            // does not model mixed content, unlike XML Schema.
            for (Element c = first(def); c != null; c = next(c)) {
                String kind = c.getLocalName();
                if (kind.equals("simpleContent") || kind.equals("complexContent")) {
                    Element d = first(c);
                    if (d == null) {
                        continue;
                    }
                    SmType base = baseOf(d, XSDL.ANY_TYPE);
                    t.setBaseType(base);
                    if (d.getLocalName().equals("extension")) {
                        for (Iterator it = base.getAttributes(); it.hasNext();) {
                            t.addAttribute((SmAttribute) it.next());
                        }
                    }
                    if (kind.equals("simpleContent")) {
                        SmType value = base.getValueType() == null ? base : base.getValueType();
                        Element inline = child(d, "simpleType", null);
                        if (inline != null) {
                            Type v = new Type(schemaOf(def), null, false);
                            readType(v, inline);
                            value = v;
                        }
                        t.setSimpleContent(value);
                        readContent(t, d, null);
                    } else {
                        readContent(t, d, d.getLocalName().equals("extension") ? base.getContentModel() : null);
                    }
                } else {
                    readContent(t, def, null);
                    return;
                }
            }
        }

        /** Reads the particle and attributes under def into t, after the inherited particle if any. */
        private void readContent(Type t, Element def, SmModelGroup inherited) throws SAXException {
            SmParticle own = null;
            for (Element c = first(def); c != null; c = next(c)) {
                String kind = c.getLocalName();
                // Only these kinds count here. An anyAttribute child is skipped, so no type read
                // by this stub gets an attribute wildcard, although XML Schema lets a complex type
                // declare one.
                if (kind.equals("sequence") || kind.equals("choice") || kind.equals("all") || kind.equals("group")) {
                    own = particle(c);
                } else if (kind.equals("attribute")) {
                    addAttribute(t, readLocalAttribute(c));
                } else if (kind.equals("attributeGroup")) {
                    addAttributeGroup(t, c);
                }
            }
            if (own == null && inherited == null) {
                return;
            }
            if (inherited == null && own.getMinOccurs() == 1 && own.getMaxOccurs() == 1 && own.getTerm() instanceof Group
                    && ((Group) own.getTerm()).getName() == null) {
                t.setContent((Group) own.getTerm());
                return;
            }
            Group g = new Group(schemaOf(def), null, SmModelGroup.SEQUENCE);
            if (inherited != null) {
                g.add(inherited, 1, 1);
            }
            if (own != null) {
                g.add(own.getTerm(), own.getMinOccurs(), own.getMaxOccurs());
            }
            t.setContent(g);
        }

        private void addAttributeGroup(Type t, Element ref) throws SAXException {
            String[] qn = qname(ref, ref.getAttribute("ref"));
            Element def = (Element) attributeGroups.get(qn[0] + "}" + qn[1]);
            if (def == null) {
                error(ref, "cannot resolve attribute group " + ref.getAttribute("ref"));
                return;
            }
            for (Element c = first(def); c != null; c = next(c)) {
                if (c.getLocalName().equals("attribute")) {
                    addAttribute(t, readLocalAttribute(c));
                } else if (c.getLocalName().equals("attributeGroup")) {
                    addAttributeGroup(t, c);
                }
            }
        }

        private static void addAttribute(Type t, SmAttribute a) {
            if (a != null) {
                t.addAttribute(a);
            }
        }

        private SmType baseOf(Element derivation, SmType fallback) throws SAXException {
            SmType base = null;
            if (derivation.hasAttribute("base")) {
                base = (SmType) lookup(derivation, derivation.getAttribute("base"), SmComponent.TYPE);
            } else if (child(derivation, "simpleType", null) != null) {
                Type t = new Type(schemaOf(derivation), null, false);
                readType(t, child(derivation, "simpleType", null));
                base = t;
            }
            return base != null ? base : fallback;
        }

        // -- model groups

        /** A particle for a sequence, choice, all, group ref, element or any. */
        private SmParticle particle(Element def) throws SAXException {
            String kind = def.getLocalName();
            SmParticleTerm term = null;
            if (kind.equals("element")) {
                term = readLocalElement(def);
            } else if (kind.equals("group")) {
                term = (SmParticleTerm) lookup(def, def.getAttribute("ref"), SmComponent.MODEL_GROUP);
            } else if (kind.equals("any")) {
                term = new MutableSchemaImpl.Wildcard(schemaOf(def));
            } else if (kind.equals("sequence") || kind.equals("choice") || kind.equals("all")) {
                Group g = new Group(schemaOf(def), null, SmModelGroup.SEQUENCE);
                readGroupInto(g, def);
                term = g;
            }
            if (term == null) {
                return null;
            }
            String min = def.getAttribute("minOccurs"), max = def.getAttribute("maxOccurs");
            // A minOccurs or maxOccurs that is neither an integer nor "unbounded" makes
            // Integer.parseInt throw NumberFormatException out of the reader. The error skips
            // error() and the ErrorHandler rather than being reported as a schema error.
            return new MutableSchemaImpl.Particle(term, min.length() == 0 ? 1 : Integer.parseInt(min.trim()),
                    max.length() == 0 ? 1 : max.trim().equals("unbounded") ? Integer.MAX_VALUE : Integer.parseInt(max.trim()));
        }

        private void readGroupInto(Group g, Element def) throws SAXException {
            String kind = def.getLocalName();
            // Nothing here checks the limits XML Schema places on all groups, such as each child
            // occurring at most once. Nothing checks that minOccurs is not greater than maxOccurs
            // either.
            g.setCompositor(kind.equals("choice") ? SmModelGroup.CHOICE : kind.equals("all") ? SmModelGroup.ALL
                    : SmModelGroup.SEQUENCE);
            for (Element c = first(def); c != null; c = next(c)) {
                SmParticle p = particle(c);
                if (p != null) {
                    g.add(p.getTerm(), p.getMinOccurs(), p.getMaxOccurs());
                }
            }
        }

        // -- names and references

        private SmComponent lookup(Element at, String qname, int kind) throws SAXException {
            String[] qn = qname(at, qname);
            SmNamespace ns = lookupSchema(qn[0]);
            SmComponent c = ns == null ? null : ns.getComponent(kind, qn[1]);
            if (c == null) {
                String what = kind == SmComponent.ELEMENT ? "element" : kind == SmComponent.TYPE ? "type"
                        : kind == SmComponent.MODEL_GROUP ? "group" : "attribute";
                error(at, "cannot resolve " + what + " {" + qn[0] + "}" + qn[1]);
                return null;
            }
            ensureFilled(c);
            return c;
        }

        private SmNamespace lookupSchema(String namespaceURI) {
            if (XSDL.NAMESPACE.equals(namespaceURI)) {
                return XSDL.SCHEMA;
            }
            SmNamespace ns = (SmNamespace) byNamespace.get(namespaceURI);
            if (ns == null && provider != null) {
                ns = provider.getSchema(namespaceURI);
            }
            return ns;
        }

        /** {namespace URI, local name} of a QName value, with the prefixes in scope at the element. */
        private static String[] qname(Element at, String value) {
            value = value.trim();
            int colon = value.indexOf(':');
            String uri = at.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon));
            return new String[] {uri == null ? "" : uri, value.substring(colon + 1)};
        }

        private MutableSchemaImpl schemaOf(Element at) {
            return (MutableSchemaImpl) schemaOfRoot.get(root(at));
        }

        /** The schema element that holds the definition. */
        private static Element root(Element at) {
            while (!at.getLocalName().equals("schema") && at.getParentNode() instanceof Element) {
                at = (Element) at.getParentNode();
            }
            return at;
        }

        private boolean qualified(Element def, String formDefault) {
            if (def.hasAttribute("form")) {
                return def.getAttribute("form").equals("qualified");
            }
            return root(def).getAttribute(formDefault).equals("qualified");
        }

        private Element load(Element ref, String base) throws SAXException, IOException {
            String loc = resolve(base, ref.getAttribute("schemaLocation"));
            try {
                return parseDom(new InputSource(loc)).getDocumentElement();
            } catch (IOException e) {
                error(ref, "cannot read " + loc + ": " + e);
                return null;
            }
        }

        private static String resolve(String base, String location) {
            if (base == null) {
                return location;
            }
            try {
                return new URI(base).resolve(location).toString();
            } catch (Exception e) {
                return location;
            }
        }

        private void error(Element at, String message) throws SAXException {
            MutableSchemaImpl schema = schemaOf(at);
            String location = schema == null ? null : schema.getLocation();
            if (schema != null) {
                schema.addError(new SmSchemaError(SmSchemaError.ERROR, message, location, -1));
            }
            // Every error is given -1 for its line and column rather than its position in the
            // schema document.
            SAXParseException e = new SAXParseException(message, null, location, -1, -1);
            if (errors == null) {
                throw e;
            }
            errors.error(e);
        }

        // -- DOM walking over schema elements, skipping annotations

        private static Element first(Node parent) {
            return skip(parent.getFirstChild());
        }

        private static Element next(Element e) {
            return skip(e.getNextSibling());
        }

        private static Element skip(Node n) {
            while (n != null && (!(n instanceof Element) || !XSDL.NAMESPACE.equals(n.getNamespaceURI())
                    || n.getLocalName().equals("annotation"))) {
                n = n.getNextSibling();
            }
            return (Element) n;
        }

        private static Element child(Element parent, String name1, String name2) {
            for (Element c = first(parent); c != null; c = next(c)) {
                if (c.getLocalName().equals(name1) || c.getLocalName().equals(name2)) {
                    return c;
                }
            }
            return null;
        }
    }
}
