package com.tibco.pe.dm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream which exposes the results written to it as dub text
 * through <code>getAsString</code>.  All <code>write</code> methods other
 * than <code>write(int)</code> inherit their implementations.
 */
public final class DubTextOutputStream extends OutputStream {
	StringBuffer buf;
	
	public DubTextOutputStream() {
		super();
		buf = new StringBuffer();
	}

	/**
	 * @param b the byte to write
	 * @throws IOException 
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		// Write each java byte out as two dub text bytes.
		b = 0xff & b;
		// The mask keeps each nibble in 0..15, so the chars stay within 'a'..'p'. For example, -1
		// becomes 255 and is written as "pp".
		buf.append((char) ('a' + (b >> 4)));
		buf.append((char) ('a' + (b & 0x0f)));
	}
	
	/**
	 * @return the dub text written so far
	 */
	public String getAsString() {
		return new String(buf);
	}
}
