// Stand-in for the messaging client's daemon transport. It connects to the relay (TibrvRelay) on
// 127.0.0.1 at the port its daemon argument names ("tcp:7500", "7500", "tcp:host:7500"; 7500 when
// empty) and starts the relay in this program when none is listening, as the client starts its
// daemon. The host part is not used (loopback only); service, network and ticket are accepted but
// do not separate traffic.
package com.tibco.tibrv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class TibrvRvdTransport extends TibrvTransport {

    static final int DEFAULT_PORT = 7500;
    // how long a subscription waits for the relay's acknowledgement (ms)
    private static final long SUBSCRIBE_WAIT = 10000;

    private Socket socket;
    private DataOutputStream out;
    private int subscriptions;
    private int acknowledged;

    public TibrvRvdTransport() throws TibrvException {
        this(DEFAULT_PORT);
    }

    public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException {
        this(port(daemon));
    }

    public TibrvRvdTransport(String service, String network, String daemon, String ticket) throws TibrvException {
        this(port(daemon));
    }

    TibrvRvdTransport(int port) throws TibrvException {
        final DataInputStream in;
        try {
            socket = connect(port);
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        } catch (IOException e) {
            throw new TibrvException("cannot reach the relay on 127.0.0.1:" + port + ": " + e.getMessage());
        }
        TibrvRelay.thread("TibrvRvdTransport:" + port, new Runnable() {
            public void run() {
                receive(in);
            }
        });
    }

    static int port(String daemon) throws TibrvException {
        if (null == daemon || 0 == daemon.trim().length()) {
            return DEFAULT_PORT;
        }
        try {
            return Integer.parseInt(daemon.substring(daemon.lastIndexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            throw new TibrvException("invalid daemon " + daemon);
        }
    }

    private static Socket connect(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            return new Socket(loopback, port);
        } catch (IOException e) {
            // no relay yet: start one here
        }
        try {
            TibrvRelay.start(port);
        } catch (IOException e) {
            // another program started one meanwhile
        }
        return new Socket(loopback, port);
    }

    public void send(TibrvMsg msg) throws TibrvException {
        write(TibrvRelay.MSG, subjectOf(msg), msg.getAsBytes());
    }

    public void destroy() {
        super.destroy();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Returns once the relay has acknowledged the subscription, so messages sent after it reach it. */
    synchronized void subscribe(TibrvListener listener) throws TibrvException {
        super.subscribe(listener);
        write(TibrvRelay.SUB, listener.subject, null);
        int n = ++subscriptions;
        long end = System.currentTimeMillis() + SUBSCRIBE_WAIT;
        try {
            for (long left = SUBSCRIBE_WAIT; acknowledged < n && valid && 0 < left; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (acknowledged < n) {
            super.unsubscribe(listener);
            throw new TibrvException("the relay did not take the subscription to " + listener.subject);
        }
    }

    void unsubscribe(TibrvListener listener) {
        super.unsubscribe(listener);
        try {
            write(TibrvRelay.UNSUB, listener.subject, null);
        } catch (TibrvException e) {
            // the connection is gone, and the subscription with it
        }
    }

    private synchronized void write(byte type, String subject, byte[] data) throws TibrvException {
        if (!valid) {
            throw new TibrvException("transport destroyed or relay connection lost");
        }
        try {
            TibrvRelay.write(out, type, subject, data);
        } catch (IOException e) {
            throw new TibrvException("relay connection lost: " + e.getMessage());
        }
    }

    private void receive(DataInputStream in) {
        try {
            while (true) {
                if (TibrvRelay.ACK == in.readByte()) {
                    synchronized (this) {
                        acknowledged++;
                        notifyAll();
                    }
                } else {
                    String subject = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    deliver(subject, data);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                valid = false;
                notifyAll();
            }
        }
    }
}
