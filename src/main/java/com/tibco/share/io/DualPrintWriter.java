package com.tibco.share.io;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An PrintWriter class that is just like the standard Java
 * PrintWriter class except that it writes to TWO PrintWriters.
 * It combines two PrintWriters into one, so that everytime you
 * write to the DualPrintWriter it in the end writes to both
 * the PrintWriters.
 */
public class DualPrintWriter extends PrintWriter {
  public PrintWriter writer1;
  public PrintWriter writer2;

  /**
   * Create a new DualPrintWriter which combines two PrintWriters
   * into one PrintWriter.
   *
   * @param writer1  The first PrintWriter to write to
   * @param writer2  The second PrintWriter to write to
   */
  public DualPrintWriter(PrintWriter  writer1, PrintWriter  writer2) {
    // PrintWriter needs a non-null sink to construct; output never reaches it, because the print,
    // println and write methods here forward to writer1 and writer2.
    super(new VoidOutputStream());
    this.writer1 = writer1;
    this.writer2 = writer2;
  }
  
  /**
   * Create a new DualPrintWriter which combines two PrintWriters
   * into one PrintWriter.
   *
   * @param writer1  The first PrintWriter to write to
   * @param stream2  The second PrintStream to write to
   */
  public DualPrintWriter(PrintWriter  writer1, PrintStream stream2) {
    super(new VoidOutputStream());
    this.writer1 = writer1;
    // A PrintWriter built on a PrintStream has no auto-flush, so text reaches stream2 only on
    // flush, close or a full buffer.
    this.writer2 = new PrintWriter(stream2);
  }

  /**
   * Create a new DualPrintWriter which combines two PrintWriters
   * into one PrintWriter.
   *
   * @param stream1  The first PrintStream to write to
   * @param writer2  The second PrintWriter to write to
   */
  public DualPrintWriter(PrintStream stream1, PrintWriter  writer2) {
    super(new VoidOutputStream());
    this.writer1 = new PrintWriter(stream1);
    this.writer2 = writer2;
  }

  /**
   * Create a new DualPrintWriter which combines two PrintWriters
   * into one PrintWriter.
   *
   * @param stream1  The first PrintStream to write to
   * @param stream2  The second PrintStream to write to
   */
  public DualPrintWriter(PrintStream stream1, PrintStream stream2) {
    super(new VoidOutputStream());
    this.writer1 = new PrintWriter(stream1);
    this.writer2 = new PrintWriter(stream2);
  }

  /**
   * Needed for the PrintStream constructors, whose wrapping writers buffer output.
   */
  public void flush() {
    if(null != writer1){ writer1.flush(); }
    if(null != writer2){ writer2.flush(); }
  }

  /**
   * Close the two PrintWriter.
   */
  public void close() {
    // Closing a writer also closes what it wraps, including PrintStreams passed to the
    // constructors.
    if(null != writer1){ writer1.close(); }
    if(null != writer2){ writer2.close(); }
  }

  /**
   * A null writer counts as error-free; with both null the result is false.
   */
  public boolean checkError() {
    if(null != writer1 && null != writer2){
      // Short-circuits: if writer1 reports an error, writer2.checkError is not called.
      return writer1.checkError() || writer2.checkError();
    }
    if(null != writer1){
      return writer1.checkError();
    }
    if(null != writer2){
      return writer2.checkError();
    }
    return false;
  }
  
  /**
   * Write a character to the two PrintWriter.
   * 
   * @param b  The character to be written
   */
  public final void write(int b) {
    // Only the low 16 bits of b are written as a char.
    if(null != writer1){ writer1.write(b); }
    if(null != writer2){ writer2.write(b); }
  }

  /**
   * Write the array of chars to the two PrintWriter.
   *
   * @param buf The char array to be written
   * @param off The offset into the array
   * @param len The length to write starting from offset
   */
  public void write(char[] buf, int off, int len) {
    // An out-of-range off or len throws from writer1, so writer2 is not written.
    if(null != writer1){ writer1.write(buf,off,len); }
    if(null != writer2){ writer2.write(buf,off,len); }
  }

