// Stand-in for the outside project-repository library: reads a project's files as objects
// through the ObjectFactory registered for each file suffix and object class, caches them, and
// holds the projects' global variables.
package com.tibco.objectrepo.object;

import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.NotFoundException;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Projects are registered under an id; the first (given to the constructor) has its URI as id
 * and serves URIs that name no project, such as plain project paths.
 *
 * Global variables: the file globalVariables.properties at a project's root, in
 * java.util.Properties form. Each key is a variable name, slash-separated for groups
 * ("Connections/JDBC/URL"), optionally followed by "@" and the type (String, Integer, Boolean or
 * Password; String if left out), e.g. "Port@Integer=8080".
 */
public class ObjectProvider implements SubstitutionVariableUtilityInterface {

	public static final String VARIABLES_FILE = "globalVariables.properties";

	private final Map projects = new LinkedHashMap();
	private final Map factories = new HashMap();
	private final Map objects = new HashMap();
	private final Map sessionObjects = new HashMap();
	private final Map defaultVars = new HashMap();
	private final Map runtimeVars = new HashMap();

	public ObjectProvider(VFileFactory vff) {
		projects.put(vff.getURI(), vff);
	}

	// ---- projects

	/**
	 * @param replace whether a different project already registered under id may be replaced
	 * @throws NotAllowedException if id names another project and replace is false
	 */
	public synchronized void registerProject(VFileFactory vff, boolean replace, String id)
			throws NotAllowedException {
		Object old = projects.get(id);
		if (old != null && old != vff && !replace) {
			throw new NotAllowedException("A project is already registered as " + id);
		}
		projects.put(id, vff);
	}

	public synchronized void unregisterProject(VFileFactory vff) {
		projects.values().removeAll(Collections.singleton(vff));
	}

	public synchronized Iterator getAllProjects() {
		return new ArrayList(projects.values()).iterator();
	}

