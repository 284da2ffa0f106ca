/*
 * Stores job checkpoints as serialized files at dir/<group>/<jid>.job, with .old, .new and .xjob
 * siblings for the previous checkpoint, a temporary write and a preserved failed job. prepare does
 * the whole write: it moves the current .job aside to .old, writes a new one (through .new when
 * best-effort sync is on), checks the duplicate key through verify, then drops the .old; rollback
 * and validateGroup restore .old files. Duplicate keys live as .key files holding "jid:key" in a
 * sibling "_dupkeys" directory, guarded by synchronizing on dupKeyDir. Loading, listing and group
 * methods work from directory listings and parse jids from file names.
 */
package com.tibco.pe.dm;

import com.tibco.pe.core.DuplicateException;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JidGroup;
import com.tibco.pe.core.JobData;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.Reminder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Vector;

public class FileJobDataManager implements JobDataManager {

	static final String FINAL_SUFFIX = ".job";
	static final String PREPARE_SUFFIX = ".new";
	static final String ARCHIVE_SUFFIX = ".old";
	/**
	 * Length of ".job", 4; ".old" has the same length, so validateGroup reuses it to strip ".old"
	 * names.
	 */
	static final int SUFFIX_LENGTH = FINAL_SUFFIX.length();
	static final String FAILED_SUFFIX = ".xjob";
	
	/**
	 * Length of ".xjob", 5, used by groupJobs to strip failed-job suffixes.
	 */
	static final int FAILED_SUFFIX_LENTGH = FAILED_SUFFIX.length();

	static final String NULL_GROUP = "_null";

	/**
	 * Root of the checkpoint tree; each subdirectory is a group holding that group's job files.
	 */
	File dir;
	File dupKeyDir;

	// dup key entry timeout in minutes
	int dupKeyTimeout = 30;
	boolean useDupKey = true;
	Reminder rem = null;

	/**
	 * Serializes group directory creation between threads in prepare and changeGroup.
	 */
	Object groupDirLock = new Object();

	static final boolean Debug = false;

	/**
	 * When set from Checkpoint.Force.Failure1/2/3, prepare exits the process after writing a
	 * checkpoint or before removing the .old copy, and delete throws before removing anything.
	 */
	static boolean ForceFailure1 = false;
	static boolean ForceFailure2 = false;
	static boolean ForceFailure3 = false;

	/**
	 * Written as the first int of each checkpoint file; load rejects any file whose value differs.
	 */
	final static int formatVersion = 1;

	public FileJobDataManager() {
	}

	/**
	 * dupKeyDir is the checkpoint directory path plus "_dupkeys", e.g. db/jdb_dupkeys by default.
	 * The cleanup period defaults to a third of the timeout rounded up: a 30-minute timeout gives
	 * (30+2)/3 = 10 minutes, 600000 ms. The FileDupKeyDeleter reminder is created only when the
	 * timeout is above zero. The force-failure flags are static, so the last init sets them for
	 * every instance.
	 */
	public void init(EngineProperties props) throws Exception {

		String directory = props.getFilename("Directory");
		if (null == directory) {
			dir = new File("db" + File.separator + "jdb");
		}
		else {
			dir = new File(directory);
		}

		useDupKey = Engine.props.getBoolean("bw.engine.dupKey.enabled", true);
		if (useDupKey) {
			dupKeyDir = new File((null == directory ? dir.getPath() : directory) + "_dupkeys");

			if (!dupKeyDir.exists()) {
				dupKeyDir.mkdirs();
			}

			dupKeyTimeout = Engine.props.getInt("bw.engine.dupKey.timeout.minutes", 30);
			int cleanupPeriod = Engine.props.getInt("bw.engine.dupKey.pollPeriod.minutes", (dupKeyTimeout+2) / 3);
			
			cleanupPeriod *= 60000;
			
			if (dupKeyTimeout > 0) {
				rem = new Reminder(System.currentTimeMillis() + 1000, cleanupPeriod, Integer.MAX_VALUE,
					new FileDupKeyDeleter(this), JobPool.reminderQ);
				rem.setKey("DupKeyDeleter");
			}
		}

		ForceFailure1 = Engine.props.getBoolean("Checkpoint.Force.Failure1", false);
		ForceFailure2 = Engine.props.getBoolean("Checkpoint.Force.Failure2", false);
		ForceFailure3 = Engine.props.getBoolean("Checkpoint.Force.Failure3", false);
	}

