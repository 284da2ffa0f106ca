package com.tibco.pe.ema;

import java.util.Observer;

/**
 * This interface defines the observer for a resource state.
 */
public interface IResourceStateChangeObserver extends Observer {
}
