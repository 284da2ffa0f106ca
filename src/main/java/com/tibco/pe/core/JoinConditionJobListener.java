/*
 * Extends JobListener with a callback naming a bypassed activity's type and path.
 */
package com.tibco.pe.core;

public interface JoinConditionJobListener extends JobListener {

    public void executionBypassed(String  activityType, String activityPath);

}
