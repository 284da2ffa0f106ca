// Stand-in for the outside project-repository library: turns a project file into an object; one
// is registered on an ObjectProvider per file suffix and object class.
package com.tibco.objectrepo.object;

import com.tibco.objectrepo.ErrorCollectionException;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotSupportedException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Only newInstance is used to read objects here; the other methods are hooks of the object
 * life cycle (references, loading in two steps, reload, validation, delete) that a factory may
 * override. By default an object has no references and needs no further steps.
 */
public abstract class ObjectFactory {

	/**
	 * @param uri the URI of the root folder of the file's project (ending in "/")
	 * @param properties extended properties stored with the file
	 * @param varAccessor resolves %%Name%% global-variable references
	 */
	public abstract Object newInstance(String uri, InputStream stream, Iterator properties,
			Class objectType, SubstitutionVariableAccessor varAccessor) throws ObjectReadException;

	/** Project URIs the file refers to. */
	public String[] getReferences(InputStream stream) throws NotSupportedException {
		return new String[0];
	}

	/** The objects the object refers to, or null for none. */
	public Iterator getReferences(Object object, ObjectProvider provider) throws NotAllowedException {
		return null;
	}

	/** The part of the object a pointer names, or null. */
	public Object resolve(Object object, String pointer) throws NotSupportedException {
		return null;
	}

	public void validate(Object object) throws ErrorCollectionException {
	}

	/** First loading step; returns the URIs still to be loaded, or null for none. */
	public Collection startLoading(Object object, InputStream stream, Iterator properties,
			ShallowObjectProvider provider) throws ErrorCollectionException {
		return null;
	}

	public void finishLoading(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
	}

	/** First reload step; returns the reloaded object, or null to keep the object. */
	public Object startReload(Object object, InputStream stream, Iterator properties,
			ShallowObjectProvider provider) throws ObjectReadException {
		return null;
	}

	public void finishReload(Object object, InputStream stream, Iterator properties,
			SubstitutionVariableAccessor varAccessor) throws ErrorCollectionException {
	}

	public void delete(Object object, ObjectProvider provider) {
	}
}
