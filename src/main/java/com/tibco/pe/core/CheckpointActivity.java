/*
 * Saves a job's state at a checkpoint, or puts it into hibernation, and handles the matching step
 * when the job is restarted from that state. A static block builds the input schema: an "input"
 * element with an optional string "duplicateKey". eval takes the verify path when the job carries
 * a restart context, and otherwise the save path. On the save path, a non-null context given
 * through setRestartContext selects hibernation over a plain checkpoint. completeHibernation kills
 * the job in its pool by id.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityExceptionsLoader;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;

public class CheckpointActivity extends Activity {

	private static final String DUP_KEY_NAME = "duplicateKey";

	/**
	 * Names the optional input child whose value is passed to the pool as the duplicate key.
	 */
	static final ExpandedName DUP_KEY = ExpandedName.makeName(DUP_KEY_NAME);

	private static final SmElement INPUT_TYPE;

	private static final String CHECKPT_ACTIVITY = "CheckpointActivity";

	//
	// constructor & static constructor
	//

	public CheckpointActivity() {
	}

	static {
		MutableSchema schema;
		try {
			schema = SmFactory.newInstance().createMutableSchema();
		} catch (Exception e) {
			// A schema creation failure throws a RuntimeException with no message, which makes
			// class initialization fail.
			throw new RuntimeException();
		}
		schema.setNamespace("http://www.tibco.com/pe/CheckpointSchema");
		MutableType inputType = MutableSupport.createType(schema, "checkpointActivityInput");
		MutableSupport.addOptionalLocalElement(inputType, DUP_KEY_NAME, XSDL.STRING);
		INPUT_TYPE = MutableSupport.createElement(schema, "input", inputType);
	} //static

	/**
	 * @see com.tibco.pe.plugin.Activity#getInputClass()
	 */
	public SmElement getInputClass() {
		return INPUT_TYPE;

	}

	/**
	 * @see com.tibco.pe.plugin.Activity#getOutputClass()
	 */
	public SmElement getOutputClass() {
		return null;
	}

	/**
	 * @see com.tibco.pe.plugin.Activity#getErrorTerms()
	 */
	public SmParticleTerm[] getErrorTerms() {
		// The only declared fault is the duplicate exception from ActivityExceptionsLoader.
		SmParticleTerm[] errors = new SmParticleTerm[1];
		errors[0] = ActivityExceptionsLoader.getDuplicateException();
		return errors;
	}

	/**
	 * @see com.tibco.pe.plugin.Activity#eval(ProcessContext, XiNode)
	 */
	@Override
	public XiNode eval(ProcessContext pc, XiNode inputData)
		throws com.tibco.pe.plugin.ActivityException {
		Job job = (Job) pc;

		if (job.getRestartContext() != null) {
			try {
				// ActivityException from verification passes through unchanged; any other
				// Throwable is wrapped with the cause kept.
				job.getPool().verifyCheckpoint(job, getName());
			} catch (ActivityException ex) {
				throw ex;
			} catch (Throwable t) {
				throw new ActivityException(TraceMessageBW.build("BWENGINE-100083"), null, t);
			}
			// Clearing the restart context means the next checkpoint this job evaluates takes the
			// save path rather than verifying again.
			job.setRestartContext(null);
			// A job resumed from hibernation runs on from here instead of stopping again.
			job.ishibernated = false;
		} else {
			String dupKey = null;

			// dupKey is assigned inside the condition, so it stays null when there is no input.
			// Example: a job already saved with key "A" and input "B" throws; input "A", or no
			// stored key, continues.
			if (inputData != null
				&& (dupKey = XiChild.getString(XiChild.getFirstChild(inputData), DUP_KEY)) != null
				&& job.saved
				&& job.getDupKey() != null
				&& !dupKey.equals(job.getDupKey()))
				throw new EngineSupportException(
											   TraceMessageBW.build("BWENGINE-100080"),
											   null,
											   null);
			try {
				// Set by setRestartContext; ishibernated is set before hibernateJob is called.
				if (restartContext != null) {
					job.ishibernated = true; //set flag to hibernate
					job.getPool().hibernateJob(job, getName(), this.restartContext, null, dupKey);
				} else {
					job.getPool().checkpointJob(job, getName(), CHECKPT_ACTIVITY, false, dupKey);
				}
			} catch (ActivityException ex) {
				throw ex;
			} catch (Throwable t) {
				// Non-activity failures while saving are wrapped as EngineSupportException with
				// the cause kept.
				throw new EngineSupportException(
											   TraceMessageBW.build("BWENGINE-100021"),
											   null,
											   t);
			}
		}
		return null;
	}

	private Object restartContext = null;

	/**
	 * @param restartContext The restartContext to set.
	 */
	public void setRestartContext(Object restartContext) {
		this.restartContext = restartContext;
	}

	/**
	 * @see com.tibco.pe.plugin.Activity#destroy()
	 */
	public void destroy() throws Exception {

	}

	/**
	 * Kills the hibernated job in its pool.
	 */
	public void completeHibernation(com.tibco.pe.plugin.ProcessContext pc) {
		Job job = (Job) pc;
		// The job id is passed to killJob as a decimal string; failures are printed and not
		// thrown, so the caller is never told.
		String jobId = Long.toString(job.getId());
		try {
			job.getPool().killJob(jobId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

} //class CheckpointActivity
