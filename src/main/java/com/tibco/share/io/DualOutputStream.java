package com.tibco.share.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream class that is just like the standard Java
 * OutputStream class except that it writes to TWO OutputStreams.
 * It combines two OutputStreams into one, so that everytime you
 * write to the DualOutputStream it in the end writes to both
 * the OutputStreams.
 */
public class DualOutputStream extends OutputStream {
  /**
   * Either stream may be null, and every method then skips it. stream1 is always called first, so
   * an exception from it means stream2 never gets that call.
   */
  public OutputStream stream1;
  public OutputStream stream2;

  /**
   * Create a new DualOutputStream which combines two OutputStreams
   * into one OutputStream.
   *
   * @param _stream1  The first output stream to write to
   * @param _stream2  The second output stream to write to
   */
  public DualOutputStream(OutputStream _stream1,OutputStream _stream2) {
    stream1 = _stream1;
    stream2 = _stream2;
  }
  
  /**
   * Write a byte to the two OutputStream.
   * 
   * @param b  The byte to be written
   */
  public final void write(int b) throws IOException {
    if(null != stream1){ stream1.write(b); }
    if(null != stream2){ stream2.write(b); }
  }

  /**
   * Write the array of bytes to the two OutputStream.
   *
   * @param b The byte array to be written
   * @param off The offset into the array
   * @param len The length to write starting from offset
   */
  public void write(byte[] b, int off, int len) throws IOException {
    // The same slice goes to both streams; each stream checks off and len itself.
    if(null != stream1){ stream1.write(b,off,len); }
    if(null != stream2){ stream2.write(b,off,len); }
  }

  /**
   * Flush all the buffers in the two OutputStream.
   */
  public void flush() throws IOException {
    if(null != stream1){ stream1.flush(); }
    if(null != stream2){ stream2.flush(); }
  }

  /**
   * Close the two OutputStream.
   */
  public void close() throws IOException {
    // If closing stream1 throws, stream2 is left open.
    if(null != stream1){ stream1.close(); }
    if(null != stream2){ stream2.close(); }
  }

}