  /**
   * Write part of a String to the two PrintWriter.
   *
   * @param s The String to be written
   * @param off The offset into the String
   * @param len The length to write starting from offset
   */
  public void write(String s, int off, int len) {
    // PrintWriter's one-argument write(String) and write(char[]) end up in these overrides, so
    // they reach both writers too.
    if(null != writer1){ writer1.write(s,off,len); }
    if(null != writer2){ writer2.write(s,off,len); }
  }

  /**
   * print a boolean to the two PrintWriter.
   *
   * @param b  The boolean to be written, prints either "true" or "false"
   */
  public void print(boolean b) {
    if(null != writer1){ writer1.print(b); }
    if(null != writer2){ writer2.print(b); }
  }

  /**
   * print a char to the two PrintWriter.
   *
   * @param c  The char to be written
   */
  public void print(char c) {
    if(null != writer1){ writer1.print(c); }
    if(null != writer2){ writer2.print(c); }
  }

  /**
   * print an int to the two PrintWriter.
   *
   * @param i  The int to be written
   */
  public void print(int i) {
    if(null != writer1){ writer1.print(i); }
    if(null != writer2){ writer2.print(i); }
  }

  /**
   * print a long to the two PrintWriter.
   *
   * @param l  The long to be written
   */
  public void print(long l) {
    if(null != writer1){ writer1.print(l); }
    if(null != writer2){ writer2.print(l); }
  }

  /**
   * print a float to the two PrintWriter.
   *
   * @param f  The float to be written
   */
  public void print(float f) {
    if(null != writer1){ writer1.print(f); }
    if(null != writer2){ writer2.print(f); }
  }

  /**
   * print a double to the two PrintWriter.
   *
   * @param d  The double to be written
   */
  public void print(double d) {
    if(null != writer1){ writer1.print(d); }
    if(null != writer2){ writer2.print(d); }
  }

  /**
   * print a character array to the two PrintWriter.
   *
   * @param s  The character array to be written
   */
  public void print(char[] s) {
    // A null array throws NullPointerException from writer1 before writer2 is written.
    if(null != writer1){ writer1.print(s); }
    if(null != writer2){ writer2.print(s); }
  }

  /**
   * print a String to the two PrintWriter.
   *
   * @param s  The String to be written
   */
  public void print(String s) {
    // A null String prints as "null" on each writer.
    if(null != writer1){ writer1.print(s); }
    if(null != writer2){ writer2.print(s); }
  }

  /**
   * print a Object to the two PrintWriter.
   *
   * @param obj  The Object to be written and toString() results in String to be written
   */
  public void print(Object obj) {
    // Each writer converts obj itself, so toString is called twice.
    if(null != writer1){ writer1.print(obj); }
    if(null != writer2){ writer2.print(obj); }
  }

  /**
   * print a newline to the two PrintWriter.
   */
  public void println() {
    // Each writer ends the line with the system line separator.
    if(null != writer1){ writer1.println(); }
    if(null != writer2){ writer2.println(); }
  }


  /**
   * print a boolean to the two PrintWriter followed by a new line.
   *
   * @param x  The boolean to be written, prints either "true" or "false"
   */
  public void println(boolean x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a char to the two PrintWriter followed by a new line.
   *
   * @param x  The char to be written
   */
  public void println(char x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print an int to the two PrintWriter followed by a new line.
   *
   * @param x  The int to be written
   */
  public void println(int x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a long to the two PrintWriter followed by a new line.
   *
   * @param x  The long to be written
   */
  public void println(long x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a float to the two PrintWriter followed by a new line.
   *
   * @param x  The float to be written
   */
  public void println(float x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a double to the two PrintWriter followed by a new line.
   *
   * @param x  The double to be written
   */
  public void println(double x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a character array to the two PrintWriter followed by a new line.
   *
   * @param x  The character array to be written
   */
  public void println(char[] x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a String to the two PrintWriter followed by a new line.
   *
   * @param x  The String to be written
   */
  public void println(String x) {
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }

  /**
   * print a Object to the two PrintWriter followed by a new line.
   *
   * @param x  The Object to be written and toString() results in String to be written
   */
  public void println(Object x) {
    // As with print(Object), toString runs once per writer.
    if(null != writer1){ writer1.println(x); }
    if(null != writer2){ writer2.println(x); }
  }
}
