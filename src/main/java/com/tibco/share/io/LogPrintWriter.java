package com.tibco.share.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

/**
 * When writing logfiles you want multiple goals that we are trying to
 * meet with this class:
 *
 * 1. Don't write logfiles that get so big we can't open them to cause
 *    out of memory exceptions or we can't view them in a text editor
 *
 * 2. Roll the logfiles over periodically to save disk space.
 *
 * Each log will automatically be rotated once it exceeds
 * the size indicated through maxSize. The number of log files
 * kept is limited through maxNum.
 *
 * Example logs when maxNum is 10:
 
 access.1 <- primary log file
 access.2 <- first archive log
 access.3 <- second archive log
 access.4 <- third archive log
 
 When rotating, log files numbered maxNum or higher are erased
 and the others are renamed to the next number.
 getLogPrintWriter(String, String) uses a maxNum of 10
 and a maxSize of 10000000.
 *
 */
public class LogPrintWriter extends PrintWriter {
	public boolean on = true;
	File logDir;
	String filePrefix;
	File file;
	/**
	 * Shared writers, keyed by the absolute path of logDir joined with filePrefix.
	 */
	static Hashtable printWriters = new Hashtable();
	FileOutputStream out;
	BufferedOutputStream bout;
	int day;
	int maxSize;
	int maxNum;

	/**
	 * Returns the shared LogPrintWriter for the given directory and prefix,
	 * creating it if needed.
	 *
	 * Use this method instead of instantiating LogPrintWriter in each class...
	 */
	static synchronized public LogPrintWriter getLogPrintWriter(String logDir, String filePrefix) {
		File file = new File(logDir, filePrefix);
		// A writer already in the table is returned as is, keeping its own maxSize and maxNum.
		LogPrintWriter lpw = (LogPrintWriter)printWriters.get(file.getAbsolutePath());
		if (lpw == null) {
			lpw = new LogPrintWriter(new File(logDir), filePrefix, 10000000, 10);
			printWriters.put(file.getAbsolutePath(), lpw);
		}
		return lpw;
	}

	/**
	 * Returns the shared LogPrintWriter for the given directory and prefix,
	 * creating it if needed.
	 *
	 * Use this method instead of instantiating LogPrintWriter in each class...
	 */
	static synchronized public LogPrintWriter getLogPrintWriter(File logDir, String filePrefix, int maxSize, int maxNum) {
		File file = new File(logDir,filePrefix);
        // Sizes given here apply only when no writer exists yet for this path.
        LogPrintWriter lpw = (LogPrintWriter)printWriters.get(file.getAbsolutePath());
		if (lpw == null) {
			lpw = new LogPrintWriter(logDir, filePrefix, maxSize, maxNum);
			printWriters.put(file.getAbsolutePath(), lpw);
		}
		return lpw;
	}
	
	/**
	 * Create a PrintWriter to write a logfile to.  The file gets rolled to new files
	 * everytime the size reaches maxSize.
	 *
	 * @param logDir  The dir the file will be placed in
	 * @param filePrefix  The name prefixed to the front of this files log files
	 * @param maxSize  The size at which the log file is rotated
	 * @param maxNum  The number of log files to keep
	 */
	public LogPrintWriter(File logDir, String filePrefix, int maxSize, int maxNum) {
		// The superclass sink never receives output; all writes go to bout.
		super(new VoidOutputStream());
		this.filePrefix = filePrefix;
		day = -1;
		file = null;
		out = null;
		bout = null;
		this.maxSize = maxSize;
		this.maxNum = maxNum;
		// Must come last: setLogDir reads on, maxSize and filePrefix to open the file.
		setLogDir(logDir);
	}
	
	/**
	 * Create a PrintWriter to write a logfile to, without a size limit.
	 *
	 * @param logDir  The dir the file will be placed in
	 * @param filePrefix  The name prefixed to the front of this files log files
	 */
	public LogPrintWriter(File logDir, String filePrefix) {
		super(new VoidOutputStream());
		this.filePrefix = filePrefix;
		day = -1;
		file = null;
		out = null;
		bout = null;
		// maxSize 0 makes setLogDir call createLogFile instead of opening or rotating;
		// checkLog and flush call it only when no log file exists.
		maxSize = 0;
		maxNum = 0;
		setLogDir(logDir);
	}

