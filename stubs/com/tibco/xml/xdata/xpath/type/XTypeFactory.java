// Stand-in for the outside XML library's factory of types.
package com.tibco.xml.xdata.xpath.type;

import com.tibco.xml.schema.SmParticleTerm;

public class XTypeFactory {
    private static final XTypeFactoryIntf INSTANCE = new XTypeFactoryIntf() {
        public XType create(SmParticleTerm term) {
            return XTypeFactory.create(term);
        }

        public XType createDocument(XType content) {
            return XTypeFactory.createDocument(content);
        }
    };

    /** The same factory serves design time and run time. */
    public static XTypeFactoryIntf getFactory(boolean runtime) {
        return INSTANCE;
    }

    /** One item of the element or model group. */
    public static XType create(SmParticleTerm term) {
        return new XType(term, null, null, null);
    }

    /** Zero or one item of the element or model group. */
    public static XType createOptional(SmParticleTerm term) {
        return new XType(term, null, null, XOccurrence.OPTIONAL);
    }

    /** A document node whose content has the type. */
    public static XType createDocument(XType content) {
        return new XType(null, content, null, null);
    }

    /** The single-item type repeated as the occurrence says. */
    public static XType createRepeats(XType item, XOccurrence occurrence) {
        return new XType(item.term, item.content, item.atomic, occurrence);
    }
}
