package com.tibco.pe.dm;

import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

/**
 * Private class that deletes key files that are older than a certain time.
 */
final class FileDupKeyDeleter implements ReminderObserver {

    // Reference we need to the data manager so we
    // can get the key directory and the timeout.
    FileJobDataManager dm = null;
    
    /**
     * Default constructor that requires a reference to the
     * data manager.
     * @param dm the DM instance that created this deleter.
     */
    FileDupKeyDeleter(FileJobDataManager dm) {
        super();
        this.dm = dm;
    }
    
    /**
     * Deletes any read-only key file whose job ended longer ago than the duplicate key timeout.
     * @see com.tibco.pe.util.ReminderObserver#itsTime
     */
    public void itsTime(Reminder reminder, long triggerTime) {
        // File.list returns null if the directory is missing or cannot be read, so that case
        // deletes nothing.
        String[] files = dm.dupKeyDir.list();
        if (null != files) for (int i = files.length - 1; 0 <= i; i--) {
            String s = files[i];
            if (s.endsWith(".key")) {
                File f = new File(dm.dupKeyDir, s);
                // Writable key files never expire; only read-only ones do. dupKeyTimeout is in
                // minutes: 30 gives 1,800,000 ms.
                if (readOnly(f) &&
                    ((triggerTime - f.lastModified()) > (dm.dupKeyTimeout * 60000)))
                    f.delete();
            }
        }
    }

    /**
     * Whether the file is marked read-only. canWrite alone can't tell for a user who may write any
     * file (root), so the owner's write permission is read where the file system has one.
     */
    static boolean readOnly(File f) {
        try {
            return !Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_WRITE);
        } catch (UnsupportedOperationException | IOException e) {
            return !f.canWrite();
        }
    }
}
