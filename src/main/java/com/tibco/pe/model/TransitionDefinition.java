/*
 * Holds one transition of a process diagram as plain mutable strings: the names of the source and
 * target activities, plus an optional condition expression, descriptions, a type and a color.
 * Setters and getters read and write these fields directly. toString renders the transition
 * through list, which prints an indented block that nested output can reuse.
 */
package com.tibco.pe.model;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process Transition Definition.
 * 
 */
public class TransitionDefinition {
    protected String name;

    protected String from;

    protected String to;

    protected String expression;

    protected String description;

    protected String xPathDescription;

    protected String type;

    protected String color;

    /**
     * ALWAYS is null, so it matches any of these string fields that was never set.
     */
    public static final String ALWAYS = null;

    public static final String ERROR = "##ERROR";
    
    public static final String OTHERWISE = "##OTHERWISE";

    /**
     * Creates a new instance of TransitionDefinition
     */
    public TransitionDefinition() {
    }

    /**
     * Sets six fields. Type and color stay null until their setters are called.
     */
    public TransitionDefinition(String name, String from, String to, String expression, String description, String xPathDescription) {
        this.name = name;
        this.from = from;
        this.to = to;
        this.expression = expression;
        this.description = description;
        this.xPathDescription = xPathDescription;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return this.expression;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * No setter exists for this field, so only the six-argument constructor gives it a value.
     */
    public String getXPathDescription() {
        return xPathDescription;
    }

    public void setToActivity(String activityName) {
        to = activityName;
    }

    public String getToActivity() {
        return to;
    }

    public void setFromActivity(String activityName) {
        from = activityName;
    }

    public String getFromActivity() {
        return from;
    }

    public String toString() {
        StringWriter sw = new StringWriter();
        // toString delegates to list with an empty indent, so the two always print the same block.
        // Line endings come from PrintWriter.println and depend on the platform.
        list(new PrintWriter(sw), "");
        return sw.getBuffer().toString();
    }

    /**
     * Name, source and destination are always printed, and a null prints as "null". Expression and
     * description are printed only when non-null, and type, color and xPathDescription are never
     * printed. For example, indent "  " with name t1, from A and to B gives "  t1 {", "    source=
     * A", "    destination= B", "  }".
     */
    public void list(PrintWriter pw, String indent) {
        pw.println(indent + name + " {");
        pw.println(indent + "  source= " + from);
        pw.println(indent + "  destination= " + to);
        if (expression != null) {
            pw.println(indent + "  expression= " + expression);
        }
        if (description != null) {
            pw.println(indent + "  description= " + description);
        }
        pw.println(indent + "}");
    }
}
