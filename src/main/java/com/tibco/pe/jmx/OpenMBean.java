package com.tibco.pe.jmx;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.core.JobPool;
import com.tibco.share.util.Sort;
import com.tibco.share.util.Trace;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * One dynamic MBean for the whole engine. Plain AMI methods become operations, and
 * OpenAsyncMethods become notification types named "com.tibco.bw." plus the method name.
 */
public class OpenMBean implements DynamicMBean, NotificationEmitter, NotificationTrigger {
	OpenMBeanAttributeInfoSupport openAttributes[];
	OpenMBeanConstructorInfoSupport openConstructors[];
	OpenMBeanOperationInfoSupport openOperations[];
	MBeanNotificationInfo notifications[];

	/**
	 * Maps of operations and notifications.
	 */
	Map operations = new HashMap();
	/**
	 * Keyed by full notification type, e.g. "com.tibco.bw.foo", mapping to the OpenAsyncMethod
	 * that produces it.
	 */
	Map notifyTypes = new HashMap();

	/**
	 * The job pool that supplies the Hawk methods.
	 */
	JobPool pool; 

	/**
	 * Used to trace startup to help diagnose any problems during startup.
	 */
	Trace startupTracer;

	/**
	 * The MBean's ObjectName.
	 */
	ObjectName objectName;

	/**
	 * Notification sequence number.
	 */
	private long nextSeqNumber = 1;

	/**
	 * Strings used to convert operational impact into human readable
	 * form for adding to log files.
	 */
	String impactStrings[] = {
		"Info",
		"Action",
		"Action_Info",
		"Unknown"
	};

	/**
	 * A list of registered listeners.
	 */
	List listeners = new CopyOnWriteArrayList();