	/**
	 * Change the log directory
	 *
	 * @param logDir the new log directory
	 */
	public void setLogDir(File logDir) {
		// Release the current file before switching directories.
		close();
		this.logDir = logDir;
		if (0 == maxSize) {
			createLogFile(new Date());
		} else {
			openLogFile();
		}
	}

	/**
	 * Get the current log directory
	 * 
	 * @return File  The log directory
	 */
	public File getLogDir() {
		return this.logDir;
	}

	/**
	 * Write a char to the PrintWriter.
	 * 
	 * @param b  The char to be written
	 */
	public final synchronized void write(int b) {
		// BufferedOutputStream.write keeps only the low 8 bits, so each char is written as one
		// byte.
		if (on) {
			if (null != bout) {
				checkLog();
				try {
					bout.write(b);
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
	}

	public synchronized void write(char buf[], int off, int len) {
		for (int i = off; i < off + len; i++) {
			write(buf[i]);
		}
	}

	public synchronized void write(String s, int off, int len) {
		for (int i = off; i < off + len; i++) {
			write(s.charAt(i));
		}
	}

	/**
	 * Write an array of bytes to the underlying PrintWriter.
	 *
	 * @param b The byte array to be written
	 * @param off The offset into the array
	 * @param len The length to write starting from offset
	 */
	public synchronized void write(byte[] b, int off, int len) {
		if (!on) return;
		checkLog();
		if (null != bout) {
			try {
				bout.write(b, off, len);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Flush all the buffers in the log files and check the size of the file.
	 */
	public synchronized void flush() {
		// While on is false, buffered bytes stay unwritten until close.
		if (!on) return;
		if (null != bout) {
			try {
				bout.flush();
			} catch (Exception e) { e.printStackTrace(); }
		}

		if (0 == maxSize) {
			if (null == file || !file.exists()) {
				createLogFile(new Date());
			}
		} else if (null != file && maxSize <= file.length()) {
			rotate();
		}
	}

	/**
	 * Close the underlying PrintWriter.
	 */
	public void close() {
		try {
			// Closing bout also closes out; the second close is then a no-op on the same stream.
			if (null != bout) {
				bout.close();
				bout = null;
			}
			if (null != out) {
				out.close();
				out = null;
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
        
        public void print(Object obj) {
            // Going through print(String) sends every char through write(int) and its rotation
            // check.
            this.print(String.valueOf(obj));
        }
        
        public synchronized void print(String s){
            if (s == null) {
                s = "null";
            }
            int len = s.length();
            for (int i = 0; i < len; i++){
                // Each char runs checkLog, so a rotation can split one string across two files.
                write(s.charAt(i));
            }
        }
    
        public synchronized void print(char s[]) {
            // A null array throws NullPointerException.
            for (int i = 0; i < s.length; i++) {
                this.write(s[i]);
            }
        }
    
        public void print(char c) {
            this.print( String.valueOf(c) );
        }
    
        public void print(int i) {
            this.print( String.valueOf(i) );
        }
    
        public void print(long l) {
            this.print( String.valueOf(l) );
        }
    
        public void print(float f) {
            this.print( String.valueOf(f) );
        }
    
        public void print(double d) {
            this.print( String.valueOf(d) );
        }
    
        public void print(boolean b) {
            this.print( b ? "true" : "false" );
        }
        
        public void println() {
            // Always '\n', not the platform line separator.
            write('\n');
        }
    
        /**
         * Synchronized so text and newline stay together relative to other synchronized print and
         * println calls on this writer.
         */
        public synchronized void println(Object obj) {
            this.print(obj);
            write('\n');
        }
    
        public synchronized void println(String s) {
            this.print(s);
            write('\n');
        }
    
        public synchronized void println(char s[]) {
            this.print(s);
            write('\n');
        }
    
        public synchronized void println(char c) {
            this.print(c);
            write('\n');
        }
    
        public synchronized void println(int i) {
            this.print(i);
            write('\n');
        }
    
        public synchronized void println(long l) {
            this.print(l);
            write('\n');
        }
    
        public synchronized void println(float f) {
            this.print(f);
            write('\n');
        }
    
        public synchronized void println(double d) {
            this.print(d);
            write('\n');
        }
    
        public synchronized void println(boolean b) {
            this.print(b);
            write('\n');
        }


	//////////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * check which log file to write to, reopening or rotating it as needed.
	 */
	private final void checkLog() {
		if (0 == maxSize) {
			if (null == file || !file.exists()) {
				createLogFile(new Date());
			}
		} else if (null != file) {
			// check if file was deleted or zero-ed out
			long len = file.length();
			// Length 0 with no file means it was deleted; reopening in append mode recreates it.
			if (0 == len && !file.exists()) {
				close();
				openLogFile();
			} else if (maxSize <= file.length()) {
				rotate();
			}
		}
	}

	/**
	 * create new log file and open it
	 */
	private final void createLogFile(Date t) {
		if (on && null != logDir) {
			// Uses prefix.1 if it is free, otherwise the first free prefix.N counting from 2; e.g.
			// with .1 and .2 present, .3 is used.
			file = new File(logDir, filePrefix + ".1");
			if (file.exists()) {
				// store current log into new file
				file = new File(logDir, filePrefix);
				String basePrefix = file.getName()+".";
				int i = 2;
				do {
					file = new File(logDir, basePrefix + i++);
				} while (file.exists());
			}
			try {
				close();
			} catch (Exception e) {}
			try {
				logDir.mkdirs();
				// Without append, an existing file is truncated. Any failure leaves bout null, and
				// writes are then dropped.
				out = new FileOutputStream(file);
				bout = new BufferedOutputStream(out);
			} catch(Exception e) {
				bout = null;
				out = null;
			}
			return;
		}
		close();
	}
	
	/**
	 * open existing log file
	 */
	private final void openLogFile() {
		if (on && null != logDir) {
			try {
				if (file == null) {
					file = new File(logDir, filePrefix + ".1"); 
				}

				if (maxSize > 0) {
					if (file.length() >= maxSize) {
						rotate();
						return;
					}
				}
				
				if (!file.exists()) {
					logDir.mkdirs();
				}
				// Append mode keeps what an existing file already holds.
				out = new FileOutputStream(file.getPath(), true);
				bout = new BufferedOutputStream(out);
			} catch(Exception e) {
				bout = null;
				out = null;
			}
			return;
		}
		close();
	}
	
	/**
	 * perform rollover
	 */
	private final void rotate() {
		// Find the highest numeric suffix among names starting with filePrefix. Non-numeric
		// suffixes and names shorter than the prefix plus dot throw and are skipped.
		String[] filenames = logDir.list();
		String pre = filePrefix + ".";
		int max = 0;
		int preCnt = pre.length();
		for (int i = filenames.length - 1; 0 <= i;i--) {
			String s = filenames[i];
			if (s.startsWith(filePrefix)) {
				try {
					int n = Integer.parseInt(s.substring(preCnt));
					if (n > max) max = n;
				} catch(Exception e) {}
			}
		}

		close(); // close the log file
		// Counts down so each rename target is already free. With maxNum 10 and files .1 to .10:
		// .10 is deleted, .9 becomes .10, and so on down to .1, which becomes .2.
		for (; max > 0; max--) {
			try {
				if (max >= maxNum) {   // keep only maxNum log files
					File last = new File(logDir, pre + max);
					if(false == last.delete()){ System.out.println("FAILED TO DELETE LOG"); } 
				} else {
					File from = new File(logDir.getAbsolutePath(), pre + max);
					File to = new File(logDir.getAbsolutePath(), pre + (max+1));
					if(false == from.renameTo(to)) { System.out.println("FAILED TO RENAME LOG"); }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			file.renameTo(new File(logDir, pre + "1"));
		} catch (Exception e) { e.printStackTrace(); }

		openLogFile();
	}
}
