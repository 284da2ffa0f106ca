/*
 * Turns an XML input stream into a parsed Xi object through one parser shared by every instance of
 * the factory. Only newInstance does any work. The other load, reload, reference, validate and
 * write callbacks of ObjectFactory are empty or return null or an empty array, so objects built
 * here have no references, follow-up loading steps or write state.
 */
package com.tibco.pe.util;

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
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XiNodeObjectFactory plugin for parsing and objectizing XML into a Xi object.
 * <P>
 * Just return a parsed Xi instance.
 */
public class DefaultXiNodeObjectFactory extends ObjectFactory
{

	/**
	 * Only the stream is used; the uri, properties, type and substitution variables are ignored.
	 * SAX and I/O failures both become an ObjectReadException wrapping the cause.
	 */
	public Object newInstance(String uri, InputStream stream,
			Iterator properties, Class objectType, SubstitutionVariableAccessor varAccessor)
			throws ObjectReadException {
		InputSource source = new InputSource(stream);
		try {
			return parser.parse(source);
		} catch (SAXException e) {
			throw new ObjectReadException(e, null);
		} catch (IOException e) {
			throw new ObjectReadException(e, null);
		}
	}

	public void delete(Object object, ObjectProvider provider) {
	}

	public void finishLoading(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
	}

	public void finishReload(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
	}

	public Iterator getReferences(Object object, ObjectProvider provider)
			throws NotAllowedException {
		// Callers get null here, not an empty iterator, so they must check for it.
		return null;
	}

	public String[] getReferences(InputStream stream) throws NotSupportedException {
		// An empty array reports that the stream names no other objects.
		return new String[0];
	}

	public Object resolve(Object object, String pointer) throws NotSupportedException {
		return null;
	}

	public Collection startLoading(Object object, InputStream stream, Iterator properties,
			ShallowObjectProvider provider) throws ErrorCollectionException {
		return null;
	}

	public Object startReload(Object object, InputStream stream, Iterator properties,
			ShallowObjectProvider provider) throws ObjectReadException {
		return null;
	}

	public void validate(Object object) throws ErrorCollectionException {
	}

	public ObjectWriteState write(Object object, ObjectProvider provider)
			throws ObjectWriteException {
		return null;
	}

	/**
	 * Created once when the class loads and reused by every newInstance call.
	 */
	private static final XiParser parser = XiParserFactory.newInstance();
}
