package com.tibco.uddilite.api;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

/**
 * The base call representing a UDDI Update call.
 *
 */
public abstract class UddiUpdateCall extends UddiCall {
  protected String m_authInfo;

  public String getAuthInfo() { return m_authInfo; }
  public void setAuthInfo(String _authInfo) { m_authInfo = _authInfo; }

  /**
   * Update calls are request-only, so loading one from a cursor always throws.
   */
  public void load(XmlCursor cursor) {
    throw new RuntimeException("Not Implemented");
  }

  /**
   * This method will format the XML required for these
   * calls.  Each specific call will be responsible for
   * supplying the remaining XML content.
   */
  public XmlCursor unload() {      
    // The default namespace is declared so that authInfo lands in the UDDI v2 namespace.
    XmlElement message = this.createElement();
    XmlFragmentEmitter out = message.getXmlEmitter();

    // Declare the UDDI v2 namespace as the default namespace
    out.declareNamespace("urn:uddi-org:api_v2", "");

    // authInfo is left out entirely when unset; subclasses emit this fragment ahead of their own
    // content.
    if (m_authInfo != null) {
      out.openElement(ELEM_AUTH_INFO);
      out.text(m_authInfo);
      out.closeElement();
    }
    return message.getXmlCursor();
  }

}
