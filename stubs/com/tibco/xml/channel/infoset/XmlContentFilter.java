// Stand-in for the outside XML library's content filter (a handler that passes events on).
package com.tibco.xml.channel.infoset;

public interface XmlContentFilter extends XmlContentHandler {
}
