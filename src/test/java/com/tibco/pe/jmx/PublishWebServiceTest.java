/*
 * Starts a UDDI registry on a free port with one publisher account, and an engine holding the Work
 * process. PublishWebService is called over JMX twice: first with a wrong password, which must
 * fail with the registry's authorization message, then with the right one. A FindService inquiry
 * against the same registry then looks for the published service by name.
 */
package com.tibco.pe.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tibco.uddilite.api.FindService;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.ServiceInfo;

import java.util.Collections;

import javax.management.MBeanException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uddiregistry.UddiRegistry;

/** PublishWebService, called over JMX, publishes a process to a UDDI registry, where a find shows it. */
public class PublishWebServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;
	UddiRegistry registry;

	@After
	public void stop() {
		engine.stop();
		registry.stop();
	}

	@Test
	public void processIsPublishedToTheRegistry() throws Exception {
		registry = new UddiRegistry(Collections.singletonMap("publisher", "secret"));
		// With port 0 the registry picks a free port. start returns the bound port, which builds
		// the endpoint used by both the engine and the inquiry.
		String url = "http://127.0.0.1:" + registry.start(0) + "/uddi";
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.waitProcess("Work")).start();
		try {
			engine.call("PublishWebService", JmxEngine.WORK, url, "publisher", "wrong", "Acme", "", "", "", "", "");
			fail();
		} catch (MBeanException e) {
			assertEquals("Invalid Authorization token received", e.getCause().getMessage());
		}
		engine.call("PublishWebService", JmxEngine.WORK, url, "publisher", "secret", "Acme", "Orders", "Ann", "ann@acme.test", "555", "Main St");

		System.setProperty("inquiryUrl", url);
		FindService find = new FindService();
		Name name = new Name();
		// The percent sign makes the name a prefix pattern, which matches the service published as
		// UDDIService followed by the process path.
		name.setContent("UDDIService%");
		find.addName(name);
		ServiceInfo service = find.execute().getServiceInfos().getServiceInfo(0);
		assertEquals("UDDIService" + JmxEngine.WORK, service.getName(0).getContent());
	}
}
