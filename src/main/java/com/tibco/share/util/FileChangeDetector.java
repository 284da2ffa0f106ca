/*
 * Polls a set of files, either an explicit list or a path pattern with '*' and '?' wildcards, and
 * calls a FileChangeListener for each file that appears or whose modification time changes. Each
 * poll runs itsTime, the ReminderObserver callback of a Reminder created with the poll interval.
 * itsTime takes a fresh snapshot through buildFileInfo and compares it with the previous snapshot
 * kept in fileInfo. Pattern snapshots are gathered by fillFileInfoVector, filtered with wildMatch
 * and sorted by path. Reminders go on JobPool.reminderQ when that queue exists; otherwise they go
 * on a static queue that detectors share and count, so stop can destroy it once the last user is
 * gone.
 */
package com.tibco.share.util;

import com.tibco.pe.core.JobPool;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.pe.util.ReminderQueue;

import java.io.File;
import java.util.Vector;

public class FileChangeDetector implements ReminderObserver {

   /**
    * Null while the detector is inactive or stopped; start checks this to avoid creating a second
    * reminder.
    */
   private Reminder           reminder;
   private FileChangeListener listener;
   private String             pattern;
   /**
    * Set only by the list constructors; when it is non-null, buildFileInfo ignores pattern.
    */
   private File[]             files;
   private long               pollInterval;
   /**
    * Previous snapshot compared against by itsTime; null means nothing was recorded, so the next
    * poll reports every file it finds.
    */
   private FileInfo[]         fileInfo;

   /**
    * Created lazily and only when JobPool.reminderQ is null; it is destroyed by stop when
    * reminderQUsers drops to zero.
    */
   private static ReminderQueue reminderQ;
   // Number of detectors whose reminder currently runs on the static queue.
   private static int           reminderQUsers;
   /**
    * True only when this detector's reminder was counted in reminderQUsers, so stop decrements the
    * count once for this detector.
    */
   private boolean              onReminderQ;

   public FileChangeDetector(String[] filenames, long pollInterval, FileChangeListener listener,
                             boolean ignoreCurrent) throws Exception
   {
      this(filenames, pollInterval, listener, ignoreCurrent, false);
   }

