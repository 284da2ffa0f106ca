/*
 * Wraps a javax.transaction.xa.XAResource and forwards each XA call to it. Along the way it can
 * write traces, pause before start, end, prepare, commit and rollback, and turn XAER_RMERR into
 * XAER_RMFAIL on commit for selected driver classes. init() reads the settings once into static
 * fields, so all instances share them. The wrapped resource comes either from the constructor or
 * from createXAResource(), which calls the overridable getNewXAResource(); each XA method runs
 * that step first when the field is null. start, end, prepare, commit, recover and rollback trace
 * a failing XAException and then rethrow it.
 */
package com.tibco.pe.plugin.transaction;

import com.tibco.pe.core.Engine;
import com.tibco.pe.plugin.PluginProperties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The class is Serializable, but the wrapped resource and the enlisted flag are transient. A
 * deserialized instance therefore starts with xaResource null and enlisted false, and the null
 * check in each XA method rebuilds the resource through createXAResource.
 */
public class BWXAResource implements javax.transaction.xa.XAResource, java.io.Serializable
{

	protected transient boolean enlisted = false;

	/**
	 * Every XA call is delegated to this resource. It stays null until the constructor supplies it
	 * or the first XA call creates it.
	 */
	protected transient XAResource xaResource;

	/**
	 * This and the other static settings are filled in once by init and are shared by all
	 * instances, not held per instance.
	 */
	protected static transient boolean m_trace = false;

	protected static transient boolean m_map_dataDirect_commit_RMERR_to_RMFAIL = false;

	protected static transient boolean m_map_tibcoJMS_commit_RMERR_to_RMFAIL = false;

	protected static transient boolean m_map_oracleOCI_commit_RMERR_to_RMFAIL = false;

	/**
	 * Returned by getDelistResourceSuccessFlag. It is TMSUCCESS unless init finds the TMSUSPEND
	 * property set, and it keeps that default until the first instance has been constructed.
	 */
	protected static transient int m_delistFlag = XAResource.TMSUCCESS;

	/**
	 * The first init call sets this, so later constructions skip reloading the properties.
	 */
	public static transient boolean m_debugInit = false;

	public BWXAResource()
	{
		init();
	}

	public BWXAResource(XAResource aResource)
	{
		this.xaResource = aResource;

		init();
	}

