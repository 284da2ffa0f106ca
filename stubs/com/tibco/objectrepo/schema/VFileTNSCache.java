// Stand-in for the outside project-repository library: the target namespaces defined by a
// project's schema (.xsd) and WSDL (.wsdl) files, read on first use.
package com.tibco.objectrepo.schema;

import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;
import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.channel.SchemaModelProvider;
import com.tibco.xml.schema.parse.SmParseSupport;
import com.tibco.xml.tns.TargetNamespace;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.cache.TnsDocumentProvider;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.helpers.TnsFragmentedNamespaceImpl;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.impl.Wsdl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Documents are known by their full URI (project URI, "/", project path). A reference from one
 * file to another namespace is resolved to the project file defining it, whatever its location
 * attribute says. Schema errors stay recorded on the schema; a file that cannot be read at all is
 * reported on standard error and left out.
 */
public class VFileTNSCache implements TnsDocumentProvider, TargetNamespaceProvider {

	private final VFileFactory vff;
	/** Files not yet read, by location; null until the project is scanned. */
	private Map unread;
	private final Map documents = new LinkedHashMap();
	private final List fragments = new ArrayList();

	public VFileTNSCache(VFileFactory vff) {
		this.vff = vff;
	}

	public synchronized TnsDocument getDocument(String location) {
		loadAll();
		return (TnsDocument) documents.get(location);
	}

	/**
	 * The namespace of this URI and kind (such as SmNamespace.class or WsNamespace.class): the one
	 * fragment defining it, or the fragments of several files joined; null if none.
	 */
	public synchronized TargetNamespace getNamespace(String namespaceURI, Class kind) {
		loadAll();
		List found = new ArrayList();
		for (Iterator i = fragments.iterator(); i.hasNext();) {
			TnsFragment f = (TnsFragment) i.next();
			if (kind.isInstance(f) && f.getNamespaceURI().equals(namespaceURI)) {
				found.add(f);
			}
		}
		if (found.size() < 2) {
			return found.isEmpty() ? null : (TargetNamespace) found.get(0);
		}
		TnsFragmentedNamespaceImpl joined = kind == WsNamespace.class ? new JoinedWsdl() : new JoinedSchema();
		for (Iterator i = found.iterator(); i.hasNext();) {
			joined.addFragment((TnsFragment) i.next());
		}
		return joined;
	}

	/**
	 * Schema namespaces, where a made-up namespace of a schema without target namespace (see
	 * SchemaRepoUtils) names that schema by its project location.
	 */
	public SmNamespaceProvider getNoNSProvider() {
		return new SmNamespaceProvider() {
			public SmNamespace getNamespace(String namespaceURI) {
				if (!SchemaRepoUtils.isNoTargetNamespaceNamespace(namespaceURI)) {
					return (SmNamespace) VFileTNSCache.this.getNamespace(namespaceURI, SmNamespace.class);
				}
				String loc = SchemaRepoUtils.getLocationFromNoTargetNamespaceNamespace(namespaceURI);
				TnsDocument doc = getDocument(vff.getURI() + (loc.startsWith("/") ? loc : "/" + loc));
				return doc != null && doc.getSingleFragment() instanceof SmNamespace
						? (SmNamespace) doc.getSingleFragment() : null;
			}
		};
	}

	private void loadAll() {
		if (unread == null) {
			unread = new LinkedHashMap();
			scan(vff.getRootDirectory());
		}
		while (!unread.isEmpty()) {
			read((String) unread.keySet().iterator().next());
		}
	}

	private void scan(VFileDirectory dir) {
		for (Iterator i = dir.getChildren(); i.hasNext();) {
			VFile f = (VFile) i.next();
			if (f instanceof VFileDirectory) {
				scan((VFileDirectory) f);
			} else if (f.getName().endsWith(".xsd") || f.getName().endsWith(".wsdl")) {
				unread.put(f.getFullURI(), f);
			}
		}
	}

	private void read(String location) {
		VFileStream file = (VFileStream) unread.remove(location);
		try {
			InputStream in = file.getInputStream();
			try {
				InputSource source = new InputSource(in);
				source.setSystemId(location);
				TnsDocument doc;
				if (file.getName().endsWith(".wsdl")) {
					Wsdl wsdl = Wsdl.parse(source, schemas, ignoreErrors);
					Collections.addAll(fragments, wsdl.getSchemas());
					doc = wsdl;
				} else {
					doc = new SchemaDocument(SmParseSupport.parseSchema(source, location, ignoreErrors, schemas, null, null));
				}
				for (Iterator i = doc.getFragments(); i.hasNext();) {
					fragments.add(i.next());
				}
				documents.put(location, doc);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err.println("Cannot read " + location + ": " + e);
		}
	}

	/** Gives the schema reader the project's schema of a namespace, reading files as needed. */
	private final SchemaModelProvider schemas = new SchemaModelProvider() {
		public SmSchema getSchema(String namespaceURI) {
			while (true) {
				for (Iterator i = fragments.iterator(); i.hasNext();) {
					Object f = i.next();
					if (f instanceof SmSchema && ((SmSchema) f).getNamespaceURI().equals(namespaceURI)) {
						return (SmSchema) f;
					}
				}
				if (unread.isEmpty()) {
					return null;
				}
				read((String) unread.keySet().iterator().next());
			}
		}
	};

	/** Errors stay recorded on the schema that has them. */
	private static final ErrorHandler ignoreErrors = new ErrorHandler() {
		public void warning(SAXParseException e) {
		}

		public void error(SAXParseException e) {
		}

		public void fatalError(SAXParseException e) {
		}
	};

	private static class SchemaDocument implements TnsDocument {
		private final SmSchema schema;
		private String location;

		SchemaDocument(SmSchema schema) {
			this.schema = schema;
			this.location = schema.getLocation();
		}

		public Iterator getFragments() {
			return Collections.singletonList(schema).iterator();
		}

		public TnsFragment getSingleFragment() {
			return schema;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void resolveAndCheck(TargetNamespaceProvider provider) {
			// References were resolved as the schema was read.
		}
	}

	private static class JoinedSchema extends TnsFragmentedNamespaceImpl implements SmNamespace {
	}

	private static class JoinedWsdl extends TnsFragmentedNamespaceImpl implements WsNamespace {
	}
}
