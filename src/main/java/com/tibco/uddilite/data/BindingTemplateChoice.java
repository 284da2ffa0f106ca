/*
 * Holds an access point or a hosting redirector for a binding template, choosing between them by
 * the name of the element the cursor is on.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;

import java.io.Serializable;

/**
 * The "accessPoint" and "hostingRedirector" elements are mutually exclusive.
 * In a BindingTemplate either one or the other is used
 */
public class BindingTemplateChoice extends UddiObject implements Serializable {

  private AccessPoint m_accessPoint;
  private HostingRedirector m_hostingRedirector;

  public AccessPoint getAccessPoint() {
    return m_accessPoint;
  }

  public HostingRedirector getHostingRedirector() {
    return m_hostingRedirector;
  }

  public void setAccessPoint(AccessPoint accessPoint) {
    this.m_accessPoint = accessPoint;
  }

  public void setHostingRedirector(HostingRedirector hostingRedirector) {
    this.m_hostingRedirector = hostingRedirector;
  }

  public void load(XmlCursor cursor) {
    super.load(cursor);

    AccessPoint accessPoint = null;
    HostingRedirector hostingRedirector = null;

    // The cursor must already sit on an accessPoint or hostingRedirector element, as
    // BindingTemplate.load arranges. Any other name leaves both fields as they were.
    if (cursor.getName().equals(ELEM_ACCESS_POINT)) {
      accessPoint = new AccessPoint();
      accessPoint.load(cursor);
      setAccessPoint(accessPoint);
    } else if (cursor.getName().equals(ELEM_HOSTING_REDIRECTOR)) {
      hostingRedirector = new HostingRedirector();
      hostingRedirector.load(cursor);
      setHostingRedirector(hostingRedirector);
    }
  }

  public XmlCursor unload() {
    // No wrapper element is opened here, so the result holds only the set children: one, both if
    // both were set, or none.
    XmlElement elem = createElement();
    XmlFragmentEmitter out = elem.getXmlEmitter();
    UddiObject l;
    l = this.getAccessPoint();
    if (l != null) {
      emitObject(out, l);
    }
    l = this.getHostingRedirector();
    if (l != null) {
      emitObject(out, l);
    }
    return elem.getXmlCursor();
  }
}
