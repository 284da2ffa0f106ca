/*
 * Lets a process catch a fault raised earlier in a job and expose it as this activity's output.
 * setConfigParms must run first, because it sets catchAll and errorOutputTerm, which
 * getOutputTerm, wantsOutputValidated and eval all depend on. For a named fault it parses the
 * configured name and looks up its schema term in the process's error terms. For catch-all it
 * builds a small schema with an "exceptiondata" element. eval builds the output document from the
 * job's most recent error and stores it as a held resource under the current error handler's
 * context key, where CatchProcessResource.getException can later turn it back into an
 * ActivityException.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class CatchActivity extends Activity implements OnErrorHandler {
	public static ExpandedName FAULT_NAME = ExpandedName.makeName("fault");

	public static ExpandedName CATCH_ALL = ExpandedName.makeName("catchAll");

	public static ExpandedName EXCEPTION_DATA = ExpandedName.makeName("exceptiondata");

	/**
	 * True means any fault is caught; getCatchExpandedName then returns null and output validation
	 * is turned off.
	 */
	protected boolean catchAll = false;

	private String faultName = null;

	private ExpandedName faultExpandedName = null;

	private SmParticleTerm errorOutputTerm = null;

	/**
	 * Filled by setConfigParms and cleared at the start of each call, so reconfiguring does not
	 * keep stale errors.
	 */
	private ArrayList configErrors = new ArrayList();

	private XiFactory xiFactory = XiFactoryFactory.newInstance();

	public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
		super.setConfigParms(configParms, repoAgent);
		configErrors.clear();
		catchAll = XiChild.getBoolean(configParms, CATCH_ALL, false);
		if (!catchAll) {
			faultName = XiChild.getString(configParms, FAULT_NAME);
			// A missing or empty name records a config error, and faultExpandedName and
			// errorOutputTerm keep their previous values (null on the first call).
			if (faultName == null || faultName.length() < 1) {
				configErrors.add(ConfigErrorsHelperBW.createConfigError(
						2, TraceMessageBW.build("BWENGINE-100095"),
						null));
			} else {
				// the fault name has the form "localname=<local>" optionally followed by " namespace=<uri>"
				int localIndex = faultName.indexOf("localname=");
				// Example: "localname=MyFault namespace=urn:x" gives localIndex 0 and
				// namespaceIndex 18, so localname is substring(10, 17) = "MyFault" (the -1 drops
				// the separating space) and namespace is "urn:x".
				int namespaceIndex = faultName.indexOf("namespace=");
				String localname = null;
				String namespace = null;
				if (namespaceIndex > -1) {
					localname = faultName.substring(localIndex + 10,
							namespaceIndex - 1);
					namespace = faultName.substring(namespaceIndex + 10);

				} else {
					// With no "namespace=" part, everything after "localname=" is the local name
					// and namespace stays null when passed to makeName.
					localname = faultName.substring(localIndex + 10);
				}
				faultExpandedName = ExpandedName.makeName(namespace, localname);
				// The inherited procDef is cast to ProcessReport and its error terms are collected
				// into a map keyed by fault name, so the parsed name must match a key exactly for
				// errorOutputTerm to be found.
				ProcessReport report = (ProcessReport)procDef;
				java.util.HashMap faults = new java.util.HashMap();
				report.getErrorTerms(faults, true);
				this.errorOutputTerm = (SmParticleTerm) faults.get(faultExpandedName);
				// An undeclared name is a config error unless a subclass overrides
				// allowUndeclaredFaultNames; either way errorOutputTerm stays null and
				// getOutputTerm returns null.
				if (errorOutputTerm == null && !allowUndeclaredFaultNames()) {
					configErrors.add(ConfigErrorsHelperBW.createConfigError(
							2, TraceMessageBW.build("BWENGINE-100042", faultName),
							null));
				}
			}
		}
		// Create schema to represent catchall error
		else {
			MutableSchema schema = SmFactory.newInstance().createMutableSchema();
			MutableType anytype = MutableSupport.createType(schema, EXCEPTION_DATA.getLocalName());
			// The exceptiondata type holds one particle term, created as schema component kind 7,
			// which must occur exactly once (min 1, max 1).
			SmParticleTerm anyterm = (SmParticleTerm) schema.createComponent(7);
			MutableSupport.addParticleTerm(anytype, anyterm, 1, 1);
			errorOutputTerm = MutableSupport.createElement(schema, EXCEPTION_DATA.getLocalName(), anytype);
			try {
				// Locking finalizes the schema; a failure becomes an unchecked RuntimeException
				// out of setConfigParms.
				schema.lock(new DefaultSchemaErrorHandler());
			} catch (SmException e) {
				throw new RuntimeException("Couldn't create schema: " + e);
			}
		}
	}

	public SmParticleTerm getInputTerm() {
		return null; // our input value is the same as the fault from the previous
				  // activity which is set by the task
	}

	public SmParticleTerm getOutputTerm() {
		return errorOutputTerm;
	}

	public void init(ActivityContext context)
		throws ActivityException {
		super.init(context);
	}

	public boolean wantsOutputValidated() {
		return !catchAll;
	}

	public XiNode eval(ProcessContext pc, XiNode inputData)
		throws ActivityException {

		// The process context must be a Job, or the cast throws ClassCastException.
		Job job = (Job) pc;
		XiNode doc = null;
		if (catchAll) {
			XiNode orig;
			XiNode exception = xiFactory.createElement(CatchActivity.EXCEPTION_DATA);
			// If the error document already has an exceptiondata child, the content inside that
			// wrapper is copied, so the wrapper is not nested twice; otherwise the error's first
			// child is copied.
			if (job.mostRecentError != null) {
				orig = XiChild.getChild( job.mostRecentError, EXCEPTION_DATA );
				if( orig != null )
					orig = job.mostRecentError.getFirstChild().getFirstChild().copy();
				else
					orig = job.mostRecentError.getFirstChild().copy();

				exception.appendChild(orig);
			} else {
				// With no recent error, the caught data comes from the job's "_error" variable
				// instead.
				XiNode data = job.getCurrentAttributes().getVariable("_error").getValue();
				exception.appendChild(data.getFirstChild().copy());
			}
			doc = xiFactory.createDocument();
			doc.appendChild(exception);
		} else {
			// For a named fault, an activityErrors wrapper is unwrapped into a fresh document; any
			// other error document is returned as is, sharing nodes with job.mostRecentError.
			ExpandedName exceptionName = 
					XiChild.getFirstChild(job.mostRecentError).getName();
			if (TaskImpl.activityErrors.equals(exceptionName)) {
				doc = xiFactory.createDocument();
				doc.appendChild(XiChild.getFirstChild(job.mostRecentError).getFirstChild().copy());
			} else {
				doc = job.mostRecentError;
			}
		}
		// The key comes from the error handler on top of the current track's stack, so the
		// resource is tied to the handler that caught this fault.
		Object key = pc.getContextKey(job.getCurrentTrack().peekErrorHandler());
		pc.addToHeldResource(key, new CatchProcessResource(doc));
		return doc;
	}

	/**
	 * Returns null, not an empty array, when there are no errors.
	 */
	public ConfigError[] getConfigErrors() {
		if (configErrors.isEmpty())
			return null;
		return (ConfigError[]) configErrors.toArray(new ConfigError[0]);
	}

	public void destroy()
		throws Exception {
	}

	public ExpandedName getCatchExpandedName() {
		if (catchAll)
			return null;

		return faultExpandedName;
	}

	public boolean isCatchAll() {
		return catchAll;
	}

	/**
	 * Subclasses can override this & return true if they want catch names like:
	 * {}name or {namespace}name, otherwise, catch will have to name the error
	 * in the global error report.
	 */
	protected boolean allowUndeclaredFaultNames() {
		return false;
	}

	/**
	 * Holds the caught document until release clears it; getException needs doc to be non-null, so
	 * it must be called before release.
	 */
	class CatchProcessResource implements ProcessResource {
		XiNode doc;
		CatchProcessResource(XiNode doc) {
			this.doc = doc;
		}


		public void release() throws Exception {
			doc = null;
		}
		
		/** Creates a new ActivityException whose fault document holds a copy
		 * of the caught fault data.
		 */
		
		public ActivityException getException() {
			// The first child of the caught document (for catch-all, the exceptiondata element) is
			// copied into a new "Fault" document, leaving the held document unchanged.
			XiNode dataNode = this.doc.getFirstChild().copy();
			XiNode doc = dataNode.getNodeFactory().createDocument("Fault");
			doc.appendChild(dataNode);
			return new ActivityException("rethrown",doc);
		}
	}
}
