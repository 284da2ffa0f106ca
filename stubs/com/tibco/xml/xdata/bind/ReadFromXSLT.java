// Stand-in for the outside XML library's reader of XSLT (a stylesheet or a stored mapping) into
// a mapping tree.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlTypedValue;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.xdata.DefaultNamespaceMapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Builds the tree from content events: xsl:stylesheet (or xsl:transform) becomes a
 * StylesheetBinding, xsl:template a TemplateBinding, any other element an ElementBinding.
 * Whitespace-only text is dropped, as XSLT does, except inside xsl:text.
 */
public class ReadFromXSLT implements XmlContentHandler {
    private static final ExpandedName TRANSFORM = ExpandedName.makeName(Binding.XSL_NAMESPACE, "transform");
    private static final ExpandedName TEXT = ExpandedName.makeName(Binding.XSL_NAMESPACE, "text");

    private final NamespaceImporter namespaces;
    private final List open = new ArrayList();
    private BindingElementInfo pending;
    private Binding root;

    /** namespaces: the table of the document around the XSLT, for prefixes declared further out. */
    public ReadFromXSLT(NamespaceImporter namespaces) {
        this.namespaces = namespaces;
    }

    /** The binding of the outermost element read. */
    public Binding getRoot() {
        return root;
    }

    /** Parses stylesheet text. */
    public static StylesheetBinding read(String xslt) throws SAXException, IOException {
        return read(new InputSource(new StringReader(xslt)));
    }

    static StylesheetBinding read(InputSource xslt) throws SAXException, IOException {
        ReadFromXSLT r = new ReadFromXSLT(new DefaultNamespaceMapper());
        new XiParser(XiFactoryFactory.newInstance()).parse(xslt).serialize(r);
        if (!(r.root instanceof StylesheetBinding)) throw new SAXException("Not a stylesheet: " + (r.root == null ? "empty" : String.valueOf(r.root.getName())));
        return (StylesheetBinding) r.root;
    }

    private Binding current() {
        return open.isEmpty() ? null : (Binding) open.get(open.size() - 1);
    }

    public void prefixMapping(String prefix, String uri) {
        if (pending == null) pending = new BindingElementInfo(namespaces);
        pending.declare(prefix, uri);
    }

    public void startElement(ExpandedName name, SmElement declaration, SmType actualType) {
        BindingElementInfo info = pending != null ? pending : new BindingElementInfo(namespaces);
        pending = null;
        Binding b;
        if (name.equals(StylesheetBinding.NAME) || name.equals(TRANSFORM)) b = new StylesheetBinding(info);
        else if (name.equals(TemplateBinding.NAME)) b = new TemplateBinding(info, null, null);
        else b = new ElementBinding(info, name);
        if (current() != null) current().addChild(b);
        else if (root == null) root = b;
        open.add(b);
    }

    public void endElement(ExpandedName name, SmElement declaration, SmType actualType) {
        open.remove(open.size() - 1);
    }

    public void attribute(ExpandedName name, String value, SmAttribute declaration) {
        current().setAttribute(name, value);
    }

    public void attribute(ExpandedName name, XmlTypedValue value, SmAttribute declaration) {
        current().setAttribute(name, value.getSerializedForm(null));
    }

    public void text(String value, boolean mixed) {
        Binding c = current();
        if (c == null || (value.trim().length() == 0 && !TEXT.equals(c.getName()))) return;
        int n = c.getChildCount();
        if (n > 0 && c.getChild(n - 1) instanceof Binding.TextBinding) {
            Binding.TextBinding last = (Binding.TextBinding) c.getChild(n - 1);
            c.setChildAt(n - 1, new Binding.TextBinding(last.text + value));
        } else {
            c.addChild(new Binding.TextBinding(value));
        }
    }

    public void text(XmlTypedValue value, boolean mixed) {
        text(value.getSerializedForm(null), mixed);
    }

    public void ignorableWhitespace(String value, boolean mixed) {
        text(value, mixed);
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() {
    }

    public void endDocument() {
    }

    public void comment(String value) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void skippedEntity(String name) {
    }
}
