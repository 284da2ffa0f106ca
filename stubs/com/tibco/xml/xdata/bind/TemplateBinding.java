// Stand-in for the outside XML library's mapping template (xsl:template): the root of an input mapping.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.channel.infoset.XmlContentHandler;
import com.tibco.xml.data.primitive.ExpandedName;

import org.xml.sax.SAXException;

/** A template; one with neither match nor name matches the root ("/"). */
public class TemplateBinding extends Binding {
    public static final ExpandedName NAME = ExpandedName.makeName(XSL_NAMESPACE, "template");

    private String localExcludePrefixes;

    public TemplateBinding(BindingElementInfo info, String match, String name) {
        super(info);
        setAttribute(ExpandedName.makeName("match"), match);
        setAttribute(ExpandedName.makeName("name"), name);
    }

    public ExpandedName getName() {
        return NAME;
    }

    protected Binding copy() {
        TemplateBinding t = new TemplateBinding(getElementInfo(), null, null);
        t.localExcludePrefixes = localExcludePrefixes;
        return t;
    }

    /** The name attribute, or null. */
    public String getTemplateName() {
        return getAttribute("name");
    }

    /** The excludePrefixes the mapping was stored with (kept for saving; not part of the XSLT). */
    public String getLocalExcludePrefixes() {
        return localExcludePrefixes;
    }

    public void setLocalExcludePrefixes(String prefixes) {
        localExcludePrefixes = prefixes;
    }

    protected void formatAttributes(XmlContentHandler out) throws SAXException {
        super.formatAttributes(out);
        if (getAttribute("match") == null && getAttribute("name") == null) out.attribute(ExpandedName.makeName("match"), "/", null);
    }
}
