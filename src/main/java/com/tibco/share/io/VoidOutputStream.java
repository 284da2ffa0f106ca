package com.tibco.share.io;

import java.io.OutputStream;

/**
 * An OutputStream that discards everything written to it.
 */
public class VoidOutputStream extends OutputStream {
  public void write(int b) {
  }

  public void write(byte[] b, int off, int len) {
  }
}