	public synchronized String getProjectId(VFileFactory vff) {
		for (Iterator i = projects.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() == vff) {
				return (String) e.getKey();
			}
		}
		return null;
	}

	public synchronized VFileFactory getVFFFromProjectId(String id) {
		return (VFileFactory) projects.get(id);
	}

	/**
	 * The project whose URI the given URI starts with (the longest such); a URI without a scheme
	 * is a path in the first project.
	 */
	public synchronized VFileFactory getVFileFactoryForURI(String uri) throws NotAllowedException {
		VFileFactory found = null;
		for (Iterator i = projects.values().iterator(); i.hasNext();) {
			VFileFactory vff = (VFileFactory) i.next();
			String root = vff.getURI();
			if ((uri.equals(root) || uri.startsWith(root + "/"))
					&& (found == null || root.length() > found.getURI().length())) {
				found = vff;
			}
		}
		if (found == null && uri.indexOf(':') < 0 && !projects.isEmpty()) {
			found = (VFileFactory) projects.values().iterator().next();
		}
		if (found == null) {
			throw new NotAllowedException("No project holds " + uri);
		}
		return found;
	}

	// ---- factories and objects

	/**
	 * @param suffix file suffix, e.g. "process"
	 * @param className class of the objects the factory makes for that suffix
	 * @param replace whether an earlier factory for the same suffix and class may be replaced
	 * @throws NotAllowedException if there is one and replace is false
	 */
	public synchronized void registerFactory(String suffix, String className, ObjectFactory factory,
			boolean replace) throws NotAllowedException {
		String key = suffix + " " + className;
		if (factories.containsKey(key) && !replace) {
			throw new NotAllowedException("A factory is already registered for ." + suffix + " as " + className);
		}
		factories.put(key, factory);
	}

	public synchronized ObjectFactory getFactory(Class objectType, String suffix) {
		return (ObjectFactory) factories.get(suffix + " " + objectType.getName());
	}

	public boolean exists(String uri) {
		try {
			return findFile(uri) != null;
		} catch (NotAllowedException e) {
			return false;
		}
	}

	/** Reads the file that a project URI or a project path names; see getObject(VFile, ...). */
	public Object getObject(String uri, Class objectType, boolean reload) throws ObjectRepoException {
		VFileStream file = findFile(uri);
		if (file == null) {
			throw new NotFoundException("Not found: " + uri);
		}
		return getObject(file, objectType, reload);
	}

	/**
	 * The object of the given class for the file, read by the factory registered for the file's
	 * suffix and that class. Objects are cached by file and class; reload reads the file again.
	 */
	public Object getObject(VFile file, Class objectType, boolean reload) throws ObjectRepoException {
		if (!(file instanceof VFileStream)) {
			throw new NotFoundException("Not a file: " + file.getFullURI());
		}
		VFileStream stream = (VFileStream) file;
		String key = objectType.getName() + " " + file.getFullURI();
		synchronized (this) {
			if (!reload && objects.containsKey(key)) {
				return objects.get(key);
			}
		}
		ObjectFactory factory = getFactory(objectType, stream.getType());
		if (factory == null) {
			throw new NotFoundException("No factory for ." + stream.getType() + " as " + objectType.getName());
		}
		String fullURI = file.getFullURI();
		String rootURI = fullURI.substring(0, fullURI.length() - file.getURI().length());
		InputStream in = stream.getInputStream();
		Object object;
		try {
			object = factory.newInstance(rootURI, in, Collections.EMPTY_LIST.iterator(), objectType, this);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		synchronized (this) {
			objects.put(key, object);
		}
		return object;
	}

	/**
	 * Of the projects whose URI the given URI starts with (longest first, then in order of
	 * registration; for a URI without a scheme, the first project), the first holding the file.
	 */
	private VFileStream findFile(String uri) throws NotAllowedException {
		VFileFactory best = getVFileFactoryForURI(uri);
		for (Iterator i = getAllProjects(); i.hasNext();) {
			VFileFactory vff = (VFileFactory) i.next();
			if (vff == best || vff.getURI().equals(best.getURI())) {
				String path = uri.startsWith(vff.getURI()) ? uri.substring(vff.getURI().length()) : uri;
				VFileStream f = findFile(vff, path);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static VFileStream findFile(VFileFactory vff, String path) {
		VFile f = vff.getRootDirectory();
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length && f != null; i++) {
			if (parts[i].length() == 0) {
				continue;
			}
			VFile next = null;
			if (f instanceof VFileDirectory) {
				for (Iterator c = ((VFileDirectory) f).getChildren(); c.hasNext();) {
					VFile child = (VFile) c.next();
					if (child.getName().equals(parts[i])) {
						next = child;
						break;
					}
				}
			}
			f = next;
		}
		return f instanceof VFileStream ? (VFileStream) f : null;
	}

	public synchronized Object getSessionObject(String name) {
		return sessionObjects.get(name);
	}

	public synchronized void setSessionObject(String name, Object value) {
		sessionObjects.put(name, value);
	}

	public void addListener(ObjectListener listener) {
		// Projects are read as they are and not watched, so no object events arise to be told.
	}

	// ---- global variables

	/** The project's variables from its globalVariables.properties, sorted by name; null for an unknown project. */
	public synchronized SubstitutionVariable[] getAllDefaultVars(String projectId) {
		Map vars = defaults(projectId);
		return vars == null ? null : (SubstitutionVariable[]) vars.values().toArray(new SubstitutionVariable[0]);
	}

	/**
	 * The variable as the project defines it (project null: the first); with effective true, a
	 * value set by setRuntimeVar comes first. Null if neither has it.
	 */
	public synchronized SubstitutionVariable getDefaultVar(String name, String projectId, boolean effective) {
		Map vars = defaults(projectId);
		SubstitutionVariable def = vars == null ? null : (SubstitutionVariable) vars.get(name);
		if (effective && runtimeVars.containsKey(name)) {
			return new SubstitutionVariable(name, (String) runtimeVars.get(name), def == null ? "String" : def.getType());
		}
		return def;
	}

	/** The runtime value of the variable if one is set, else the first project's. */
	public SubstitutionVariable getEffectiveVar(String name) {
		return getDefaultVar(name, null, true);
	}

	/** Sets a runtime value, which overrides the project's value of that variable. */
	public synchronized void setRuntimeVar(String name, String value) {
		runtimeVars.put(name, value);
	}

	public String substitute(String value, String projectId, boolean effective) throws NotFoundException {
		StringBuilder out = new StringBuilder();
		int done = 0;
		for (int start; (start = value.indexOf("%%", done)) >= 0;) {
			int end = value.indexOf("%%", start + 2);
			if (end < 0) {
				break;
			}
			String name = value.substring(start + 2, end);
			SubstitutionVariable var = getDefaultVar(name, projectId, effective);
			if (var == null) {
				throw new NotFoundException("No global variable " + name);
			}
			out.append(value, done, start).append(var.getValue());
			done = end + 2;
		}
		return out.append(value.substring(done)).toString();
	}

	/** name -> SubstitutionVariable of the project, read once from its variables file. */
	private Map defaults(String projectId) {
		VFileFactory vff = projectId == null
				? (projects.isEmpty() ? null : (VFileFactory) projects.values().iterator().next())
				: (VFileFactory) projects.get(projectId);
		if (vff == null) {
			return null;
		}
		Map vars = (Map) defaultVars.get(vff);
		if (vars == null) {
			vars = new TreeMap();
			Properties props = new Properties();
			try {
				VFileStream file = findFile(vff, VARIABLES_FILE);
				if (file != null) {
					InputStream in = file.getInputStream();
					try {
						props.load(in);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("Cannot read the global variables of " + vff.getURI() + ": " + e, e);
			}
			for (Iterator i = props.stringPropertyNames().iterator(); i.hasNext();) {
				String key = (String) i.next();
				int at = key.lastIndexOf('@');
				String name = at < 0 ? key : key.substring(0, at);
				vars.put(name, new SubstitutionVariable(name, props.getProperty(key), at < 0 ? "String" : key.substring(at + 1)));
			}
			defaultVars.put(vff, vars);
		}
		return vars;
	}

	/** Forgets the cached objects and the projects; the factories themselves stay alive. */
	public synchronized void destroy() {
		objects.clear();
		sessionObjects.clear();
		defaultVars.clear();
		projects.clear();
	}
}