	public void reinit() throws Exception {
	}

	public Object prepare(JobData jd, String dup, Object closure) throws Throwable {

		// Read on every call; when on, data first goes to <jid>.new and is renamed to .job after
		// an explicit flush and close.
		boolean useSync = PluginProperties.getBoolean("bw.engine.checkpoint.file.besteffortsync", false);
		// Sets a null group to "_null" on the JobData itself, so jobFile and later calls see the
		// same directory.
		if (null == jd.group) {
			jd.group = NULL_GROUP;
		}

		File oldFile = jobFile(jd, ARCHIVE_SUFFIX);
		File groupDir = new File(dir, jd.group);
		File finalFile = jobFile(jd, FINAL_SUFFIX);
		File tempFile = null;
		if (useSync) {
			tempFile = jobFile(jd, PREPARE_SUFFIX);
		}

		if (!groupDir.exists()) {
			synchronized (groupDirLock) {
				groupDir.mkdirs();
			}
		}

		boolean removeOld = false;
		// The existing checkpoint is kept as .old until the new one and its duplicate key are in
		// place; removeOld records that there is something to restore.
		if (finalFile.exists()) {
			finalFile.renameTo(oldFile);
			removeOld = true;
		}

		FileOutputStream fos = null;
		try {

			if (useSync) {
				fos = new FileOutputStream(tempFile);

			}
			else {
				fos = new FileOutputStream(finalFile);
			}

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			// File layout is the format version int followed by the serialized JobData.
			oos.writeInt(formatVersion);
			oos.writeObject(jd);

			if (ForceFailure1) {
				System.exit(-1);
			}

			if (useSync) {
				oos.flush();
			}
			oos.close();

			if (useSync) {
				tempFile.renameTo(finalFile);
			}
		}
		catch (Throwable t) {
			// On any write failure the stream is closed and the previous checkpoint restored from
			// .old if one was moved aside; otherwise partial files are removed. The original
			// throwable is then rethrown.
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
			if (removeOld) {
				rollback(jd, closure);
			}
			else {
				if (finalFile.exists()) {
					finalFile.delete();
				}
				if (useSync) {
					if (tempFile.exists()) {
						tempFile.delete();
					}
					oldFile.renameTo(finalFile);
				}
			}
			throw t;
		}

		// The duplicate check runs after the job file is written, because verify removes that file
		// again when the key belongs to another job, and before the .old copy goes, so that its
		// rollback can restore the previous checkpoint.
		if (useDupKey && dup != null) {
			verify(jd, dup, closure);
		}

		// The previous checkpoint is discarded only after both the write and the duplicate check
		// have succeeded.
		if (removeOld) {
			if (ForceFailure2) {
				System.exit(-1);
			}
			oldFile.delete();
		}

		return closure;
	}

	public void commit(JobData jd, String dup, Object closure) throws Exception {

		// Nothing to do, everything was done on prepare() for consistancy

	}

	/**
	 * A non-empty key file owned by another jid makes this call delete the new .job, restore .old
	 * through rollback and throw DuplicateException. A key owned by the same jid is accepted, so a
	 * job can checkpoint repeatedly under one key. Otherwise a new key file is written, and
	 * removed again if writing fails. Example: jid 42 with key "order7" writes "42:order7" into
	 * order7.key.
	 */
	public void verify(JobData jd, String dup, Object closure) throws Throwable {
		File dupFile;
		FileInputStream fis;
		FileOutputStream fos = null;
		BufferedInputStream bis;
		ObjectInputStream ois;
		BufferedOutputStream bos;
		ObjectOutputStream oos;

		File finalFile = jobFile(jd, FINAL_SUFFIX);

		if (useDupKey && dup != null) {
			String dupFileName = deriveDupFilename(dup);

			String content;
			dupFile = new File(dupKeyDir, dupFileName + ".key");

			long savedJid = -1;
			synchronized (dupKeyDir) {
				if (dupFile.exists() && dupFile.length() > 0) {
					fis = new FileInputStream(dupFile);
					try {
						bis = new BufferedInputStream(fis);
						ois = new ObjectInputStream(bis);

						content = ois.readUTF();

						// Only the text before the first ':' is compared, so keys that contain ':'
						// still parse.
						savedJid = Long.parseLong(content.substring(0, content.indexOf(':')));
						ois.close();
					}
					finally {
						fis.close();
					}

					if (savedJid != jd.jid) {
						finalFile.delete();
						rollback(jd, closure);
						throw new DuplicateException(savedJid, dup);
					}
				}
				else {
					try {
						fos = new FileOutputStream(dupFile);
						bos = new BufferedOutputStream(fos);
						oos = new ObjectOutputStream(bos);
						content = String.valueOf(jd.jid) + ":" + dup;
						oos.writeUTF(content);
						oos.close();
					}
					catch (Throwable t) {
						if (fos != null) {
							try {
								fos.close();
							}
							catch (Exception e) {
							}
						}
						if (dupFile.exists()) {
							dupFile.delete();
						}
						throw t;
					}
				}
			}
		}
	}

