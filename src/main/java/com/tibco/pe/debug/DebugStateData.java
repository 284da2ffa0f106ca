/*
 * Plain holder pairing an activity name with its process data, input and output XML.
 */
package com.tibco.pe.debug;

import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.xpath.VariableList;

public class DebugStateData {

    public String activityName;
    public VariableList processData;
    public XiNode inputData;
    public XiNode outputData;
}
