/*
 * Callback that FileChangeDetector invokes once per added or modified file.
 */
package com.tibco.share.util;

import java.io.File;

public interface FileChangeListener {

    public void fileChanged(File f);

}