   /**
    * The inactive flag skips scheduling entirely, leaving reminder null until start is called.
    */
   public FileChangeDetector(String[] filenames, long pollInterval, FileChangeListener listener,
                             boolean ignoreCurrent, boolean inactive) throws Exception
   {
      pattern = null;
      if (null != filenames) {
         int cnt = filenames.length;
         files = new File[cnt];
         for (int i = 0; i < cnt; i++) {
            files[i] = new File(filenames[i]);
         }
      }
      this.pollInterval = pollInterval;
      this.listener = listener;

      // Takes a baseline so files already present are not reported; the first poll is then pushed
      // back one interval so it does not fire immediately.
      if (ignoreCurrent) {
         fileInfo = buildFileInfo();
      }
      if (false == inactive) {
         long startTime = System.currentTimeMillis();
         if (ignoreCurrent) {
            startTime += pollInterval;
         }
         // The shared static queue is used only as a fallback, and each detector placed on it
         // bumps the user count that stop later balances.
         if (null == JobPool.reminderQ) {
            if (null == reminderQ) {
               reminderQ = new ReminderQueue("FileChangeDetector");
            }
            reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, reminderQ);
            onReminderQ = true;
            reminderQUsers++;
         } else {
            reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, JobPool.reminderQ);
         }
      }
   }

   public FileChangeDetector(String pattern, long pollInterval, FileChangeListener listener, boolean ignoreCurrent)
         throws Exception
   {
      this(pattern, pollInterval, listener, ignoreCurrent, false);
   }

   /**
    * Pattern form of the constructor; it follows the same scheduling steps as the list form.
    */
   public FileChangeDetector(String pattern, long pollInterval, FileChangeListener listener, boolean ignoreCurrent,
                             boolean inactive) throws Exception
   {
      this.pattern = pattern;
      this.files = null;
      this.pollInterval = pollInterval;
      this.listener = listener;

      if (ignoreCurrent) {
         fileInfo = buildFileInfo();
      }
      if (false == inactive) {
         long startTime = System.currentTimeMillis();
         if (ignoreCurrent) {
            startTime += pollInterval;
         }
         if (null == JobPool.reminderQ) {
            if (null == reminderQ) {
               reminderQ = new ReminderQueue("FileChangeDetector");
            }
            reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, reminderQ);
            onReminderQ = true;
            reminderQUsers++;
         } else {
            reminder = new Reminder(startTime, pollInterval, Integer.MAX_VALUE, this, JobPool.reminderQ);
         }
      }
   }

   /**
    * Schedules polling from the current time with no initial delay; it does nothing if a reminder
    * already exists.
    */
   public synchronized void start() {
      if (null == reminder) {
         if (null == JobPool.reminderQ) {
            if (null == reminderQ) {
               reminderQ = new ReminderQueue("FileChangeDetector");
            }
            reminder = new Reminder(System.currentTimeMillis(), pollInterval, Integer.MAX_VALUE, this, reminderQ);
            onReminderQ = true;
            reminderQUsers++;
         } else {
            reminder = new Reminder(System.currentTimeMillis(), pollInterval, Integer.MAX_VALUE, this, JobPool.reminderQ);
         }
      }
   }

   /**
    * Cancels the reminder and releases this detector's hold on the static queue; the queue is
    * destroyed once no counted detector remains.
    */
   public synchronized void stop() {
      if (null != reminder) {
         reminder.cancel();
         reminder = null;
         if (onReminderQ) {
            onReminderQ = false;
            reminderQUsers--;
         }
      }
      // This check runs even when this detector never had a reminder, so calling stop on an
      // inactive detector can still tear down an idle static queue.
      if (null != reminderQ && 0 == reminderQUsers) {
         reminderQ.destroy();
         reminderQ = null;
      }
   }

   /**
    * Compares the new snapshot with the old one, walking both from the last entry. A new path with
    * no match among the remaining old entries is reported. A matching path is reported only if its
    * lastModified differs. Old entries that have no match are skipped silently, so deletions
    * produce no callback.
    */
   @Override
   public void itsTime(Reminder reminder, long now) {
      FileInfo[] fia = buildFileInfo();
      if (null == fileInfo) {
         if (null != fia) {
            for (int i = fia.length - 1; 0 <= i; i--) {
               listener.fileChanged(fia[i].file);
            }
         }
      } else {
         if (null != fia) {
            // oldIndex persists across new entries, so each old entry is examined at most once in
            // a merge-like walk; for example old [a, c] and new [b, c] match c first and then
            // report b, because "b" is greater than "a".
            int newIndex = fia.length - 1;
            int oldIndex = fileInfo.length - 1;
            FileInfo newFi, oldFi;
            for (; 0 <= newIndex; newIndex--) {
               newFi = fia[newIndex];
               if (0 <= oldIndex) {
                  for (; 0 <= oldIndex; oldIndex--) {
                     oldFi = fileInfo[oldIndex];
                     int diff = newFi.file.getPath().compareTo(oldFi.file.getPath());
                     if (0 == diff) {
                        // Consumes the matched old entry here, because the break below skips the
                        // loop's own decrement.
                        oldIndex--;
                        if (oldFi.lastModified != newFi.lastModified) {
                           listener.fileChanged(newFi.file);
                        }
                        break;
                     } else if (0 <= diff) {
                        listener.fileChanged(newFi.file);
                        break;
                     } else if (0 == oldIndex) {
                        listener.fileChanged(newFi.file);
                     }
                  }
               } else {
                  listener.fileChanged(newFi.file);
               }
            }
         }
      }
      // The snapshot is replaced even when it is null, so if all files vanish, the next poll that
      // finds files reports them all.
      fileInfo = fia;
   }

   /**
    * Returns null when nothing is found, which itsTime treats the same as having no snapshot;
    * explicit lists always yield one entry per name, whether or not the file exists.
    */
   private FileInfo[] buildFileInfo() {
      if (null != files) {
         int cnt = files.length;
         FileInfo[] fia = new FileInfo[cnt];
         for (int i = 0; i < cnt; i++) {
            fia[i] = new FileInfo(files[i]);
         }
         return fia;
      } else if (null == pattern) {
         return null;
      } else {
         // A pattern without wildcards names one file, which is included only if it exists.
         if (0 > pattern.indexOf('*') && 0 > pattern.indexOf('?')) {
            File f = new File(pattern);
            if (f.exists()) {
               return new FileInfo[] { new FileInfo(f) };
            } else {
               return null;
            }
         } else {
            Vector v = new Vector();
            File patternFile = new File(pattern);
            if (patternFile.isAbsolute()) {
               String parent = patternFile.getParent();
               File parentFile = null;
               while (parent != null) {
                  parentFile = new File(parent);
                  if ((parent.indexOf('*') < 0) && (parent.indexOf('?') < 0)) {
                     break;
                  }
                  parent = parentFile.getParent();
               }
               Path patPath = new Path(pattern.substring(parent.endsWith(File.separator) ? parent.length()
                     : parent.length() + 1), "/\\");
               int patPathEnd = patPath.size() - 1;
               fillFileInfoVector(v, parentFile, patPath, 0, patPathEnd);
            } else {
               // A relative pattern is matched component by component starting at the current
               // directory.
               Path patPath = new Path(pattern, "/\\");
               int patPathEnd = patPath.size() - 1;
               fillFileInfoVector(v, new File("."), patPath, 0, patPathEnd);
            }

            int cnt = v.size();
            if (0 == cnt) {
               return null;
            }
            FileInfo[] fia = new FileInfo[cnt];
            v.copyInto(fia);
            // Sorting by FileInfo.toString, which is the path, gives the ascending path order that
            // itsTime's backward comparison walks.
            Sort.byName(fia);
            return fia;
         }
      }
   }

   /**
    * Matches one pattern component per directory level: entries that match are added at the last
    * component, or recursed into otherwise. Entries that are not directories give a null listing
    * and end that branch.
    */
   final void fillFileInfoVector(Vector v, File parent, Path patPath, int index, int end) {
      String pat = patPath.nameAt(index);
      String[] files = parent.list();
      boolean wild = "*" == pat;
      boolean partWild = 0 <= pat.indexOf('?') || 0 <= pat.indexOf('*');
      if (null == files) {
         return;
      }
      for (int i = files.length - 1; 0 <= i; i--) {
         String filename = files[i];
         if (wild || (partWild && wildMatch(pat, filename)) || pat.equals(filename)) {
            File f = new File(parent, filename);
            if (index == end) {
               v.addElement(new FileInfo(f));
            } else {
               fillFileInfoVector(v, f, patPath, index + 1, end);
            }
         }
      }
   }

   /**
    * Matches one name against a component where '?' takes one character and '*' takes a run. A '*'
    * always consumes at least one character here, because fi is advanced with it. For example,
    * "a*c" against "abbc": '*' first takes "b", 'c' fails against the second 'b', then '*' takes
    * "bb" and 'c' matches, giving true.
    */
   final boolean wildMatch(String pat, String filename) {
      int pcnt = pat.length();
      int fcnt = filename.length();
      // A name shorter than the pattern is rejected before any matching.
      if (fcnt < pcnt) {
         return false;
      }
      // star is the pattern index just after the last '*' seen, and mark is the name index where
      // that '*' match currently ends.
      int pi = 0, fi = 0, star = -1, mark = 0;
      char c;
      while (fi < fcnt) {
         c = pi < pcnt ? pat.charAt(pi) : 0;
         if ('*' == c) {
            star = ++pi;
            mark = ++fi;
         } else {
            if (pi < pcnt && ('?' == c || c == filename.charAt(fi))) {
               pi++;
               fi++;
            } else if (star >= 0) {
               // On a mismatch the last '*' takes one more character and the rest is tried again.
               pi = star;
               fi = ++mark;
            } else {
               return false;
            }
         }
      }

      // A trailing '*' has taken the rest of the name.
      return pi == pcnt;
   }

   /**
    * Snapshot of one file whose modification time is read once when the object is built; toString
    * returns the path so Sort.byName orders snapshots by path.
    */
   final class FileInfo {

      File file;
      long lastModified;

      FileInfo(File file) {
         this.file = file;
         lastModified = file.lastModified();
      }

      @Override
      public String toString() {
         return file.getPath();
      }
   }
}
