/*
 * Holds the design-time settings of one activity in a process: its name and implementing class,
 * its configuration XML, input bindings and coercions, output slot, join settings, handler flag,
 * retry and suspend options, URI, editor position, resource type, data model class name and icon
 * bytes. Almost every member is a plain field with a getter and setter. getErrorOutputSlotName
 * derives the error slot name from the output slot name or the activity name. list writes a
 * readable, indented dump of the main settings.
 */
package com.tibco.pe.model;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.xpath.CoercionSet;

import java.io.PrintWriter;

/**
 * Contains the design-time definition of an activity.
 */
public class ActivityDefinition
{

    /**
     * The four-argument constructor rejects a null name, and getErrorOutputSlotName falls back to
     * this value when no output slot name is set.
     */
    protected String name = null;
    protected String className = null;
    protected String description = null;
    protected XiNode properties = null;
    /**
     * ActivityReport.getBindingErrors reads this binding to check the input configuration against
     * the activity's input type.
     */
    protected TemplateBinding inputBinds = null;
    /**
     * ActivityReport.getBindingErrors applies these coercions to its template configuration, but
     * only when they are non-null.
     */
    protected CoercionSet inputCoercions = null;
    /**
     * A null or empty value makes the error output slot name fall back to the activity name.
     */
    protected String outputSlotName = null;
    protected String joinToggle = null;
    protected String joinCondition = null;
    protected boolean handler = false;
    /**
     * list prints the retry limit only when it is greater than zero.
     */
    protected int retryLimit = 0;
    protected boolean suspendOnError = false;
    /**
     * ActivityReportGenerator.createDataModel sets this to the URI prefix plus the activity name,
     * made into a valid XML name; a start activity with a starter copies the event source's URI
     * instead.
     */
    protected String uri = null;
    protected int x;
    protected int y;
    protected String resourceType;
    private String dataModelClassName;
    /**
     * Stored and returned by reference, so the caller and this object share the same array.
     */
    private byte []iconImage;

    /**
     * Unlike the four-argument constructor, this one does no null check, so every field keeps its
     * default until a setter is called.
     */
    public ActivityDefinition()
    {
    }

    /**
     * Only name is checked; className, properties and description may be null. The check runs
     * before any field is assigned.
     */
    public ActivityDefinition(String name, String className,
                              XiNode properties, 
                              String description)
    {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        this.className = className;
        this.properties = properties;
        this.description = description;
    }
    
    public void setName(String name)
    {
        this.name = name;
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        
    }
        
    public String getName()
    {
        return name;
    }
        
    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
            
    public void setProperites(XiNode properties)
    {
        this.properties = properties;
    }
    
    public XiNode getProperties()
    {
        return properties;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }
    
    public String getClassName()
    {
        return className;
    }
    
    public void setInputBinds(TemplateBinding binds) {
        this.inputBinds = binds;
    }

    public TemplateBinding getInputBinds() {
        return inputBinds;
    }

    public void setInputCoercions(CoercionSet coercionSet) {
        this.inputCoercions  = coercionSet;
    }

    public CoercionSet getInputCoercions() {
        return inputCoercions;
    }
    
    public void setOutputSlotName(String outputSlotName) {
        this.outputSlotName = outputSlotName;
    }
    
    public String getJoinCondition() {
        return joinCondition;
    }

    public void setJoinCondition(String joinCondition) {
        this.joinCondition = joinCondition;
    }

    public String getJoinToggle() {
        return joinToggle;
    }

    public void setJoinToggle(String joinToggle) {
        this.joinToggle = joinToggle;
    }
    
    public boolean isHandler() {
        return handler;
    }

    public void setHandler(boolean handler) {
        this.handler = handler;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }
    
    public boolean isSuspendOnError() {
        return suspendOnError;
    }

    public void setSuspendOnError(boolean suspendOnError) {
        this.suspendOnError = suspendOnError;
    }
    
    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getOutputSlotName()
    {
        return outputSlotName;
    }

    /**
     * Set the X coordinate of the activity in the editor
     * @param x
     */
    public void setX(int x)
    {
        this.x = x;        
    }
    public int getX()
    {
        return x;
    }
    /**
     * Set the Y coordinate of the activity in the editor
     * @param y
     */
    public  void setY(int y)
    {
        this.y = y;
    }
    public int getY()
    {
        return y;
    }
    
    /**
     * Sets the resource type
     * @param type
     */
    public void setResourceType(String type)
    {
        this.resourceType = type;
    }
    public String getResourceType()
    {
        return resourceType;
    }
    
    /**
     * Gets the slot name for error output of this activity, falling back
     * to the activity name when no output slot name is set.
     */
    public String getErrorOutputSlotName() {
        // An empty string is treated the same as null. For example, with no output slot name and
        // the name "Log", "Log" is passed through mangleActivityName and the result gets "_error_"
        // in front.
        String slotName = getOutputSlotName();
        if (slotName == null || slotName.length() == 0) {
            slotName = getName();
        }
        slotName = OutputBindingRunner.mangleActivityName(slotName);
        return ("_error_" + slotName);
    }

    /**
     * Each nested line is indented two spaces past indent. Description, binds, output slot, retry
     * limit and suspend flag are written only when set, positive or true.
     */
    public void list(PrintWriter pw, String indent)
    {
        pw.println(indent + name + " {");
        pw.println(indent + "  class= " + className);
        if (description != null) {
            pw.println(indent + "  description= " + description);
        }
        pw.println(indent + "  properties {");
        pw.println(properties);
        pw.println(indent + "  }");
        if (inputBinds != null) {
            pw.println(indent + "  binds {");
            // Listing the bindings may fail; report the failure instead
            String str = null;
            // Only Exception is caught, so an Error thrown while formatting the bindings still
            // propagates out of list.
            try{
                str = inputBinds.toString();
            }catch (Exception e){
                str = "bind list operation failed: " + e.getMessage();                
            }
            pw.println(str);
            pw.println(indent + "  }");
        }
        if (outputSlotName != null) {
            pw.println(indent + "  output slot name= " + outputSlotName);
        }
        if (retryLimit > 0) {
            pw.println(indent + "  retry limit= " + retryLimit);
        }
        if (suspendOnError) {
            pw.println(indent + "  suspend on error");
        }
        pw.println(indent + "}");
    }
    
    public String getDataModelClassName(){
        return dataModelClassName;
    }
    public void setDataModelClassName(String dataModelClassName){
        this.dataModelClassName=dataModelClassName;
    }    
    public byte[] getImageData()
    {
        return iconImage;
    }
    public void setImageData(byte[]image)
    {
        iconImage=image;
    }    
}
