// Stand-in for the messaging daemon: a relay on 127.0.0.1 that forwards each message to every
// connection holding a subscription that matches its subject. TibrvRvdTransport starts one in its
// own program when none is listening on the port. Frames (DataOutputStream): a type byte, then for
// SUB and UNSUB the subject pattern (UTF); for MSG the subject (UTF), an int length and the bytes of
// TibrvMsg.getAsBytes. The relay answers each SUB with a lone ACK byte once the subscription holds.
package com.tibco.tibrv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class TibrvRelay {

    static final byte MSG = 'M', SUB = 'S', UNSUB = 'U', ACK = 'A';

    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

    /** Listens on 127.0.0.1:port; fails when the port is taken (e.g. by another program's relay). */
    static void start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final TibrvRelay relay = new TibrvRelay();
        thread("TibrvRelay:" + port, new Runnable() {
            public void run() {
                relay.accept(server);
            }
        });
    }

    static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Writes one frame; subject and data are left out when null. */
    static void write(DataOutputStream out, byte type, String subject, byte[] data) throws IOException {
        out.writeByte(type);
        if (null != subject) {
            out.writeUTF(subject);
        }
        if (null != data) {
            out.writeInt(data.length);
            out.write(data);
        }
        out.flush();
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Connection c = new Connection(s);
                connections.add(c);
                thread("TibrvRelay connection", c);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private final class Connection implements Runnable {

        final Socket socket;
        final DataOutputStream out;
        final List<String> subjects = new CopyOnWriteArrayList<String>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte type = in.readByte();
                    String subject = in.readUTF();
                    if (MSG == type) {
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        for (Connection c : connections) {
                            if (c.wants(subject)) {
                                c.send(MSG, subject, data);
                            }
                        }
                    } else if (SUB == type) {
                        subjects.add(subject);
                        send(ACK, null, null);
                    } else {
                        subjects.remove(subject);
                    }
                }
            } catch (IOException e) {
                // the program at the other end closed the connection
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        boolean wants(String subject) {
            for (String pattern : subjects) {
                if (TibrvTransport.matches(pattern, subject)) {
                    return true;
                }
            }
            return false;
        }

        synchronized void send(byte type, String subject, byte[] data) {
            try {
                write(out, type, subject, data);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
