/*
 * Receives the SOAP faults UddiCall reports for failed UDDI requests.
 */
package com.tibco.uddilite.api;

import com.tibco.xml.soap.api.SoapFault;

public interface UddiFaultReceiver {
  public void processFault(SoapFault fault);
}
