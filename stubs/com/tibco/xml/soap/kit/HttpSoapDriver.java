// Stand-in for the outside SOAP library's HTTP driver: posts SOAP 1.1 envelopes with java.net.
package com.tibco.xml.soap.kit;

import com.tibco.io.TimeoutException;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.soap.api.SoapDriver;
import com.tibco.xml.soap.api.SoapFault;
import com.tibco.xml.soap.api.SoapMessage;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.api.transport.TransportContext;
import com.tibco.xml.soap.api.transport.TransportUri;
import com.tibco.xml.soap.helpers.XmlElementHelper;
import com.tibco.xml.soap.impl.DefaultSoapMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wraps the body blocks in an Envelope, POSTs it (text/xml, empty SOAPAction) and reads the
 * reply envelope (also from an HTTP error status, which carries faults); its Body children
 * become the reply's body blocks.
 */
public class HttpSoapDriver implements SoapDriver {
    private static final String ENV = SoapFault.ENVELOPE_NAMESPACE;

    public TransportContext createTransportContext(TransportUri uri) throws MalformedURLException {
        return new TransportContext(new URL(uri.toString()));
    }

    public TransportContext createTransportContext(URL url) {
        return new TransportContext(url);
    }

    public SoapMessage sendRequest(SoapMessage request, int timeout) throws IOException, TimeoutException {
        XiFactory factory = XiFactoryFactory.newInstance();
        XiNode envelope = factory.createElement(ExpandedName.makeName(ENV, "Envelope"));
        envelope.setNamespace(factory.createNamespace("SOAP-ENV", ENV));
        XiNode body = envelope.appendElement(ExpandedName.makeName(ENV, "Body"));
        for (Iterator i = request.getSoapBodyBlocks().iterator(); i.hasNext();) {
            for (XiNode n = ((XmlElement) i.next()).getFragment().getFirstChild(); n != null; n = n.getNextSibling()) {
                body.appendChild(n.copy());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XiSerializer.serialize(envelope, bytes, "UTF-8", false);

        HttpURLConnection con = (HttpURLConnection) request.getTransportContext().getUrl().openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"\"");
        XiNode reply;
        try {
            OutputStream out = con.getOutputStream();
            out.write(bytes.toByteArray());
            out.close();
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in == null) throw new IOException("HTTP " + status + " " + con.getResponseMessage());
            try {
                reply = XiParserFactory.newInstance().parse(new InputSource(in));
            } catch (SAXException e) {
                throw new IOException("HTTP " + status + ": the reply is no SOAP envelope: " + e.getMessage(), e);
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutException("No reply from " + con.getURL() + " within " + timeout + " ms");
        }

        DefaultSoapMessage response = new DefaultSoapMessage();
        XiNode replyBody = child(child(reply, "Envelope"), "Body");
        if (replyBody == null) throw new IOException("The reply from " + con.getURL() + " has no SOAP Body");
        for (XiNode n = replyBody.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeKind() == XmlNodeKind.ELEMENT) response.getSoapBodyBlocks().add(XmlElementHelper.createXmlElement(n));
        }
        return response;
    }

    private static XiNode child(XiNode parent, String localName) {
        if (parent == null) return null;
        ExpandedName name = ExpandedName.makeName(ENV, localName);
        for (XiNode n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getName())) return n;
        }
        return null;
    }
}
