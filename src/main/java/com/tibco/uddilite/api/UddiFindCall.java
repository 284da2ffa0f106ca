package com.tibco.uddilite.api;

import com.tibco.uddilite.data.FindQualifiers;
import com.tibco.xml.data.cursor.XmlCursor;

/**
 * The base call representing a UDDI Find call
 *
 */
public abstract class UddiFindCall extends UddiCall   {
  protected int m_maxRows;
  private boolean m_hasMaxRows = false;
  protected FindQualifiers m_findQualifiers;

  public boolean hasMaxRows() { return m_hasMaxRows; }

  public FindQualifiers getFindQualifiers() { return m_findQualifiers; }
  public void setFindQualifiers(FindQualifiers _findQualifiers) { m_findQualifiers = _findQualifiers; }

  public int getMaxRows() { return m_maxRows; }
  /**
   * hasMaxRows is not changed by this setter.
   */
  public void setMaxRows(int _maxRows) { m_maxRows = _maxRows;}

  /**
   * Find calls load nothing from a cursor.
   * @param cursor
   */
  public void load(XmlCursor cursor) {
  }

  /**
   * Emits only the find qualifiers, and returns null when none are set.
   */
  public XmlCursor unload() {
    if (m_findQualifiers == null) return null;
    return m_findQualifiers.unload();
  }

}
