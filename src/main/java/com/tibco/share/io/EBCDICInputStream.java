package com.tibco.share.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that reads a byte at a time, using an EBCDIC map
 * to translate the byte to the ASCII range.
 */
public class EBCDICInputStream extends FilterInputStream {
	/**
	 * Wrap the InputStream to perform a EBCDIC translation
	 */
	public EBCDICInputStream(InputStream in) {
		super(in);
	}

	/**
	 * map has 32 entries of eight bytes, covering all 256 byte values. b selects map[b >> 3] and
	 * the byte at bits (7 - (b & 7)) * 8; e.g. 65 uses map[8], bits 48 to 55.
	 */
	public int read() throws IOException {
		int b;
		
		b = this.in.read();
		// A negative value is end of stream and is returned untranslated.
		if (0 > b)
			return b;
		else
			return (int) ((map[b >> 3] >> ((~b & 0x07) << 3)) & 0xFFL);
	}

	public int read(byte[] buf, int offsetIn, int length)
		throws IOException {
		int read;
		
		if (0 > (read = this.in.read(buf, offsetIn, length)))
			return read;

		int i;
		int end = offsetIn + read;
		int symbol;

		// Only the bytes actually read, offsetIn up to offsetIn + read, are translated in place.
		for (i = offsetIn; i < end; i++) {
			// Mask to 0..255 because a Java byte is signed.
			symbol = buf[i] & 0xFF;
			buf[i] =
				(byte) ((map[symbol >> 3] >> ((~symbol & 0x07) << 3)) & 0xFFL);
		}

		return read;
	}

	//////////////////////////////////////////////////////
	// DATA MEMBERS
	//////////////////////////////////////////////////////
	// eight translated bytes per entry, first byte in the highest position
	static final long map[] = {
			283690576495487L, -3840773288770073073L, 1157726455713106113L, 1736640073507347999L,
			-4272859579998922981L, -5421553638725843449L, -3622557950405915644L, -5058722298910605798L,
			2377763733475739270L, -8672598976133321860L, 2774930444731387019L, -8223255005391930454L,
			3256021779695912847L, -9176685484022219201L, -7237052793933604904L, -2422872676450747102L,
			-7106290557988280729L, 7523736722646820849L, -546506291335499920L, 8174779512269542095L,
			-1837904653896485000L, 8753499766336121001L, 6817533919986316460L, -6056396614883741794L,
			8881452796826961479L, 5208958960674382564L, 9028111194104155984L, 5860022689000301464L,
			6698633117434271576L, 6438737766965829861L, 3472611983179986487L, 4051547424348170655L,
		    };
}
