/*
 * Lazily loads exceptions.xsd from the class path and caches the schema and three exception
 * element declarations in static fields. Each static getter runs a load while its own field is
 * null. A load reassigns all four fields. getSchema is an instance method but reads and fills the
 * same static schema.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.xdata.ClassPathSchemaLoader;

public class ActivityExceptionsLoader extends ClassPathSchemaLoader
{
    public SmSchema getSchema()
    {
        if (schema == null)
        {
            initializeLoader();
        }
        return schema;
    }

    public static SmElement getActivityException()
    {
        if (activityException == null)
        {
            initializeLoader();
        }
        return activityException;
    }

    public static SmElement getActivityTimedOutException()
    {
        if (activityTimedOutException == null)
        {
            initializeLoader();
        }
        return activityTimedOutException;
    }

    public static SmElement getDuplicateException()
    {
        if (duplicateException == null)
        {
            initializeLoader();
        }
        return duplicateException;
    }


    /**
     * Resolves the schema resource through the class loader that loaded this class.
     */
    protected ClassLoader getClassLoader() {
        return this.getClass().getClassLoader();
    }

    private static void initializeLoader()
    {
        // A new instance runs each load; its results go only into the static fields.
        ActivityExceptionsLoader loader = new ActivityExceptionsLoader();
        loader.loadActivityExceptions();
    }

    private void loadActivityExceptions()
    {
        // The schema is loaded first because the three element lookups below read from it.
        schema = loadSchema(ACTIVITY_EXCEPTION_SCHEMA, ACTIVITY_EXCEPTION_NAME);
        // component type 1 selects element declarations
        activityException = (SmElement) schema.getComponent(1, ACTIVITY_EXCEPTION_NAME);
        activityTimedOutException = (SmElement) schema.getComponent(1, ACTIVITY_TIMEDOUT_EXCEPTION_NAME);
        duplicateException = (SmElement) schema.getComponent(1, DUPLICATE_EXCEPTION_NAME);
    }



    /**
     * Protected, so outside the package and subclasses the loader is reached only through the
     * static getters.
     */
    protected ActivityExceptionsLoader() {}

    private static String ACTIVITY_EXCEPTION_NAME= "ActivityException";
    private static String ACTIVITY_TIMEDOUT_EXCEPTION_NAME= "ActivityTimedOutException";
    private static String DUPLICATE_EXCEPTION_NAME= "DuplicateException";
    private static String ACTIVITY_EXCEPTION_SCHEMA= "com/tibco/pe/plugin/exceptions.xsd";

    private static SmSchema schema = null;
    private static SmElement activityException = null;
    private static SmElement activityTimedOutException = null;
    private static SmElement duplicateException = null;
}