	/**
	 * Restores <jid>.old over <jid>.job; does nothing when no .old exists, leaving the current
	 * .job in place.
	 */
	public void rollback(JobData jd, Object closure) throws Exception {
		File oldFile = jobFile(jd, ARCHIVE_SUFFIX);
		File finalFile = jobFile(jd, FINAL_SUFFIX);
		if (oldFile.exists()) {
			if (finalFile.exists()) {
				finalFile.delete();
			}
			oldFile.renameTo(finalFile);
		}

	}

	/**
	 * Same restore as the public rollback, but from a group directory and a bare jid name, as
	 * validateGroup supplies them.
	 */
	private void rollback(File groupDir, String fileName) {
		File oldFile = new File(groupDir, fileName + ARCHIVE_SUFFIX);
		File finalFile = new File(groupDir, fileName + FINAL_SUFFIX);
		if (oldFile.exists()) {
			if (finalFile.exists()) {
				finalFile.delete();
			}

			oldFile.renameTo(finalFile);
		}
	}

	/**
	 * With normal false the preserved .xjob file is removed instead of the .job file.
	 */
	public void delete(long jid, String group, String dupKey, boolean normal) throws Exception {

		File groupDir;
		File file;

		if (null == group) {
			group = NULL_GROUP;
		}

		String suffix = FINAL_SUFFIX;
		if (!normal) {
			suffix = FAILED_SUFFIX;
		}

		if (ForceFailure3) {
			throw new Exception("checkpoint delete failed, ForceFailure3");
		}

		groupDir = new File(dir, group);
		file = new File(groupDir, Long.toString(jid) + suffix);

		if (file.exists()) {
			file.delete();
		}

		// The key file is found by the same derived name verify used, under the same lock.
		if (useDupKey) {
			File dupFile = new File(dupKeyDir, deriveDupFilename(dupKey) + ".key");
			synchronized (dupKeyDir) {
				if (dupFile.exists()) {
					if (dupKeyTimeout == 0) {
						dupFile.delete();
					}
					else {
						// Unless the timeout is 0, the key file is kept (marked read-only) so the
						// same key is still rejected as a duplicate after the job ends. Its time
						// is the job's end, from which the deleter counts the timeout.
						dupFile.setLastModified(System.currentTimeMillis());
						dupFile.setReadOnly();
					}
				}
			}
		}
	}

	/**
	 * Checks only the normal .job file; a preserved .xjob does not count.
	 */
	public boolean exists(long jid, String group) {
		if (null == group) {
			group = NULL_GROUP;
		}
		File groupDir = new File(dir, group);
		File file = new File(groupDir, Long.toString(jid) + FINAL_SUFFIX);

		return file.exists();
	}