	/**
	 * The constructor queries the job pool for the current set of methods
	 * (operations), splits them up into operations and notifications (openmbean
	 * topics), and constructs the MBean.
	 */
	public OpenMBean(JobPool jobPool, ObjectName objectName, Trace tracer) {
		pool = jobPool;
		this.objectName = objectName;
		startupTracer = tracer;

		/**
		 * Retrieve the current set of methods from the job
		 * pool.
		 */
		AmiMethodInterface methods[] = pool.getRegisteredHawkMethods();
		// With no registered methods, openOperations and notifications stay null, and
		// getMBeanInfo() passes those nulls on.
		if (methods != null) {
			/**
			 * Walk through and construct all operations and notification types.
			 */
			for (int i = 0; i < methods.length; i++) {
				// A method that fails to convert is printed and skipped, so the remaining methods
				// are still exposed.
				try {
					if (methods[i] instanceof OpenAsyncMethod) {
						OpenAsyncMethod method = (OpenAsyncMethod)methods[i];
						String name = method.getName();
						// Both maps are keyed by name, so a later method with a duplicate name
						// replaces the earlier one.
						notifyTypes.put("com.tibco.bw." + name, method);
						// From here on this MBean receives that method's onData() events.
						method.setNotificationTrigger(this);
					}
					else
						operations.put(methods[i].getName(), constructOperation(methods[i]));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Generate an array of operations sorted by name.
			 */
			openOperations = (OpenMBeanOperationInfoSupport[])operations.values().toArray(new OpenMBeanOperationInfoSupport[0]);
			// HashMap order is arbitrary; sorting gives clients a stable operation order.
			sortOperations(openOperations);

			/**
			 * Generate an array of notification definitions for the one and only
			 * notification info object associated with BW.
			 */
			notifications = new MBeanNotificationInfo[1];
			// Type names are sorted as well. All types share a single MBeanNotificationInfo.
			String types[] = (String[])notifyTypes.keySet().toArray(new String[0]);
			Sort.byName(types);
			notifications[0] = new MBeanNotificationInfo(
				types,
				Notification.class.getName(),
				"engine notifications"
			);
		}

		/**
		 * Test code for displaying operation and notifications.
		 * Not needed for typical production code.
		 */
		boolean traceMBean = false;
		if (traceMBean && startupTracer.isOn()) {
			StringBuffer buf = new StringBuffer();
			String newLine = System.getProperty("line.separator");
			if (newLine == null)
				newLine = "\n";

			/**
			 * Add operations to trace buffer.
			 */
			buf.append("Operations:");
			buf.append(newLine);
			for (OpenMBeanOperationInfoSupport operation : openOperations) {
				buf.append("- ");
				buf.append(operation.getName());
				buf.append(newLine);
				buf.append("  impact=");
				// Indexes by the JMX impact constants INFO=0, ACTION=1, ACTION_INFO=2, UNKNOWN=3,
				// so the array order must match them.
				buf.append(impactStrings[operation.getImpact()]);
				buf.append(newLine);
				buf.append("  description=");
				buf.append(operation.getDescription());
				buf.append(newLine);
				buf.append("  signature:");
				buf.append(newLine);

				MBeanParameterInfo signature[] = operation.getSignature();
				if (signature.length < 1) {
					buf.append("    - none");
					buf.append(newLine);
				}
				else
					for (MBeanParameterInfo parmInfo : signature) {
						buf.append("    - name=");
						buf.append(parmInfo.getName());
						buf.append(newLine);
						buf.append("      type=");
						buf.append(parmInfo.getType());
						buf.append(newLine);
						buf.append("      description=");
						buf.append(parmInfo.getDescription());
						buf.append(newLine);
					}

				buf.append("  return:");
				buf.append(newLine);
				buf.append("    - type=");
				buf.append(operation.getReturnType());
				buf.append(newLine);

				OpenType returnType = operation.getReturnOpenType();
				// For indexed operations the columns come from the row type.
				if (returnType instanceof TabularType)
					returnType = ((TabularType)returnType).getRowType();
				if (returnType instanceof CompositeType) {
					CompositeType xType = (CompositeType)returnType;
					Iterator it = xType.keySet().iterator();
					while (it.hasNext()) {
						String name = (String)it.next();
						OpenType openType = xType.getType(name);
						buf.append("    - name=");
						buf.append(name);
						buf.append(newLine);
						buf.append("      type=");
						buf.append(openType.getClassName());
						buf.append(newLine);
						buf.append("      description=");
						buf.append(xType.getDescription(name));
						buf.append(newLine);
					}
				}
			}

			/**
			 * Add notifications to trace buffer.
			 */
			buf.append("Notifications:");
			buf.append(newLine);
			for (MBeanNotificationInfo notification : notifications) {
				buf.append("- ");
				buf.append(notification.getName());
				buf.append(newLine);
				buf.append("  description=");
				buf.append(notification.getDescription());
				buf.append(newLine);
				buf.append("  notifyTypes=");
				buf.append(newLine);
				for (String notifyType : notification.getNotifTypes()) {
					buf.append("  - ");
					buf.append(notifyType);
					buf.append(newLine);
					// Each advertised type is a key of notifyTypes, so this lookup finds its
					// method.
					CompositeType compositeType = ((OpenAsyncMethod)notifyTypes.get(notifyType)).getCompositeType();
					Iterator it = compositeType.keySet().iterator();
					while (it.hasNext()) {
						String name = (String)it.next();
						OpenType openType = compositeType.getType(name);
						buf.append("      - name=");
						buf.append(name);
						buf.append(newLine);
						buf.append("        type=");
						buf.append(openType.getClassName());
						buf.append(newLine);
						buf.append("        description=");
						buf.append(compositeType.getDescription(name));
						buf.append(newLine);
					}
				}
			}

			/**
			 * Generate output from formatted text buffer.
			 */
			startupTracer.debug(buf.toString());
		}
	}

	/**
	 * Sorts the array of operations by name.
	 */
	private void sortOperations(OpenMBeanOperationInfoSupport operations[]) {
		Arrays.sort(operations, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Case is ignored, so "getStatus" and "GetStatus" sort next to each other.
				return ((OpenMBeanOperationInfoSupport)o1).getName().compareToIgnoreCase(((OpenMBeanOperationInfoSupport)o2).getName());
			}
		});
	}

