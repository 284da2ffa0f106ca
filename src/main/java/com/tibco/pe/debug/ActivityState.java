/*
 * Debugger snapshot of one activity invocation inside a process. Package code fills it through the
 * package-private setters and clients read it through the public getters. Input data and error
 * reports are kept wrapped in Variable objects and unwrapped on read, giving null when never set.
 * The reported process definition name is the called process when one is set, else the enclosing
 * process path, and getFullActivityName relies on that name to cut its prefix.
 */
package com.tibco.pe.debug;

import com.tibco.pe.core.Task;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.Serializable;

/**
 * Process activity state
 */
public class ActivityState implements Serializable
{

    /**
     * The state is initialized.
     */
    public static final String Initialization   = "Init";

    public static final String BeforeExecution  = "Before";

    public static final String AfterExecution   = "After";

    public static final String ExecutionBypassed   = "Bypassed";


    protected String                 activityInvokeName;
    protected String                 activityShortName;
    protected String                 processPath;
    /**
     * When non-null this overrides processPath in getProcessDefName and therefore in
     * getFullActivityName.
     */
    protected String                 calledProcessName;
    /**
     * Starts as Initialization until setLatestUpdateType replaces it.
     */
    protected String                 latestUpdateType = Initialization;
    protected Variable               inputData;
    protected Variable               errorReport;
    protected int                    trackId;
    protected String                 transitionName;
    protected String                 returnCode;
    protected VariableList           processData;
    protected ProcessState           calledProcess;
    protected boolean                active = false;
    protected boolean                atBreak = false;
    protected boolean                atBreakAfter = false;

    /**
     * The short name is derived once here from the invoke name, and no setter in this class
     * changes either field afterwards.
     */
    protected ActivityState (String activityName)
    {
        activityInvokeName = activityName;
        activityShortName = DebugUtils.getActivityShortName (activityName);
    }

    // Accessor functions
    // -------------------

    /**
     * Returns the state - Initialization, BeforeExecution, AfterExecution, ExecutionBypassed
     * @return String
     */
    public String getLatestUpdateType ()
    {
        return latestUpdateType;
    }

    public boolean isActive ()
    {
        return active;
    }

    public boolean isAtBreak ()
    {
        return atBreak;
    }

    public boolean isAtBreakAfter ()
    {
        return atBreakAfter;
    }

    public String getActivityName ()
    {
        return activityInvokeName;
    }

    public String getProcessDefName ()
    {
        if (calledProcessName != null)
            return calledProcessName;
        return processPath;
    }

    public XiNode getInputData ()
    {
        if (inputData != null)
            return inputData.getValue ();
        return null;
    }

    public int getTrackId ()
    {
        return trackId;
    }

    public String getTransitionName ()
    {
        return transitionName;
    }

    public String getReturnCode ()
    {
        return returnCode;
    }

    public boolean isErrorReturn ()
    {
        // Calling equals on the constant makes a null return code give false rather than throwing.
        return Task.ERROR.equals (returnCode);
    }

    public ProcessState getCalledProcess ()
    {
        return calledProcess;
    }
    
    public VariableList getProcessData()
    {
        return processData;
    }

    public XiNode getErrorReport ()
    {
        if (errorReport != null)
            return errorReport.getValue();
        return null;
    }

    public String getShortActivityName ()
    {
        return activityShortName;
    }

    public String getFullActivityName ()
    {
        // Expects a name like 'Main>sub/Proc.process/Log': with definition 'sub/Proc.process' (16
        // chars) the text after the last '>' is cut from index 17, yielding 'Log'. Without '>' the
        // name is returned unchanged; the text after '>' must be longer than the definition name
        // or substring throws.
        int gt = activityInvokeName.lastIndexOf ('>');
        if (gt < 0)
            return activityInvokeName;

        String afterStack = activityInvokeName.substring (gt+1);
        String processDef = getProcessDefName ();
        int procDefLen = processDef.length ();

        return afterStack.substring (procDefLen+1);
    }

    // package-private mutators
    // ------------------------

    void setLatestUpdateType (String type)
    {
        latestUpdateType = type;
    }

    void setProcessDefName (String processDefName)
    {
        processPath = processDefName;
    }

    void setCalledProcessDefName (String calledProcessName)
    {
        this.calledProcessName = calledProcessName;
    }

    void setInputData (XiNode data)
    {
        // Each call wraps the node in a new Variable, replacing any earlier input; getInputData
        // unwraps it.
        inputData = new Variable (data);
    }

    void setTrackId (int id)
    {
        trackId = id;
    }

    void setTransitionName (String name)
    {
        transitionName = name;
    }

    void setReturnCode (String code)
    {
        returnCode = code;
    }

    void setProcessData (VariableList data)
    {
        processData = data;
    }

    void setActive (boolean active)
    {
        this.active = active;
    }

    void setAtBreak (boolean atBreak)
    {
        this.atBreak = atBreak;
    }

    void setAtBreakAfter (boolean atBreakAfter)
    {
        this.atBreakAfter = atBreakAfter;
    }

    void setCalledProcess (ProcessState calledProcess)
    {
        this.calledProcess = calledProcess;
    }

    void setErrorReport (XiNode errorReport)
    {
        this.errorReport = new Variable(errorReport);
    }

    /*
     * Appends a description of this activity state to buf
     */
    public void list (StringBuffer buf)
    {
        // Uses the platform separator so each appended field sits on its own line.
        String lineSep = System.getProperty ("line.separator");

        buf.append ("    ActivityState:" + lineSep);
        buf.append ("      activityShortName = " + activityShortName + lineSep);
        buf.append ("      activityInvokeName = " + activityInvokeName + lineSep);
        buf.append ("      processPath = " + processPath + lineSep);
        buf.append ("      calledProcessName = " + calledProcessName + lineSep);
        // The called process is listed by its definition name, and only when one is attached.
        if (calledProcess != null)
            buf.append ("      calledProcess = " + calledProcess.getProcessDefName () + lineSep);
    }
}
