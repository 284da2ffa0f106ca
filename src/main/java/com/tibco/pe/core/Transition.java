/*
 * Holds a named edge to a destination Task, optionally guarded by an XPath condition. The
 * five-argument constructor compiles that condition once into an XPathRunner, using the
 * destination activity's process input variables from its workflow's process report. Callers fetch
 * the runner through getRunner to evaluate the condition.
 */
package com.tibco.pe.core;

import com.tibco.pe.model.ActivityReport;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

public class Transition {
	
	/**
	 * Builds an unconditional transition: expression and runner stay null, so getRunner returns
	 * null.
	 */
	public Transition(String name, Task destination) {
		setName(name);
		this.destination = destination;
	}

	public Transition(String name, Task destination, String expression, FunctionResolver functions, NamespaceImporter namespaceMapper) {
		setName(name);
		this.destination = destination;
		this.expression = expression;
		
		// Error and otherwise transitions carry no XPath condition to compile
		if (expression != null  &&  !expression.equals("")  &&  !"##ERROR".equals(expression)  &&  !"##OTHERWISE".equals(expression)) {
			// Finds the destination's activity in its workflow's process report by task name; a
			// null destination throws NullPointerException here, so conditional transitions need a
			// destination.
			ActivityReport report = destination.getWorkflow().getProcessReport().getActivity(destination.getName());
			VariableDefinitionList varDefList;
			if (report != null) {
				varDefList = report.getProcessInputVariables();
			} else {
				// With no activity entry, the condition compiles against no variables.
				varDefList = VariableDefinitionList.EMPTY_LIST;
			}
			
			ExprContext exprContext = new ExprContext(varDefList, SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(namespaceMapper);
			// Compiled once here and returned by getRunner; it stays null for empty, ##ERROR and
			// ##OTHERWISE expressions.
			runner = new XPathRunner(exprContext, expression);
		}		
	}
	
	public void setDestination(Task destination) {
		this.destination = destination;
	}

	public Task getDestination() {
		return destination;
	}

	// Only the expression text is updated; the runner is left unchanged
	public void setExpression(VariableDefinitionList processType, String expression) {
		this.expression = expression;
	}
	
	public String getExpression() {
		return expression;
	}
	
	public XPathRunner getRunner() {
		return runner;
	}

    /**
     @see #orTransition
     */
    public boolean isOrTransition() {
        return orTransition;
    }

    /**
     @see #orTransition
     */
    public void setOrTransition(boolean orTransition) {
        this.orTransition = orTransition;
    }
    
    public String getName() {
    	return name;
    }
    
    public void setName(String name) {
    	this.name = name;
    }

	/**
	 * For example, a transition t1 to task End with condition $a > 1 prints Transition{ name=t1,
	 * destination=End, expression=$a > 1 }; a null expression is left out.
	 */
	public String toString() {  // Dump method
		StringBuffer buf = new StringBuffer("Transition{ name=");
		buf.append(this.name);
		if (null == destination) {
			buf.append(", destination=null");
		} else {
			buf.append(", destination=");
			buf.append(destination.getName());
		}
		if (expression != null) {
			buf.append(", expression=");
			buf.append(expression);
		}
		buf.append(" }");
		
		return new String(buf);
	}
	
    /**
     * May be null, in which case toString prints destination=null.
     */
    protected Task destination;
    protected String expression = null;
    protected XPathRunner runner = null;
    /**
     Whether the transtion represents a "any" route resolution
     condition (as opposed to a "all" condition)
     */
    protected boolean orTransition = false;
    protected String name;
}
