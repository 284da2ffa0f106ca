package com.tibco.pe.model;

import com.tibco.pe.plugin.EventSource;
import com.tibco.xml.schema.SmParticleTerm;

/**
 * Output data holder for the response of a process starter wizard.
 * 
 */

public final class ProcessStarterReport {

    private final ProcessStarterDefinition mForProcessStarter;

    private final SmParticleTerm mStarterOutputType;

    private final SmParticleTerm mStarterErrorType;

    private final EventSource mEventSource;

    private final ConfigurationReport mConfigurationReport;

    /**
     * def and eventSource must be non-null. outputType, report and errorType may be null, so
     * callers of their getters must handle null.
     */
    ProcessStarterReport(EventSource eventSource, ProcessStarterDefinition def, SmParticleTerm outputType, ConfigurationReport report,
            SmParticleTerm errorType) {
        super();
        // Checked here because toString reads the definition's name without a null check.
        if (def == null) {
            throw new NullPointerException("Null def");
        }
        if (eventSource == null) {
            throw new NullPointerException("Null event source");
        }
        mEventSource = eventSource;
        mForProcessStarter = def;
        mStarterOutputType = outputType;
        mConfigurationReport = report;
        mStarterErrorType = errorType;
    }

    /**
     * 
     * @return the event source of the process starter
     * 
     */
    public EventSource getEventSource() {
        return mEventSource;
    }

    /**
     * 
     * @return the definition object for the process starter
     * 
     */
    public ProcessStarterDefinition getProcessStarterDefinition() {
        return mForProcessStarter;
    }

    /**
     * 
     * @return the type of the data that will be passed to a process when the
     *         process is started
     */
    public SmParticleTerm getStarterOutputType() {
        return mStarterOutputType;
    }

    /**
     * 
     * @return the type of the error data that will be passed to a process when
     *         the process is started
     */
    public SmParticleTerm getStarterErrorType() {
        return mStarterErrorType;
    }

    /**
     * 
     * @return the report filled out by the wizard
     * 
     */
    public ConfigurationReport getConfigurationReport() {
        return mConfigurationReport;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getProcessStarterDefinition().getName());
        sb.append(" {\n");
        // The output type is optional. For a definition named "Timer" with output "TimerOutput"
        // this prints "Timer {\n  TimerOutput\n}", otherwise "Timer {\n<no output>\n}".
        if (mStarterOutputType == null) {
            sb.append("<no output>");
        } else {
            sb.append("  " + mStarterOutputType.getName());
        }
        sb.append("\n}");
        return sb.toString();
    }
}
