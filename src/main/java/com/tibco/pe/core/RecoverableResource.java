/*
 * Serializable handle that stores only a job id and a key, and looks the job up in the engine's
 * pool to fetch or drop the resource it holds under that key.
 */
package com.tibco.pe.core;

import java.io.Serializable;

public abstract class RecoverableResource implements Serializable {
	private Long id;
	private String key;

	protected RecoverableResource(long id, String key) {
		this.id = new Long(id);
		this.key = key;
	}

	/**
	 * Returns null once the job has left the pool.
	 */
	protected final Object recoverResource() {
		Object result = null;
		Job job = (Job) Engine.pool.jobs.get(id);
		if (job != null) 
			result = job.getHeldResource(key);
		return result;
	}

	protected final void releaseResource() {
		Job job = (Job) Engine.pool.jobs.get(id);
		if (job != null)
			job.removeFromHeldResource(key);
	}
}
