/*
 * Holds per-job-creator counters and converts them to hourly rates; the copy constructor snapshots
 * another instance's fields.
 */
package com.tibco.pe.core;

/**
 * Hold information on each job creator
 */
public final class JCInfo {

    private String name;
    public   int    activeTime;
    public   int    jobCnt;
    public         int                jobsCompleted;
    public         long                jobProcTime;

    public JCInfo(JCInfo info) {
        name = info.name;
        activeTime = info.activeTime;
        jobCnt = info.jobCnt;
        jobsCompleted = info.jobsCompleted;
        jobProcTime = info.jobProcTime;
    }

    public JCInfo( String name, int activeTime, int jobCnt, int jobsCompleted, long jobProcTime ) {
        // Interned so equal names share one String; a null name throws NullPointerException here
        // and in setName.
        this.name = name.intern();
        this.activeTime = activeTime;
        this.jobCnt = jobCnt;
        this.jobProcTime = jobProcTime;
        this.jobsCompleted = jobsCompleted;
    }
    
    public String getName() {
    	return name;
    }
    
    public void setName(String name) {
    	this.name = name.intern();
    }

    public String toString() {
        return "JCInfo{ name=" + name + ", jobs/hour=" + getRate() + ", jobProcTime(secs/hr)=" + getJobProcTimeRate() + " }";
    }

    public int getRate() {
        // Jobs per hour, treating activeTime as seconds: 100 jobs in 1800 gives 100*3600/1800 =
        // 200; zero or negative time gives 0.
        if( 0 >= activeTime ) return 0;
        return (int)( (jobCnt*3600L) / activeTime );
    }

    public int getJobProcTimeRate() {
        if( 0 >= activeTime ) return 0;
        // With no completed jobs, falls back to the jobs-per-hour figure.
        if(0 == jobsCompleted) return (int)( (jobCnt*3600L) / activeTime );
        long aveProcTime = jobProcTime / jobsCompleted;
        // Average time per completed job times the job count, scaled by 3.6 over activeTime:
        // jobCnt 100, average 2000 and activeTime 1800 give 100*2000*36/1800/10 = 400.
        return (int)( (jobCnt*aveProcTime*36L) / activeTime/10L );
    }
}
