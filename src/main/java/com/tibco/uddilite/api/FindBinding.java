/*
 * Builds an inquiry request from a service key and an optional tModel bag, and loads the reply
 * into a BindingDetail. execute runs invoke, which first serializes the call with unload and then
 * sends it through inquire.
 */
package com.tibco.uddilite.api;

import com.tibco.uddilite.data.BindingDetail;
import com.tibco.uddilite.data.ServiceKey;
import com.tibco.uddilite.data.TModelBag;
import com.tibco.uddilite.data.UddiObject;
import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;

public class FindBinding extends UddiFindCall implements Serializable {

    private ServiceKey m_serviceKey;
    private TModelBag m_tModelBag;

    public ServiceKey getServiceKey() {
        return m_serviceKey;
    }

    public TModelBag getTModelBag() {
        return m_tModelBag;
    }

    public void setServiceKey(ServiceKey serviceKey) {
        m_serviceKey = serviceKey;
    }

    /**
     * Each call wraps the string in a new ServiceKey, which replaces any key object set earlier
     * instead of changing that object's content.
     */
    public void setServiceKey(String serviceKey) {
        m_serviceKey = new ServiceKey();
        m_serviceKey.setContent(serviceKey);
    }

    public void setTModelBag(TModelBag tModelBag) {
        m_tModelBag = tModelBag;
    }

    public void load(XmlCursor cursor) {
        throw new RuntimeException("Not Implemented ");
    }

    public XmlCursor unload() {
        XmlElement message = createElement();
        XmlFragmentEmitter out = message.getXmlEmitter();

        // Declares the UDDI v2 API namespace with an empty prefix on the element being built.
        out.declareNamespace("urn:uddi-org:api_v2", "");

        // create the top elements
        XmlCursor cursor = super.unload();

        // Base-class content is emitted first, so it comes before the tModel bag. A null cursor
        // means there is nothing to add.
        if (cursor != null) {
            CursorHelper.emit(cursor, out);
        }
        if (m_tModelBag != null) {
            cursor = m_tModelBag.unload();
            if (cursor != null) {
                CursorHelper.emit(cursor, out);
            }
        }
        return message.getXmlCursor();
    }


    protected UddiObject invoke() {
        XmlCursor callContent = unload();

        // unload never writes the service key. It goes to inquire as its own argument next to
        // ATT_SERVICE_KEY, together with the row limit from getMaxRows.
        XmlCursor result = super.inquire(FIND_BINDINGS, callContent, ATT_SERVICE_KEY, m_serviceKey, super.getMaxRows());
        // A null reply yields null, and execute passes it on unchanged because casting null
        // succeeds.
        if (result == null) {
            return null;
        }

        BindingDetail bindingDetails = new BindingDetail();
        bindingDetails.load(result);

        return bindingDetails;
    }

    public BindingDetail execute() {
        return (BindingDetail) invoke();
    }

}
