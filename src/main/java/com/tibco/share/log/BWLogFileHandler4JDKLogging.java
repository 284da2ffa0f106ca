package com.tibco.share.log;

import com.tibco.share.util.Trace;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A JDK logging Handler that hands each record to the BW trace object registered for the role
 * matching the record's level. Nothing is buffered, so close and flush have no work to do.
 */
public class BWLogFileHandler4JDKLogging extends Handler {

	/**
     * BW error message role
     */
    public static final String BW_ROLE_ERROR = "errorRole";
    
    /**
     * BW warn message role
     */
    public static final String BW_ROLE_WARN = "warnRole";
    
    /**
     * BW info message role
     */
    public static final String BW_ROLE_INFO = "infoRole";
    
    /**
     * BW debug message role
     */
    public static final String BW_ROLE_DEBUG = "debugRole";

    /**
     * JDK Logging Level
     */

    /**
     * Indicate that a logger is to log nothing
     */
    public static final int JDKLOG_LEVEL_OFF = Level.OFF.intValue();
    
    /**
     * A message level indicating a serious failure
     */
    
    public static final int JDKLOG_LEVEL_SEVERE = Level.SEVERE.intValue();

    /**
     * A message level indicating a potential problem
     */
    public static final int JDKLOG_LEVEL_WARNING = Level.WARNING.intValue();

    /**
     * A message level for informational messages
     */
    public static final int JDKLOG_LEVEL_INFO = Level.INFO.intValue();

    /**
     * A message level for static configuration messages
     */
    public static final int JDKLOG_LEVEL_CONFIG = Level.CONFIG.intValue();

    /**
     * A message level providing tracing information
     */
    public static final int JDKLOG_LEVEL_FINE = Level.FINE.intValue();

    /**
     * A message level providing more detailed tracing information
     */
    public static final int JDKLOG_LEVEL_FINER = Level.FINER.intValue();

    /**
     * A message level providing highest detailed tracing information
     */
    public static final int JDKLOG_LEVEL_FINEST = Level.FINEST.intValue();

    /**
     * A special level that enables all messages for logging
     */
    public static final int JDKLOG_LEVEL_ALL = Level.ALL.intValue();

    @Override
    public void close() throws SecurityException {
              
    }

    @Override
    public void flush() {
               
    }
    
    /**
     * Forwards a JDK log record to the BW trace service, mapping the JDK level
     * to a BW role and message code.
     */
    @Override
    public void publish(LogRecord record) {
        // Records rejected by this handler's level or filter are dropped silently, as are null
        // records.
        if ((null == record) || !isLoggable(record)) {
            return;
        }
        
        try {
            // get the correct role and message code for different log levels

            String msg = null;
            // Without a formatter, the raw message is sent as is: the JDK does not substitute
            // record parameters or localize it.
            if (getFormatter() != null) {
                 msg = getFormatter().format(record);
            }
            else {
                 msg = record.getMessage();
            }
            
            int eventLevel = record.getLevel().intValue();
            String category = record.getLoggerName();
            String bwRole = null;
            String messageCode = null;
            
            // Levels are matched by exact int value. A custom level with any other value, and
            // Level.OFF, gets no role. Such records are dropped at the null check below.
            if (eventLevel == JDKLOG_LEVEL_SEVERE) {
                bwRole =  BW_ROLE_ERROR;
                messageCode = "BW-EXT-LOG-100000";
            }
            else if (eventLevel == JDKLOG_LEVEL_WARNING) {
                bwRole = BW_ROLE_WARN;
                messageCode = "BW-EXT-LOG-200000";
            }
            else if   (eventLevel == JDKLOG_LEVEL_INFO || eventLevel == JDKLOG_LEVEL_CONFIG) {         
                 bwRole = BW_ROLE_INFO;
                 messageCode = "BW-EXT-LOG-300000";
            }
            else   if (eventLevel == JDKLOG_LEVEL_FINE || eventLevel == JDKLOG_LEVEL_FINER ||
                            eventLevel == JDKLOG_LEVEL_FINEST || eventLevel == JDKLOG_LEVEL_ALL) {
                bwRole = BW_ROLE_DEBUG;
                messageCode = "BW-EXT-LOG-300002";
            }
            
            if (bwRole != null && messageCode != null) {
                // trace the message through BW trace service
                trace(messageCode, bwRole, category, msg);
            }
            
        } catch (Throwable exp) {
            // Any failure in mapping or tracing, including a record with a null level, is reported
            // once under the error role. If that trace call fails too, the throwable escapes
            // publish.
            trace("BW-EXT-LOG-100002", BW_ROLE_ERROR, "BW-Core", exp.toString());
        }
        
    }
    
    /**
     * Trace message through BW Trace service
     * 
     * @param msgId
     * @param msgRole
     * @param msgCategory
     * @param msg
     */
    protected void trace(String msgId, String msgRole, String msgCategory, String msg) {
        // With no tracer registered for the role, the message goes to standard output, prefixed
        // with the role and category.
        Trace bwTracer = Trace.lookupTraceObject(msgRole);
        if (bwTracer == null) {
            System.out.println(msgRole + " [" + msgCategory + "] " + msg);
        } else {
            bwTracer.trace(msgId, msgRole, msgCategory, msg);
        }
    }

}
