package com.tibco.pe.debugClient.util;

import java.io.File;

/**
 *  Interface for listening for file changes.
 */
public interface FileChangeListener
{
  /**
   *  Informs that a particular file has changed.
   *
   *  @param file File that has changed.
   */
  public void fileChanged( File file );
}
