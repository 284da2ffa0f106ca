// Stand-in for the messaging client's remote-agent transport: connects to the relay (TibrvRelay) on
// 127.0.0.1 at the given port, starting it when none is listening; host and HTTP are not used.
package com.tibco.tibrv;

public class TibrvRvaTransport extends TibrvRvdTransport {

    public TibrvRvaTransport(String host, int port, boolean enableHttp) throws TibrvException {
        super(port);
    }
}
