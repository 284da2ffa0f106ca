package com.tibco.pe.dm;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reads bytes coded in dub text
 * from a StringBuffer input.
 */
public final class DubTextInputStream extends InputStream {
	/**
	 * Position of the next character to read.
	 */
	int pos;
	
	/**
	 * Buffer containing the data that will be read
	 */
	StringBuffer buf;
	
	/**
	 * @param text the ASCII dub text from which the byte codes will
	 * 			be read.
	 */
	public DubTextInputStream(StringBuffer text) {
		super();
		buf = text;
		pos = 0;	// Not necessary
	}
	/**
	 * @param text the ASCII dub text from which the byte codes will
	 * 			be read
	 */
	public DubTextInputStream(String text) {
		super();
		buf = new StringBuffer(text.length());
		buf.append(text);
		pos = 0;	// Not necessary
	}
	
	/**
	 * @return int (range [0..255]).
	 * 
	 * @throws IOException 
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		// Convert two dub text bytes into one java byte.
		int c1, c2;

		// Each byte is two chars 'a'..'p', high nibble first. For example, "bc" gives (1 << 4) | 2
		// = 18. End of stream is never signalled with -1; reading past the end throws
		// StringIndexOutOfBoundsException.
		c1 = buf.charAt(pos++) - (int) 'a';
		c2 = buf.charAt(pos++) - (int) 'a';
		return (c1 << 4) | c2;
	}
	
}
