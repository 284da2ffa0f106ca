package com.tibco.bw.service;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

/**
 * Builds what an error process receives: its schema, the key it registers under and the data
 * for one error.
 */
public interface ErrorDataBuilder {
    public SmElement buildOutputClass();

    public String buildkeyFromConfig(XiNode configParms);

    public XiNode createOutputData(Object msg, String errorCode, Throwable exception) throws Exception;
}
