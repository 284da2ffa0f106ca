// Stand-in for the outside XML library's parser lookup.
package com.tibco.xml.datamodel;

public class XiParserFactory {
    public static XiParser newInstance() {
        return new XiParser(XiFactoryFactory.newInstance());
    }
}
