package com.tibco.pe.load;

import com.tibco.objectrepo.ErrorCollectionException;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotSupportedException;
import com.tibco.objectrepo.object.ObjectFactory;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.ObjectReadException;
import com.tibco.objectrepo.object.ShallowObjectProvider;
import com.tibco.objectrepo.object.SubstitutionVariableAccessor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.util.XmlWhitespaceRecognizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.InputSource;

/**
 * A helper superclass for loading and saving data in the ProcessModel API. 
 * This class is optimized to save &amp; load XiNodes.
 */


public abstract class ProcessModelXiNodeObjectFactory extends ObjectFactory {

    /**
     * Override to specify a default namespace (uri).
     *
     * @return If the XML uses a default namespace, return it.
     *         Override in subclass only if necessary.
     */
    protected String getDefaultNamespace() {
        // Null means the written XML declares no default namespace.
        return null;
    }

    /**
     * the repository namespace
     */
    public static final String REPOSITORY_NAMESPACE = "Repository";

    /**
     * the repository namespace url
     */
    public static final String REPOSITORY_URL       = "http://www.tibco.com/xmlns/repo/types/2002";

    /**
     * the xml schema instance (xsi) namespace
     */
    public static final String XSI_NAMESPACE        = "xsi";

    /**
     * the xml schema instance (xsi) namespace url
     */
    public static final String XSI_URL              = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * the attribute name of "nil" attribute used by XML namespaces
     */
    public static final String XSI_NIL              = "nil";

    /**
     * When false, the xml output from writeToStream is not pretty printed
     */
    public boolean prettyPrint(){
        return true;
    }

    /**
     * Override in subclass to keep whitespace text nodes when reading
     */
    public boolean cleanOutTextNodes(){
        return true;
    }


    /**
     * When true, written XML is also printed to System.out
     */
    public static boolean debugXML = Boolean.getBoolean("debug.xml");


    /**
     * The default implementation returns true.
     */
    protected boolean includeSiblingsOnWrite(){
        return true;
    }

    /**
     * Reads the object from the given stream and sets its URI.
     *
     * @return a newly created element
     */
    public Object newInstance(String uri, InputStream stream, Iterator properties, Class objectType,
            SubstitutionVariableAccessor varAccessor) throws ObjectReadException {
        // retVal stays null if parsing fails, so the ObjectReadException carries an object only
        // when setObjectURI is what threw.
        Object retVal = null;
        try {
            retVal = readFromStream(stream);
            setObjectURI(retVal, uri);
            return retVal;
        } catch (Exception exp) {
            throw new ObjectReadException(exp, retVal);
        }
    }

    /**
     * Override in subclass to store the URI of a newly read object.
     */
    public void setObjectURI(Object obj, String uri){
    }

    /**
     * Parses the stream and creates the object from the top element. A surrounding
     * Repository "repository" element is skipped.
     */
    public Object readFromStream(InputStream in) throws IOException {
        Object obj = null;
        try {
            XiParser parser = XiParserFactory.newInstance();
            InputSource src = new InputSource(in);
            XiNode documentNode = parser.parse(src);
            if (cleanOutTextNodes()) {
                cleanTextNodes(documentNode);
            }
            XiNode root = null;
            XiNode topElement = XiChild.getFirstChild(documentNode);
            // Only a top element named "repository" in REPOSITORY_URL is unwrapped, and only one
            // level deep. Any other top element is passed on as is, and a document with no
            // children passes null to createObjectForData.
            if (topElement != null && topElement.getName()
                    .equals(ExpandedName.makeName(REPOSITORY_URL, "repository"))) {
                // This relies on whitespace text having been removed. With cleanOutTextNodes()
                // false, the first child here may be an indentation text node rather than an
                // element.
                topElement = XiChild.getFirstChild(topElement);
            }
            obj = createObjectForData(topElement);
            cleanUp(root, obj);
            return obj;
        } catch (Exception exp) {
            // Every failure, including one from createObjectForData, reaches the caller as an
            // IOException that keeps only the original message.
            throw new IOException(exp.getMessage());
        }
    }

