package com.tibco.pe.debugClient.util;

import java.io.File;
import java.util.Vector;

/**
 *  This class is used to detect changes to files.
 */
public class FileChangeDetector implements ReminderObserver
{
  /**
   *  The reminder that drives polling.
   */
  private Reminder reminder;
  /**
   *  The listener to invoke if a file changes.
   */
  private FileChangeListener listener;
  /**
   *  The file pattern to match to determine which
   *  files to watch.  Used only when no file names
   *  were given.
   */
  private String pattern;
  /**
   *  This field holds all of the files to watch as
   *  File objects.
   */
  private File[] files;
  /**
   *  Interval between polls to check for file changes.
   */
  private long pollInterval;
  /**
   *  Info about all the files to watch.
   */
  private FileInfo[] fileInfo;
  /**
   *  ReminderQueue used.
   */
  private static ReminderQueue reminderQ;
  /**
   *  Number of detectors with a live reminder on reminderQ.
   */
  private static int activeCount;

  /**
   *  Constructor.
   *
   *  @param filenames Array of file names to watch for changes.
   *  @param pollInterval Milliseconds between checking for file changes.
   *  @param listener Listener to inform of changes.
   *  @param ignoreCurrent True (and poll on) if current files should be
   *         ignored. False if current files should cause a callback
   *         to occur (to force a read).
   */
  public FileChangeDetector( String[] filenames, long pollInterval,
      FileChangeListener listener, boolean ignoreCurrent )
  throws Exception
  {
    this( filenames, pollInterval, listener, ignoreCurrent, false );
  }

