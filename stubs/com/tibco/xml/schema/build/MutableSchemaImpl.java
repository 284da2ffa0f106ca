// Stand-in for the outside XML library's in-memory schema model: the schema and its components.
package com.tibco.xml.schema.build;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.SmAttribute;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFlavor;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmSchemaError;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.tns.TnsComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A schema whose global components are kept by kind and local name (the first of a name wins).
 * The schema reader and MutableSupport fill it.
 */
public class MutableSchemaImpl implements MutableSchema {
    private String namespace = NoNamespace.URI;
    private String location;
    private SmFlavor flavor = XSDL.FLAVOR;
    private final Map globals = new HashMap();
    private final List errors = new ArrayList();

    public String getNamespaceURI() {
        return namespace;
    }

    public void setNamespace(String namespaceURI) {
        namespace = namespaceURI == null ? NoNamespace.URI : namespaceURI;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public SmFlavor getFlavor() {
        return flavor;
    }

    public void setFlavor(SmFlavor flavor) {
        this.flavor = flavor;
    }

    public void addGlobal(Component c) {
        Integer kind = new Integer(c.getComponentType());
        Map byName = (Map) globals.get(kind);
        if (byName == null) {
            byName = new LinkedHashMap();
            globals.put(kind, byName);
        }
        if (!byName.containsKey(c.getName())) {
            byName.put(c.getName(), c);
        }
    }

    public TnsComponent getComponent(String name, int kind) {
        Map byName = (Map) globals.get(new Integer(kind));
        return byName == null ? null : (TnsComponent) byName.get(name);
    }

    public Iterator getComponents(int kind) {
        Map byName = (Map) globals.get(new Integer(kind));
        return byName == null ? new ArrayList().iterator() : new ArrayList(byName.values()).iterator();
    }

    public SmComponent createComponent(int kind) {
        if (kind != SmComponent.WILDCARD) {
            throw new IllegalArgumentException("cannot create component of kind " + kind);
        }
        return new Wildcard(this);
    }

    public void addError(SmSchemaError error) {
        errors.add(error);
    }

    public void checkErrors(SmSchemaError.Handler handler) throws SmException {
        for (int i = 0; i < errors.size(); i++) {
            handler.handleError((SmSchemaError) errors.get(i));
        }
    }

    public void lock(SmSchemaError.Handler handler) throws SmException {
        checkErrors(handler);
    }

    public void lock() {
        for (int i = 0; i < errors.size(); i++) {
            SmSchemaError error = (SmSchemaError) errors.get(i);
            if (error.getSeverity() != SmSchemaError.WARNING) {
                throw new IllegalStateException(error.toString());
            }
        }
    }

    public String toString() {
        return "schema " + namespace + (location == null ? "" : " at " + location);
    }

    /** A component of this schema; a global one is in the schema's namespace unless set otherwise. */
    public abstract static class Component implements SmComponent {
        final MutableSchemaImpl schema;
        final String name;
        final boolean global;
        String namespace;

        Component(MutableSchemaImpl schema, String name, boolean global) {
            this.schema = schema;
            this.name = name;
            this.global = global;
        }

        public String getName() {
            return name;
        }

        public String getNamespace() {
            return namespace != null ? namespace : global ? schema.getNamespaceURI() : NoNamespace.URI;
        }

        public void setNamespace(String namespaceURI) {
            namespace = namespaceURI == null ? NoNamespace.URI : namespaceURI;
        }

        public ExpandedName getExpandedName() {
            return name == null ? null : ExpandedName.makeName(getNamespace(), name);
        }

        public SmSchema getSchema() {
            return schema;
        }

        public String toString() {
            return getClass().getSimpleName() + " " + (name == null ? "(anonymous)" : getExpandedName().toString());
        }
    }

    public static class Type extends Component implements MutableType {
        private boolean simple;
        private SmType baseType;
        private SmType valueType;
        private Group content;
        private final List attributes = new ArrayList();

        public Type(MutableSchemaImpl schema, String name, boolean global) {
            super(schema, name, global);
        }

        public int getComponentType() {
            return TYPE;
        }

        /** Makes this a simple type derived from the base (null for anySimpleType itself). */
        public void setSimple(SmType base) {
            simple = true;
            baseType = base;
        }

        public void setBaseType(SmType base) {
            baseType = base;
        }

        /** Makes this a complex type with simple content of the given type. */
        public void setSimpleContent(SmType type) {
            valueType = type;
        }

        public void setContent(Group group) {
            content = group;
        }

        public void addAttribute(SmAttribute attribute) {
            attributes.add(attribute);
        }

        public SmType getValueType() {
            return simple ? null : valueType != null ? valueType : XSDL.ANY_TYPE;
        }

        public SmType getBaseType() {
            if (baseType != null || this == XSDL.ANY_TYPE) {
                return baseType;
            }
            return simple ? XSDL.ANY_SIMPLE_TYPE : XSDL.ANY_TYPE;
        }

        public SmModelGroup getContentModel() {
            return content;
        }

        public Iterator getAttributes() {
            return attributes.iterator();
        }
    }

    public static class Element extends Component implements MutableElement {
        private SmType type;
        private boolean nillable;

        public Element(MutableSchemaImpl schema, String name, boolean global) {
            super(schema, name, global);
        }

        public int getComponentType() {
            return ELEMENT;
        }

        public SmType getType() {
            return type;
        }

        public void setType(SmType type) {
            this.type = type;
        }

        public boolean isNillable() {
            return nillable;
        }

        public void setNillable(boolean nillable) {
            this.nillable = nillable;
        }
    }

    public static class Group extends Component implements SmModelGroup {
        private int compositor;
        private final List particles = new ArrayList();

        public Group(MutableSchemaImpl schema, String name, int compositor) {
            super(schema, name, name != null);
            this.compositor = compositor;
        }

        public int getComponentType() {
            return MODEL_GROUP;
        }

        public int getCompositor() {
            return compositor;
        }

        public void setCompositor(int compositor) {
            this.compositor = compositor;
        }

        public Iterator getParticles() {
            return particles.iterator();
        }

        public void add(SmParticleTerm term, int minOccurs, int maxOccurs) {
            particles.add(new Particle(term, minOccurs, maxOccurs));
        }
    }

    public static class Particle implements SmParticle {
        private final SmParticleTerm term;
        private final int minOccurs, maxOccurs;

        public Particle(SmParticleTerm term, int minOccurs, int maxOccurs) {
            this.term = term;
            this.minOccurs = minOccurs;
            this.maxOccurs = maxOccurs;
        }

        public SmParticleTerm getTerm() {
            return term;
        }

        public int getMinOccurs() {
            return minOccurs;
        }

        public int getMaxOccurs() {
            return maxOccurs;
        }

        public String toString() {
            return term + " [" + minOccurs + ".." + (maxOccurs == Integer.MAX_VALUE ? "*" : "" + maxOccurs) + "]";
        }
    }

    public static class Attribute extends Component implements SmAttribute {
        private SmType type;
        private boolean required;

        public Attribute(MutableSchemaImpl schema, String name, boolean global) {
            super(schema, name, global);
        }

        public int getComponentType() {
            return ATTRIBUTE;
        }

        public SmType getType() {
            return type;
        }

        public void setType(SmType type) {
            this.type = type;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }
    }

    /** Element wildcard (xsd:any): any element may stand in its place. */
    public static class Wildcard extends Component implements SmParticleTerm {
        public Wildcard(MutableSchemaImpl schema) {
            super(schema, null, false);
        }

        public int getComponentType() {
            return WILDCARD;
        }
    }
}
