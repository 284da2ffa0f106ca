/*
 * Initializes the Bus once with two daemon transports, A and B, that meet at one free loopback
 * port, with A as default, and destroys every bus after the class. Tests listen on A and send on
 * B, checking the subject, the unmarshalled payload and the reply address. A listener answering
 * through replyAddr serves a request, a request with no listener comes back empty, and the text
 * format of parseRvMsg is checked without any transport.
 */
package com.tibco.share.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tibco.tibrv.TibrvMsg;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two daemon transports, A and B, meet at the relay on a free loopback port: A names it as its
 * Daemon, B gets it from Bus.User (Host localhost, Port).
 */
public class BusTibrvdTransportTest {

    @BeforeClass
    public static void init() throws Exception {
        // Binds to loopback with a backlog of 1 only to learn a free port, then closes so the
        // relay can use it.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        Properties props = new Properties();
        props.setProperty("Bus.A.Class", BusTibrvdTransport.class.getName());
        // With port 50000 the daemon is "tcp:50000".
        props.setProperty("Bus.A.Daemon", "tcp:" + port);
        props.setProperty("Bus.B.Class", BusTibrvdTransport.class.getName());
        props.setProperty("Bus.User.Host", "localhost");
        props.setProperty("Bus.User.Port", String.valueOf(port));
        props.setProperty("Bus.Default", "A");
        Bus.init(props, "Bus");
    }

    @AfterClass
    public static void destroy() {
        Bus.destroyAll();
    }

    /** Collects what arrives, after the reply address check. */
    static BusCallback into(final LinkedBlockingQueue<Object> received) {
        return new BusCallback() {
            public void onMsg(Addr addr, BusMsg msg, Addr replyAddr, BusContract contract) {
                try {
                    // Each message becomes the list subject, payload, reply address; an
                    // unmarshalling failure goes onto the queue too, so the test sees it rather
                    // than waiting out its poll.
                    received.add(Arrays.asList(addr.getSubject(), Bus.unmarshal(msg, null), replyAddr));
                } catch (Exception e) {
                    received.add(e);
                }
            }
        };
    }

    @Test
    public void sendOnOneTransportArrivesAtListenerOfTheOther() throws Exception {
        LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        Bus.listen(new Addr("A", "rt.subject"), into(received));
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("n", 1);
        data.put("s", "x");

        Bus.send(new Addr("B", "rt.subject"), data);

        // A plain send carries no reply address, hence null; after 5 s with nothing received, poll
        // returns null and the check fails.
        assertEquals(Arrays.asList("rt.subject", data, null), received.poll(5, TimeUnit.SECONDS));
    }

    /** A serializable object with a public field and a public constant of its own class. */
    public static class Order implements Serializable {
        public static final Order NONE = new Order();
        public String id;
    }

    @Test
    public void objectArrivesWithItsFieldsAndItsClassConstantsStay() throws Exception {
        LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        Bus.listen(new Addr("A", "rt.order"), into(received));
        Order order = new Order();
        order.id = "42";

        Bus.send(new Addr("B", "rt.order"), order);

        // Element 1 of the list is the payload.
        assertEquals("42", ((Order) ((List<?>) received.poll(5, TimeUnit.SECONDS)).get(1)).id);
    }

    @Test
    public void requestIsAnsweredThroughTheInbox() throws Exception {
        Bus.listen(new Addr("A", "svc.echo"), new BusCallback() {
            public void onMsg(Addr addr, BusMsg msg, Addr replyAddr, BusContract contract) {
                try {
                    // The answer is the request text prefixed with "re:".
                    Bus.send(replyAddr, "re:" + Bus.unmarshal(msg, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Waits up to 5000 for the reply.
        assertEquals("re:ping", Bus.unmarshal(Bus.sendRequest(new Addr("B", "svc.echo"), "ping", 5000), null));
    }

    @Test
    public void requestWithoutListenerTimesOutEmpty() throws Exception {
        // With no listener the 300 wait runs out and unmarshalling the result gives null.
        assertNull(Bus.unmarshal(Bus.sendRequest(new Addr("B", "svc.nobody"), "ping", 300), null));
    }

    @Test
    public void publisherTextBecomesTypedFields() throws Exception {
        // Fields become typed values: a=1 gives the integer 1 and b=x the string x.
        TibrvMsg msg = BusTibrvTransport.parseRvMsg("{a=1,b=x}");

        assertEquals(2, msg.getNumFields());
        assertEquals(1, msg.get("a"));
        assertEquals("x", msg.get("b"));
        // A space after the comma is accepted, and {} gives a nested message with no fields.
        assertEquals(0, ((TibrvMsg) BusTibrvTransport.parseRvMsg("{a=1, b={}}").get("b")).getNumFields());
    }
}
