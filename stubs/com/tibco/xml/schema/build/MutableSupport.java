// Stand-in for the outside XML library's helpers that build schemas in memory.
package com.tibco.xml.schema.build;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmType;

public class MutableSupport {
    /** A global complex type whose element content is a sequence. */
    public static MutableType createType(MutableSchema schema, String name) {
        return createType(schema, name, SmModelGroup.SEQUENCE);
    }

    /** A complex type whose content is a model group of the compositor (SmModelGroup.SEQUENCE, CHOICE, ALL); global when named. */
    public static MutableType createType(MutableSchema schema, String name, int compositor) {
        MutableSchemaImpl s = (MutableSchemaImpl) schema;
        MutableSchemaImpl.Type type = new MutableSchemaImpl.Type(s, name, name != null);
        type.setContent(new MutableSchemaImpl.Group(s, null, compositor));
        if (name != null) {
            s.addGlobal(type);
        }
        return type;
    }

    /** A global element of the type. */
    public static MutableElement createElement(MutableSchema schema, String name, SmType type) {
        MutableSchemaImpl s = (MutableSchemaImpl) schema;
        MutableSchemaImpl.Element element = new MutableSchemaImpl.Element(s, name, true);
        element.setType(type);
        s.addGlobal(element);
        return element;
    }

    /** Appends a local (unqualified) element to the type's content. */
    public static MutableElement addLocalElement(MutableType type, String name, SmType elementType, int minOccurs, int maxOccurs) {
        MutableSchemaImpl.Type t = (MutableSchemaImpl.Type) type;
        MutableSchemaImpl.Element element = new MutableSchemaImpl.Element((MutableSchemaImpl) t.getSchema(), name, false);
        element.setType(elementType);
        addParticleTerm(type, element, minOccurs, maxOccurs);
        return element;
    }

    public static MutableElement addRequiredLocalElement(MutableType type, String name, SmType elementType) {
        return addLocalElement(type, name, elementType, 1, 1);
    }

    public static MutableElement addOptionalLocalElement(MutableType type, String name, SmType elementType) {
        return addLocalElement(type, name, elementType, 0, 1);
    }

    /** Appends a reference to a global element, occurring once. */
    public static void addRequiredElement(MutableType type, SmElement element) {
        addParticleTerm(type, element, 1, 1);
    }

    /** Appends a particle of the term (element, model group or wildcard) to the type's content. */
    public static void addParticleTerm(MutableType type, SmParticleTerm term, int minOccurs, int maxOccurs) {
        ((MutableSchemaImpl.Group) type.getContentModel()).add(term, minOccurs, maxOccurs);
    }
}
