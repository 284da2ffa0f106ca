// Stand-in for the outside project-repository library: a project whose files are held in memory.
package com.tibco.objectrepo.vfile.memfile;

import com.tibco.infra.repository.InstanceInfo;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.TreeMap;

public class MemVFileFactory implements VFileFactory {

	private final String uri;
	private Dir root = new Dir("", "");
	private InstanceInfo info;

	/** @param uri the project's URI, without a trailing slash */
	protected MemVFileFactory(String uri) {
		this.uri = uri;
	}

	/** Adds (or replaces) the file at a slash-separated project path, making its folders. */
	protected void addFile(String path, byte[] content) {
		Dir dir = root;
		String[] parts = path.split("/");
		String p = "";
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i].length() == 0) {
				continue;
			}
			p = p.length() == 0 ? parts[i] : p + "/" + parts[i];
			Object child = dir.children.get(parts[i]);
			if (!(child instanceof Dir)) {
				child = new Dir(parts[i], p);
				dir.children.put(parts[i], child);
			}
			dir = (Dir) child;
		}
		String name = parts[parts.length - 1];
		dir.children.put(name, new Stream(name, p.length() == 0 ? name : p + "/" + name, content));
	}

	public VFileDirectory getRootDirectory() {
		return root;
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
		root = new Dir("", "");
	}

	private abstract class Node {
		final String name;
		final String path;

		Node(String name, String path) {
			this.name = name;
			this.path = path;
		}

		public String getName() {
			return name;
		}

		public String getURI() {
			return path;
		}
	}

	private class Dir extends Node implements VFileDirectory {
		final TreeMap children = new TreeMap();

		Dir(String name, String path) {
			super(name, path);
		}

		public String getFullURI() {
			return path.length() == 0 ? uri + "/" : uri + "/" + path + "/";
		}

		public Iterator getChildren() {
			return children.values().iterator();
		}
	}

	private class Stream extends Node implements VFileStream {
		final byte[] content;

		Stream(String name, String path, byte[] content) {
			super(name, path);
			this.content = content;
		}

		public String getFullURI() {
			return uri + "/" + path;
		}

		public String getType() {
			return name.substring(name.lastIndexOf('.') + 1);
		}

		public InputStream getInputStream() throws ObjectRepoException {
			return new ByteArrayInputStream(content);
		}
	}
}