	private void init()
	{
		// The class-level lock makes sure only one thread performs the one-time load, even when
		// several instances are constructed at once.
		synchronized (BWXAResource.class)
		{
		if (!m_debugInit)
		{
			m_debugInit = true;

			m_trace = PluginProperties.getBoolean("Trace.TM.*", false);

			m_sleepBeforeCommit = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.sleepBeforeCommit", false);

			m_sleepBeforePrepare = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.sleepBeforePrepare", false);

			m_sleepBeforeStart = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.sleepBeforeStart", false);

			m_sleepBeforeEnd = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.sleepBeforeEnd", false);

			m_sleepBeforeRollback = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.sleepBeforeRollback", false);

			// Pause length in milliseconds used by mySleep. It is 20000, that is 20 seconds,
			// unless the property overrides it.
			m_sleepTime = PluginProperties.getLong("com.tibco.pe.plugin.transaction.BWXAResource.sleepTime", 20000);

			// Each mapping property defaults to the field's current value, which is false, so the
			// remapping in commit stays off unless it is configured.
			m_map_dataDirect_commit_RMERR_to_RMFAIL = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.commit.mapRmErrToRmFail.DataDirect", m_map_dataDirect_commit_RMERR_to_RMFAIL);

			m_map_tibcoJMS_commit_RMERR_to_RMFAIL = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.commit.mapRmErrToRmFail.EMS", m_map_tibcoJMS_commit_RMERR_to_RMFAIL);

			m_map_oracleOCI_commit_RMERR_to_RMFAIL = PluginProperties.getBoolean("com.tibco.pe.plugin.transaction.BWXAResource.commit.mapRmErrToRmFail.OracleOCI", m_map_oracleOCI_commit_RMERR_to_RMFAIL);

			// Only a true value switches the delist flag to TMSUSPEND; false or an absent property
			// leaves TMSUCCESS.
			if (PluginProperties.getBoolean("bw.plugin.transaction.xa.delistFlag.TMSUSPEND", false))
			{
				m_delistFlag = XAResource.TMSUSPEND;
			}

			if (m_trace==true)
			{
				String methodName = "init";

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, "m_debugInit=" + m_debugInit);

				trace(msg);
			}
		}
		}
	}

	public static int getDelistResourceSuccessFlag()
	{
		return m_delistFlag;
	}

	/**
	 * Unlike the success flag, the failure flag is fixed at TMFAIL and cannot be configured.
	 */
	public static int getDelistResourceFailFlag()
	{
		return XAResource.TMFAIL;
	}

	public void commit(Xid xid, boolean onePhase) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "commit";

			String args = "Xid=" + xid + ", onePhase=" + onePhase;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		if (m_sleepBeforeCommit)
		{
			mySleep("before commit");
		}

		try
		{
			xaResource.commit(xid, onePhase);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			// The error code is read before tracing and mapping, and the code decides whether the
			// exception is remapped.
			int xaErrCode = exp.errorCode;

			if (m_trace==true)
			{
				String methodName = "commit";

				String args = "Method XAResource.commit raised exception.  Error code=" + xaErrCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			if (xaErrCode == XAException.XAER_RMERR)
			{
				// Matching is by class-name prefix, so any class whose name starts with
				// oracle.jdbc.xa qualifies for the Oracle mapping.
				String xaClsName = xaResource.getClass().getName().trim();

				// && binds tighter than ||, so each mapping flag applies only to its own prefix.
				// Example: with the EMS property true and a wrapped
				// com.tibco.tibjms.TibjmsXAResource, a commit failing with XAER_RMERR is thrown as
				// a new XAException with XAER_RMFAIL. With that flag false, or for any other error
				// code, the original exception is rethrown unchanged.
				boolean mapError = (m_map_tibcoJMS_commit_RMERR_to_RMFAIL && xaClsName.startsWith("com.tibco.tibjms.TibjmsXAResource") || m_map_dataDirect_commit_RMERR_to_RMFAIL && xaClsName.startsWith("tibcosoftwareinc.jdbcx.base.BaseXAResource") || m_map_oracleOCI_commit_RMERR_to_RMFAIL && xaClsName.startsWith("oracle.jdbc.xa"));

				if (mapError)
				{
					if (m_trace==true)
					{
						String methodName = "commit";

						String args = "Mapped XAER_RMERR to XAER_RMFAIL.  XAResource class name=" + xaClsName;

						String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

						trace(msg);
					}

					// The new exception carries only the error code; the original message and
					// stack trace are not attached to it.
					throw new XAException(XAException.XAER_RMFAIL);
				}
			}

			throw exp;
		}
	}

	public void end(Xid xid, int flags) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			// Flag names are worked out only for the trace. A value other than TMSUCCESS, TMFAIL
			// or TMSUSPEND, such as 7, is shown as unknown:7.
			String stFlag = "unknown";

			if (flags == XAResource.TMSUCCESS)
			{
				stFlag = "TMSUCCESS";
			}
			else if (flags == XAResource.TMFAIL)
			{
				stFlag = "TMFAIL";
			}
			else if (flags == XAResource.TMSUSPEND)
			{
				stFlag = "TMSUSPEND";
			}
			else
			{
				stFlag = "unknown:" + flags;
			}

			String methodName = "end";

			String args = "Xid=" + xid + ", flags=" + stFlag;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		if (m_sleepBeforeEnd)
		{
			mySleep("before end");
		}

		try
		{
			xaResource.end(xid, flags);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			if (m_trace==true)
			{
				String methodName = "end";

				String args = "Method XAResource.end raised exception. Error code=" + exp.errorCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw exp;
		}
	}

	/**
	 * forget, isSameRM and both timeout methods delegate without a catch block, so their
	 * XAExceptions pass up without being traced.
	 */
	public void forget(Xid xid) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "forget";

			String args = "Xid=" + xid;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		xaResource.forget(xid);
	}

	public int getTransactionTimeout() throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "getTransactionTimeout";

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, null);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		int retVal = xaResource.getTransactionTimeout();

		if (m_trace==true)
		{
			String methodName = "getTransactionTimeout";

			String args = "returnValue=" + retVal;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		return retVal;
	}

	public boolean isSameRM(XAResource xares) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "isSameRM";

			String args = "XAResource=" + xares.hashCode();

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		return xaResource.isSameRM(xares);
	}

	/**
	 * The wrapped resource's vote from prepare is returned unchanged.
	 */
	public int prepare(Xid xid) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "prepare";

			String args = "Xid=" + xid;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		if (m_sleepBeforePrepare)
		{
			mySleep("before prepare");
		}

		try
		{
			return xaResource.prepare(xid);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			if (m_trace==true)
			{
				String methodName = "prepare";

				String args = "Method XAResource.prepare raised exception. Error code=" + exp.errorCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw exp;
		}
	}

	/**
	 * recover has no pause hook; it only traces and delegates.
	 */
	public Xid[] recover(int flag) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "recover";

			String args = "flag=" + flag;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		try
		{
			return xaResource.recover(flag);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			if (m_trace==true)
			{
				String methodName = "recover";

				String args = "Method XAResource.recover raised exception. Error code=" + exp.errorCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw exp;
		}
	}

	public void rollback(Xid xid) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "rollback";

			String args = "Xid=" + xid;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		// The pause runs after the wrapped resource is ensured, so it happens right before
		// delegation, as in start, end, prepare and commit.
		if (m_sleepBeforeRollback)
		{
			mySleep("before rollback");
		}

		try
		{
			xaResource.rollback(xid);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			if (m_trace==true)
			{
				String methodName = "rollback";

				String args = "Method XAResource.rollback raised exception. Error code=" + exp.errorCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw exp;
		}
	}

	public boolean setTransactionTimeout(int seconds) throws javax.transaction.xa.XAException
	{
		if (m_trace==true)
		{
			String methodName = "setTransactionTimeout";

			String args = "seconds=" + seconds;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		boolean retVal = xaResource.setTransactionTimeout(seconds);

		if (m_trace==true)
		{
			String methodName = "setTransactionTimeout";

			String args = "returnValue=" + retVal;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		return retVal;
	}

	/**
	 * The transaction manager is updated before tracing or delegating, so the registration happens
	 * even when the wrapped start later fails.
	 */
	public void start(Xid xid, int flags) throws javax.transaction.xa.XAException
	{
		// The global transaction id bytes become a String in the platform default charset. The
		// first two characters are dropped before the rest is registered against this xid, so the
		// id must yield at least two characters or substring throws.
		String gblTrId = new String(xid.getGlobalTransactionId());
		BWTransactionManager.updateTransactionXid(xid, gblTrId.substring(2, gblTrId.length()));

		if (m_trace==true)
		{
			String stFlag = "unknown";

			if (flags == XAResource.TMJOIN)
			{
				stFlag = "TMJOIN";
			}
			else if (flags == XAResource.TMRESUME)
			{
				stFlag = "TMRESUME";
			}
			else if (flags == XAResource.TMNOFLAGS)
			{
				stFlag = "TMNOFLAGS";
			}
			else
			{
				stFlag = "unknown:" + flags;
			}

			String methodName = "start";

			String args = "Xid=" + xid + ", flags=" + stFlag;

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

			trace(msg);
		}

		if (xaResource == null)
		{
			xaResource = createXAResource();
		}

		if (m_sleepBeforeStart)
		{
			mySleep("before start");
		}

		try
		{
			xaResource.start(xid, flags);
		}
		catch (javax.transaction.xa.XAException exp)
		{
			if (m_trace==true)
			{
				String methodName = "start";

				String args = "Method XAResource.start raised exception. Error code=" + exp.errorCode + ", Expection=" + exp.toString();

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw exp;
		}
	}

	/**
	 * Calls init again so the settings are loaded before use, then asks getNewXAResource for a
	 * resource. A null result becomes XAException XAER_RMFAIL, which the calling XA method passes
	 * on, and xaResource stays null so the next call tries again.
	 */
	private javax.transaction.xa.XAResource createXAResource() throws javax.transaction.xa.XAException
	{
		init();

		if (m_trace==true)
		{
			String methodName = "createXAResource";

			String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, null);

			trace(msg);
		}

		javax.transaction.xa.XAResource xaRes = getNewXAResource();

		if (xaRes == null)
		{
			if (m_trace==true)
			{
				String methodName = "createXAResource";

				String args = "Method getNewXAResource() returned NULL";

				String msg = buildTraceMsg(Thread.currentThread(), this.getClass().getName(), methodName, args);

				trace(msg);
			}

			throw new XAException(XAException.XAER_RMFAIL);
		}

		return xaRes;
	}

	/**
	 * The default returns null. A BWXAResource built with the no-argument constructor therefore
	 * fails every XA call with XAER_RMFAIL unless a subclass overrides this.
	 */
	protected javax.transaction.xa.XAResource getNewXAResource()
	{
		// must be implemented by derived class

		return null;
	}

	/**
	 * Returns the wrapped resource without creating it, so the result can be null before the first
	 * XA call.
	 */
	public final javax.transaction.xa.XAResource getXAResource()
	{
		return xaResource;
	}

	/**
	 * Tries the engine's debug tracer first and falls back to standard output if that call throws
	 * any Exception, for example a NullPointerException when DEBUG_TRACER is null.
	 */
	protected void trace(String msg)
	{
		try
		{
			Engine.DEBUG_TRACER.debugActivity(msg);

			return;

		}
		catch (Exception ex)
		{
		}

		System.out.println(msg);
	}

	/**
	 * Pause switches, each set by init from its sleepBefore property and checked by the matching
	 * XA method.
	 */
	static transient boolean m_sleepBeforeCommit = false;

	static transient boolean m_sleepBeforePrepare = false;

	static transient boolean m_sleepBeforeStart = false;

	static transient boolean m_sleepBeforeEnd = false;

	static transient boolean m_sleepBeforeRollback = false;

	static transient long m_sleepTime = 20000;

	/**
	 * Blocks the calling thread for m_sleepTime milliseconds. An interrupt or any other exception
	 * ends the pause early and is swallowed, and the XA call then continues.
	 */
	protected void mySleep(String arg)
	{
		String threadId = " [ThreadId=" + Thread.currentThread().getName() + "] ";

		String xaResourceCode = " [XAResource=null]";

		if (this.xaResource != null)
		{
			xaResourceCode = " [XAResource=" + xaResource.hashCode() + "]";
		}

		if (m_trace==true)
		{
			String msg = "Sleeping " + arg + ": " + m_sleepTime + " milliseconds." + xaResourceCode + threadId;

			trace(msg);
		}

		try
		{
			Thread.sleep(m_sleepTime);
		}
		catch (Exception ex)
		{
		}

		if (m_trace==true)
		{
			String msg = "*** Sleep complete." + xaResourceCode + threadId;

			trace(msg);
		}
	}

	/**
	 * Builds a message such as "In pkg.BWXAResource.commit()  [ThreadId=main]  [BWXAResource=123]
	 * [XAResource=456] : Xid=..., onePhase=false". When arg is null the " : arg" tail is left off,
	 * and "XAResource=null" appears while nothing is wrapped yet.
	 */
	protected String buildTraceMsg(Thread thread, String clsName, String methodName, String arg)
	{
		String threadId = " [ThreadId=" + thread.getName() + "] ";

		String bwXaResourceCode = " [BWXAResource=" + this.hashCode() + "] ";

		String xaResourceCode = " [XAResource=null]";

		if (this.xaResource != null)
		{
			xaResourceCode = " [XAResource=" + xaResource.hashCode() + "]";
		}

		if (arg == null)
		{
			return "In " + clsName + "." + methodName + "() " + threadId + bwXaResourceCode + xaResourceCode;
		}

		return "In " + clsName + "." + methodName + "() " + threadId + bwXaResourceCode + xaResourceCode + " : " + arg;
	}

	/**
	 * Nothing in this class clears the flag, but the field is transient, so a deserialized copy
	 * reads false.
	 */
	public void resourceEnlisted()
	{
		this.enlisted = true;
	}

	public boolean isResourceEnlisted()
	{
		return enlisted;
	}

	/**
	 * txComplete and txError do nothing here; subclasses can override them.
	 */
	public void txComplete()
	{
	}

	public void txError()
	{
	}
}
