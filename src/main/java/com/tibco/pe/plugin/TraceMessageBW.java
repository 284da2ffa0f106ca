package com.tibco.pe.plugin;

import com.tibco.sdk.MTrackingInfo;
import com.tibco.share.log.MessageBundleManager;

import java.util.HashMap;

/**
 * Every field is kept as a String entry under a "_cl." key, so the message can be passed on as a
 * plain map. The tracking object itself is held in a field outside the map.
 */
public class TraceMessageBW extends HashMap<String, String> {

	private static final String SCHEME = "_cl.scheme"; //$NON-NLS-1$
	private static final String MSG_CODE = "_cl.msgId"; //$NON-NLS-1$
	private static final String MSG_TEXT = "_cl.msg"; //$NON-NLS-1$
	private static final String CLASS_NAME = "_cl.className"; //$NON-NLS-1$

	private static final String MSG_CATEGORY = "_cl.classifier.msgCategory"; //$NON-NLS-1$
	private static final String MSG_ROLE = "_cl.classifier.msgRole"; //$NON-NLS-1$
	private static final String HOST_NAME = "_cl.hostname"; //$NON-NLS-1$
	private static final String ENGINE_NAME = "_cl.engineName"; //$NON-NLS-1$

	private static final String JOB_ID = "_cl.jobId"; //$NON-NLS-1$
	private static final String PROJECT_NAME = "_cl.project"; //$NON-NLS-1$
	private static final String PROCESS_NAME = "_cl.process"; //$NON-NLS-1$
	private static final String COMPONENT_NAME = "_cl.activity"; //$NON-NLS-1$
	private static final String STARTER_NAME = "_cl.starterName"; //$NON-NLS-1$
	private static final String TRACKING_INFO = "_cl.trackingInfo"; //$NON-NLS-1$
	private static final String CUSTOM_ID = "_cl.customId"; //$NON-NLS-1$

	/**
	 * There are 15 keys. HashMap rounds 15 up to a 16-slot table, and with load factor 1.0 it
	 * resizes only past 16 entries, so setting every field never rehashes.
	 */
	private static int MAX_CAPACITY = 15;

	private MTrackingInfo trackingInfo = null;

	/**
	 * Creates a trace message with the given message code and text.
	 * The scheme field is set to "BW".
	 *
	 * @param msgCode The message code pertaining to this message
	 * @param msgText The message text for the message
	 */
	public TraceMessageBW(String msgCode,String msgText){
		// Same sizing in all constructors: 15 with load factor 1.0 gives a table of 16 that holds
		// every field without growing.
		super(MAX_CAPACITY,1.0f);

		// set the scheme as BW
		super.put(SCHEME, "BW"); //$NON-NLS-1$

		// now set the message code and message text
		super.put(MSG_CODE, msgCode);
		super.put(MSG_TEXT, msgText);

		// fetch the category and role using the message code
		super.put(MSG_CATEGORY, MessageBundleManager.getCategory(getMsgCode()));
		// Both lookups read the code back through getMsgCode(), so they must stay after MSG_CODE
		// is stored.
		super.put(MSG_ROLE, MessageBundleManager.getRole(getMsgCode()));
	}

	/**
	 * Creates a trace message using the given data. Note that no user defined
	 * attributes are associated by default.
	 *
	 * @param msgCode The message code pertaining to this message
	 * @param msgText The message text for the message
	 * @param msgCategory The message category
	 * @param msgRole The message role
	 */
	public TraceMessageBW(String msgCode,String msgText,String msgCategory,String msgRole){
		super(MAX_CAPACITY,1.0f);
		// set the scheme as BW
		super.put(SCHEME, "BW"); //$NON-NLS-1$

		// now set the message code and message text
		super.put(MSG_CODE, msgCode);
		super.put(MSG_TEXT, msgText);

		// Stored as given, so they may be null; toString() then leaves out the "[category]"
		// prefix.
		super.put(MSG_CATEGORY, msgCategory);
		super.put(MSG_ROLE, msgRole);
	}