	/**
	 * Creates the target group directory even when no move follows. Returns true when the file is
	 * already in group, and false when oldGroup has no such file. A failed rename becomes an
	 * exception, rethrown only if the source still exists.
	 */
	public boolean changeGroup(long jid, String oldGroup, String group) throws Exception {

		String fileName = Long.toString(jid) + FINAL_SUFFIX;

		if (null == group) {
			group = NULL_GROUP;
		}
		if (null == oldGroup) {
			oldGroup = NULL_GROUP;
		}

		File oldFile = null;
		File groupDir = new File(dir, group);
		if (!groupDir.exists()) {
			synchronized (groupDirLock) {
				groupDir.mkdirs();
			}
		}

		File finalFile = new File(groupDir, fileName);

		if (finalFile.exists() && oldGroup.equals(group)) {
			// No need to change, already the same
			return true;
		}
		else {
			File oldGroupDir = new File(dir, oldGroup);
			oldFile = new File(oldGroupDir, fileName);

			if (oldFile.exists()) {

				try {
					if (!oldFile.renameTo(finalFile)) {
						throw new Exception("Could not move checkpoint file " + oldFile + " to " + finalFile);
					}
					return true;
				}
				catch (Exception e) {
					// If an exception is thrown
					// we need to know if the file is still there so
					// that we can either retry or give the exception
					// to the writer of the engine
					if (oldFile.exists()) {
						throw e;
					}
					else {
						// the file disappeared
						// without modifying anything return false
						return false;
					}
				}
			}
			else {
				// Non-existing file cannot have their group changed
				return false;
			}
		}
	}

	/**
	 * The returned JobData's group is set to the directory it was read from, so a null group comes
	 * back as "_null". A missing file surfaces as FileNotFoundException from the stream
	 * constructor.
	 */
	public JobData load(long jid, String group, boolean normal) throws Exception {
		FileInputStream fis;
		BufferedInputStream bis;
		ObjectInputStream ois;
		JobData jd;

		String suffix = FINAL_SUFFIX;
		if (!normal) {
			suffix = FAILED_SUFFIX;
		}
		if (null == group) {
			group = NULL_GROUP;
		}
		File groupDir = new File(dir, group);
		File file = new File(groupDir, Long.toString(jid) + suffix);

		fis = new FileInputStream(file);
		try {
			bis = new BufferedInputStream(fis);
			ois = new ObjectInputStream(bis);

			int version = ois.readInt();
			if (formatVersion != version) {
				throw new Exception("File version mismatch");
			}

			if ((Engine.DEBUG_TRACER != null) && Engine.isDebugTracing()) {
				Engine.DEBUG_TRACER.println("Loading checkpointed process from " + file);
			}

			jd = (JobData) ois.readObject();
			jd.group = group;

			ois.close();
		}
		finally {
			fis.close();
		}

		return jd;
	}

	/**
	 * Returns null when the root cannot be listed, but an empty array when no .job files exist. A
	 * failed load or a .job name that is not a number aborts the whole call.
	 */
	public JobData[] loadAllJobs() throws Exception {
		Vector v = new Vector();
		String[] dirNames;
		String[] files;
		File groupDir;
		String fileName;
		long jid;

		dirNames = dir.list();
		if (null == dirNames) {
			return null;
		}

		String group;
		for (int i = dirNames.length - 1; 0 <= i; i--) {
			group = dirNames[i];
			groupDir = new File(dir, group);
			files = groupDir.list();
			if (null != files) {
				for (int j = files.length - 1; 0 <= j; j--) {
					fileName = files[j];
					if (fileName.endsWith(FINAL_SUFFIX)) {
						// Example: "1234.job" has length 8; removing 4 characters leaves "1234".
						jid = Long.parseLong(fileName.substring(0, fileName.length() - SUFFIX_LENGTH));
						v.addElement(load(jid, group, true));
					}
				}
			}
		}
		int cnt;
		cnt = v.size();
		JobData[] jobs = new JobData[cnt];
		v.copyInto(jobs);
		return jobs;
	}

	/**
	 * Unlike loadAllJobs, a file removed between listing and loading is skipped; returns null
	 * rather than an empty array when nothing loads.
	 */
	public JobData[] loadGroup(String group) throws Exception {
		if (null == group) {
			group = NULL_GROUP;
		}

		Vector v = new Vector();
		File groupDir = new File(dir, group);
		String[] files = groupDir.list();
		if (null != files) {
			int cnt = files.length;
			if (0 != cnt) {
				String fileName;
				long jid;

				for (int i = 0; i < cnt; i++) {
					fileName = files[i];
					if (fileName.endsWith(FINAL_SUFFIX)) {
						try {
							jid = Long.parseLong(fileName.substring(0, fileName.length() - SUFFIX_LENGTH));
							v.addElement(load(jid, group, true));
						}
						catch (FileNotFoundException e) {
							// File got deleted after list()
							// but before load() - ignore it.
							// This allows load to reliably
							// delete files during processing.
						}
					}
				}

				cnt = v.size();
				if (0 == cnt) {
					return null;
				}

				JobData[] jobs = new JobData[cnt];
				v.copyInto(jobs);
				return jobs;
			}
		}
		return null;
	}