  /**
   *  Constructor.
   *
   *  @param filenames Array of file names to watch for changes.
   *  @param pollInterval Milliseconds between checking for file changes.
   *  @param listener Listener to inform of changes.
   *  @param ignoreCurrent True (and poll on) if current files should be
   *         ignored. False if current files should cause a callback
   *         to occur (to force a read).
   *  @param inactive If this field is true, then no pollings occur
   *         until the start() method is called.  If other than
   *         true, then polling starts when the class is created.
   */
  public FileChangeDetector( String[] filenames, long pollInterval,
      FileChangeListener listener, boolean ignoreCurrent, boolean inactive )
  throws Exception
  {
    this.pattern = null;
    if( null != filenames )
    {
      int cnt = filenames.length;
      this.files = new File[ cnt ];
      for( int i = 0; i < cnt; ++i )
        this.files[ i ] = new File( filenames[ i ] );
    }
    this.pollInterval = pollInterval;
    this.listener = listener;
    // With the snapshot taken now, the first poll reports only later changes. Without it, fileInfo
    // stays null and the first poll reports every file found.
    if( ignoreCurrent )
      fileInfo = buildFileInfo();
    if( !inactive )
    {
      // Start polling now, or one interval later if the
      // current files are to be ignored.
      long startTime = System.currentTimeMillis();
      if( ignoreCurrent )
        startTime += pollInterval;
      if (reminderQ == null )
        reminderQ = new ReminderQueue("FileChangeDetector");
      // Integer.MAX_VALUE equals Reminder.FOREVER, so the reminder never expires on its own; only
      // stop() ends it.
      reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, reminderQ);
      ++activeCount;
    }
  }

  /**
   *  Constructor.
   *
   *  @param pattern File name or wildcard pattern to watch for changes.
   *  @param pollInterval Milliseconds between checking for file changes.
   *  @param listener Listener to inform of changes.
   *  @param ignoreCurrent True (and poll on) if current files should be
   *         ignored. False if current files should cause a callback
   *         to occur (to force a read).
   */
  public FileChangeDetector( String pattern, long pollInterval,
      FileChangeListener listener, boolean ignoreCurrent )
  throws Exception
  {
    this( pattern, pollInterval, listener, ignoreCurrent, false );
  }

  /**
   *  Constructor.
   *
   *  @param pattern File name or wildcard pattern to watch for changes.
   *  @param pollInterval Milliseconds between checking for file changes.
   *  @param listener Listener to inform of changes.
   *  @param ignoreCurrent True (and poll on) if current files should be
   *         ignored. False if current files should cause a callback
   *         to occur (to force a read).
   *  @param inactive If this field is true, then no pollings occur
   *         until the start() method is called.  If other than
   *         true, then polling starts when the class is created.
   */
  public FileChangeDetector( String pattern, long pollInterval,
      FileChangeListener listener, boolean ignoreCurrent, boolean inactive )
  throws Exception
  {
    this.pattern = pattern;
    this.files = null;
    this.pollInterval = pollInterval;
    this.listener = listener;
    if( ignoreCurrent )
      fileInfo = buildFileInfo();
    if( !inactive )
    {
      // Start polling now, or one interval later if the
      // current files are to be ignored.
      long startTime = System.currentTimeMillis();
      if( ignoreCurrent )
        startTime += pollInterval;
      if (reminderQ == null )
        reminderQ = new ReminderQueue("FileChangeDetector");
      reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, reminderQ);
      ++activeCount;
    }
  }

	/**
	 *  Starts polling.  If reminder already exists this is a no-op.
	 */
	public synchronized void start()
	{
		if( null == reminder )
		{
			if (reminderQ == null )
				reminderQ = new ReminderQueue("FileChangeDetector");
			// Fires at once. A snapshot taken at construction for ignoreCurrent is compared, so
			// changes since then are reported.
			reminder = new Reminder(System.currentTimeMillis(), pollInterval, Integer.MAX_VALUE,this, reminderQ);
			++activeCount;
		}
	}

  /**
   *  Stops and removes reminder if it exists.
   */
  public synchronized void stop()
  {
    if( null != reminder )
    {
      reminder.cancel();
      reminder = null;
      --activeCount;
    }
    // reminderQ is static and shared by every detector, so it is destroyed only when no detector
    // is polling. The next start() or active construction creates a new queue.
    if (reminderQ != null && 0 == activeCount) {
    	reminderQ.destroy();
    	reminderQ = null;
    }
  }

	/**
	 *  Look for any file changes.
	 */
  public void itsTime( Reminder reminder, long now )
  {
    // Both snapshots are walked from the end by path, so both must share one ascending path order.
    FileInfo[] fia = buildFileInfo();
    // With no previous snapshot, every file found is reported. This is the first poll without
    // ignoreCurrent, or the poll after one that found nothing.
    if( null == fileInfo )
    {
      if( null != fia )
      {
        for( int i = fia.length - 1; 0 <= i; --i )
          listener.fileChanged( fia[i].file );
      }
    }
    else if( null != fia )
    {
      int newIndex = fia.length - 1;
      int oldIndex = fileInfo.length - 1;
      for( ; 0 <= newIndex; --newIndex )
      {
        FileInfo newFi = fia[newIndex];
        if( 0 <= oldIndex )
        {
          for( ; 0 <= oldIndex; --oldIndex )
          {
            FileInfo oldFi = fileInfo[oldIndex];
            // An old path above the new one is passed over without a callback.
            int diff = newFi.file.getPath().compareTo( oldFi.file.getPath() );
            // Same path in both: consume the old entry and report it only if its modification time
            // moved.
            if( 0 == diff )
            {
              --oldIndex;
              if( oldFi.lastModified != newFi.lastModified )
                listener.fileChanged( newFi.file );
              break;
            }
            else if( 0 <= diff )
            {
              // The new path sorts above the old one, so the previous snapshot lacks it.
              listener.fileChanged( newFi.file );
              break;
            }
            else if( 0 == oldIndex )
            {
              // Below every remaining old path, so the previous snapshot lacks it.
              listener.fileChanged( newFi.file );
            }
          }
        }
        else
          listener.fileChanged( newFi.file );
      }
    }
    // Replaced even when null.
    fileInfo = fia;
  }

  /**
   *  Builds array of info for all the files to be watched.
   */
  private FileInfo[] buildFileInfo()
  {
    // An explicit list yields one entry per name, existing or not. A missing file reads
    // lastModified 0, so deleting or recreating it shows as a time change.
    if( null != files )
    {
    	int cnt = files.length;
    	FileInfo[] fia = new FileInfo[cnt];
    	for( int i = 0; i < cnt; ++i )
      	fia[i] = new FileInfo( files[i] );
    	return fia;
    }
    if( null == pattern )
    	return null;
    if( 0 <= pattern.indexOf('*')  ||  0 <= pattern.indexOf('?') )
    {
      // Wildcard form.
      Vector v = new Vector();
      File patternFile = new File(pattern);
      if ( patternFile.isAbsolute() ) {
        // starting with parent directory
        String parent = patternFile.getParent();
        File parentFile = null;
        while( null != parent )
        {
          parentFile = new File(parent);
          if( 0 > parent.indexOf('*')  &&  0 > parent.indexOf('?') )
              break; // found the parent directory which has file to watch
          parent = parentFile.getParent();
        }
        Path patPath = new Path( pattern.substring(parent.endsWith(File.separator) ? parent.length()
            : parent.length()+1), "/\\" );
        int patPathEnd = patPath.size() - 1;
        fillFileInfoVector( v, parentFile, patPath, 0, patPathEnd );
      } else {
        // starting with current directory
        Path patPath = new Path( pattern, "/\\" );
        int patPathEnd = patPath.size() - 1;
        fillFileInfoVector( v, new File("."), patPath, 0, patPathEnd );
      }
      int cnt = v.size();
      // No match gives null, like having no snapshot, so the next poll that finds files reports
      // all of them.
      if( 0 == cnt )
        return null;
      FileInfo fia[] = new FileInfo[cnt];
      v.copyInto( fia );
      // Ordered here because itsTime merges by path, not by listing order.
      Sort.byName( fia );
      return fia;
    }
    else
    {
    	// A missing file gives null, so it is reported on the first poll after it reappears.
    	File f = new File( pattern );
    	if( f.exists() )
    	{
    		FileInfo fi = new FileInfo( f );
    		FileInfo[] fia = { fi };
    		return fia;
    	}
    	else
    	{
    		return null;
    	}
    }
  }

 /**
  *  Utility to fill in the vector with matching files.
  */
  final void fillFileInfoVector(
    Vector		v,
    File			parent,
    Path			patPath,
    int				index,
    int				end
  )
  {
    String pat = patPath.nameAt( index );
    // list() returns null when parent is not a readable directory, so non-directory matches at
    // inner levels add nothing.
    String files[] = parent.list();
    boolean	wild = ("*"==pat);
    boolean	partWild = (0 <= pat.indexOf('?'))  ||  (0 <= pat.indexOf('*'));
    if( null == files )
    	return;
    // Scan all files in parent looking for matches.
    for( int i = files.length - 1; 0 <= i; --i )
    {
      String filename = files[i];
      if ((wild)  || 
      		(partWild  &&  wildMatch(pat, filename))  || 
      		(pat.equals(filename))) {
        File f = new File(parent, filename);
        // Only matches at the last pattern level become entries. Matches at earlier levels are
        // descended into.
        if ( index == end )
          v.addElement( new FileInfo(f) );
        else
          fillFileInfoVector( v, f, patPath, index + 1, end );
      }
    }
  }

  /**
   *  Utility to determine if the pattern wildcard matches the filename.
   */
  final boolean wildMatch( String pat, String filename )
  {
    int pcnt = pat.length();
    int fcnt = filename.length();
    // A '*' consumes at least one character, so "a*c" rejects "ac".
    if( fcnt < pcnt )
      return false;

    int pi = 0;
    int fi = 0;
    int star = -1;
    int mark = 0;
    while( fi < fcnt )
    {
      char c = (pi < pcnt) ? pat.charAt(pi) : 0;
      if( '*' == c )
      {
        star = ++pi;
        mark = ++fi;
      }
      else if( (pi < pcnt)  &&  (('?' == c)  ||  (c == filename.charAt(fi))) )
      {
        ++pi;
        ++fi;
      }
      else if( 0 <= star )
      {
        // On a mismatch the last '*' takes one more character, so "a*c" matches "abcxc".
        pi = star;
        fi = ++mark;
      }
      else
      {
        return false;
      }
    }
    // A trailing '*' has taken the rest: "ab*" matches "abxyz".
    return (pi == pcnt);
  }

  /**
   *  Used for all the files to watch.
   */
  final class FileInfo
  {
    /**
     *  File to watch for changes.
     */
    File file;
    /**
     *  Last modification time as reported by the file system.
     */
    long lastModified;

    /**
     *  Constructor.
     *
     *  @param file File to watch.
     */
    FileInfo( File file )
    {
      this.file = file;
      // Read once here. File.lastModified returns 0 for a missing file.
      this.lastModified = file.lastModified();
    }

    /**
     *  Converts this fileInfo to a human readable format.
     */
    public String toString()
    {
      return file.getPath();
    }
  }
}