	/**
	 * Creates a trace message based on the given TraceMessage instance.
	 * Note that no user defined attributes are associated by default.
	 *
	 * @param traceMsg The traceMsg instance to use for the new message.
	 * @throws NullPointerException When the traceMsg is null
	 */
	public TraceMessageBW(TraceMessage traceMsg){
		super(MAX_CAPACITY,1.0f);
		// set the scheme as BW
		super.put(SCHEME, "BW"); //$NON-NLS-1$

		// now set the message code and message text
		super.put(MSG_CODE, traceMsg.getMsgCode());
		super.put(MSG_TEXT, traceMsg.getMsgText());

		// take the category and role from the given message
		super.put(MSG_CATEGORY, traceMsg.getMsgCategory());
		// Only code, text, category and role are copied. Host, job, tracking and the other fields
		// start unset.
		super.put(MSG_ROLE, traceMsg.getMsgRole());
	}

	/**
	 * Returns the message in text form: the category, the message code,
	 * the message text and the tracking info, where present.
	 *
	 * @return String form of the message
	 */
	public String toString(){
		// For example, category "Info", code "C-1" and text "done" give "[Info] C-1 done". Any
		// null part is skipped along with its separator.
		StringBuffer buf = new StringBuffer();

		// print the category
		if(getMsgCategory() != null){
			buf.append('[');
			buf.append(getMsgCategory());
			buf.append("] ");
		}

		// build the message code and then the message text
		String msgCode = getMsgCode();
		if(msgCode != null){
			buf.append(msgCode);
		}

		String msgText = getMsgText();
		if(msgText != null){
			buf.append(" ");
			buf.append(msgText);
		}

		// print the tracking info, if available
		if(trackingInfo != null){
			buf.append(" ");
			// Uses the tracking field, not the TRACKING_INFO entry, so the text reflects the
			// object as it is now.
			buf.append(getTrackingInfoAsString(getMsgRole(),trackingInfo));
		}

		return buf.toString();
	}

	/**
	 * Returns the tracking info in printable form.
	 *
	 * @param roleName
	 *            the message role
	 *
	 * @param tinfo
	 *            the tracking information
	 *
	 * @return the tracking info in printable form
	 */
	private String getTrackingInfoAsString(String roleName, MTrackingInfo tinfo) {
		// for errors, include tracking in standard format, otherwise include
		// only the key
		if ("errorRole".equals(roleName)) //$NON-NLS-1$
			return "tracking=" + tinfo.toString(); //$NON-NLS-1$

		// for everything else, indicate the presence of tracking info
		return "tracking=#" + tinfo.getTrackingId() + '#'; //$NON-NLS-1$
	}

	/**
	 * Gets the message code associated with this message.
	 *
	 * @return The message code
	 */
	public String getMsgCode(){
		return get(MSG_CODE);
	}

	/**
	 * Gets the message text for this message.
	 *
	 * @return The message text
	 */
	public String getMsgText(){
		return get(MSG_TEXT);
	}

	/**
	 * Sets the message text for this message.
	 *
	 * @param msgText - message text
	 */
	public void setMsgText(String msgText){
		put(MSG_TEXT, msgText);
	}

	/**
	 * Gets the message category for this message.
	 *
	 * @return The message category
	 */
	public String getMsgCategory(){
		return get(MSG_CATEGORY);
	}

	/**
	 * Gets the message role for this message.
	 *
	 * @return The message role
	 */
	public String getMsgRole(){
		return get(MSG_ROLE);
	}

	/**
	 * Gets the tracking information associated with this message.
	 *
	 * @return The tracking information if available, null otherwise
	 */
	public MTrackingInfo getTrackingInfo(){
		return trackingInfo;
	}

	/**
	 * Associate the tracking info with this message.
	 *
	 * @param trackingInfo -
	 *            The tracking info being associated
	 */
	public void setTrackingInfo(MTrackingInfo trackingInfo){
		// A null argument is ignored and keeps any earlier tracking. The map entry holds the
		// string form taken at this moment.
		if( trackingInfo != null){
			this.trackingInfo = trackingInfo;
			put(TRACKING_INFO, trackingInfo.toString());
		}
	}

	/**
	 * @return componentName which is the activity name.
	 */
	public String getComponentName() {
		return get(COMPONENT_NAME);
	}

	/**
	 * @param componentName which is the activity name.
	 */
	public void setComponentName(String componentName) {
		put(COMPONENT_NAME, componentName);
	}

	/**
	 * @return the engine name.
	 */
	public String getEngineName() {
		return get(ENGINE_NAME);
	}

	/**
	 * @param engineName is the current engine name.
	 */
	public void setEngineName(String engineName) {
		put(ENGINE_NAME, engineName);
	}

