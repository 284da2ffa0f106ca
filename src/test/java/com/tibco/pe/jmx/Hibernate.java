package com.tibco.pe.jmx;

import com.tibco.pe.core.CheckpointActivity;

/** Test plugin activity: a checkpoint with a restart context, which hibernates the job. */
public class Hibernate extends CheckpointActivity {
	public Hibernate() {
		setRestartContext("waiting for a reply");
	}
}
