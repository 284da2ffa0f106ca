// Stand-in for the outside project-repository library: a project library (zip or jar) read into
// memory with java.util.zip.
package com.tibco.objectrepo.vfile.zipfile;

import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.vfile.memfile.MemVFileFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entry paths are project paths. A library read from a file has the URI "jar:file:...!"; one read
 * from a stream gets a made-up unique URI "zipstream:N".
 */
public class ZipVFileFactory extends MemVFileFactory {

	private static final AtomicInteger streams = new AtomicInteger();

	public ZipVFileFactory(String fileName) throws ObjectRepoException {
		super("jar:" + new File(fileName).getAbsoluteFile().toURI() + "!");
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(fileName))) {
			read(in);
		} catch (IOException e) {
			throw new ObjectRepoException("Cannot read project library " + fileName, e);
		}
	}

	public ZipVFileFactory(ZipInputStream in) throws ObjectRepoException {
		super("zipstream:" + streams.incrementAndGet());
		try {
			read(in);
		} catch (IOException e) {
			throw new ObjectRepoException("Cannot read project library", e);
		}
	}

	private void read(ZipInputStream in) throws IOException {
		byte[] buf = new byte[8192];
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			if (e.isDirectory()) {
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			addFile(e.getName(), out.toByteArray());
		}
	}
}