	/**
	 * @return host name.
	 */
	public String getHostName() {
		return get(HOST_NAME);
	}

	/**
	 * @param hostName set the host name.
	 */
	public void setHostName(String hostName) {
		super.put(HOST_NAME, hostName);
	}

	/**
	 * @return the job id.
	 */
	public long getJobId() {
		// If no job id has been set, get() returns null and Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(get(JOB_ID));
	}

	/**
	 * @param jobId - set the job id.
	 */
	public void setJobId(long jobId) {
		// Stored as decimal text because map values are strings, e.g. 42 becomes "42".
		put(JOB_ID, Long.toString(jobId));
	}

	/**
	 * @return process name.
	 */
	public String getProcessName() {
		return get(PROCESS_NAME);
	}

	/**
	 * @param processName -
	 *            set the process name.
	 */
	public void setProcessName(String processName) {
		put(PROCESS_NAME, processName);
	}

	/**
	 * @return the starter name.
	 */
	public String getStarterName() {
		return get(STARTER_NAME);
	}

	/**
	 * @param starterName set the starter name.
	 */
	public void setStarterName(String starterName) {
		put(STARTER_NAME, starterName);
	}

	/**
	 * @return the project name.
	 */
	public String getProjectName() {
		return get(PROJECT_NAME);
	}

	/**
	 * @param projectName -
	 *            set the project name.
	 */
	public void setProjectName(String projectName) {
		put(PROJECT_NAME, projectName);
	}

	/**
	 * @return the class name
	 */
	public String getClassName() {
		return get(CLASS_NAME);
	}

	/**
	 * @param className -
	 *            set the class name
	 */
	public void setClassName(String className) {
		put(CLASS_NAME, className);
	}

	/**
	 * Returns the custom ID associated with this message.
	 * @return custom Id
	 */
	public String getCustomId() {
		return get(CUSTOM_ID);
	}

	/**
	 * Associates a custom ID with this message.
	 * @param customId The custom Id to be associated with this message
	 */
	public void setCustomId(String customId) {
		put(CUSTOM_ID, customId);
	}

	// //////////////////////////////////////////////////////////////////////////
	// static methods for building trace message
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * static method to build a trace message given only the message code.
	 * @param msgCode
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode){
		// The text comes from the message bundle for this code; the constructor then looks up
		// category and role for the same code.
		String msgText = MessageBundleManager.getMessage(msgCode);
		return new TraceMessageBW(msgCode,msgText);
	}

	/**
	 * static method to build a trace message given the message code
	 * and an array of parameters
	 * @param msgCode
	 * @param parms
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode, Object[] parms){
		// The parameters are handed to the bundle to fill into the message text; the code itself
		// is stored unchanged.
		String msgText = MessageBundleManager.getMessage(msgCode, parms);
		return new TraceMessageBW(msgCode, msgText);
	}

	/**
	 * static method to build a trace message given the message code
	 * and one parameter.
	 *
	 * @param msgCode
	 * @param parm1
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode, Object parm1){
		String msgText = MessageBundleManager.getMessage(msgCode,parm1);
		return new TraceMessageBW(msgCode,msgText);
	}

	/**
	 * static method to build a trace message given the message code.
	 * and two parameters.
	 *
	 * @param msgCode
	 * @param parm1
	 * @param parm2
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode, Object parm1, Object parm2){
		String msgText = MessageBundleManager.getMessage(msgCode,parm1,parm2);
		return new TraceMessageBW(msgCode,msgText);
	}

	/**
	 * static method to build a trace message given the message code.
	 *
	 * @param msgCode
	 * @param parm1
	 * @param parm2
	 * @param parm3
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode, Object parm1, Object parm2,Object parm3){
		String msgText = MessageBundleManager.getMessage(msgCode,parm1,parm2,parm3);
		return new TraceMessageBW(msgCode,msgText);
	}

	/**
	 * static method to build a trace message given the message code.
	 *
	 * @param msgCode
	 * @param parm1
	 * @param parm2
	 * @param parm3
	 * @param parm4
	 * @return trace message
	 */
	public static TraceMessageBW build(String msgCode, Object parm1, Object parm2,Object parm3, Object parm4){
		String msgText = MessageBundleManager.getMessage(msgCode,parm1,parm2,parm3,parm4);
		return new TraceMessageBW(msgCode,msgText);
	}
}
