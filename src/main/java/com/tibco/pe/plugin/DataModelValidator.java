/*
 * Declares one callback, validate, which is handed an ActivityReport to work against.
 */
package com.tibco.pe.plugin;

import com.tibco.pe.model.ActivityReport;

public interface DataModelValidator {
	public void validate(ActivityReport report);
}
