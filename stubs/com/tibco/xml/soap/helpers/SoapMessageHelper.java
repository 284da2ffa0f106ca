// Stand-in for the outside SOAP library's request helpers.
package com.tibco.xml.soap.helpers;

import com.tibco.io.TimeoutException;
import com.tibco.xml.soap.api.SoapDriver;
import com.tibco.xml.soap.api.SoapMessage;

import java.io.IOException;

public class SoapMessageHelper {
    /** Sends the message through the driver and waits at most timeout ms for the reply. */
    public static SoapMessage sendRequest(SoapDriver driver, SoapMessage message, int timeout) throws IOException, TimeoutException {
        return driver.sendRequest(message, timeout);
    }

    /** Sends the message and waits for the reply without a time limit. */
    public static SoapMessage sendRequest(SoapDriver driver, SoapMessage message) throws IOException, TimeoutException {
        return driver.sendRequest(message, 0);
    }
}
