package com.tibco.pe.load;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFile;

/**
 * Interface to support detection of vfiles.  VFileDetector's
 * are specifically used with the VFileLoader class.  Use
 * VFileDetectors to handle miscellaneous file types that
 * may need "special" processing.  
 */

public interface VFileDetector {
    /**
     * Called for every non-directory file whose suffix matches, loaded or skipped, with its
     * directory path.
     */
    public void detected(String suffix, String path, VFile vfile, ObjectProvider objectProvider);
}
