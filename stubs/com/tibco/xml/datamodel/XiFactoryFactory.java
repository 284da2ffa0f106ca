// Stand-in for the outside XML library's node factory lookup.
package com.tibco.xml.datamodel;

public class XiFactoryFactory {
    private static final XiFactory FACTORY = new XiFactory();

    public static XiFactory newInstance() {
        return FACTORY;
    }
}
