package com.tibco.share.io;

import java.io.IOException;

/**
 * An IOException where the IO operation has timed out
 */
public class TimeoutException extends IOException {
  /**
   * Extends IOException, so existing IOException handlers also catch it.
   */
  public TimeoutException(String message){ 
    super(message); 
  }
}
