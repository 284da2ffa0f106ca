/*
 * Gathers claim-check entries from several jobs' data and, for each claim check, keeps the object
 * with the newest timestamp together with every job that holds it. Call add once per job first.
 * resolve then checks that newest object back into each of those jobs, but only for claim checks
 * shared by more than one job.
 */
package com.tibco.pe.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ObjectRefInfo {

	private HashMap claimChecks = new HashMap();

	public ObjectRefInfo() {
	}

	void add(JobData jobData, Job job) {
		if ((jobData == null) || (job == null)) {
			return;
		}

		if (jobData.claimStore != null) {
			for (Enumeration e = jobData.claimStore.keys(); e
					.hasMoreElements();) {
				String claimCheck = (String) e.nextElement();
				Serializable obj = (Serializable) jobData.claimStore
						.get(claimCheck);
				// Example: job A adds key k at time 5 with X, and job B adds k at time 9 with Y;
				// resolve then checks Y into both jobs.
				if (claimChecks.containsKey(claimCheck)) {
					((ObjectRefUsage) claimChecks.get(claimCheck)).addUser(
							jobData.timestamp, obj, job);
				} else {

					ObjectRefUsage objectRefUsage = new ObjectRefUsage(
							claimCheck);
					objectRefUsage.addUser(jobData.timestamp, obj, job);
					claimChecks.put(claimCheck, objectRefUsage);
				}

			}
		}
	}

	void resolve() {
		for (Iterator it = claimChecks.values().iterator(); it.hasNext();) {
			ObjectRefUsage objectRefUsage = (ObjectRefUsage) it.next();
			objectRefUsage.resolve();
		}
	}

	class ObjectRefUsage {

		String claimCheck;
		long timestamp;
		Serializable objectReference;
		List jobs;

		ObjectRefUsage(String claimCheck) {
			this.claimCheck = claimCheck;
			jobs = new ArrayList();
			timestamp = 0;
		}

		void addUser(long timestamp, Serializable objectReference, Job job) {
			// The comparison is strictly greater, so ties keep the first object, and a timestamp
			// of 0 or less never sets objectReference.
			if (timestamp > this.timestamp) {
				this.timestamp = timestamp;
				this.objectReference = objectReference;
			}
			jobs.add(job);
		}

		void resolve() {
			if (jobs.size() > 1) {
				for (Iterator it = jobs.iterator(); it.hasNext();) {
					Job job = (Job) it.next();
					job.checkinObject(objectReference, claimCheck);
				}
			}
		}
	}
}
