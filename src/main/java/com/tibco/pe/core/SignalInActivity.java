/*
 * Matches events from a plugged-in event source with jobs that wait for them by a correlation key.
 * eval works out a key from the activity input, then either takes an event already queued in
 * eventQ or parks the job's ActivityController in jobQ and stores the key as a held resource.
 * newEvent works out the event's key with the XPath filter, then either wakes the oldest
 * controller waiting on that key or queues the event, with a Reminder when eventTimeout is set.
 * Both maps hold one entry or a Vector of entries per key, and every change to them is guarded by
 * synchronized(this). init builds the filter runner from the filter read by setConfigParms, so a
 * filter only takes effect if setConfigParms ran before init.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityController;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ActivityExceptionsLoader;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.EventContext;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.pe.plugin.EventTimeoutHandler;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.util.ActivityInfo;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Event activity.
 */
public class SignalInActivity extends Activity implements
                                                      EventSourceContext,
                                                      ReminderObserver {
    /**
     * Read from the _filter config element; when it is null or empty no runner is built, so every
     * event gets a null key and matches only jobs that also have no key.
     */
    protected String filter = null; // XPATH expr that defines correlation key
                                    // values
    EventSource eventSource = null;

    /**
     * Maps a key to one waiting ActivityController or, once a second job waits on the same key, to
     * a Vector of them in arrival order; entries are taken from index 0, so the earliest waiter is
     * served first.
     */
    Hashtable jobQ = null; // hash key to waiting activity controller(s)
    /**
     * Same one-or-Vector shape as jobQ, holding EventReply objects for events that arrived before
     * any job waited on their key.
     */
    Hashtable eventQ = null; // event data
    long jobTimeout = 0;
    /**
     * -1 means queued events never expire; any value of 0 or more makes newEvent schedule a
     * Reminder for each event it queues.
     */
    long eventTimeout = -1;
    /**
     * Null when no filter is configured, in which case determineEventKey returns null.
     */
    XPathRunner runner = null;

    /**
     * Used in place of a null key, because Hashtable rejects null keys; jobs without a key and
     * events without a key meet each other through this one object.
     */
    private static final Object nullKey = new Object();

    /**
     * Built once in the static block below and returned by getInputClass.
     */
    private static final SmElement INPUT_TYPE;
    private static final ExpandedName KEY_ELEMENT =
        ExpandedName.makeName("key");
    private static final ExpandedName TIMEOUT_ELEMENT =
        ExpandedName.makeName("processTimeout");


    public static final ExpandedName EVENT_SOURCE_CONFIG =
            ExpandedName.makeName("_eventSourceConfig");

    /**
     * This element and _eventTimeout are read by the activity itself and removed from the config
     * before it reaches the event source.
     */
    private static final ExpandedName FILTER = ExpandedName
            .makeName("_filter");

    private static final ExpandedName EVENT_TIMEOUT = ExpandedName
            .makeName("_eventTimeout");

    static {
        // Builds the input schema: an element "input" whose type has an optional string key and an
        // optional long processTimeout; any failure aborts class initialization with a
        // RuntimeException.
        MutableSchema schema;
        try {
            schema = SmFactory.newInstance().createMutableSchema();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        schema
                .setNamespace("http://www.tibco.com/pe/SignalInActivitySchema");

        MutableType inputType =
            MutableSupport.createType(schema, "SignalInActivityInput");
        MutableSupport.addOptionalLocalElement(inputType, KEY_ELEMENT
                .getLocalName(), XSDL.STRING);
        MutableSupport.addOptionalLocalElement(inputType, TIMEOUT_ELEMENT
                .getLocalName(), XSDL.LONG);
        INPUT_TYPE =
            MutableSupport.createElement(schema, "input", inputType);

        try {
            // Locking finishes the schema; a schema error surfaces as a RuntimeException carrying
            // its message.
            schema.lock(new DefaultSchemaErrorHandler());
        } catch (SmException e) {
            throw new RuntimeException("Failed to load: " + e.getMessage());
        }
    }

    public void setEventSource(EventSource eventSource) {
        this.eventSource = eventSource;
    }

    public EventSource getEventSource() {
        return eventSource;
    }

    /**
     * setEventSource must be called first, or this throws. The source is named and initialized
     * with this activity as its EventSourceContext, and both queues start empty.
     */
    public void init(ActivityContext context) throws ActivityException {
        super.init(context);
        if (eventSource == null) {
            throw new ActivityException("can not access event source ");
        }
        eventSource.setName(getName());
        eventSource.init(this);
        jobQ = new Hashtable();
        eventQ = new Hashtable();
        // The filter is compiled against the event source's output element, so it is evaluated on
        // event data and not on job data.
        runner =
            constructRunner(filter, eventSource.getOutputClass());

        // register with pool (for automatic activation/deactivation)
        if (Engine.pool.signalInsActivated == true) {
            // When the pool has already activated signal-in activities, this one activates at
            // once; otherwise it joins the pool's list and is activated with the others later.
            activate(); // already activated
        } else {
            Engine.pool.signalIns.add(this);
        }
    }

    protected XPathRunner constructRunner(
            String filter, SmParticleTerm eventElement) {
        if (filter != null && filter.length() > 0) {
            FunctionResolver functions = repoAgent.getFunctionResolver();
            NamespaceImporter nm = procDef.getNamespaceMapper();
            ExprContext exprContext = new ExprContext(
                    VariableDefinitionList.EMPTY_LIST,
                    XTypeFactory.create(eventElement),
                    functions).createWithNamespaceMapper(nm);
            return new XPathRunner(exprContext, this.filter);
        } else {
            return null;
        }
    }

    /**
     * An activation failure is logged and not thrown, so init still completes.
     */
    protected void activate() {
        try {
            if (eventSource != null) {
                eventSource.activate();
            }
        } catch (ActivityException e) {
            engine.logException(
                    TraceMessageBW.build(
                            "BWENGINE-100012",
                            procDef.getName(),
                            getName()), e);
        }
    }

    /**
     * Removes this job's controller from jobQ, using the key that eval stored as a held resource
     * under the invocation name; with no stored resource the key is nullKey. Always returns true.
     */
    public boolean cancelled(ProcessContext pc) throws ActivityException {
        Object key = null;
        
        SignalInKeyResource keyRes =  
            (SignalInKeyResource)pc.removeFromHeldResource(pc.getInvocationName());
        if (keyRes == null) {
            key = nullKey;
        } else {
           key = keyRes.getKey();
        }
        
        ActivityController ac = pc.getActivityController();

        synchronized (this) {
            Object obj = jobQ.get(key);
            // In the Vector case only this controller is removed, and the key is dropped once the
            // Vector is empty; a single entry is removed only if it is this controller, so another
            // job's entry under the same key stays in place.
            if (obj instanceof Vector) {
                Vector items = (Vector) obj;
                items.remove(ac);
                if (items.size() == 0) {
                    jobQ.remove(key);
                }
            } else if (obj == ac) {
                jobQ.remove(key);
            }
        }
        return true;
    }

    /**
     * Returns the event data at once when a matching event is already queued; otherwise parks the
     * job and returns null.
     */
    public XiNode eval(ProcessContext pc, XiNode inputData)
            throws ActivityException {
        Job job = (Job) pc;
        long timeout = 0;
        Object key = null;

        // determine key and timeout
        if (inputData == null || XiChild.getFirstChild(inputData) == null) {
            key = getAlternateKey(pc);
        } else {
            inputData = XiChild.getFirstChild(inputData);
            // A missing processTimeout reads as 0 and a missing key as null.
            timeout = XiChild.getLong(inputData, TIMEOUT_ELEMENT, 0);
            key = XiChild.getString(inputData, KEY_ELEMENT, null);
        }
        // not allow key be null, map it to nullKey.
        if (key == null) {
            key = nullKey;
        }
        if (context.isTracing()) {
            if (key == nullKey) {
                context.trace("waiting for event, no key specified", pc);
            } else {
                context.trace("waiting for event with key = " + key, pc);
            }
        }
        
        // The eventQ check and the jobQ insert run under the same lock as newEvent, so an event
        // cannot arrive between them and be missed.
        synchronized (this) {

            if (eventQ.containsKey(key)) {
                // if an event arrived early, we're done.
                EventReply eventReply;
                Object obj = eventQ.get(key);
                if (obj instanceof Vector) {
                    Vector items = (Vector) obj;
                    // The oldest queued event is consumed, and its Reminder is cancelled below so
                    // that itsTime will not discard it later.
                    eventReply = (EventReply) items.remove(0);
                    if (items.size() == 0) {
                        eventQ.remove(key);
                    }
                } else {
                    eventReply = (EventReply) obj;
                    eventQ.remove(key);
                }
                if (eventReply.rem != null) {
                    eventReply.rem.cancel();
                }
                return processReply(job, eventReply, pc);
            } else {
                ActivityController ac = pc.getActivityController();
                // The job is marked pending with the processTimeout read above; it resumes when
                // newEvent passes an EventReply to this controller's setReady.
                ac.setPending(timeout);
                // Example: the first job waiting on "A" is stored directly, the second turns the
                // entry into Vector [ac1, ac2], and a third is appended after them.
                if (jobQ.containsKey(key)) {
                    Object obj = jobQ.get(key);
                    if (obj instanceof Vector) {
                        ((Vector) obj).add(ac);
                    } else {
                        Vector items = new Vector();
                        items.add(obj);
                        items.add(ac);
                        jobQ.put(key, items);
                    }
                } else {
                    jobQ.put(key, ac);
                }
                
                // The key is kept so that cancelled can find this job's jobQ entry.
                SignalInKeyResource keyRes = new SignalInKeyResource(key);
                pc.addToHeldResource(pc.getInvocationName(), keyRes);
                return null;
            }
            
        } 
    }

    /**
     * Drops the held key, then handles the reply: an EventReply is turned into output, an
     * Exception is wrapped in an ActivityException, and anything else yields null.
     */
    public XiNode postEval(ProcessContext pc, Object reply)
            throws ActivityException {
        pc.removeFromHeldResource(pc.getInvocationName());
        Job job = (Job) pc;
        if (reply instanceof EventReply) {
            EventReply eventReply = (EventReply) reply;
            return processReply(job, eventReply, pc);
        } else if (reply instanceof Exception) {
            throw new ActivityException((String) null, null, (Exception) reply);
        } else {
            return null;
        }
    }

    /**
     * When the event has a context, it is stored in job.eventContext under this activity's context
     * key and allowed to post-process the output. If the job has a BWTransaction, the context's XA
     * resource is enlisted, delisted with the success flag and then told txComplete, in that
     * order.
     */
    private XiNode processReply(Job job, EventReply eventReply,
            ProcessContext pc) throws ActivityException {
        // process data
        XiNode outputData = eventReply.data;
        if (eventReply.econtext != null) {
            if (job.eventContext == null) {
                job.eventContext = new HashMap();
            }
            job.eventContext.put(job.getContextKey(getName()),
                    eventReply.econtext);
            outputData = eventReply.econtext.postPostProcessing(outputData, pc);
            String id = pc.getTransactionId("BWTransaction");
            if (id != null) {
                BWTransaction tr = (BWTransaction)pc.getTransactionResource(id);
                if (tr != null) {
                    BWXAResource resource = eventReply.econtext.getXAResource();
                    if (resource != null) {
                        tr.enlistResource(resource);
                        tr.delistResource(resource, BWXAResource
                                .getDelistResourceSuccessFlag());
                        resource.txComplete();
                    }
                }
            }
        }

        if (context.isTracing()) {
            context.trace("event matched", job);
        }
        return outputData;
    }

    /**
     * Under the lock, releases the context of every queued event, then deactivates and destroys
     * the source and drops both maps. With eventSource null, later newEvent calls release and drop
     * their events, and itsTime returns early because eventQ is null. Removal from the pool
     * happens after the lock is released.
     */
    public void destroy() throws Exception {
        synchronized(this) {
            if (eventQ != null) {
                EventReply eventReply;
                Enumeration enumeration = eventQ.elements();
                while(enumeration.hasMoreElements()) {
                    Object obj = enumeration.nextElement();
                    if (obj instanceof Vector) {
                        Vector items = (Vector)obj;
                        Enumeration replies = items.elements();
                        while (replies.hasMoreElements()) {
                            eventReply = (EventReply)replies.nextElement();
                            if (eventReply.econtext != null) {
                                eventReply.econtext.release();
                            }
                        }
                    } else {
                        eventReply = (EventReply)obj;
                        if (eventReply.econtext != null) {
                            eventReply.econtext.release();
                        }
                    }
                }
            }
    
            if (eventSource != null) {
                eventSource.deactivate();
                eventSource.destroy();
                eventSource = null;
            }
            jobQ = null;
            eventQ = null;
        }
        Engine.pool.signalIns.remove(this);
    }

    /**
     * Needs the event source to be set, and throws when configParms is null. It reads _filter and
     * _eventTimeout, then passes the rest of the config on to the source.
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent)
            throws ActivityException {
        super.setConfigParms(configParms, repoAgent);
        if (eventSource == null) {
            throw new ActivityException("cannot access event source ");
        }

        eventSource.setURI(getURI());
        if (configParms != null) {
            filter = XiChild.getString(configParms, FILTER);
            String timeoutStr = XiChild.getString(configParms, EVENT_TIMEOUT);
            if (timeoutStr != null) {
                try {
                    // A value that does not parse as a long leaves eventTimeout unchanged, which
                    // is -1 unless it was set before.
                    eventTimeout = Long.parseLong(timeoutStr);
                } catch (NumberFormatException nfe) {
                }
            }

            // The filter and timeout children are removed from parmNode, so the event source is
            // given only its own settings.
            XiNode parmNode = configParms.copy();
            if (filter != null) {
                parmNode.removeChild(XiChild.getChild(parmNode, FILTER));
            }
            if (timeoutStr != null) {
                parmNode.removeChild(XiChild.getChild(parmNode, EVENT_TIMEOUT));
            }

            eventSource.setConfigParms(parmNode, repoAgent,
                    procDef);

        } else {
            throw new ActivityException("no config parms specified");
        }

    }

    public ConfigError[] getConfigErrors() {
        if (eventSource != null) {
            return eventSource.getConfigErrors();
        } else {
            return null;
        }
    }

    public SmElement getInputClass() {
        return INPUT_TYPE;
    }

    public SmElement getOutputClass() {
        return eventSource.getOutputClass();
    }

    /**
     * Declares only the activity-timed-out exception.
     */
    public SmElement[] getErrorClasses() {
        SmElement[] errors = new SmElement[1];
        errors[0] =
            com.tibco.pe.plugin.ActivityExceptionsLoader
                    .getActivityTimedOutException();
        return errors;
    }

    /**
     * The timed-out exception comes first, followed by the source's terms; for example, 2 source
     * terms give an array of 3. When the source returns null, only the timed-out exception is
     * returned.
     */
    public SmParticleTerm[] getErrorTerms() {

        SmParticleTerm[] terms = eventSource.getErrorTerms();
        if (terms == null)
            return getErrorClasses();

        SmParticleTerm[] result = new SmParticleTerm[terms.length + 1];
        result[0] = getErrorClasses()[0];
        for (int i = 0; i < terms.length; i++) {
            result[i + 1] = terms[i];
        }
        return result;

    }

    public boolean wantsOutputValidated() {
        return eventSource.wantsOutputValidated();
    }

    public Object getPartnerInfo() {
        return eventSource.getPartnerInfo();
    }

    public SmElement getReplyClass() {
        return eventSource.getReplyClass();
    }

    public String getReplyGroup() {
        return eventSource.getReplyGroup();
    }

    public String getConfirmGroup() {
        return eventSource.getConfirmGroup();
    }

    // //////////////////////////////////////////////////
    // implementing EventSourceContext interface

    public boolean isTracing() {
        return context.isTracing();
    }

    public void trace(String traceRecord) {
        context.trace(traceRecord);
    }

    public void trace(TraceMessageBW traceMsg) {
        context.trace(traceMsg);
    }

    public EngineContext getEngineContext() {
        // Returns the engine held statically by JobPoolConfigurator, not one held by this
        // activity.
        return JobPoolConfigurator.engine;
    }

    public String getProcessModelName() {
        return context.getProcessModelName();
    }

    public String getDescription() {
        return context.getDescription();
    }

    /**
     * Called by the event source for each incoming event.
     */
    public void newEvent(XiNode data, EventContext econtext) {
        ActivityInfo.setActivity(this);
        if (econtext != null) {
            try {
                // A post-processing failure is logged and not passed back to the source; the event
                // then goes on with its data as it was.
                data = econtext.postProcess(data);
            } catch (Exception e) {
                // should not throw it to the plugin
                engine.logException(
                        TraceMessageBW.build(
                                "BWENGINE-100002",
                                context
                                        .getTraceSource()), e);
            }
        }
        // The key is computed after post-processing, so the filter sees the processed data; a null
        // key becomes nullKey below.
        Object eKey = determineEventKey(data, econtext);
        if (isTracing()) {
            trace("received event: key = " + eKey + ", data = " + data);
        }
        if (eKey == null) {
            eKey = nullKey;
        }
        // lock activity
        synchronized (this) {
            // do not store event if activity is undeployed
            if (eventSource == null) {
                // A null eventSource means destroy has run, so the event context is released and
                // the event is dropped.
                try {
                    if (econtext != null) {
                        econtext.release();
                    }
                } catch (ActivityException e) {
                }
                return;
            }

            // When a job is already waiting, the oldest controller is removed and woken with the
            // event; a failure in setReady is logged and the event is not queued.
            if (jobQ.containsKey(eKey)) {
                ActivityController ac = null;
                Object obj = jobQ.get(eKey);
                if (obj instanceof Vector) {
                    Vector items = (Vector) obj;
                    ac = (ActivityController) items.remove(0);
                    if (items.size() == 0) {
                        jobQ.remove(eKey);
                    }
                } else {
                    ac = (ActivityController) obj;
                    jobQ.remove(eKey);

                }
                try {
                    ac.setReady(new EventReply(data, econtext, eKey));
                } catch (Exception e) {
                    engine.logException(
                            TraceMessageBW.build(
                                    "BWENGINE-100002",
                                    context
                                            .getTraceSource()), e);
                }
            } else {
                // With no waiting job the event is queued, growing from a single entry into a
                // Vector just as jobQ does.
                EventReply eventReply =
                    new EventReply(data, econtext, eKey);
                if (eventQ.containsKey(eKey)) {
                    Object obj = eventQ.get(eKey);
                    if (obj instanceof Vector) {
                        ((Vector) obj).add(eventReply);
                    } else {
                        Vector items = new Vector();
                        items.add(obj);
                        items.add(eventReply);
                        eventQ.put(eKey, items);
                    }
                } else {
                    eventQ.put(eKey, eventReply);
                }
                if (eventTimeout > -1) {
                    // The reply is the Reminder's closure, so itsTime can find it, and it is
                    // stored in rem so that eval can cancel the Reminder when a job consumes the
                    // event.
                    Reminder rem =
                        new Reminder(eventTimeout, this, engine
                                .getReminderQueue(), eventReply);
                    eventReply.rem = rem;
                }
            }
        }
    }

    /**
     * Hook for subclasses; returning null here makes eval use nullKey.
     */
    protected Object getAlternateKey(ProcessContext pc) {
        return null;
    }

    /**
     * Runs the filter XPath as a string over the event data; with no filter the key is null.
     */
    protected Object determineEventKey(XiNode data, EventContext econtext) {
        if (runner != null) {
            return runner.runString(data);
        } else {
            return null;
        }
    }

    public int getCurrentProcessCount() {
        return 0;
    }

    public int getFlowLimit() {
        return 0;
    }

    /**
     * Runs when a queued event's Reminder fires. The reply is removed only if it is still queued;
     * if eval already took it or destroy cleared the map, nothing more is done. Removal happens
     * under the lock, and the handler calls run outside it.
     */
    public void itsTime(Reminder reminder, long now) {
        EventReply eventReply = (EventReply) reminder.getClosure();
        synchronized (this) {
            if (eventQ == null) {
                return;
            }
            Object obj = eventQ.get(eventReply.key);
            if (obj instanceof Vector) {
                if (!((Vector) obj).remove(eventReply)) {
                    return;
                }
                if (((Vector) obj).size() == 0) {
                    eventQ.remove(eventReply.key);
                }
            } else if (obj == eventReply) {
                eventQ.remove(eventReply.key);
            } else {
                return;
            }
        }

        try {
            String activityName = getName();
            // Only the part after the last '/' is used; for example "group/Wait" becomes "Wait",
            // while a name whose only '/' is at index 0 is kept whole.
            int index = activityName.lastIndexOf('/');
            if (index > 0) {
                activityName = activityName.substring(index + 1);
            }
            EventTimeoutHandler handler =
                Engine.pool.getEventTimeoutHandler(procDef.getName(),
                    activityName);
            // A registered handler receives the timed-out data and context; without a handler the
            // context is confirmed and then released. Any exception here is logged.
            if (handler != null) {
                handler.onEventTimeout(eventReply.data, eventReply.econtext,
                        procDef.getName(), activityName);
            } else {
                // no timeout handler: confirm and release the timed out event.
                if (eventReply.econtext != null) {
                    eventReply.econtext.confirm();
                    eventReply.econtext.release();
                }
            }
        } catch (Exception e) {
            engine
                    .logException(
                            TraceMessageBW.build(
                                    "BWENGINE-100002",
                                    context
                                            .getTraceSource()), e);
        }
        if (context.isTracing()) {
            context.trace("event discarded, timed out: " + eventReply.data);
        }

    }

    /**
     * Carries one event's data, its context and the key it was queued under; rem is set only when
     * eventTimeout is -1 or higher.
     */
    protected class EventReply {

        XiNode data;

        public EventContext econtext;

        /**
         * Lets itsTime find the queue entry the event belongs to.
         */
        Object key;

        Reminder rem;

        // coming from plugin.
        private EventReply(XiNode data, EventContext econtext, Object key) {
            this.data = data;
            this.econtext = econtext;
            this.key = key;
        }

    }
}
