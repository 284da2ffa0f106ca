/*
 * Models one service binding: a service key, a binding key, any number of descriptions, an
 * optional accessPoint-or-hostingRedirector choice and optional tModel instance details. load
 * fills these from the cursor's element, taking the two keys from attributes and the rest from
 * child elements. unload writes them back under a bindingTemplate element, with children in the
 * same order load looks them up. load always replaces both key fields, but it sets the choice and
 * tModel details only when their child elements are found, so either may still be null afterwards.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.XmlFragmentEmitter;
import com.tibco.xml.data.cursor.XmlCursor;
import com.tibco.xml.soap.api.data.XmlElement;
import com.tibco.xml.soap.helpers.CursorHelper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * "BindingTemplate" UDDI data structure
 * <p>The bindingTemplate holds information about a specific implementation of a
 * service: its keys, descriptions, the access point or hosting redirector,
 * and the tModel instance details.
 *
 * @see BindingTemplates
 */
public class BindingTemplate extends UddiObject implements Serializable {

  private ServiceKey m_serviceKey;
  private BindingKey m_bindingKey;
  /**
   * Descriptions in insertion order; the list is created once and never reassigned.
   */
  private Vector m_descriptionList = new Vector();
  private BindingTemplateChoice m_bindingTemplateChoice;
  private TModelInstanceDetails m_tModelInstanceDetails;

  public void addDescription(Description vDescription) throws IndexOutOfBoundsException {
    m_descriptionList.addElement(vDescription);
  }

  public void addDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
    m_descriptionList.insertElementAt(vDescription, index);
  }

  public Enumeration enumerateDescription() {
    return m_descriptionList.elements();
  }

  /**
   * Gives the key's text, or an empty string when no BindingKey has been set, whereas
   * getServiceKey returns the object itself and may return null.
   */
  public String getBindingKey() {
    return m_bindingKey != null ? m_bindingKey.getContent() : "";
  }

  public BindingTemplateChoice getBindingTemplateChoice() {
    return m_bindingTemplateChoice;
  }

  /**
   * Any index outside the list ends in an IndexOutOfBoundsException, thrown either here or by
   * Vector.elementAt.
   */
  public Description getDescription(int index) throws IndexOutOfBoundsException {
    if (index >= 0 && index <= m_descriptionList.size())
      return (Description) m_descriptionList.elementAt(index);
    throw new IndexOutOfBoundsException();
  }

  /**
   * Returns a fresh array holding the same Description references; an empty list gives a
   * zero-length array.
   */
  public Description[] getDescription() {
    int size = m_descriptionList.size();
    Description[] mArray = new Description[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (Description) m_descriptionList.elementAt(index);
    return mArray;
  }

  public int getDescriptionCount() {
    return m_descriptionList.size();
  }

  public ServiceKey getServiceKey() {
    return m_serviceKey;
  }

  public TModelInstanceDetails getTModelInstanceDetails() {
    return m_tModelInstanceDetails;
  }

  public void removeAllDescription() {
    m_descriptionList.removeAllElements();
  }

  public Description removeDescription(int index) {
    Object obj = m_descriptionList.elementAt(index);
    m_descriptionList.removeElementAt(index);
    return (Description) obj;
  }

  public void setBindingKey(BindingKey bindingKey) {
    this.m_bindingKey = bindingKey;
  }

  public void setBindingTemplateChoice(BindingTemplateChoice bindingTemplateChoice) {
    this.m_bindingTemplateChoice = bindingTemplateChoice;
  }

  public void setDescription(int index, Description vDescription) throws IndexOutOfBoundsException {
    if (index >= 0 && index <= m_descriptionList.size())
      m_descriptionList.setElementAt(vDescription, index);
    else {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Clears first, so the array replaces every description; a null array throws after the list is
   * already empty.
   */
  public void setDescription(Description[] ar) {
    m_descriptionList.removeAllElements();
    for (int i = 0; i < ar.length; i++)
      m_descriptionList.addElement(ar[i]);
  }

  public void setServiceKey(ServiceKey serviceKey) {
    this.m_serviceKey = serviceKey;
  }

  public void setTModelInstanceDetails(TModelInstanceDetails tModelInstanceDetails) {
    this.m_tModelInstanceDetails = tModelInstanceDetails;
  }

  public void load(XmlCursor cursor) {
    super.load(cursor);
    // Both keys are rebuilt from attributes on every load, overwriting any keys set earlier
    // through the setters.
    m_serviceKey = new ServiceKey();
    m_serviceKey.setContent(cursor.getAttributeStringValue(ATT_SERVICE_KEY));
    m_bindingKey = new BindingKey();
    m_bindingKey.setContent(cursor.getAttributeStringValue(ATT_BINDING_KEY));

    Description description = null;
    int i = 0;
    // Descriptions are appended without clearing, so any entries already present stay ahead of the
    // loaded ones.
    while (loopChildElement(cursor, ELEM_DESCRIPTION, i++)) {
      description = new Description();
      description.load(cursor);
      addDescription(description);
    }
    BindingTemplateChoice btChoice = null;
    // The || short-circuits: the hostingRedirector lookup runs only when no accessPoint child is
    // found, so if both exist only the accessPoint is loaded.
    if (CursorHelper.moveToNamedChildElement(cursor, ELEM_ACCESS_POINT) ||
            CursorHelper.moveToNamedChildElement(cursor, ELEM_HOSTING_REDIRECTOR)) {
      btChoice = new BindingTemplateChoice();
      btChoice.load(cursor);
      this.setBindingTemplateChoice(btChoice);
      // Brings the cursor back from the child selected above, so the tModelInstanceDetails lookup
      // starts from the bindingTemplate element again.
      cursor.moveToParent();
    }

    TModelInstanceDetails tmInstance = null;
    if (CursorHelper.moveToNamedChildElement(cursor, ELEM_TMODEL_INSTANCE_DETAILS)) {
      tmInstance = new TModelInstanceDetails();
      tmInstance.load(cursor);
      this.setTModelInstanceDetails(tmInstance);
      // Returns the cursor to the bindingTemplate element, so the caller carries on from the
      // element it passed in.
      cursor.moveToParent();
    }
  }

  public XmlCursor unload() {
    XmlElement elem = createElement();
    XmlFragmentEmitter out = elem.getXmlEmitter();
    out.openElement(ELEM_BINDING_TEMPLATE);
    // Keys are written as attributes straight after openElement, before any child element,
    // mirroring how load reads them.
    emitAttribute(out, ATT_SERVICE_KEY, m_serviceKey);
    emitAttribute(out, ATT_BINDING_KEY, m_bindingKey);
    Description l;
    Enumeration e;
    e = enumerateDescription();
    while (e.hasMoreElements()) {
      l = (Description) e.nextElement();
      emitObject(out, l);
    }
    BindingTemplateChoice btc = this.getBindingTemplateChoice();
    emitObject(out, btc);
    TModelInstanceDetails tmid;
    // tModel details are emitted only when set; the description and choice children come before
    // them.
    if ((tmid = this.getTModelInstanceDetails()) != null) {
      emitObject(out, tmid);
    }
    out.closeElement();
    return elem.getXmlCursor();
  }
}
