/*
 * ProcessResource that remembers a lock's name, owner and job, and on release frees that lock
 * through the pool's criticalSection.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ProcessResource;

class LockResource implements ProcessResource {

    String name;
    String ownerId;
    Job job;
    JobPool pool;

    LockResource( String name, String ownerId, Job job, JobPool pool) {
        this.name = name;
        this.ownerId = ownerId;
        this.job = job;
        this.pool = pool;
    }

    @Override
    public void release() throws Exception {
        pool.criticalSection.releaseLock( name, ownerId, job);
    }

}
