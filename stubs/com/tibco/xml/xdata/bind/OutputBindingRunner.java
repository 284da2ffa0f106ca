// Stand-in for the outside XML library's writer of an activity's output into its job variable.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;

import org.xml.sax.SAXException;

/** Puts an output document into the variable slot (an element is put into a new document). */
public class OutputBindingRunner {
    private final String slot;
    private final SmNamespaceProvider provider;
    private final SmParticleTerm term;
    private final boolean validate;

    public OutputBindingRunner(String slot, SmNamespaceProvider provider, SmParticleTerm term, boolean validate) {
        this.slot = slot;
        this.provider = provider;
        this.term = term;
        this.validate = validate;
    }

    /** The node, checked against the output term when validation is on. */
    public XiNode validate(XiNode node) throws SAXException {
        return validate ? BindingRunner.validate(node, provider, term) : node;
    }

    /** Sets the slot to the node as a document; null clears it. */
    public void run(XiNode node, VariableList variables) {
        if (node == null) {
            variables.clearVariable(slot);
            return;
        }
        XiNode doc = node;
        if (node.getNodeKind() != XmlNodeKind.DOCUMENT) {
            doc = node.getNodeFactory().createDocument();
            doc.appendChild(node.getParentNode() == null ? node : node.copy());
        }
        variables.setVariable(slot, new Variable(doc));
    }

    /**
     * The variable name for an activity name: each character that cannot be in an XML name
     * becomes '-', and a name not starting with a letter or '_' gets a leading '_'
     * ("Log Message" gives "Log-Message").
     */
    public static String mangleActivityName(String name) {
        StringBuffer sb = new StringBuffer(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '-');
        }
        if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_')) sb.insert(0, '_');
        return sb.toString();
    }
}