    /**
     * Removes all children of the given root, if any.
     */
    public void cleanUp(XiNode root, Object obj){
        // A null root is a no-op. Children are removed through the iterator so the walk never sees
        // a list that changed under it.
        if (root != null){
            Iterator children = root.getChildren();
            while (children.hasNext()){
                children.next();
                children.remove();
            }
        }
    }

    /**
     * Removes whitespace-only text nodes from every node that has element children.
     */
    public static void cleanTextNodes(XiNode node){
        // An explicit stack replaces recursion, so deep documents do not grow the call stack. Each
        // node is cleaned independently, so visiting order does not matter.
        Stack nodesToClean = new Stack();
        XmlNodeKind elementKind = XmlNodeKind.ELEMENT;
        XmlNodeKind textKind = XmlNodeKind.TEXT;
        nodesToClean.push(node);
        while (!nodesToClean.isEmpty()){
            boolean hasElements = false;
            XiNode curNode = (XiNode) nodesToClean.pop();
            for (XiNode child = XiChild.getFirstChild(curNode); child != null; child = child.getNextSibling()){
                if (elementKind.equals(child.getNodeKind())){
                    hasElements = true;
                    nodesToClean.push(child);
                }
            }
            // Whitespace is kept inside elements that have no element children, so a leaf such as
            // <a> </a> keeps its whitespace value.
            if (hasElements){
                Iterator children = curNode.getChildren();
                while (children.hasNext()){
                    XiNode test = (XiNode) children.next();
                    if (textKind.equals(test.getNodeKind())
                            && XmlWhitespaceRecognizer.isWhiteSpace(test.getStringValue())){
                        // Element children were pushed before this loop runs, so removing text
                        // nodes here does not disturb the traversal.
                        children.remove();
                    }
                }
            }
        }
    }

    /**
     * When implemented by a subclass, this method creates the object
     * from the given XiNode.
     *
     * @return an unserialized Object
     */
    public abstract Object createObjectForData(XiNode data);


    /**
     * Override this method in a subclass to return the XiNode
     * that represents the given object.
     */
    public abstract XiNode getNodeForObject(Object o);

    /**
     * Return true if nil="true" needs to be added to tags when they have no children.
     * Default value is false.
     */
    public boolean usesNillable(){
        return false;
    }

    /**
     * Gets a List containing the local names (Strings) of all tags which need
     * nil="true" when they have no children. Only used when usesNillable()
     * returns true.
     *
     * @see #usesNillable()
     */
    public List getNillableElements(){
        return new ArrayList();
    }

    /**
     * Returns the tag of the resource wrapper element. The default is null.
     */
    public ExpandedName getRootResourceTag(){
        return null;
    }

    /**
     * Writes the xml model of the object to the given stream.
     */
    public void writeToStream(Object o, OutputStream out) throws IOException{
        XiNode doc = createXMLModel(o);
        // The encoding is always UTF-8. When debugXML is set, the same model is serialized a
        // second time to standard output.
        XiSerializer.serialize(doc, out, "UTF-8", prettyPrint());

        if (debugXML){
            XiSerializer.serialize(doc, System.out, "UTF-8", prettyPrint());
        }
    }

    /**
     * Maps each prefix to a namespace URI that createXMLModel declares on the top element. Null
     * means no declarations are added.
     */
    protected HashMap getPrefixedNamespaces(){
        return null;
    }


    /**
     * Creates the xml for writing as a file
     * @return the xml that will be written to disk when writeToStream is called
     * @see #writeToStream(Object,OutputStream)
     */
    public XiNode createXMLModel(Object o){
        XiFactory factory = XiFactoryFactory.newInstance();
        XiNode node = getNodeForObject(o);

        XiNode doc = factory.createDocument();

        HashMap prefixToNs = getPrefixedNamespaces();

        // Assign all namespaces for the document
        if (prefixToNs != null){
            // Declarations go on the object's element rather than the document node, so they are
            // in scope for the whole tree. Their order follows HashMap iteration and is
            // unspecified.
            Iterator iter = prefixToNs.keySet().iterator();
            while(iter.hasNext()){
                final String prefix = (String) iter.next();
                final String xmlns  = (String) prefixToNs.get(prefix);
                node.setNamespace(factory.createNamespace(prefix, xmlns));
            }
        }

        doc.appendChild(node);

        HashMap nillables = null;

        if (usesNillable()){
            List nillableElements = getNillableElements();

            // The map is used as a set. Each local name maps to itself so addNillableInfo can test
            // membership with get() != null, and duplicate names collapse to one entry.
            nillables = new HashMap();
            int max = nillableElements.size();
            for(int i = 0; i < max; i++){
                String tag = (String) nillableElements.get(i);
                nillables.put(tag, tag);
            }

            // The walk starts at the object's element, so the xsi declaration lands on the top
            // element and not on the document.
            addNillableInfo(node, nillables);
        }


        return doc;
    }

