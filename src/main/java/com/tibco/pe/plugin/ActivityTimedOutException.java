package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

/**
 * An ActivityException for an activity that timed out.
 * Its data is an error message document built from the exceptions.xsd schema.
 */

public class ActivityTimedOutException extends ActivityException
{
    /**
     * The data is built after super returns and holds a document. Its root is the
     * ActivityTimedOutException element, because getExceptionType is overridden. It carries msg
     * and msgCode taken from this exception.
     */
    public ActivityTimedOutException(TraceMessageBW errorMsg)
    {
        super(errorMsg);
        this.setData(createErrorMessage());
    }

    public ActivityTimedOutException(String message)
    {
        super(message);
        this.setData(createErrorMessage());
    }

    public SmElement getExceptionType()
    {
        return ActivityExceptionsLoader.getActivityTimedOutException();
    }

    /**
     * @return SmElement that represents the xsd element this exception is adhering to.
     */
    protected SmElement getExceptionElement()
    {
        return getExceptionType();
    }

    private XiNode createActivityExceptionMessageElement()
    {
        return super.createErrorMessageElement();
    }

    private XiNode createErrorMessage()
    {
        XiNode exceptionData = createActivityExceptionMessageElement();
        // Create document wrapper and append.
        return wrappInADocument(exceptionData);
    }
}
