package com.tibco.share.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream reader that restricts the reader to read no more
 * bytes than requested.
 */
public class CountedInputStream extends FilterInputStream {
    int mBytesLeft;

    /**
     * Create a counted input stream.
     *
     * @param in The contained input stream
     * @param length The number of bytes to limit the stream to
     */
   public CountedInputStream(InputStream in, int length) {
       super(in);

       mBytesLeft = length;
   }

   public int read() throws IOException {
       // The count is decremented before each read, even once exhausted, so it can go below zero;
       // every check treats zero or less as end of data.
       if (0 >= mBytesLeft--) return -1;

       int retval = super.read();
       // Ending before the limit is reached is reported as an error here, not as end of data.
       if (-1 == retval) {
	   throw new IOException("Input stream closed before post finished reading");
       }
        
       return retval;
   }

   public int read(byte[] b) throws IOException {
       if (0 >= mBytesLeft) return -1;

       int len = b.length;
       // Clamp the request so no byte past the limit is taken from the wrapped stream.
       if (mBytesLeft < len) len = mBytesLeft;
       int read = this.in.read(b, 0, len);
       if (-1 == read) {
           throw new IOException("Input stream closed before post finished reading");
       }

       mBytesLeft -= read;

       return read;
   }

   public int read(byte[] b, int off, int len) throws IOException {
       if (0 >= mBytesLeft) return -1;

       if (mBytesLeft < len) len = mBytesLeft;
       int read = this.in.read(b, off, len);
       if (-1 == read) {
           throw new IOException("Input stream closed before post finished reading");
       }

       mBytesLeft -= read;

       return read;
   }

   public long skip(long n) throws IOException {
       if (0 >= mBytesLeft) return 0;

       if (mBytesLeft < n) n = mBytesLeft;
       long skipped = this.in.skip(n);

       mBytesLeft -= skipped;

       return skipped;
   }

   public int available() throws IOException {
       if (0 >= mBytesLeft) return 0;

       return Math.min(this.in.available(), mBytesLeft);
   }

}
