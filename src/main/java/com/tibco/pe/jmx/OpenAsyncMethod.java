package com.tibco.pe.jmx;

import COM.TIBCO.hawk.ami.AmiAsyncMethod;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;

/**
 * This class is used to allow extended AMI async types to be trigger via JMX
 * notifications.  Extensions to the AMI async type are used to trigger JMX
 * notifications.  This class makes use of that mechanism by allowing
 * openmbean-specific info and behavior to be added to the existing
 * AmiAsyncMethod type.
 */
public abstract class OpenAsyncMethod extends AmiAsyncMethod {
	/**
	 * Stays null until OpenMBean registers itself; until then onData() only takes the AMI path.
	 */
	private NotificationTrigger notificationTrigger = null;
	/**
	 * Built once per instance as a field initializer, so it runs after the AmiAsyncMethod
	 * constructor has set name, help and returns. Holds null if the type could not be built.
	 */
	private CompositeType compositeType = buildCompositeType();

	public OpenAsyncMethod(String name, String desc, AmiMethodType type) {
		super(name, desc, type);
	}

	public OpenAsyncMethod(String name, String desc, AmiMethodType type, int latency) {
		super(name, desc, type, latency);
	}

	public OpenAsyncMethod(String name, String desc, AmiMethodType type, int latency, String idxName) {
		super(name, desc, type, latency, idxName);
	}

	public OpenAsyncMethod(String name, String desc, AmiMethodType type, int latency, String[] idxNames) {
		super(name, desc, type, latency, idxNames);
	}

	public OpenAsyncMethod(String name, String desc, AmiMethodType type, String idxName) {
		super(name, desc, type, idxName);
	}

	public OpenAsyncMethod(String name, String desc, AmiMethodType type, String[] idxNames) {
		super(name, desc, type, idxNames);
	}

	public void onData() throws AmiException {
		// The JMX notification goes out first and does not depend on an AMI session. AMI delivery
		// happens only once a session exists.
		if (notificationTrigger != null)
			notificationTrigger.onData(this);
		if (getSession() != null)
			super.onData();
	}

	/**
	 * This should only be called by the OpenMBean class.  It is used to
	 * capture the PE-specific notification method.
	 */
	public void setNotificationTrigger(NotificationTrigger notificationTrigger) {
		this.notificationTrigger = notificationTrigger;
	}

	/**
	 * Returns cached CompositeType that represents the underlying AMI async.
	 */
	public CompositeType getCompositeType() {
		return compositeType;
	}

	/**
	 * Constructs a composite type to represent the AMI async in JMX.
	 */
	private CompositeType buildCompositeType() {
		AmiParameterList returns = getReturns();
		String name = getName(), description = getHelp();
		String itemNames[] = new String[returns.size()];
		String itemDescriptions[] = new String[returns.size()];
		OpenType openTypes[] = new OpenType[returns.size()];
		for (int i = 0; i < returns.size(); i++) {
			AmiParameter parm = (AmiParameter)returns.get(i);
			itemNames[i] = parm.getName();
			itemDescriptions[i] = parm.getHelp();
			// CompositeType rejects null or empty item descriptions, so a placeholder is used.
			if (itemDescriptions[i] == null || itemDescriptions[i].length() < 1)
				itemDescriptions[i] = "not specified";
			openTypes[i] = OpenMBean.convertType(parm.getValue());
		}
		try {
			return new CompositeType(name, description, itemNames, itemDescriptions, openTypes);
		}
		catch (OpenDataException e) {
			e.printStackTrace();
		}
		// Reached only when CompositeType construction failed; the error is printed and null is
		// cached.
		return null;
	}
}
