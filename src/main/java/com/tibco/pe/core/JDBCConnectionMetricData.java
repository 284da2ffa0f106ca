package com.tibco.pe.core;

/**
 * One pooled connection as JDBCPool.traceConnections sees it: an owner while in use, otherwise
 * the time it has been idle.
 */
public class JDBCConnectionMetricData {
    private long idleTime;
    private String owner;
    private String key;
    private String subkey;

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSubkey() {
        return subkey;
    }

    public void setSubkey(String subkey) {
        this.subkey = subkey;
    }
}
