// Stand-in for the outside XML library's mapping tree node: one element (or text) of an XSLT
// template: a literal result element or an instruction such as xsl:value-of or xsl:for-each.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiBuilder;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.nsutils.NamespaceImporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * An element of a mapping with its namespace declarations, attributes and children, written out
 * again as XSLT by {@link #format}.
 */
public abstract class Binding {
    public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

    private final BindingElementInfo info;
    private final Map attributes = new LinkedHashMap();
    private final List children = new ArrayList();
    private Binding parent;

    protected Binding(BindingElementInfo info) {
        this.info = info == null ? BindingElementInfo.EMPTY_INFO : info;
    }

    public BindingElementInfo getElementInfo() {
        return info;
    }

    /** The element name; null for text. */
    public abstract ExpandedName getName();

    /** A copy of this node alone (no attributes, no children). */
    protected abstract Binding copy();

    /** The value of the attribute of that local name in no namespace, or null. */
    public String getAttribute(String localName) {
        return (String) attributes.get(ExpandedName.makeName(localName));
    }

    public void setAttribute(ExpandedName name, String value) {
        if (value == null) attributes.remove(name);
        else attributes.put(name, value);
    }

    public Binding getParent() {
        return parent;
    }

    public int getChildCount() {
        return children.size();
    }

    public Binding getChild(int index) {
        return (Binding) children.get(index);
    }

    public Binding[] getChildren() {
        return (Binding[]) children.toArray(new Binding[children.size()]);
    }

    /** Appends the child, taking it from its former parent. */
    public void addChild(Binding child) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(child);
    }

    public void setChildAt(int index, Binding child) {
        if (child.parent != null) child.parent.children.remove(child);
        getChild(index).parent = null;
        child.parent = this;
        children.set(index, child);
    }

    public void removeAllChildren() {
        for (int i = 0; i < children.size(); i++) getChild(i).parent = null;
        children.clear();
    }

    /** A copy of the whole subtree, without parent. */
    public Binding cloneDeep() {
        Binding c = copy();
        c.attributes.putAll(attributes);
        for (int i = 0; i < children.size(); i++) c.addChild(getChild(i).cloneDeep());
        return c;
    }

    /** Writes the subtree as XSLT content events. */
    public void format(XmlContentHandler out) throws SAXException {
        formatDeclarations(out);
        out.startElement(getName(), null, null);
        formatAttributes(out);
        for (int i = 0; i < children.size(); i++) getChild(i).format(out);
        out.endElement(getName(), null, null);
    }

    protected void formatAttributes(XmlContentHandler out) throws SAXException {
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            out.attribute((ExpandedName) e.getKey(), (String) e.getValue(), null);
        }
    }

    /** The element's own namespace declarations. */
    protected void formatDeclarations(XmlContentHandler out) throws SAXException {
        for (Iterator i = info.getDeclarations().entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            out.prefixMapping((String) e.getKey(), (String) e.getValue());
        }
    }

    Iterator attributeValues() {
        return attributes.values().iterator();
    }

    /** The namespace URIs declared in the subtree or bound in its namespace tables. */
    Set namespaceURIs() {
        Set uris = new LinkedHashSet(info.getDeclarations().values());
        NamespaceImporter table = info.getNamespaceImporter();
        for (Iterator i = table == null ? null : table.getPrefixes(); i != null && i.hasNext();) {
            try {
                uris.add(table.getNamespaceURIForPrefix((String) i.next()));
            } catch (PrefixToNamespaceResolver.PrefixNotFoundException e) {
                // listed but unbound
            }
        }
        for (int i = 0; i < children.size(); i++) uris.addAll(getChild(i).namespaceURIs());
        return uris;
    }

    /** The subtree as a new node tree. */
    public XiNode asXiNode() {
        XiBuilder b = new XiBuilder(XiFactoryFactory.newInstance());
        try {
            format(b);
        } catch (SAXException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return b.getNode();
    }

    /** The subtree as XML text. */
    public String toString() {
        return XiSerializer.serialize(asXiNode());
    }

    /** Text content of the mapping. */
    static final class TextBinding extends Binding {
        final String text;

        TextBinding(String text) {
            super(null);
            this.text = text;
        }

        public ExpandedName getName() {
            return null;
        }

        protected Binding copy() {
            return new TextBinding(text);
        }

        public void format(XmlContentHandler out) throws SAXException {
            out.text(text, false);
        }
    }
}