    /**
     * Use this method to add nillable information to the data model: every element
     * whose local name is a key of tagMap and which has no children gets xsi:nil="true".
     *
     * This method assumes xml does NOT have repository or any other namespaces
     */
    public static void addNillableInfo(XiNode root, HashMap tagMap){
        XiFactory factory = XiFactoryFactory.newInstance();

        Stack elementsToCheck = new Stack();
        ExpandedName xiNilName = ExpandedName.makeName(XSI_URL, XSI_NIL);
        XiNode namespace = factory.createNamespace(XSI_NAMESPACE, XSI_URL);

        elementsToCheck.push(root);
        // The xsi prefix is declared once on the root so that every nil attribute added below
        // resolves against it.
        root.setNamespace(namespace);

        while (!elementsToCheck.isEmpty()){
            XiNode element = (XiNode) elementsToCheck.pop();

            ExpandedName name = element.getName();
            // Only the local name is matched, so elements with the same local name in any
            // namespace are treated alike. A node without a name is skipped.
            String tag = (name != null) ? name.getLocalName() : null;

            if (tag != null){
                if (tagMap.get(tag) != null){
                    // Any child counts, including text or comments, so an element holding only
                    // whitespace text gets no nil attribute.
                    if (getChildCount(element) == 0){
                        XiNode nilAttr = factory.createAttribute(xiNilName, "true");
                        element.setAttribute(nilAttr);
                    }
                }
            }

            // only push elements --> not text, comments, etc
            XiNode test = XiChild.getFirstChild(element);
            while(test != null){
                // Only elements are pushed. Nodes are visited depth first without recursion.
                if (test.getNodeKind() == XmlNodeKind.ELEMENT){
                    elementsToCheck.push(test);
                }

                    test = test.getNextSibling();
            }
        }
    }

    /**
     * @return The child nodes of the given node if it is an element, an empty array otherwise.
     */
    public static XiNode[] getChildren(XiNode node){
        ArrayList buffer = new ArrayList(0);
        // A non-element node yields an empty array, so getChildCount reports 0 for it.
        if (node.getNodeKind() == XmlNodeKind.ELEMENT){
            Iterator i = node.getChildren();
            while(i.hasNext()){
                 buffer.add(i.next());
             }
        }
        return (XiNode[]) buffer.toArray(new XiNode[0]);
    }

    /**
     * @return The number of child nodes of the given node if it is an element,
     * 0 otherwise.
     */
    public static int getChildCount(XiNode node){
        return getChildren(node).length;
    }

    public String[] getReferences(InputStream stream) throws NotSupportedException {
        return new String[0];
    }

    public Iterator getReferences(Object object, ObjectProvider provider) throws NotAllowedException {
        // Returns null rather than an empty iterator.
        return null;
    }

    public Object resolve(Object object, String pointer) throws NotSupportedException {
        return null;
    }

    public Collection startLoading(Object object, InputStream stream, Iterator properties,
            ShallowObjectProvider provider) throws ErrorCollectionException {
        return null;
    }

    public void finishLoading(Object object, InputStream stream, Iterator properties,
            SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
    }

    public Object startReload(Object object, InputStream stream, Iterator properties, ShallowObjectProvider provider)
            throws ObjectReadException {
        return null;
    }

    public void finishReload(Object object, InputStream stream, Iterator properties,
            SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
    }

    public void delete(Object object, ObjectProvider provider) {
    }

    /**
     * Implement in a subclass to validate an object.
     *
     * @param object     To-be-validated object
     */
    public void validate(Object object) throws ErrorCollectionException {
        // Do nothing, validation will occur in loading
    }

}
