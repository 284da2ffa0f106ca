package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

public interface EventSourceContext extends Tracer {
	/**
	 * EventSource.init reads this to set its engine field.
	 */
	public EngineContext getEngineContext();

	public String getProcessModelName();
	public String getDescription();

	/*
	 Initiate a new process activation that originated from this event source.
	 <b>data</b> is an attribute/element list Xml document node to be delivered
	 as the state of the process, <b>context</b> is an Object that facilitate
	 delivery of reply/fault information to the original caller of the event, either
	 synchronously or asynchronous.
	 Note that the schema of the given XiNode can be used to validate the 
	 component more easily if the process is started with validation on
	 */
	public void newEvent(XiNode data, EventContext evc);

	/**
	 * Read together with getFlowLimit. Both are plain ints with no range stated here.
	 */
	public int getCurrentProcessCount();
	public int getFlowLimit();
}
