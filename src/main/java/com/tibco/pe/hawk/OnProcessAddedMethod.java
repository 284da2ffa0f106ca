/*
 * Names and describes the Hawk method for job additions; the single ProcessId row, its sample
 * layout and the publishing all come from ProcessAddedOrRemovedBase.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;

class OnProcessAddedMethod extends ProcessAddedOrRemovedBase
{
    OnProcessAddedMethod()
    {
        super("OnProcessAdded",
              "Asynchronous method. Called whenever a process is added. Only called if instrumentation has been enabled by a prior call to SetInstrumentProperty with a property name starting with \"ProcessStarter.\".",
              AmiConstants.METHOD_TYPE_INFO);
    }
}
