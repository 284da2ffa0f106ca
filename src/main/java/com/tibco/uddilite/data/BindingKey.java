package com.tibco.uddilite.data;

import com.tibco.xml.data.cursor.XmlCursor;

import java.io.Serializable;

/**
 * The bindingKey identifies a specific instance of a {@link BindingTemplate}.
 */
public class  BindingKey extends UddiStringObject implements Serializable{
  /**
   * Writes the key content as a bindingKey element through the shared string serializer.
   */
  public XmlCursor unload()
  {
    return super.unload(ELEM_BINDING_KEY);
  }
}
