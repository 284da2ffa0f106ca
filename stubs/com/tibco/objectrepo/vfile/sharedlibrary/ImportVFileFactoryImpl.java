// Stand-in for the outside project-repository library: a project together with the project
// libraries it imports, seen as one tree.
package com.tibco.objectrepo.vfile.sharedlibrary;

import com.tibco.infra.repository.InstanceInfo;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.ImportVFileFactory;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Folders of the same path are merged; where a file path occurs more than once, the base project's
 * file wins, then the libraries' in their order. All entries carry this factory's URI (the base
 * project's), so a library file is addressed like a file of the project.
 */
public class ImportVFileFactoryImpl implements ImportVFileFactory {

	private final VFileFactory base;
	private VFileFactory[] imported = new VFileFactory[0];

	public ImportVFileFactoryImpl(VFileFactory base) {
		this.base = base;
	}

	public void setImportedFactories(VFileFactory[] factories) {
		imported = factories == null ? new VFileFactory[0] : factories;
	}

	public VFileDirectory getRootDirectory() {
		List roots = new ArrayList();
		roots.add(base.getRootDirectory());
		for (VFileFactory f : imported) {
			if (f != null) {
				roots.add(f.getRootDirectory());
			}
		}
		return new Dir("", "", roots);
	}

	public InstanceInfo getInstanceInfo() {
		return base.getInstanceInfo();
	}

	public void setInstanceInfo(InstanceInfo info) {
		base.setInstanceInfo(info);
	}

	public String getURI() {
		return base.getURI();
	}

	public void destroy() {
		base.destroy();
		for (VFileFactory f : imported) {
			if (f != null) {
				f.destroy();
			}
		}
	}

	private class Dir implements VFileDirectory {
		final String name;
		final String path;
		final List dirs;

		Dir(String name, String path, List dirs) {
			this.name = name;
			this.path = path;
			this.dirs = dirs;
		}

		public String getName() {
			return name;
		}

		public String getURI() {
			return path;
		}

		public String getFullURI() {
			return path.length() == 0 ? base.getURI() + "/" : base.getURI() + "/" + path + "/";
		}

		public Iterator getChildren() {
			TreeMap children = new TreeMap();
			TreeMap subdirs = new TreeMap();
			for (Iterator d = dirs.iterator(); d.hasNext();) {
				for (Iterator i = ((VFileDirectory) d.next()).getChildren(); i.hasNext();) {
					VFile f = (VFile) i.next();
					if (f instanceof VFileDirectory) {
						List same = (List) subdirs.get(f.getName());
						if (same == null) {
							subdirs.put(f.getName(), same = new ArrayList());
						}
						same.add(f);
					} else if (!children.containsKey(f.getName())) {
						children.put(f.getName(), new Stream((VFileStream) f));
					}
				}
			}
			for (Iterator i = subdirs.keySet().iterator(); i.hasNext();) {
				String n = (String) i.next();
				children.put(n, new Dir(n, path.length() == 0 ? n : path + "/" + n, (List) subdirs.get(n)));
			}
			return children.values().iterator();
		}
	}

	private class Stream implements VFileStream {
		final VFileStream file;

		Stream(VFileStream file) {
			this.file = file;
		}

		public String getName() {
			return file.getName();
		}

		public String getURI() {
			return file.getURI();
		}

		public String getFullURI() {
			return base.getURI() + "/" + file.getURI();
		}

		public String getType() {
			return file.getType();
		}

		public InputStream getInputStream() throws ObjectRepoException {
			return file.getInputStream();
		}
	}
}
