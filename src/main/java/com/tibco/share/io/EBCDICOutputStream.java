package com.tibco.share.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * An OutputStream that writes a byte at a time, using an ASCII map
 * to translate the byte to the EBCDIC range.
 */
public class EBCDICOutputStream extends FilterOutputStream {
	/**
	 * Wrap the OutputStream to perform an ASCII to EBCDIC translation
	 */
	public EBCDICOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * FilterOutputStream's array writes call this once per byte, so they are translated too.
	 */
	public void write(int i) throws IOException {
		// Only the low 8 bits of i choose the entry; e.g. 0x141 is treated as 0x41: map[8], bits
		// 48 to 55.
		out.write((int) ((map[(i & 0xFF) >> 3] >> ((~i & 0x07) << 3)) & 0xFFL));
	}
	
          
	//////////////////////////////////////////////////////
	// DATA MEMBERS
	//////////////////////////////////////////////////////
	// eight translated bytes per entry, first byte in the highest position
	static final long map[] = {
			283687810575919L, 1586715173095017999L, 1157726453035250214L, 1736488568535981599L,
			4637158934122877053L, 5574713405633219425L, -1084818905618843913L, -506238937673601425L,
			8989680477283927751L, -3978418092377844266L, -2893323192076278298L, -1735880667507740563L,
			8755422651960624775L, -8608189154014751338L, -7523094253713185370L, -6365651429850308345L,
			7556003619859089224L, 5932177868264596327L, 8186592820804312029L, -2311194947803365377L,
			4996126815747152539L, -6075532125339481461L, 3110871480622473828L, -5460560447918132700L,
			2456477228040078950L, 1888424660567079583L, -8310141372211759754L, 8584728490415913019L,
			-1271726013127090034L, -5836951000603312962L, -3850828671930211939L, -8017054008555717055L,
			};
}
