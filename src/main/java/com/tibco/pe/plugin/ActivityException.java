/*
 * A checked exception that carries an optional message code, an XML data node, and a cause kept in
 * its own field. getCode prefers the code of a nested ActivityException cause and maps it through
 * MessageBundleManager. printStackTrace prints the cause's trace after its own, behind a "caused
 * by:" prefix. Subclasses build their error data with createErrorMessageElement, which makes an
 * element of the type returned by getExceptionType and fills its msg and msgCode children;
 * wrappInADocument can then place that element in a document.
 */
package com.tibco.pe.plugin;

import com.tibco.share.log.MessageBundleManager;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ActivityException extends Exception
{
    /**
     * The cause is kept here and never passed to the superclass, so printStackTrace and
     * getExceptionCause read this field.
     */
    protected Throwable cause = null;
    protected XiNode data = null;
    protected String code = null;

    public ActivityException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public ActivityException(String code, String message, XiNode data)
    {
        super(message);
        this.data = data;
        this.code = code;
    }

    public ActivityException(String code, String message, XiNode data, Throwable cause)
    {
        super(message);
        this.cause = cause;
        this.data = data;
        this.code = code;
    }

    /**
     * Takes both the message text and the code from the trace message; data and cause stay null.
     */
    public ActivityException(TraceMessageBW errorMsg)
    {
        this(errorMsg, null, null);
    }

    public ActivityException(TraceMessageBW errorMsg, XiNode data, Throwable cause)
    {
        super(errorMsg.getMsgText());
        this.cause = cause;
        this.data = data;
        this.code = errorMsg.getMsgCode();
    }

    /**
     * The code stays null, so getCode depends on whether the cause is an ActivityException.
     */
    public ActivityException(String message)
    {
        super(message);
        this.code = null;
    }

    public ActivityException(String message, XiNode data)
    {
        super(message);
        this.data = data;
        this.code = null;
    }

    public ActivityException(String message, XiNode data, Throwable cause)
    {
        super(message);
        this.cause = cause;
        this.data = data;
        this.code = null;
    }

    public XiNode getData()
    {
        return this.data;
    }

    public String getCode()
    {
        String scode = null;

        // A nested ActivityException's code wins over this one, repeating down the chain; a
        // wrapper with code X around a cause with code Y reports Y.
        if (cause != null && cause instanceof ActivityException)
        {
            scode = ((ActivityException)cause).getCode();
        }
        else
        {
            scode = code;
        }

        // Whichever raw code was chosen is mapped through MessageBundleManager before it is
        // returned.
        return MessageBundleManager.resolveMessageCode(scode);
    }

    public Throwable getExceptionCause()
    {
        return cause;
    }

    public void printStackTrace()
    {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps)
    {
        super.printStackTrace(ps);

        // The cause is not chained through Throwable, so its trace is printed here after this
        // exception's own trace.
        if (cause != null)
        {
            ps.print("caused by: ");
            cause.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw)
    {
        super.printStackTrace(pw);

        if (cause != null)
        {
            pw.print("caused by: ");
            cause.printStackTrace(pw);
        }
    }

    protected void setData(XiNode data)
    {
        this.data = data;
    }
    
    /**
     * With a message, only the message is returned, with no class-name prefix; without one, the
     * class name is returned.
     */
    public String toString()
    {
        String s = getLocalizedMessage();
        return (s != null) ? s : getClass().getName();
    }
    
    protected XiNode createErrorMessageElement()
    {
        XiFactory factory = XiFactoryFactory.newInstance();
        // The element name comes from getExceptionType, so a subclass that overrides it gets its
        // own element while reusing how msg and msgCode are filled.
        XiNode exception = factory.createElement(getExceptionType().getExpandedName());

        buildErrorMessageInstance(exception);
        
        return exception;
    }

    protected void buildErrorMessageInstance(XiNode exception)
    {
        setMsg(exception, getLocalizedMessage());
        setMsgCode(exception, getCode());
    }

    protected static void setMsgCode(XiNode exception, String code)
    {
        // Appends the child first and then sets its text through XiChild.
        exception.appendElement(QN_MSG_CODE);
        XiChild.setChildValue(exception, QN_MSG_CODE, code);
    }

    protected void setMsg(XiNode exception, String message)
    {
        exception.appendElement(QN_MSG);
        XiChild.setChildValue(exception, QN_MSG, message);
    }

    /**
     * Places the element under a new document node; ActivityTimedOutException stores this shape as
     * its data.
     */
    protected XiNode wrappInADocument(XiNode exceptionData)
    {
        XiFactory factory = XiFactoryFactory.newInstance();
        XiNode exceptionDocument = factory.createDocument();
        exceptionDocument.appendChild(exceptionData);

        return exceptionDocument;
    }

    /**
     * The base element type; ActivityTimedOutException overrides it with the timed-out element.
     */
    protected SmElement getExceptionType()
    {
        return ActivityExceptionsLoader.getActivityException();
    }

    /**
     * Unqualified names of the child elements written by setMsg and setMsgCode.
     */
    protected static ExpandedName QN_MSG_CODE = ExpandedName.makeName("msgCode");
    protected static ExpandedName QN_MSG = ExpandedName.makeName("msg");
    
}
