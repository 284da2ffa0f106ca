/*
 * Runs Wait.process, whose Wait activity waits for an event with the key of its input and whose
 * Confirm activity confirms that event. Events are fed by hand: each Wait gets a Source, whose
 * init stores its context in the static field source, and send passes events through it. Each
 * event travels inside a Message that records whether it was confirmed. Events and notifications
 * that nothing takes expire to two timeout processes, which log them. The tests read those lines
 * with logShows.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.activity;
import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;
import com.tibco.xml.xdata.xpath.Variable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Waits inside a job (SignalIn): the event of the wait's source with the job's key ends the wait,
 * whether it comes before or after; Confirm confirms it; a wait times out; an event no job takes
 * expires to the event-timeout process; a notification nobody waits for expires to the
 * notification-timeout process.
 *
 * No event source of the engine feeds a wait: a plug-in's wait activity sets its own source
 * (setEventSource), as Wait and Source do here.
 */
public class EventTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	/** A plug-in's wait activity: SignalIn fed by its own event source. */
	public static class Wait extends SignalInActivity {
		public Wait() {
			// Each Wait gets its own Source. Because init overwrites the static field, send uses
			// the context of the last Source initialized.
			setEventSource(new Source());
		}
	}

	static EventSourceContext source;

	public static class Source extends EventSource {
		public void init(EventSourceContext context) throws ActivityException {
			super.init(context);
			// send needs this context, so events can only be sent after the engine has initialized
			// a Wait.
			source = context;
		}

		public void activate() {
		}

		public void deactivate() {
		}

		/**
		 * Always reports itself active, since activate and deactivate do nothing.
		 */
		public boolean isActive() {
			return true;
		}

		/** event (key, data) */
		public SmElement getOutputClass() {
			MutableSchema schema = SmFactory.newInstance().createMutableSchema();
			MutableType type = MutableSupport.createType(schema, "eventType");
			MutableSupport.addRequiredLocalElement(type, "key", XSDL.STRING);
			MutableSupport.addRequiredLocalElement(type, "data", XSDL.STRING);
			SmElement event = MutableSupport.createElement(schema, "event", type);
			try {
				schema.lock(new DefaultSchemaErrorHandler());
			} catch (SmException e) {
				throw new IllegalStateException(e);
			}
			return event;
		}
	}

	static class Message extends EventContext {
		/**
		 * Volatile, so the test thread sees a confirm made on another thread.
		 */
		volatile boolean confirmed;

		public void confirm() {
			confirmed = true;
		}
	}

	/**
	 * Parses the event XML and hands it to the stored source with a new Message as its context.
	 * The Message is returned so the test can check whether it was confirmed.
	 */
	static Message send(String key, String data) throws Exception {
		Message m = new Message();
		source.newEvent(MappingFixture.parse("<event><key>" + key + "</key><data>" + data + "</data></event>"), m);
		return m;
	}

	static String log(String message) {
		return activity("Log", "WriteToLogActivity", "<role>User</role>", "<log:ActivityInput><message><xsl:value-of select=\"" + message + "\"/></message></log:ActivityInput>");
	}

	/** Processes/Wait.process: waits (Wait) for the event with the key of its input, at most its timeout, and returns its data. */
	static String waitProcess() {
		// In the config, _filter names the key the event is matched on and _eventTimeout sets how
		// long an unmatched event is kept. processTimeout comes from the input, so each test sets
		// its own wait limit.
		return process("Processes/Wait.process", null,
				"<pd:startType><xsd:element name=\"in\"><xsd:complexType><xsd:sequence><xsd:element name=\"key\" type=\"xsd:string\"/>"
				+ "<xsd:element name=\"timeout\" type=\"xsd:long\"/></xsd:sequence></xsd:complexType></xsd:element></pd:startType>"
				+ "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>"
				+ "<pd:returnBindings><result><xsl:value-of select=\"$Wait/event/data\"/></result></pd:returnBindings>"
				+ "<pd:activity name=\"Wait\"><pd:type>com.tibco.pe.core.EventTest$Wait</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
				+ "<config><_filter>event/key</_filter><_eventTimeout>300</_eventTimeout></config><pd:inputBindings>"
				+ "<si:input xmlns:si=\"http://www.tibco.com/pe/SignalInActivitySchema\"><key><xsl:value-of select=\"$Start/in/key\"/></key>"
				+ "<processTimeout><xsl:value-of select=\"$Start/in/timeout\"/></processTimeout></si:input></pd:inputBindings></pd:activity>"
				+ activity("Confirm", "ConfirmActivity", "<ConfirmEvent>Wait</ConfirmEvent>", "") + chain("Start", "Wait", "Confirm", "End"));
	}

	@BeforeClass
	public static void start() throws Exception {
		// The replaces set the starters' configuration: EventTimeout takes only events of Wait's
		// activity, and NotificationTimeout takes all.
		project = new EngineProject(tmp.getRoot())
				.write("Processes/Wait.process", waitProcess())
				.write("Processes/EventTimeout.process", process("Processes/EventTimeout.process", "com.tibco.pe.core.OnEventTimeoutEventSource",
						log("concat('event timed out: ', $Start/output/originatingActivity, ' ', $Start/output/eventData/event/data)")
								+ chain("Start", "Log", "End")).replace("<config/>", "<config><EventSource>/Processes/Wait.process#activity.Wait</EventSource></config>"))
				.write("Processes/NotificationTimeout.process", process("Processes/NotificationTimeout.process", "com.tibco.pe.core.OnNotificationTimeoutEventSource",
						log("concat('notification timed out: ', $Start/output/notificationData/note)") + chain("Start", "Log", "End"))
						.replace("<config/>", "<config><All>true</All></config>"))
				.start("-Engine.WaitNotify.SweepInterval", "1");
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	static String in(String key, long timeout) {
		return "<in><key>" + key + "</key><timeout>" + timeout + "</timeout></in>";
	}

	@Test
	public void waitTakesTheEventWithItsKeyAndConfirmsIt() throws Exception {
		EngineProject.Reply reply = new EngineProject.Reply();
		project.engine.invokeProcessWithReply("Processes/Wait.process", in("k1", 10000), reply);
		// The pause lets the job reach its wait first, so this case covers events that arrive
		// after the wait has begun.
		Thread.sleep(300);
		Message other = send("k2", "not mine");
		Message mine = send("k1", "mine");
		// Only the k1 event matches, so its data is the result. Confirm then confirms mine and
		// leaves the k2 event unconfirmed.
		assertEquals("mine", result(reply.results.take()));
		assertTrue(mine.confirmed && !other.confirmed);
	}

	@Test
	public void eventThatCameFirstIsTakenByTheWaitWithItsKey() throws Exception {
		// The event arrives before any job waits for it, and a later wait with the same key still
		// takes it.
		send("early", "kept");
		assertEquals("kept", result(project.call("Processes/Wait.process", in("early", 10000))));
	}

	@Test
	public void waitTimesOut() throws Exception {
		// With a timeout of 200 and no event for "nobody", the job fails with
		// ActivityTimedOutException.
		String reply = project.call("Processes/Wait.process", in("nobody", 200));
		assertTrue(reply, reply.startsWith("failed:") && reply.contains("ActivityTimedOutException"));
	}

	@Test
	public void eventNoWaitTakesExpiresToTheEventTimeoutProcess() throws Exception {
		// No job waits for "unwanted", so once it expires the timeout process logs the activity
		// Wait and the data "lost".
		send("unwanted", "lost");
		assertTrue(project.logShows("event timed out: Wait lost", 10));
	}

	@Test
	public void notificationNobodyWaitsForExpiresToTheNotificationTimeoutProcess() throws Exception {
		// No job waits for this notification, so it expires and the timeout process logs the text
		// of its note element.
		Engine.getEngineContext().wakeUp("orders", "42", 100, new Variable(MappingFixture.parse("<note>order 42</note>")));
		assertTrue(project.logShows("notification timed out: order 42", 10));
	}
}