	/**
	 * Undoes prepare calls that stopped before their .old file was deleted. Example: "42.old"
	 * yields "42", and 42.old then replaces any 42.job.
	 */
	public void validateGroup(String group) throws Exception {
		if (null == group) {
			group = NULL_GROUP;
		}

		File groupDir = new File(dir, group);
		String[] files = groupDir.list();
		if (null != files) {
			int cnt = files.length;
			if (0 != cnt) {
				for (int i = 0; i < cnt; i++) {
					String fileName = files[i];
					if (fileName.endsWith(ARCHIVE_SUFFIX)) {
						rollback(groupDir, fileName.substring(0, fileName.length() - SUFFIX_LENGTH));
					}
				}
			}
		}
	}

	/**
	 * Moves the checkpoint to .xjob, replacing an earlier preserved copy, so the normal load and
	 * list methods no longer see it; recover moves it back.
	 */
	public void preserve(long jid, String group) throws Exception {

		File newFile;

		if (null == group) {
			group = NULL_GROUP;
		}

		File groupDir = new File(dir, group);
		File file = new File(groupDir, Long.toString(jid) + FINAL_SUFFIX);

		if (file.exists()) {
			newFile = new File(groupDir, Long.toString(jid) + FAILED_SUFFIX);

			if (newFile.exists()) {
				newFile.delete();
			}

			file.renameTo(newFile);
		}
	}

	/**
	 * Reverse of preserve; the rename result is ignored, and unlike the other methods the group is
	 * used as given.
	 */
	public void recover(long jid, String group) throws Exception {

		File groupDir = new File(dir, group);
		File xjobFile = new File(groupDir, Long.toString(jid) + FAILED_SUFFIX);
		File jobFile = new File(groupDir, Long.toString(jid) + FINAL_SUFFIX);

		xjobFile.renameTo(jobFile);

	}

	/**
	 * Example: with normal false, "17.xjob" (7 characters) minus 5 gives jid 17. Matches are
	 * gathered in tmp, sized by the full listing, then copied to an exact-size array; null when
	 * none match.
	 */
	public long[] groupJobs(String group, boolean normal) throws Exception {
		if (null == group) {
			group = NULL_GROUP;
		}

		
		String suffix = FINAL_SUFFIX;
		int suffixLength = SUFFIX_LENGTH;

		if (!normal) {
			suffix = FAILED_SUFFIX;
			suffixLength = FAILED_SUFFIX_LENTGH;
		}

		File groupDir = new File(dir, group);

		String[] files = groupDir.list();
		if (null != files) {
			int cnt = files.length;
			if (0 != cnt) {
				int matchCnt = 0;
				long[] tmp = new long[cnt];
				String fileName;

				for (int i = 0; i < cnt; i++) {
					fileName = files[i];
					if (fileName.endsWith(suffix)) {
						tmp[matchCnt++] = Long.parseLong(fileName.substring(0, fileName.length() - suffixLength));
					}
				}

				if (0 == matchCnt) {
					return null;
				}

				long[] jids = new long[matchCnt];
				for (int i = 0; i < matchCnt; i++) {
					jids[i] = tmp[i];
				}

				return jids;
			}
		}
		return null;
	}

	/**
	 * Same traversal as loadAllJobs, but returns jid/group pairs without deserializing any file.
	 */
	public JidGroup[] groupAllJobs() throws Exception {
		Vector v = new Vector();
		String[] dirNames;
		String[] files;
		File groupDir;
		String fileName;
		long jid;

		dirNames = dir.list();
		if (null == dirNames) {
			return null;
		}

		String group;
		for (int i = dirNames.length - 1; 0 <= i; i--) {
			group = dirNames[i];
			groupDir = new File(dir, group);
			files = groupDir.list();
			if (null != files) {
				for (int j = files.length - 1; 0 <= j; j--) {
					fileName = files[j];
					if (fileName.endsWith(FINAL_SUFFIX)) {
						jid = Long.parseLong(fileName.substring(0, fileName.length() - SUFFIX_LENGTH));
						v.addElement(new JidGroup(jid, group));
					}
				}
			}
		}
		int cnt;
		cnt = v.size();
		JidGroup[] jobs = new JidGroup[cnt];
		v.copyInto(jobs);
		return jobs;
	}

