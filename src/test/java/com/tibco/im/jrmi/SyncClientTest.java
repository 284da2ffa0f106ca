/*
 * Checks that both request clients get an answer from one RMI server, exported on a registry that
 * listens only on the loopback address. The server answers by calling back the remote object sent
 * with the request, on a thread of its own. The reply text shows which callback type was reached.
 * A request with no "order" entry is dropped, and the timeout test relies on that to get no reply.
 */
package com.tibco.im.jrmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tibco.bw.rmi.IntegrationServer;
import com.tibco.bw.rmi.ServerRequest;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server bound in an RMI registry on a free loopback port answers requests sent through both
 * request clients (im/jrmi on an IntegrationManager, bw/rmi on an IntegrationServer); the reply
 * comes back as a call on the client after the send has returned.
 */
public class SyncClientTest {

	/** A request: a map travelling by value. */
	public static class MapRequest extends HashMap implements ServerRequest {
		public Serializable getValue(String key) {
			return (Serializable) get(key);
		}

		public Serializable putValue(String key, Serializable value) {
			return (Serializable) put(key, value);
		}
	}

	/** Answers "order" requests from another thread; a request without an order gets no answer. */
	public static class Server extends UnicastRemoteObject implements IntegrationServer {
		Server(RMIServerSocketFactory loopback) throws RemoteException {
			// Port 0 lets RMI choose the port. The loopback factory keeps the listening socket on
			// the loopback address, and a null client factory means default client sockets.
			super(0, null, loopback);
		}

		void answer(final Request request, final Remote callback) {
			if (request.get("order") == null) {
				return;
			}
			// The callback runs on a new thread, so the remote send call returns before the reply
			// arrives and the client has to wait for the callback.
			new Thread() {
				public void run() {
					try {
						String reply = "confirmed " + request.get("order");
						// The im client's callback gets the bare reply. Any other callback is cast
						// to the bw type and gets " by server" added, which is how the test tells
						// the two paths apart.
						if (callback instanceof SyncRemote) {
							((SyncRemote) callback).respond(reply);
						} else {
							((com.tibco.bw.rmi.SyncRemote) callback).respond(reply + " by server");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		public void send(Request request, Remote replyCallback) {
			answer(request, replyCallback);
		}

		public void send(ServerRequest request, Remote replyCallback) {
			answer(request, replyCallback);
		}

		public void send(Request request) {
		}

		public void send(ServerRequest request) {
		}

		public void send(Remote replyCallback) {
		}
	}

	static Registry created, registry;
	static Server server;

	@BeforeClass
	public static void bind() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		final InetAddress loop = InetAddress.getLoopbackAddress();
		RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int port) throws IOException {
				return new ServerSocket(port, 50, loop);
			}

			// RMI compares socket factories with equals and hashCode. Making every instance of
			// this class equal lets the registry's and the server's factories count as the same
			// one.
			public boolean equals(Object o) {
				return o != null && o.getClass() == getClass();
			}

			public int hashCode() {
				return 1;
			}
		};
		int port;
		// Opening and closing a socket on port 0 gives a port number that the registry then binds
		// to.
		try (ServerSocket s = new ServerSocket(0, 50, loop)) {
			port = s.getLocalPort();
		}
		created = LocateRegistry.createRegistry(port, null, loopback);
		server = new Server(loopback);
		registry = LocateRegistry.getRegistry("127.0.0.1", port);
		registry.bind("orders", server);
	}

	@AfterClass
	public static void unbind() throws Exception {
		// A forced unexport closes the server and the registry even if calls are still in
		// progress.
		UnicastRemoteObject.unexportObject(server, true);
		UnicastRemoteObject.unexportObject(created, true);
	}

	@Test
	public void requestIsAnsweredThroughBothClients() throws Exception {
		MapRequest request = new MapRequest();
		request.put("order", "42");
		IntegrationManager im = (IntegrationManager) registry.lookup("orders");
		assertEquals("confirmed 42", new SyncClient(im).send(request));

		request.putValue("order", "43");
		IntegrationServer bw = (IntegrationServer) registry.lookup("orders");
		assertEquals("confirmed 43 by server", new com.tibco.bw.rmi.SyncClient(bw).send(request, 10000));
	}

	@Test
	public void sendWithoutAnswerWithinThePeriodTimesOut() throws Exception {
		try {
			// An empty request has no order, so the server never calls back and the 300 ms wait
			// has to end in InterruptedException.
			new SyncClient((IntegrationManager) registry.lookup("orders")).send(new MapRequest(), 300);
			fail("no reply expected");
		} catch (InterruptedException e) {
			assertEquals("timed out", e.getMessage());
		}
	}
}
