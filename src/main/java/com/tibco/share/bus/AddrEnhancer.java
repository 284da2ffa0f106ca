package com.tibco.share.bus;

/**
 * Contract for customizing bus addresses.
 */
public interface AddrEnhancer {

    /**
     * @param addr the address to enhance
     * @return the address to use in place of the given one
     */
    Addr enhance(Addr addr);

}