	/**
	 * Removes every group directory that is empty or cannot be listed, except safeGroup; groups
	 * that still hold files stay.
	 */
	public void cleanup(String safeGroup) throws Exception {

		String[] dirNames;
		String[] files;
		File groupDir;
		// This local dir shadows the field, hence this.dir for the root below.
		String dir;

		dirNames = this.dir.list();
		if (null == dirNames) {
			return;
		}

		for (int i = dirNames.length - 1; 0 <= i; i--) {
			dir = dirNames[i];
			if (null == safeGroup || !safeGroup.equals(dir)) {
				groupDir = new File(this.dir, dir);
				if ((null == (files = groupDir.list())) || 0 == files.length) {
					groupDir.delete();
				}
			}
		}

	}

	/**
	 * Deletes every file in the named group, whatever its suffix, and then its directory.
	 */
	public void cleanupGroup(String group) throws Exception {

		if (null == group) {
			group = NULL_GROUP;
		}

		String[] subdirNames = dir.list();
		if (null != subdirNames) {
			for (int i = subdirNames.length - 1; 0 <= i; i--) {
				String subdirName = subdirNames[i];
				if (group.equals(subdirName)) {
					File groupDir = new File(dir, subdirName);
					String[] fileNames = groupDir.list();
					for (int j = fileNames.length - 1; 0 <= j; j--) {
						String fileName = fileNames[j];
						File file = new File(groupDir, fileName);
						file.delete();
					}
					groupDir.delete();
				}
			}
		}

	}

	/**
	 * Deletes only zero-length .key files; filled key files are left alone here.
	 */
	public void purgeDupKeyEntries() throws Exception {
		if (useDupKey) {

			String fileName;
			File file;
			String[] files = dupKeyDir.list();
			if (files != null) {
				for (int i = files.length - 1; 0 <= i; i--) {
					fileName = files[i];
					if (fileName.endsWith(".key")) {
						file = new File(dupKeyDir, fileName);
						if (file.length() == 0) {
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Two hex digits per byte: Integer.toHexString of a negative byte gives eight digits, e.g.
	 * -128 gives "ffffff80", so only the last two are kept, and 5 gives "5", padded to "05". A
	 * newline follows every 32 bytes.
	 */
	private String dumpBytes(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i % 32 == 0 && i != 0) {
				sb.append("\n");
			}
			String s = Integer.toHexString(bytes[i]);
			if (s.length() < 2) {
				s = "0" + s;
			}
			if (s.length() > 2) {
				s = s.substring(s.length() - 2);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Keys under 32 characters stay readable: the characters /\:*?"<>| and control characters
	 * become '_', e.g. "a/b:c" gives "a_b_c". Longer keys become the 32-digit hex MD5 of their
	 * bytes in the platform default charset, a fixed-length name. null or empty is returned
	 * unchanged.
	 */
	private String deriveDupFilename(String dup) throws Exception {

		if (dup == null || dup.length() == 0) {
			return dup;
		}

		if (dup.length() < 32) {
			String sanitized = dup.replace('/', '_').replace('\\', '_').replace(':', '_').replace('*', '_').replace('?',
					'_').replace('"', '_').replace('<', '_').replace('>', '_').replace('|', '_');

			char[] srcChars = sanitized.toCharArray();
			if (srcChars != null) {
				char[] dstChars = new char[srcChars.length];
				// i and j always advance together, so each character maps to one output position
				// and the length is preserved.
				for (int i = 0, j = 0; i < srcChars.length; i++, j++) {
					if (!Character.isISOControl(srcChars[i])) {
						dstChars[j] = srcChars[i];
					}
					else {
						// replace control characters such as CR/LF
						dstChars[j] = '_';
					}
				}
				return new String(dstChars);
			}
			return sanitized;
		}

		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes = dup.getBytes();
		byte[] digest = md.digest(bytes);

		return dumpBytes(digest);
	}

	/**
	 * Relies on jd.group being non-null; prepare sets it before using this.
	 */
	final File jobFile(JobData jd, String suffix) {
		File groupDir = new File(dir, jd.group);
		return new File(groupDir, Long.toString(jd.jid) + suffix);

	}
}
