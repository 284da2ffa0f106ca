// Stand-in for the messaging client's IP address field value.
package com.tibco.tibrv;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TibrvIPAddr {

    final byte[] address;

    public TibrvIPAddr(InetAddress address) {
        this.address = address.getAddress();
    }

    public String toString() {
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException e) {
            return e.toString();
        }
    }
}
