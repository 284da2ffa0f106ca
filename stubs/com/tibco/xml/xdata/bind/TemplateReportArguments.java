// Stand-in for the outside XML library's options of a mapping report.
package com.tibco.xml.xdata.bind;

/** Missing required output is not looked for here (output types are not worked out), so the option is only kept. */
public class TemplateReportArguments {
    private boolean recordingMissing;

    public void setRecordingMissing(boolean recordingMissing) {
        this.recordingMissing = recordingMissing;
    }
}
