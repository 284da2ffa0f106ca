// Stand-in for the outside project-repository library: a project read from a directory tree.
package com.tibco.objectrepo.vfile.streamfile;

import com.tibco.infra.repository.InstanceInfo;
import com.tibco.objectrepo.NotFoundException;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The spec names the project directory, or a file in it (such as "vcrepo.dat"), whose folder is
 * then the project. The instance name is the folder's name; an optional vcrepo.dat in the folder,
 * in java.util.Properties form, may set "instanceName", "encoding" and other instance properties.
 */
public class FileFactory implements VFileFactory {

	private final File root;
	private final String uri;
	private InstanceInfo info;

	public FileFactory(String spec) throws ObjectRepoException {
		File f = new File(spec).getAbsoluteFile();
		root = f.isDirectory() ? f : f.getParentFile();
		String u = root.toURI().toString();
		uri = u.endsWith("/") ? u.substring(0, u.length() - 1) : u;

		Properties props = new Properties();
		props.setProperty("instanceName", root.getName());
		File dat = new File(root, "vcrepo.dat");
		if (dat.isFile()) {
			try (InputStream in = new FileInputStream(dat)) {
				props.load(in);
			} catch (IOException e) {
				throw new ObjectRepoException("Cannot read " + dat, e);
			}
		}
		info = new InstanceInfo(props);
	}

	public VFileDirectory getRootDirectory() {
		return new Dir(root, "");
	}

	public InstanceInfo getInstanceInfo() {
		return info;
	}

	public void setInstanceInfo(InstanceInfo info) {
		this.info = info;
	}

	public String getURI() {
		return uri;
	}

	public void destroy() {
		// Files are opened only while read, so nothing stays open.
	}

	private abstract class Node {
		final File file;
		final String path;

		Node(File file, String path) {
			this.file = file;
			this.path = path;
		}

		public String getName() {
			return file.getName();
		}

		public String getURI() {
			return path;
		}
	}

	private class Dir extends Node implements VFileDirectory {

		Dir(File file, String path) {
			super(file, path);
		}

		public String getFullURI() {
			return path.length() == 0 ? uri + "/" : uri + "/" + path + "/";
		}

		public Iterator getChildren() {
			File[] files = file.listFiles();
			List children = new ArrayList();
			if (files != null) {
				Arrays.sort(files);
				for (File child : files) {
					String p = path.length() == 0 ? child.getName() : path + "/" + child.getName();
					children.add(child.isDirectory() ? (Object) new Dir(child, p) : new Stream(child, p));
				}
			}
			return children.iterator();
		}
	}

	private class Stream extends Node implements VFileStream {

		Stream(File file, String path) {
			super(file, path);
		}

		public String getFullURI() {
			return uri + "/" + path;
		}

		public String getType() {
			return getName().substring(getName().lastIndexOf('.') + 1);
		}

		public InputStream getInputStream() throws ObjectRepoException {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new NotFoundException(getFullURI() + ": " + e.getMessage());
			}
		}
	}
}
