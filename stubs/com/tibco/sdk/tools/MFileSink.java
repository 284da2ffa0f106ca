// Stand-in for the outside adapter kit's rolling log file sink. When a size limit is set and the
// file would pass it, the file rolls over: name.N-1 is dropped, name.i becomes name.i+1 and the
// current file becomes name.1, then a fresh file starts (numFiles counts all of them; with one
// file it just starts over).
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MFileSink extends MSink {

    private final File file;
    private final long sizeLimit;
    private final int numFiles;
    private final int bufferSize;
    private final Charset charset;
    private OutputStream out;
    private long size;

    public MFileSink(MComponentRegistry registry, String name, String fileName, int sizeLimit, int numFiles,
            boolean append) throws IOException {
        this(registry, name, fileName, sizeLimit, numFiles, 0, null, append);
    }

    /**
     * @param sizeLimit  bytes per file; 0 or less never rolls
     * @param bufferSize bytes held before writing; 0 writes every line at once
     * @param encoding   character set of the file; null for the platform's
     */
    public MFileSink(MComponentRegistry registry, String name, String fileName, int sizeLimit, int numFiles,
            int bufferSize, String encoding, boolean append) throws IOException {
        super(registry, name);
        this.file = new File(fileName);
        this.sizeLimit = sizeLimit;
        this.numFiles = numFiles;
        this.bufferSize = bufferSize;
        this.charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        open(append);
    }

    private void open(boolean append) throws IOException {
        size = append ? file.length() : 0;
        OutputStream fos = new FileOutputStream(file, append);
        out = bufferSize > 0 ? new BufferedOutputStream(fos, bufferSize) : fos;
    }

    private void roll() throws IOException {
        out.close();
        String path = file.getPath();
        if (numFiles > 1) {
            new File(path + "." + (numFiles - 1)).delete();
            for (int i = numFiles - 2; i >= 1; i--) {
                new File(path + "." + i).renameTo(new File(path + "." + (i + 1)));
            }
            file.renameTo(new File(path + ".1"));
        }
        open(false);
    }

    @Override
    synchronized void write(String line) {
        if (out == null) {
            return;
        }
        byte[] b = (line + System.lineSeparator()).getBytes(charset);
        try {
            if (sizeLimit > 0 && size > 0 && size + b.length > sizeLimit) {
                roll();
            }
            out.write(b);
            size += b.length;
        } catch (IOException e) {
            System.err.println("Cannot write trace file " + file + ": " + e);
        }
    }

    @Override
    public synchronized void flushSink() {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("Cannot write trace file " + file + ": " + e);
        }
    }

    /** Writes out what is held and closes the file; later lines are dropped. */
    @Override
    public synchronized void closeSink() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            System.err.println("Cannot close trace file " + file + ": " + e);
        }
        out = null;
    }
}
