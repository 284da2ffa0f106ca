/*
 * Converts a JavaXSLTSharedConfiguration to and from an XML document for the object repository.
 * write builds a document whose root element holds the description, suggested prefix and
 * loaded-from location, plus the bytecode when it is non-null. It serializes the document as UTF-8
 * and hands back the bytes in a write state with an empty facet and no extended properties.
 * newInstance reads such a stream back through readFromStream, which copies each child value into
 * a fresh configuration. The other factory hooks do no work: they return an empty array, null or
 * nothing.
 */
package com.tibco.pe.core;

import com.tibco.objectrepo.ErrorCollectionException;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotSupportedException;
import com.tibco.objectrepo.object.ExtendedProperty;
import com.tibco.objectrepo.object.ObjectFactory;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.ObjectReadException;
import com.tibco.objectrepo.object.ObjectWriteException;
import com.tibco.objectrepo.object.ObjectWriteState;
import com.tibco.objectrepo.object.ObjectWriteStateImpl;
import com.tibco.objectrepo.object.ShallowObjectProvider;
import com.tibco.objectrepo.object.SubstitutionVariableAccessor;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.InputSource;

public class JavaXSLTSharedConfigurationObjectFactory extends ObjectFactory {

	public static final String NAMESPACE = "http://www.tibco.com/bw/javaxpath/2003";

	/**
	 * The argument is cast without a check, so an object of any other type fails with
	 * ClassCastException; p is not used.
	 */
	public ObjectWriteState write(Object o, ObjectProvider p) throws ObjectWriteException {

		JavaXSLTSharedConfiguration sc = (JavaXSLTSharedConfiguration) o;

		// get an empty XI DOM document
		XiFactory factory = XiFactoryFactory.newInstance();
		XiNode doc = factory.createDocument();

		// getNodeForObject fills doc in place by appending the root element to it, so doc must be
		// serialized only after this call.
		getNodeForObject(doc, sc);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			XiSerializer.serialize(doc, bos, "UTF-8", true);
		} catch (IOException ioe) {
			// Only the IOException's message is kept, and the other three constructor arguments
			// are null.
			throw new ObjectWriteException(
					null,
					null,
					null, ioe.getMessage());
		}
		return new ObjectWriteStateImpl(
				"", // no useful facet
				new ByteArrayInputStream(bos.toByteArray()),
				new ExtendedProperty[0]);
	}

	/**
	 * Bytecode is appended only when present, so a stream written from a configuration without
	 * bytecode has no bytecode element, and readFromStream then leaves it unset.
	 */
	private void getNodeForObject(XiNode onDoc, JavaXSLTSharedConfiguration sc) {
		XiNode root = onDoc.appendElement(JavaXSLTSharedConfiguration.ROOT);
		
		// add all details
		XiChild.appendOptional(root, JavaXSLTSharedConfiguration.DESCRIPTION, sc.getDescription());
		XiChild.appendOptional(root, JavaXSLTSharedConfiguration.SUGGESTED_PREFIX, sc.getSuggestedPrefix());
		XiChild.appendOptional(root, JavaXSLTSharedConfiguration.LOADED_FROM_LOCATION, sc.getLoadedFromLocation());
		if (sc.getBytecode() != null) {
			XiChild.appendBytes(root, JavaXSLTSharedConfiguration.BYTECODE, sc.getBytecode());
		}
	}

	@Override
	public void delete(Object object, ObjectProvider provider) {
		
	}

	@Override
	public void finishLoading(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
		
		
	}

	@Override
	public void finishReload(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
		
		
	}

	@Override
	public Object newInstance(String uri, InputStream stream, Iterator props, Class objectType,
			SubstitutionVariableAccessor vars) throws ObjectReadException {

		// If readFromStream throws, retVal is still null, so the ObjectReadException carries a
		// null object along with the cause.
		Object retVal = null;
		try {
			retVal = readFromStream(stream);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new ObjectReadException(exp, retVal);
		}

		return retVal;
	}

	@Override
	public String[] getReferences(InputStream stream) throws NotSupportedException {
		return new String[0];
	}

	@Override
	public Iterator getReferences(Object object, ObjectProvider provider)
			throws NotAllowedException {
		
		return null;
	}

	/**
	 * Parses the whole stream and treats the first child of the document node as the configuration
	 * root, then reads each field by its element name under that root. Any failure is printed and
	 * rethrown as an IOException that carries only the message.
	 */
	public Object readFromStream(InputStream in) throws IOException {
		try {
			XiParser parser = XiParserFactory.newInstance();
			InputSource src = new InputSource(in);
			XiNode documentNode = parser.parse(src);

			JavaXSLTSharedConfiguration sc = new JavaXSLTSharedConfiguration();
			XiNode topElement = XiChild.getFirstChild(documentNode);
			
			// parse out all the details
			String desc = XiChild.getString(topElement, JavaXSLTSharedConfiguration.DESCRIPTION);
			sc.setDescription(desc);
			
			String sp = XiChild.getString(topElement, JavaXSLTSharedConfiguration.SUGGESTED_PREFIX);
			sc.setSuggestedPrefix(sp);
			
			String lfl = XiChild.getString(topElement, JavaXSLTSharedConfiguration.LOADED_FROM_LOCATION);
			sc.setLoadedFromLocation(lfl);
			
			// The element is read as text first, so a missing or empty bytecode element skips
			// decoding altogether.
			String stb = XiChild.getString(topElement, JavaXSLTSharedConfiguration.BYTECODE);
			if (stb != null && stb.length() > 0) {
				try {
					byte[] bc = XiChild.getBytes(topElement, JavaXSLTSharedConfiguration.BYTECODE, false);
					sc.setBytecode(bc);
				} catch (Exception ignore) {
					// bytecode that cannot be decoded is left unset
				}
			}			

			return sc;
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new IOException(exp.getMessage());
		}
	}

	@Override
	public Object resolve(Object object, String pointer) throws NotSupportedException {
		
		return null;
	}

	@Override
	public Collection startLoading(Object object, InputStream stream,
			Iterator properties, ShallowObjectProvider provider)
			throws ErrorCollectionException {
		
		return null;
	}

	@Override
	public Object startReload(Object object, InputStream stream, Iterator properties,
			ShallowObjectProvider provider) throws ObjectReadException {
		
		return null;
	}

	@Override
	public void validate(Object object) throws ErrorCollectionException {
		
	}
}
