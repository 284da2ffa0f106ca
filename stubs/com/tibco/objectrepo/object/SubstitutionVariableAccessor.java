// Stand-in for the outside project-repository library: resolves %%Name%% global-variable
// references in text.
package com.tibco.objectrepo.object;

import com.tibco.objectrepo.NotFoundException;

public interface SubstitutionVariableAccessor {

	/**
	 * Replaces every %%Name%% in value by the variable's value in the given project (null: the
	 * first project); with effective true, runtime values set by setRuntimeVar take precedence.
	 *
	 * @throws NotFoundException if a referenced variable is not defined
	 */
	String substitute(String value, String projectId, boolean effective) throws NotFoundException;
}
