// Stand-in for the outside XML library's whole stylesheet (xsl:stylesheet) as a mapping tree.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.nsutils.NamespaceImporter;

import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * A stylesheet, written as a whole document. Besides its own declarations it declares every
 * prefix of the surrounding namespace table, so XPath in the templates can use them.
 */
public class StylesheetBinding extends Binding {
    public static final ExpandedName NAME = ExpandedName.makeName(XSL_NAMESPACE, "stylesheet");

    public StylesheetBinding(BindingElementInfo info) {
        super(info);
        setAttribute(ExpandedName.makeName("version"), "1.0");
    }

    public ExpandedName getName() {
        return NAME;
    }

    protected Binding copy() {
        return new StylesheetBinding(getElementInfo());
    }

    /**
     * Declares here the namespaces of the info too, and keeps every namespace declared here out of
     * the output (where not needed for a name).
     */
    void excludeResultPrefixes(BindingElementInfo also) {
        getElementInfo().getDeclarations().putAll(also.getDeclarations());
        StringBuffer sb = new StringBuffer();
        NamespaceImporter table = getElementInfo().getNamespaceImporter();
        for (Iterator i = table == null ? null : table.getPrefixes(); i != null && i.hasNext();) append(sb, (String) i.next());
        for (Iterator i = getElementInfo().getDeclarations().keySet().iterator(); i.hasNext();) append(sb, (String) i.next());
        setAttribute(ExpandedName.makeName("exclude-result-prefixes"), sb.toString());
    }

    private static void append(StringBuffer sb, String prefix) {
        String p = prefix.length() == 0 ? "#default" : prefix;
        if (!p.equals("xml") && (" " + sb + " ").indexOf(" " + p + " ") < 0) sb.append(sb.length() == 0 ? "" : " ").append(p);
    }

    public void format(XmlContentHandler out) throws SAXException {
        out.startDocument();
        super.format(out);
        out.endDocument();
    }

    protected void formatDeclarations(XmlContentHandler out) throws SAXException {
        if (!getElementInfo().getDeclarations().containsKey("xsl")) out.prefixMapping("xsl", XSL_NAMESPACE);
        NamespaceImporter table = getElementInfo().getNamespaceImporter();
        if (table != null) {
            for (Iterator i = table.getPrefixes(); i.hasNext();) {
                String p = (String) i.next();
                if (!p.equals("xsl") && !getElementInfo().getDeclarations().containsKey(p)) {
                    try {
                        out.prefixMapping(p, table.getNamespaceURIForPrefix(p));
                    } catch (PrefixToNamespaceResolver.PrefixNotFoundException e) {
                        // listed but unbound: left out
                    }
                }
            }
        }
        super.formatDeclarations(out);
    }
}
