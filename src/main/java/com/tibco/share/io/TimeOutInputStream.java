package com.tibco.share.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * An InputStream that times out if the input blocks past
 * the timeout time in milliseconds.
 */
public class TimeOutInputStream extends InputStream {
  /**
   * An absolute time in milliseconds since the epoch, compared with System.currentTimeMillis; 0 or
   * less disables the timeout.
   */
  public long timeout;
  /**
   * Must be positive: wait(0) waits until notified instead of pausing.
   */
  public int sleep;
  public OutputStream debugStream;
  protected InputStream in;
    
  /**
   * Create a new timeout input stream.
   *
   * @param in The original InputStream
   */
  public TimeOutInputStream(InputStream in) {
    // Defaults: no timeout, polling every 20 ms.
    this(in, 0L, 20);
  }

  /**
   * Create a new timeout input stream.
   *
   * @param in The original InputStream
   * @param timeout The time, in milliseconds since the epoch, after which a waiting read throws an exception; 0 for none
   * @param sleep The basic pause time in milliseconds between reads.
   */
  public TimeOutInputStream(InputStream in, long timeout, int sleep) {
	this.in = in;
    this.timeout = timeout;
    this.sleep = sleep;
	this.debugStream = null;
  }

  /**
   * Read a byte from the stream, once one is available. 
   */
  public synchronized int read() throws IOException {
    int aCnt;
    do {
      // wait releases this object's monitor while polling, so other synchronized calls can run
      // meanwhile.
      if (0 == (aCnt = this.in.available()) && 0 < timeout) {
        // be nice, slow down as long as no data available
        if (0 < timeout && System.currentTimeMillis() > timeout){
          throw new InterruptedIOException("timed out");
        }
        try {
          wait(sleep);
        } catch(Exception e) {}
      } else if (0 > aCnt) {
        throw new IOException("input stream closed");
      }
    } while (0 >= aCnt && 0 < timeout);
    // With no timeout, this blocks until data or end of stream.
    int b = this.in.read();
    // if set, write everything we read to the debug stream.
    if(null != debugStream && -1 != b){
      debugStream.write(b);
    }
    return b;
  }

  /**
   * Read bytes from the stream, while they're ready. 
   */
  public synchronized int read(byte[] b, int offset, int length) throws IOException {
    int aCnt;
    int rCnt = offset;
	// With a timeout, loops until all length bytes are read or throws; with none, it may return a
	// short count, or -1 at end of stream.
	int end = offset + length;
    do {
      if (0 == (aCnt = this.in.available()) && 0 < timeout) {

	// be nice, slow down as long as no more data available
        if (0 < timeout && System.currentTimeMillis() > timeout){
          throw new InterruptedIOException("timed out");
        }
        try {
          wait(sleep);
	} catch(Exception e) {}

      } else if (0 > aCnt) {
        throw new IOException("input stream closed");

      } else {
        if (0 == aCnt && rCnt > offset) {
          // no timeout and nothing more ready: return the bytes read so far
          return rCnt - offset;
        }
        // Asks only for the space still left in the requested range.
        int cnt = this.in.read(b, rCnt, end - rCnt);
        if (0 > cnt) {
          return rCnt > offset ? rCnt - offset : -1;
        }
	// if set, write everything we read to the debug stream.
        if (null != debugStream) {
          debugStream.write(b, rCnt, cnt);
        }
        rCnt += cnt;

      }
    } while(rCnt < end);
    return length;
  }

  public int available() throws IOException {
    return this.in.available();
  }

  public void close() throws IOException {
    this.in.close();
  }

  public synchronized void mark(int readlimit) {
    this.in.mark(readlimit);
  }

  public synchronized void reset() throws IOException {
    this.in.reset();
  }

  public boolean markSupported() {
    return this.in.markSupported();
  }
}
