/*
 * Base activity that stores a schema term and a validated initial value for its process variable,
 * and reads or writes that variable in a job's current attributes. The variable name is derived by
 * ProcessReport.getPVName from the output slot name of this task, or of another named task in the
 * same workflow. The overloads without an activity name do nothing or return null until
 * defineProcessVariable has set a term.
 */
package com.tibco.pe.core;

import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.BindingRunner;
import com.tibco.xml.xdata.xpath.Variable;

import org.xml.sax.SAXException;

/**
 * @exclude from generated documentation
 */
public abstract class FormflowActivity extends Activity {

    private XiNode initialValue = null;
    private SmParticleTerm term = null;

    /** @exclude */
    public final SmParticleTerm getProcessVariableTerm() {
        return term;
    }

    public final XiNode getInitialValue() {
        return initialValue;
    }

    /**
     * Defines the process variable term and validates its initial value.
     * @throws SAXException 
     * @exclude
     */
    public void defineProcessVariable(SmParticleTerm term, XiNode initialValue) throws SAXException {
        this.term = term;
        if (initialValue != null) {
            // Validation uses the process scope provider and may return a replacement value; a
            // null value is stored as null without validation.
            initialValue = BindingRunner.validate(initialValue, procDef.getProcessScopeProvider(), term);
        }
        this.initialValue = initialValue;
    }

    /**
     * @exclude
     */
    public XiNode getProcessVariable(ProcessContext pc) {
        if (term != null) {
            Job job = (Job)pc;
            return job.getCurrentAttributes().getVariable(getPVName()).getValue();
        }
		return null;
    }

    /**
     * @exclude
     */
    public XiNode getProcessVariable(ProcessContext pc, String activityName) {
        Job job = (Job)pc;
        // Returns null when the job holds no variable under the derived name.
        Variable var = job.getCurrentAttributes().getVariable(getPVName(activityName));
        if (var != null) {
            return var.getValue();
        }
        return null;
    }

    /**
     * @exclude
     */
    public void setProcessVariable(ProcessContext pc, XiNode value) {
        if (term != null) {
            Job job = (Job)pc;
            job.getCurrentAttributes().setVariable(getPVName(), new Variable(value));
        }
    }

    /**
     * @exclude
     */
    public void setProcessVariable(ProcessContext pc, XiNode value, String activityName) {
        Job job = (Job)pc;
        job.getCurrentAttributes().setVariable(getPVName(activityName), new Variable(value));
    }

	private String getPVName() {
        // The context must be the engine's TaskImpl.ActivityContextImpl, so this works only while
        // the activity runs inside an engine task.
        TaskImpl task = ((TaskImpl.ActivityContextImpl)context).task;
        return ProcessReport.getPVName(task.outslotName);
	}

	private String getPVName(String name) {
        TaskImpl task = (TaskImpl)((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getTask(name);
        // The named task must hold a FormflowActivity; otherwise, e.g. for a task holding any
        // other activity, an IllegalArgumentException names it.
        if (task.activity instanceof FormflowActivity) {
            return ProcessReport.getPVName(task.outslotName);
        } else {
            throw new IllegalArgumentException(name + " must be FormflowActivity");
        }
	}

}
