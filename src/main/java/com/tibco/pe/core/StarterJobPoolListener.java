package com.tibco.pe.core;

/**
 * Listener for the starter's job pool state changes.
 */
public interface StarterJobPoolListener extends JobPoolListener {
    
    /**
     * Notify the starter job pool listener with a <code>StarterEvent</code>.
     * @param event <code>StarterEvent</code> object describing the starter state change.
     */
    public void starterStateChanged(final StarterEvent event);
}
