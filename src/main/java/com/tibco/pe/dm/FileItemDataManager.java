/*
 * Keeps a mapping from item strings to group names entirely in the file system: each item is a
 * one-byte marker file inside parentDir/<version>/<group>, named by an escaped form of the item.
 * init chooses the root and the current version directory and can wipe every stored version first;
 * setVersion later switches that directory. Group lookups and item listings scan the group
 * directories rather than any in-memory index. A null group is stored as the "_null" directory.
 */
package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class FileItemDataManager implements ItemDataManager {

	/**
	 * Current version directory, parentDir/<version>; every item operation works inside it, so
	 * init or setVersion must run first.
	 */
	File dir;
	File parentDir;
	long version;

	/**
	 * Directory used in place of a null group, so a null group and "_null" share one directory.
	 */
	static final String NULL_GROUP = "_null";

	public FileItemDataManager() {
	}

	/**
	 * Without a "Directory" property the root is db/<category>, relative to the working directory.
	 * With clean true, every version under the root is deleted before the current version
	 * directory is created again.
	 */
	public void init(String category, EngineProperties props, long version, boolean clean) throws Exception {

		String directory = props.getFilename("Directory");
		if (null == directory) {
			parentDir = new File("db" + File.separator + category);
		}
		else {
			parentDir = new File(directory);
		}

		this.version = version;

		dir = new File(parentDir, Long.toString(version));

		if (clean) {
			deleteAll();
		}

		dir.mkdirs();
	}

	/**
	 * Membership is a one-byte file named by the escaped item; setting the same pair again
	 * rewrites that file. Setting an item under a second group leaves the first marker in place,
	 * so the item is then in both groups.
	 */
	public void setGroup(String item, String group) throws Exception {
		FileOutputStream fos;
		File file;

		if (null == group) {
			group = NULL_GROUP;
		}

		File groupDir = new File(dir, group);
		if (!groupDir.exists()) {
			groupDir.mkdirs();
		}

		file = new File(groupDir, convert(item));
		fos = new FileOutputStream(file);
		try {
			fos.write(0);
		}
		finally {
			fos.close();
		}
	}

	/**
	 * Returns the first group directory, scanning the listing in reverse, that holds the item's
	 * file; items stored with a null group come back as "_null", not null.
	 */
	public String getGroup(String item) throws Exception {

		String[] dirNames = dir.list();
		if (null == dirNames) {
			return null;
		}

		File groupDir;
		File file;
		String name;

		name = convert(item);
		for (int i = dirNames.length - 1; 0 <= i; i--) {
			groupDir = new File(dir, dirNames[i]);
			file = new File(groupDir, name);
			if (file.exists()) {
				return dirNames[i];
			}
		}

		return null;
	}

	/**
	 * Moves the marker file by rename. Returns false when oldGroup has no such item or the rename
	 * reports failure; the catch rethrows only while the old file still exists.
	 */
	public boolean changeGroup(String item, String oldGroup, String group) throws Exception {

		if (null == group) {
			group = NULL_GROUP;
		}
		if (null == oldGroup) {
			oldGroup = NULL_GROUP;
		}

		File groupDir;
		File oldGroupDir;

		groupDir = new File(dir, group);

		String name = convert(item);

		File finalFile = new File(groupDir, name);
		File oldFile = null;

		oldGroupDir = new File(dir, oldGroup);
		oldFile = new File(oldGroupDir, name);

		if (oldFile.exists()) {

			if (!groupDir.exists()) {
				groupDir.mkdirs();
			}

			try {
				return new File(oldGroupDir, name).renameTo(finalFile);
			}
			catch (Exception e) {
				if (oldFile.exists()) {
					throw e;
				}
				else {
					return false;
				}
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Returns null when the group directory is missing; names are unescaped in place, e.g.
	 * "a%sb%%" becomes "a/b%".
	 */
	public String[] allItems(String group) throws Exception {
		if (null == group) {
			group = NULL_GROUP;
		}
		String[] items = new File(dir, group).list();
		if (null != items) {
			String name;
			for (int i = items.length - 1; 0 <= i; i--) {
				name = items[i];
				items[i] = deconvert(name);
			}
		}
		return items;
	}

	/**
	 * Collects the items of every group, so an item in two groups appears twice; returns null
	 * rather than an empty array when nothing is found.
	 */
	public String[] allItems() throws Exception {
		Vector v = new Vector();
		String[] dirNames = dir.list();
		if (null == dirNames) {
			return null;
		}
		String[] items;
		int i, j;
		for (i = dirNames.length - 1; 0 <= i; i--) {
			items = allItems(dirNames[i]);
			if (null != items) {
				for (j = items.length - 1; 0 <= j; j--) {
					v.addElement(items[j]);
				}
			}
		}
		i = v.size();
		if (0 >= i) {
			return null;
		}

		items = new String[i];
		v.copyInto(items);
		return items;
	}

	/**
	 * Only switches the current directory; files of the previous version stay until deleteVersion
	 * or deleteAll.
	 */
	public void setVersion(long version) throws Exception {
		this.version = version;

		dir = new File(parentDir, Long.toString(version));
		dir.mkdirs();
	}

	public long getVersion() {
		return version;
	}

	public void deleteVersion(long version) throws Exception {

		File dir;

		dir = new File(parentDir, Long.toString(version));
		deleteVersionDir(dir);
	}

	/**
	 * Deletes exactly two levels: marker files, then each group directory, then the version
	 * directory; delete results are ignored.
	 */
	private void deleteVersionDir(File dir) throws Exception {

		String[] dirNames;
		String[] items;
		File groupDir;

		dirNames = dir.list();
		if (null != dirNames) {
			for (int i = dirNames.length - 1; 0 <= i; i--) {
				groupDir = new File(dir, dirNames[i]);
				items = groupDir.list();
				if (null != items) {
					for (int j = items.length - 1; 0 <= j; j--) {
						new File(groupDir, items[j]).delete();
					}
				}
				groupDir.delete();
			}
		}

		dir.delete();
	}

	/**
	 * Treats every entry under the root as a version directory, whatever its name.
	 */
	public void deleteAll() throws Exception {

		String[] dirNames = parentDir.list();
		if (null != dirNames) {
			for (int i = dirNames.length - 1; 0 <= i; i--) {
				deleteVersionDir(new File(parentDir, dirNames[i]));
			}
		}
	}

	/**
	 * Escapes path separators so an item is one file name; '%' is doubled first so the later
	 * escapes stay unambiguous. Example: "a/b%" becomes "a/b%%" and then "a%sb%%".
	 */
	private String convert(String item) {
		String result = null;

		result = replaceAll(item, "%", "%%");
		result = replaceAll(result, "/", "%s");
		result = replaceAll(result, "\\", "%b");

		return result;
	}

	private String deconvert(String filename) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// A trailing lone '%' and unknown pairs such as "%x" are copied unchanged.
			if ('%' == c && i + 1 < filename.length()) {
				char next = filename.charAt(++i);
				if ('b' == next) {
					result.append('\\');
				}
				else if ('s' == next) {
					result.append('/');
				}
				else if ('%' == next) {
					result.append('%');
				}
				else {
					result.append(c).append(next);
				}
			}
			else {
				result.append(c);
			}
		}

		return result.toString();
	}

	/**
	 * Replaces non-overlapping occurrences from left to right; returns s itself when from does not
	 * occur.
	 */
	private String replaceAll(String s, String from, String to) {

		int index = s.indexOf(from);

		if (index < 0) {
			return s;
		}

		int startIndex = 0;
		StringBuffer result = new StringBuffer();
		while (index > -1) {
			result.append(s.substring(startIndex, index));
			result.append(to);
			startIndex = index + from.length();

			index = s.indexOf(from, startIndex);
		}

		result.append(s.substring(startIndex));
		return result.toString();
	}
}
