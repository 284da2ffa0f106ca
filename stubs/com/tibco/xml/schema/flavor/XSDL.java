// Stand-in for the outside XML library's W3C XML Schema flavor and its built-in types.
package com.tibco.xml.schema.flavor;

import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmFlavor;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.build.MutableSchemaImpl;

public class XSDL {
    public static final String NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    public static final SmFlavor FLAVOR = new SmFlavor() {
        public String getName() {
            return "XSDL";
        }
    };

    /** The built-in types, as global types of the XML Schema namespace. */
    public static final SmSchema SCHEMA;

    public static final SmType ANY_TYPE, ANY_SIMPLE_TYPE, STRING, BOOLEAN, FLOAT, DOUBLE, DECIMAL, INTEGER, LONG, INT,
            SHORT, BYTE;

    /** name:base of each built-in simple type, bases first. */
    private static final String[] BUILT_INS = {
        "string:anySimpleType", "boolean:anySimpleType", "float:anySimpleType", "double:anySimpleType",
        "decimal:anySimpleType", "duration:anySimpleType", "dateTime:anySimpleType", "time:anySimpleType",
        "date:anySimpleType", "gYearMonth:anySimpleType", "gYear:anySimpleType", "gMonthDay:anySimpleType",
        "gDay:anySimpleType", "gMonth:anySimpleType", "hexBinary:anySimpleType", "base64Binary:anySimpleType",
        "anyURI:anySimpleType", "QName:anySimpleType", "NOTATION:anySimpleType",
        "normalizedString:string", "token:normalizedString", "language:token", "NMTOKEN:token", "NMTOKENS:NMTOKEN",
        "Name:token", "NCName:Name", "ID:NCName", "IDREF:NCName", "IDREFS:IDREF", "ENTITY:NCName", "ENTITIES:ENTITY",
        "integer:decimal", "nonPositiveInteger:integer", "negativeInteger:nonPositiveInteger", "long:integer",
        "int:long", "short:int", "byte:short", "nonNegativeInteger:integer", "unsignedLong:nonNegativeInteger",
        "unsignedInt:unsignedLong", "unsignedShort:unsignedInt", "unsignedByte:unsignedShort",
        "positiveInteger:nonNegativeInteger"};

    static {
        MutableSchemaImpl schema = new MutableSchemaImpl();
        schema.setNamespace(NAMESPACE);
        MutableSchemaImpl.Type anyType = new MutableSchemaImpl.Type(schema, "anyType", true);
        MutableSchemaImpl.Group content = new MutableSchemaImpl.Group(schema, null, SmModelGroup.SEQUENCE);
        // anyType here only admits any elements in a sequence. In XML Schema, anyType also has
        // mixed content and an attribute wildcard, and this stub models neither.
        content.add(new MutableSchemaImpl.Wildcard(schema), 0, Integer.MAX_VALUE);
        anyType.setContent(content);
        schema.addGlobal(anyType);
        MutableSchemaImpl.Type anySimple = new MutableSchemaImpl.Type(schema, "anySimpleType", true);
        anySimple.setSimple(anyType);
        schema.addGlobal(anySimple);
        // Every entry becomes a plain restriction of its base. In XML Schema, NMTOKENS, IDREFS and
        // ENTITIES are list types over NMTOKEN, IDREF and ENTITY, and this stub does not model
        // that.
        for (int i = 0; i < BUILT_INS.length; i++) {
            int colon = BUILT_INS[i].indexOf(':');
            MutableSchemaImpl.Type t = new MutableSchemaImpl.Type(schema, BUILT_INS[i].substring(0, colon), true);
            t.setSimple((SmType) schema.getComponent(BUILT_INS[i].substring(colon + 1), SmComponent.TYPE));
            schema.addGlobal(t);
        }
        SCHEMA = schema;
        ANY_TYPE = anyType;
        ANY_SIMPLE_TYPE = anySimple;
        STRING = get("string");
        BOOLEAN = get("boolean");
        FLOAT = get("float");
        DOUBLE = get("double");
        DECIMAL = get("decimal");
        INTEGER = get("integer");
        LONG = get("long");
        INT = get("int");
        SHORT = get("short");
        BYTE = get("byte");
    }

    /** The built-in type of this local name, or null. */
    public static SmType get(String localName) {
        return (SmType) SCHEMA.getComponent(localName, SmComponent.TYPE);
    }
}