	/**
	 * The main workhorse method for extracting operations from the AMI
	 * definitions that were provided by the PE.  It handles args, return
	 * types, and uses a CompositeType and TabularType to represent complex
	 * AMI object types.
	 */
	private OpenMBeanOperationInfoSupport constructOperation(AmiMethodInterface method) throws Exception {
		String name = method.getName();
		String description = method.getHelp();
		OpenMBeanParameterInfo signature[] = null;
		OpenType returnOpenType = SimpleType.VOID;
		// Stays UNKNOWN for any AMI method type other than the three mapped below.
		int impact = MBeanOperationInfo.UNKNOWN;
		AmiMethodType type = method.getType();
		if (AmiConstants.METHOD_TYPE_INFO.equals(type))
			impact = MBeanOperationInfo.INFO;
		if (AmiConstants.METHOD_TYPE_ACTION.equals(type))
			impact = MBeanOperationInfo.ACTION;
		if (AmiConstants.METHOD_TYPE_ACTION_INFO.equals(type))
			impact = MBeanOperationInfo.ACTION_INFO;

		/**
		 * Extract complete args list for operation.
		 */
		AmiParameterList arguments = method.getArguments();
		// With no AMI arguments the signature stays null.
		if (arguments != null) {
			signature = new OpenMBeanParameterInfo[arguments.size()];
			for (int i = 0; i < arguments.size(); i++) {
				AmiParameter argument = (AmiParameter)arguments.get(i);
				String argName = argument.getName();
				String argDescription = argument.getHelp();
				if (argDescription == null || argDescription.length() < 1)
					argDescription = "not specified";
				// Value types not listed in convertType become VOID.
				OpenType argType = convertType(argument.getValue());
				signature[i] = new OpenMBeanParameterInfoSupport(argName, argDescription, argType);
			}
		}

		/**
		 * Construct the return value of the MBean.  This could be a scalar or complex
		 * composite type.
		 */
		AmiParameterList returns = method.getReturns();
		String indexNames[] = method.getIndexName();
		if (returns != null) {
			// The return shape must match invoke(). One unindexed return gives a scalar, several
			// give a CompositeType, and any index names give a TabularType keyed by those items.
			if (indexNames == null && returns.size() == 1)
				returnOpenType = convertType(((AmiParameter)returns.get(0)).getValue());
			else {
				/**
				 * Build the CompositeType returned arg views.
				 */
				String itemNames[] = new String[returns.size()];
				String itemDescriptions[] = new String[returns.size()];
				OpenType openTypes[] = new OpenType[returns.size()];
				for (int i = 0; i < returns.size(); i++) {
					AmiParameter parm = (AmiParameter)returns.get(i);
					itemNames[i] = parm.getName();
					itemDescriptions[i] = parm.getHelp();
					if (itemDescriptions[i] == null || itemDescriptions[i].length() < 1)
						itemDescriptions[i] = "not specified";
					openTypes[i] = convertType(parm.getValue());
				}

				/**
				 * Construct the CompositeType from the list of returned nested args.
				 */
				CompositeType compositeType = new CompositeType(
					name, description, itemNames, itemDescriptions, openTypes
				);

				/**
				 * Indexed methods return a TabularType whose rows are of the composite type.
				 */
				if (indexNames == null)
					returnOpenType = compositeType;
				else
					returnOpenType = new TabularType(name, description, compositeType, indexNames);
			}
		}

		/**
		 * A new operation can now be constructed.
		 */
		return new OpenMBeanOperationInfoSupport(
			name,
			description,
			signature,
			returnOpenType,
			impact
		);
	}

	/**
	 * Maps an AMI sample value's runtime class to a SimpleType. Null and unlisted classes yield
	 * VOID. Subclasses match through instanceof.
	 */
	public static OpenType convertType(Object type) {
		if (type instanceof String)
			return SimpleType.STRING;
		else if (type instanceof BigDecimal)
			return SimpleType.BIGDECIMAL;
		else if (type instanceof BigInteger)
			return SimpleType.BIGINTEGER;
		else if (type instanceof Boolean)
			return SimpleType.BOOLEAN;
		else if (type instanceof Byte)
			return SimpleType.BYTE;
		else if (type instanceof Character)
			return SimpleType.CHARACTER;
		else if (type instanceof Date)
			return SimpleType.DATE;
		else if (type instanceof Double)
			return SimpleType.DOUBLE;
		else if (type instanceof Float)
			return SimpleType.FLOAT;
		else if (type instanceof Integer)
			return SimpleType.INTEGER;
		else if (type instanceof Long)
			return SimpleType.LONG;
		else if (type instanceof ObjectName)
			return SimpleType.OBJECTNAME;
		else if (type instanceof Short)
			return SimpleType.SHORT;
		else
			if (type instanceof Void)
				return SimpleType.VOID;
			else
				return SimpleType.VOID;
	}

