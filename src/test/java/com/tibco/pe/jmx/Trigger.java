package com.tibco.pe.jmx;

import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.xml.datamodel.XiNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test starter: fire() starts a job of its process while the starter is active. When activated
 * it starts as many jobs as the system property trigger.fire.PROCESS says (none by default).
 */
public class Trigger extends EventSource {
	static final Map<String, Trigger> BY_PROCESS = new ConcurrentHashMap<String, Trigger>();
	volatile boolean active;

	/** The starter of the process (e.g. Processes/Work.process). */
	static Trigger of(String process) {
		return BY_PROCESS.get(process);
	}

	public void activate() {
		active = true;
		BY_PROCESS.put(context.getProcessModelName(), this);
		for (int i = Integer.getInteger("trigger.fire." + context.getProcessModelName(), 0); i > 0; i--) {
			fire();
		}
	}

	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void fire() {
		if (!active) {
			throw new IllegalStateException("starter not active");
		}
		context.newEvent(null, new StarterEventContext() {
			public void finished(XiNode result) {
			}

			public void failed(XiNode error) {
			}
		});
	}
}
