package com.tibco.pe.plugin;

/**
 * A coded message for the trace and log: code, text, category and role.
 */
public interface TraceMessage {
    public String getMsgCode();

    public String getMsgText();

    public String getMsgCategory();

    public String getMsgRole();
}