	/**
	 * Attributes are not supported; always returns null.
	 */
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		return null;
	}

	/**
	 * Attributes are not supported; does nothing.
	 */
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {}

	/**
	 * Attributes are not supported; always returns null.
	 */
	public AttributeList getAttributes(String[] attributes) {
		return null;
	}

	/**
	 * Attributes are not supported; always returns null.
	 */
	public AttributeList setAttributes(AttributeList attributes) {
		return null;
	}

	/**
	 * Calls the underlying AMI method via the onInvoke() method, declared public
	 * in AmiMethodInterface.  Results are returned as a scalar, a CompositeData
	 * or a TabularData object.
	 */
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// The operation is looked up again by name on every call, so the pool's current method is
		// the one invoked.
		AmiMethodInterface method = pool.getHawkMethod(actionName);
		AmiParameterList args = null;
		AmiParameterList expectedArgs = method.getArguments();
		// Params are matched to declared arguments by position and take their names. The caller
		// must not pass more params than are declared. Null or empty params call onInvoke with
		// null.
		if (params != null && params.length > 0) {
			args = new AmiParameterList();
			for (int i = 0; i < params.length; i++) {
				AmiParameter parm = new AmiParameter(((AmiParameter)expectedArgs.get(i)).getName(), params[i]);
				args.add(parm);
			}
		}

		/**
		 * Call operation via AMI interface.
		 */
		AmiParameterList output = null;
		try {
			output = method.onInvoke(args);

			/**
			 * Extract output from operation.
			 */
			AmiParameterList returns = method.getReturns();
			String indexNames[] = method.getIndexName();
			boolean useTabularData = false;

			/**
			 * If we have output ...
			 */
			if (returns != null && output != null) {
				/**
				 * Decide if we have a composite or tabular return.
				 */
				if (indexNames != null)
					useTabularData = true;

				/**
				 * If we have a scalar return ...
				 */
				if (indexNames == null && returns.size() == 1) {
					/**
					 * Just set the return value to the expected scalar.
					 */
					return ((AmiParameter)output.get(0)).getValue();
				}

				/**
				 * Handle as composite type.
				 */
				String itemNames[] = new String[returns.size()];
				Object itemValues[] = new Object[returns.size()];
				TabularDataSupport tabularOutput = null;
				// Output is a flat list holding rows of returns.size() parameters each. Item j of
				// row i sits at i*n+j. Example: with 3 returns and 7 outputs, rows are 0-2 and
				// 3-5, and the seventh item is ignored.
				for (int i = 0; i < output.size() / returns.size(); i++) {
					for (int j = 0; j < returns.size(); j++) {
						AmiParameter parm = (AmiParameter)output.get(i * returns.size() + j);
						// Item names come from the actual output rather than the declared returns.
						// They must still equal the row type's keys or CompositeDataSupport
						// throws.
						itemNames[j] = parm.getName();
						itemValues[j] = ((AmiParameter)output.get(i * returns.size() + j)).getValue();
					}

					/**
					 * Build the composite type from the args which
					 * were configured at engine startup.
					 */
					OpenMBeanOperationInfoSupport operationInfo = (OpenMBeanOperationInfoSupport)operations.get(actionName);
					OpenType returnType = operationInfo.getReturnOpenType();
					OpenType rowType;
					if (useTabularData)
						rowType = ((TabularType)returnType).getRowType();
					else
						rowType = returnType;
					CompositeDataSupport row = new CompositeDataSupport(
						(CompositeType)rowType,
						itemNames,
						itemValues
					);
					// Without an index only the first row is returned.
					if (useTabularData == false)
						return row;
					// If the output has fewer items than one row, no table is created and null is
					// returned.
					if (tabularOutput == null)
						tabularOutput = new TabularDataSupport((TabularType)returnType);
					tabularOutput.put(row);
				}

				/**
				 * Return the finished tabular data object.
				 */
				return tabularOutput;
			}

			/**
			 * If we get here, there was no output.
			 */
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Only the message travels to the caller; the original exception class and stack trace
			// are dropped.
			throw new MBeanException(new Exception(e.getMessage()));
		}
	}

	/**
	 * Returns the MBeanInfo object that is the foundation of this dynamic mbean.
	 */
	public MBeanInfo getMBeanInfo() {
		return new OpenMBeanInfoSupport(
			getClass().getName(),
			"BusinessWorks Process Engine",
			openAttributes,
			openConstructors,
			openOperations,
			notifications
		);
	}

	/**
	 * Standard method for adding a listener.
	 */
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
		throws IllegalArgumentException
	{
		if (startupTracer.isOn())
			startupTracer.debug("adding notification listener: " + listener);
		// No duplicate check is made. Registering the same triple twice delivers each notification
		// twice.
		listeners.add(new BwRegisteredNotificationListener(listener, filter, handback));
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return notifications;
	}

	/**
	 * Removes all registered notification listeners that match the given
	 * listener.
	 */
	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		if (startupTracer.isOn())
			startupTracer.debug("removing notification listener: " + listener);
		// Every registration of this listener is removed, whatever its filter or handback. Nothing
		// is thrown when none match.
		ListIterator listIt = listeners.listIterator();
		while (listIt.hasNext()) {
			BwRegisteredNotificationListener registeredListener = (BwRegisteredNotificationListener)listIt.next();
			if (registeredListener.listener.equals(listener))
				listeners.remove(registeredListener);
		}
	}

	/**
	 * Removes a specific notification listener configuration.
	 */
	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
		throws ListenerNotFoundException
	{
		if (startupTracer.isOn())
			startupTracer.debug("removing notification listener instance: " + listener);
		// Only the first registration matching all three values is removed. Null filter or
		// handback match only null.
		for (int i = 0; i < listeners.size(); i++) {
			BwRegisteredNotificationListener registeredListener = (BwRegisteredNotificationListener)listeners.get(i);
			if (
				registeredListener.listener.equals(listener) &&
				Objects.equals(registeredListener.filter, filter) &&
				Objects.equals(registeredListener.handback, handback)
			) {
				listeners.remove(i);
				return;
			}
		}
	}

	private synchronized long getNextSeqNumber() {
		// Starts at 1 and advances once per built notification, including ones whose data failed
		// to build.
		return nextSeqNumber++;
	}

	/**
	 * Called by OpenAsyncMethod.onData() to send a notification to all
	 * registered listeners.
	 */
	public void onData(OpenAsyncMethod method) {
		/**
		 * Generate notifications for all enabled subscribers.
		 */
		ListIterator listIt = listeners.listIterator();
		// Built lazily and shared by all listeners for this event. With no listeners, the method
		// is never invoked for data and no sequence number is used.
		Notification notification = null;
		while (listIt.hasNext()) {
			BwRegisteredNotificationListener registeredListener = (BwRegisteredNotificationListener)listIt.next();
			// A null filter means every notification is delivered.
			if (registeredListener.filter != null) {
				if (notification == null)
					notification = createNotificationData(method);
				if (registeredListener.filter.isNotificationEnabled(notification)) {
					registeredListener.listener.handleNotification(notification, registeredListener.handback);
				}
			}
			else {
				if (notification == null)
					notification = createNotificationData(method);
				registeredListener.listener.handleNotification(notification, registeredListener.handback);
			}
		}
	}

	/**
	 * Constructs a Notification object for a JMX notification.
	 */
	private Notification createNotificationData(OpenAsyncMethod method) {
		String name = "com.tibco.bw." + method.getName();
		String msg = null;
		Object userData = null;

		try {
			/**
			 * Call operation via AMI interface.
			 */
			AmiParameterList output = method.onInvoke(null);
			String itemNames[] = new String[output.size()];
			Object itemValues[] = new Object[output.size()];

			StringBuffer buf = new StringBuffer();

			/**
			 * Composite type processing
			 */
			for (int i = 0; i < output.size(); i++) {
				AmiParameter parm = (AmiParameter)output.get(i);
				itemNames[i] = parm.getName();
				itemValues[i] = parm.getValue();

				/**
				 * Build the message text, separating entries with ', '.
				 */
				buf.append(itemNames[i]);
				buf.append('=');
				buf.append(itemValues[i]);
				// Produces e.g. "count=3, state=ok", with no separator after the last item.
				if (i < output.size() - 1)
					buf.append(", ");
			}

			/**
			 * Build the composite type from the args which were configured at
			 * engine startup.
			 */
			CompositeType rowType = method.getCompositeType();
			String indexNames[] = method.getIndexName();
			if (indexNames == null)
				userData = new CompositeDataSupport(rowType, itemNames, itemValues);
			else {
				/**
				 * An indexed method reports a row per entry: the data is a table of those rows,
				 * keyed by the index names, as invoke() returns it.
				 */
				int n = rowType.keySet().size();
				TabularDataSupport rows = new TabularDataSupport(new TabularType(name, method.getHelp(), rowType, indexNames));
				for (int i = 0; i + n <= output.size(); i += n)
					rows.put(new CompositeDataSupport(rowType, Arrays.copyOfRange(itemNames, i, i + n), Arrays.copyOfRange(itemValues, i, i + n)));
				userData = rows;
			}

			msg = buf.toString();
		}
		catch (Exception e) {
			// On failure msg and userData stay null, but a notification is still sent.
			e.printStackTrace();
		}

		Notification notification = new Notification(
			name, objectName, getNextSeqNumber(), System.currentTimeMillis(), msg
		);
		notification.setUserData(userData);
		return notification;
	}

	/**
	 * Simple inner class that records listeners which are registered via JMX
	 * APIs.
	 */
	class BwRegisteredNotificationListener {
		/**
		 * Holds one addNotificationListener() call. Removal compares these fields with equals().
		 */
		NotificationListener listener;
		NotificationFilter filter;
		Object handback;

		public BwRegisteredNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
			this.listener = listener;
			this.filter = filter;
			this.handback = handback;
		}
	}
}
