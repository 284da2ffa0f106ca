// Stand-in for the outside XML library's runner of an input mapping: the mapping template is
// wrapped as an XSLT stylesheet and run by the JDK's XSLT engine (javax.xml.transform).
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.nodes.Builder;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.processor.XmlContent2SAXContent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.xdata.InputData;
import com.tibco.xml.xdata.xpath.FunctionNamespace;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.XPathSupport;
import com.tibco.xml.xdata.xpath.XiDom;
import com.tibco.xml.xdata.xpath.func.DefaultFunctionNamespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Runs a mapping (literal elements and attributes, xsl:value-of, copy-of, for-each, if, choose,
 * attribute, variable ...). The stylesheet is compiled once; each job variable the mapping uses
 * becomes a global xsl:param: numbers and booleans are passed as values, node variables are read
 * through document() from the variable list of the run (so $Start is a document node). The
 * namespaces declared around the mapping are not copied to the output unless used there. Java
 * functions in "java://class" namespaces are called as the engine's Java extension functions.
 * A mapping that does not compile is thrown by the constructor (IllegalArgumentException); a
 * run that fails gives InputData holding the error.
 */
public class BindingRunner {
    static final String VARIABLE_URI = "urn:x-variable:";
    private static final String JAVA_NAMESPACE = "java://";
    private static final String ENGINE_JAVA_NAMESPACE = "http://xml.apache.org/xalan/java/";

    private final SmNamespaceProvider provider;
    private final SmParticleTerm expected;
    private final URIResolver resolver;
    private final boolean validate;
    private final String[] parameters;
    private final ClassLoader functionLoader;
    private final Templates templates;

    /**
     * variableNames (the variables in scope) is not needed: the variables the mapping uses are
     * found in its XPath, and only those are passed.
     */
    public BindingRunner(TemplateBinding binding, StylesheetContext context, NamespaceImporter namespaces,
            SmParticleTerm expected, URIResolver resolver, boolean validate, String[] variableNames) {
        this.provider = context == null ? null : context.getSchemaProvider();
        this.expected = expected;
        this.resolver = resolver;
        this.validate = validate;
        List names = new ArrayList();
        getAllVariables(binding, names);
        parameters = (String[]) names.toArray(new String[names.size()]);

        StylesheetBinding sheet = new StylesheetBinding(new BindingElementInfo(namespaces));
        sheet.excludeResultPrefixes(binding.getElementInfo());
        for (int i = 0; i < parameters.length; i++) {
            ElementBinding p = new ElementBinding(null, ExpandedName.makeName(Binding.XSL_NAMESPACE, "param"));
            p.setAttribute(ExpandedName.makeName("name"), parameters[i]);
            p.setAttribute(ExpandedName.makeName("select"), "document('" + VARIABLE_URI + parameters[i] + "')");
            sheet.addChild(p);
        }
        sheet.addChild(binding.cloneDeep());
        FunctionResolver functions = context == null ? null : context.getFunctionResolver();
        functionLoader = functionLoader(sheet, functions);
        List errors = new ArrayList();
        templates = compile(sheet, functionLoader, errors);
        if (templates == null) throw new IllegalArgumentException("Mapping does not compile: " + errors);
    }

    public InputData getOnceOnlyBinding(VariableList variables) {
        return run(variables);
    }

    /** As getOnceOnlyBinding: the document made can be read any number of times. */
    public InputData getReusableBinding(VariableList variables) {
        return run(variables);
    }

    private InputData run(VariableList variables) {
        final XiDom dom = new XiDom();
        final Map documents = new HashMap();
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            Transformer t = templates.newTransformer();
            t.setErrorListener(new Errors(null));
            for (int i = 0; i < parameters.length; i++) {
                Object v = XPathSupport.toXPathValue(variables.getVariableValue(ExpandedName.makeName(parameters[i])), dom);
                if (v instanceof Document) documents.put(parameters[i], v);
                else if (!(v instanceof org.w3c.dom.NodeList)) t.setParameter(parameters[i], v);
            }
            t.setURIResolver(new URIResolver() {
                public Source resolve(String href, String base) throws TransformerException {
                    if (href.startsWith(VARIABLE_URI)) {
                        Document d = (Document) documents.get(href.substring(VARIABLE_URI.length()));
                        return new DOMSource(d != null ? d : XiDom.newDocument());
                    }
                    return resolver == null ? null : resolver.resolve(href, base);
                }
            });
            Builder out = new Builder();
            SAXResult result = new SAXResult(out);
            result.setLexicalHandler(out);
            if (functionLoader != null) Thread.currentThread().setContextClassLoader(functionLoader);
            t.transform(new DOMSource(XiDom.newDocument()), result);
            XiNode doc = out.getNode();
            return new InputData(validate ? validate(doc, provider, expected) : doc, null);
        } catch (Exception e) {
            return new InputData(null, e);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * Checks that the document (or element) holds the element the term declares; other terms
     * are not checked. Gives the node back, its elements annotated with the types their
     * declarations name (XiNode.getType).
     */
    public static XiNode validate(XiNode node, SmNamespaceProvider provider, SmParticleTerm term) throws SAXException {
        if (!(term instanceof SmElement) || node == null) return node;
        XiNode e = node;
        if (node.getNodeKind() == XmlNodeKind.DOCUMENT) {
            for (e = node.getFirstChild(); e != null && e.getNodeKind() != XmlNodeKind.ELEMENT; e = e.getNextSibling()) {
            }
        }
        if (e == null || e.getNodeKind() != XmlNodeKind.ELEMENT || !term.getExpandedName().equals(e.getName())) {
            throw new SAXException("Expected element " + term.getExpandedName() + " but found " + (e == null ? "none" : String.valueOf(e.getName())));
        }
        annotate(e, ((SmElement) term).getType());
        return node;
    }

    /** Gives the element its type and each child element the type of its declaration in that type's content. */
    private static void annotate(XiNode element, SmType type) {
        element.setType(type);
        SmModelGroup content = type == null ? null : type.getContentModel();
        List terms = new ArrayList();
        if (content != null) terms.add(content);
        for (int i = 0; i < terms.size(); i++) {
            Object t = terms.get(i);
            if (t instanceof SmModelGroup) {
                for (Iterator p = ((SmModelGroup) t).getParticles(); p.hasNext();) terms.add(((SmParticle) p.next()).getTerm());
            } else if (t instanceof SmElement) {
                for (XiNode c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c.getNodeKind() == XmlNodeKind.ELEMENT && ((SmElement) t).getExpandedName().equals(c.getName())) {
                        annotate(c, ((SmElement) t).getType());
                    }
                }
            }
        }
    }

