/*
 * Checks ProcessFilter.matches with a filter that sets only the tracking id and one that sets only
 * the custom id, each against two jobs that differ in both values.
 */
package com.tibco.pe.hawk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.JobStats;

import org.junit.Test;

/** The process filter: a job passes only when every criterion that is set agrees with it. */
public class ProcessFilterTest {

	@Test
	public void trackingAndCustomIdsAreChecked() {
		// Job 7 carries track-1 and order-1 in the third and fourth arguments; job 8 has track-2
		// and no custom id at all, so each filter tells the two apart.
		JobStats tracked = new JobStats(7, "Job-7", "track-1", "order-1", "active", 1000, "Processes/A.process", null, "Log", "Start");
		JobStats other = new JobStats(8, "Job-8", "track-2", null, "active", 1000, "Processes/A.process", null, "Log", "Start");
		ProcessFilter byTracking = new ProcessFilter();
		byTracking.setTrackingId("track-1");
		assertTrue(byTracking.matches(tracked));
		// track-2 differs from the set track-1, so that one disagreeing criterion rejects job 8.
		assertFalse(byTracking.matches(other));
		ProcessFilter byCustom = new ProcessFilter();
		byCustom.setCustomId("order-1");
		assertTrue(byCustom.matches(tracked));
		// Job 8's null custom id does not agree with the set order-1.
		assertFalse(byCustom.matches(other));
	}
}
