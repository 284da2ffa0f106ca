/*
 * Parses a stream into an XML tree and returns its first top-level node itself as the loaded
 * object, but only when that node's name equals the expanded name passed to the constructor. Both
 * newInstance and readFromStream delegate to one static parser, which wraps any failure, including
 * a name mismatch, in an IOException; newInstance then rewraps that as an ObjectReadException.
 * Writing throws, and the remaining repository callbacks do nothing or return null or an empty
 * array.
 */
package com.tibco.pe.load;

import com.tibco.objectrepo.ErrorCollectionException;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotSupportedException;
import com.tibco.objectrepo.object.ObjectFactory;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.ObjectReadException;
import com.tibco.objectrepo.object.ObjectWriteException;
import com.tibco.objectrepo.object.ObjectWriteState;
import com.tibco.objectrepo.object.ShallowObjectProvider;
import com.tibco.objectrepo.object.SubstitutionVariableAccessor;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.InputSource;

public abstract class ReadOnlyXiNodeObjectFactory extends ObjectFactory {

    protected ExpandedName getRootElement(){
        return rootElement;
    }

    /**
     * Name the top element must carry; set by the constructor and read through getRootElement,
     * which a subclass may override to check a different name.
     */
    protected ExpandedName rootElement = null;

    public ReadOnlyXiNodeObjectFactory(ExpandedName rootElement){
        this.rootElement = rootElement;
    }

    public Object newInstance(String uri, InputStream in, Iterator properties, Class cClass, SubstitutionVariableAccessor accessor) throws ObjectReadException {
        try {
            // The uri is neither stored nor used; any IOException becomes an ObjectReadException
            // with no partial object attached.
            return readFromStream(in, getRootElement());
        } catch (IOException e) {
            throw new ObjectReadException(e, null);
        }
    }

    public Object readFromStream(InputStream in) throws IOException{
        return readFromStream(in, getRootElement());
    }

    private static Object readFromStream(InputStream in, ExpandedName rootElement) throws IOException {
        XiParser parser = XiParserFactory.newInstance();
        try {
            XiNode configDoc = parser.parse(new InputSource(in));
                // Only the document's first child is compared, so no wrapper element is skipped as
                // the read-write factory does.
                XiNode node =  XiChild.getFirstChild(configDoc);
                if (!node.getName().equals(rootElement)) {
                    // This exception is caught just below and rethrown as an IOException carrying
                    // only its message.
                    throw new ObjectReadException("Invalid resource type. Reading resource (" + node.getName() +
                    ")", null);
                }
                else {
                    return node;
                }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public ObjectWriteState write(Object o, ObjectProvider arg1) throws ObjectWriteException {
        // Objects from this factory cannot be saved; every call throws an unchecked exception with
        // no message.
        throw new RuntimeException();
    }

    /**
     * The stream is not read; resources loaded here report no references.
     */
    public String[] getReferences(InputStream arg0) throws NotSupportedException {
        return new String[0];
    }

    public Object resolve(Object o, String reference) throws NotSupportedException {
        return null;
    }

    public void validate(Object arg0) throws ErrorCollectionException {
    }

    public Collection startLoading(Object o, InputStream in, Iterator properties, ShallowObjectProvider provider) throws ErrorCollectionException {
        return null;
    }

    public void finishLoading(Object o, InputStream in, Iterator properties, SubstitutionVariableAccessor accessor) throws ErrorCollectionException {
    }

    public Object startReload(Object o, InputStream in, Iterator properties, ShallowObjectProvider provider) throws ObjectReadException {
        return null;
    }

    public void finishReload(Object o, InputStream in, Iterator properties, SubstitutionVariableAccessor accessor) throws ErrorCollectionException {
    }

    public Iterator getReferences(Object o, ObjectProvider provider) throws NotAllowedException {
        return null;
    }

    public void delete(Object o, ObjectProvider provider) {
    }
}