    /** Adds the variables the mapping's XPath (select, test and attribute values) uses, once each. */
    public static void getAllVariables(TemplateBinding binding, List names) {
        List found = new ArrayList();
        collectVariables(binding, found);
        found.removeAll(localVariables(binding, new ArrayList()));
        for (int i = 0; i < found.size(); i++) {
            if (!names.contains(found.get(i))) names.add(found.get(i));
        }
    }

    private static void collectVariables(Binding b, List names) {
        if (b instanceof Binding.TextBinding) return;
        for (Iterator i = b.attributeValues(); i.hasNext();) XPathSupport.addVariableNames((String) i.next(), names);
        for (int i = 0; i < b.getChildCount(); i++) collectVariables(b.getChild(i), names);
    }

    /** Names of the xsl:variable and xsl:param declared inside the mapping. */
    private static List localVariables(Binding b, List names) {
        ExpandedName n = b.getName();
        if (n != null && Binding.XSL_NAMESPACE.equals(n.getNamespaceURI())
                && ("variable".equals(n.getLocalName()) || "param".equals(n.getLocalName())) && b.getAttribute("name") != null) {
            names.add(b.getAttribute("name"));
        }
        for (int i = 0; i < b.getChildCount(); i++) localVariables(b.getChild(i), names);
        return names;
    }

    /** The loader of the Java functions the stylesheet's "java://" namespaces name, or null. */
    private static ClassLoader functionLoader(StylesheetBinding sheet, FunctionResolver functions) {
        if (functions == null) return null;
        for (Iterator i = sheet.namespaceURIs().iterator(); i.hasNext();) {
            String uri = (String) i.next();
            if (!uri.startsWith(JAVA_NAMESPACE)) continue;
            FunctionNamespace ns = functions.getNamespace(uri);
            ClassLoader l = ns instanceof DefaultFunctionNamespace ? ((DefaultFunctionNamespace) ns).getClassLoader() : null;
            if (l != null) return l;
        }
        return null;
    }

    /**
     * Compiles the stylesheet; null when it does not compile, with the messages in errors.
     * Namespaces "java://class" are handed to the engine as its Java extension namespaces.
     */
    static Templates compile(StylesheetBinding sheet, ClassLoader functionLoader, List errors) {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            if (functionLoader != null) Thread.currentThread().setContextClassLoader(functionLoader);
            SAXTransformerFactory f = (SAXTransformerFactory) TransformerFactory.newInstance();
            f.setErrorListener(new Errors(errors));
            TransformerHandler toDom = f.newTransformerHandler();
            DOMResult dom = new DOMResult();
            toDom.setResult(dom);
            XMLFilterImpl javaNamespaces = new XMLFilterImpl() {
                public void startPrefixMapping(String prefix, String uri) throws SAXException {
                    super.startPrefixMapping(prefix, uri.startsWith(JAVA_NAMESPACE) ? ENGINE_JAVA_NAMESPACE + uri.substring(JAVA_NAMESPACE.length()) : uri);
                }
            };
            javaNamespaces.setContentHandler(toDom);
            sheet.format(new XmlContent2SAXContent(javaNamespaces));
            Templates t = f.newTemplates(new DOMSource(dom.getNode()));
            return errors.isEmpty() ? t : null;
        } catch (Exception e) {
            if (errors.isEmpty()) errors.add(e.getMessage());
            return null;
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /** Collects (compiling) or throws (running) errors; warnings are dropped. */
    private static final class Errors implements ErrorListener {
        private final List messages;

        Errors(List messages) {
            this.messages = messages;
        }

        public void warning(TransformerException e) {
        }

        public void error(TransformerException e) throws TransformerException {
            if (messages == null) throw e;
            messages.add(e.getMessageAndLocation());
        }

        public void fatalError(TransformerException e) throws TransformerException {
            error(e);
        }
    }
}
