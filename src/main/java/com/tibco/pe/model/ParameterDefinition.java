/*
 * Describes one parameter by a name, a category code from the CAT_ constants, and a field for each
 * way of giving its type: a scalar SmType, child definitions for a group, an XML schema name plus
 * an element or type name, or an AE class name. Setting one of these fields does not change the
 * category. Only the scalar constructor sets the category explicitly.
 */
package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmType;

public class ParameterDefinition {
    private String mName;
    private ParameterDefinition[] mChildren;
    private int mCategory;
    private SmType mScalarType;
    private String mAeClassName;
    private String mXmlSchemaName;
    private String mXmlSchemaComponent;

    /**
     * setCategory stores any int and does not check it against these codes.
     */
    public static final int CAT_SCALAR = 0;
    public static final int CAT_GROUP = 1;
    public static final int CAT_XML_ELEMENT = 2;
    public static final int CAT_XML_TYPE = 3;
    public static final int CAT_AE_CLASS = 4;
    public static final int CAT_FROM_ACTIVITY = 5;

    /**
     * The category keeps its default of 0, which equals CAT_SCALAR; the name-only constructor
     * behaves the same way.
     */
    public ParameterDefinition() {
        mName = "unnamed";
    }

    public ParameterDefinition(String name) {
        mName = name;
    }

    /**
     * An IllegalArgumentException from setScalarType propagates out of this constructor.
     */
    public ParameterDefinition(String name, SmType scalar) {
        mName = name;
        mCategory = CAT_SCALAR;
        setScalarType(scalar);
    }

    public SmElement generateElement(RepoAgent agent) {
        return null;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    /**
     * The array is stored by reference and returned as is, so later changes to it are seen by both
     * sides.
     */
    public void setChildren(ParameterDefinition [] def) {
        mChildren = def;
    }

    public ParameterDefinition [] getChildren() {
        return mChildren;
    }

    /**
     * A type whose getValueType() is non-null is rejected with IllegalArgumentException, and the
     * previous type stays. Null is accepted and clears the scalar type.
     */
    public void setScalarType(SmType type) {
        if (type != null) {
            if (type.getValueType() != null) {
                throw new IllegalArgumentException("Expected scalar");
            }
        }
        mScalarType = type;
    }

    public SmType getScalarType() {
        return mScalarType;
    }

    public String getXmlSchemaName() {
        return mXmlSchemaName;
    }

    public void setXmlSchemaName(String repoSchemaName) {
        mXmlSchemaName = repoSchemaName;
    }

    public void setXmlSchemaComponent(String elementOrTypeName) {
        mXmlSchemaComponent = elementOrTypeName;
    }

    public String getXmlSchemaComponent() {
        return mXmlSchemaComponent;
    }

    public void setAEClassName(String aeClassName) {
        mAeClassName = aeClassName;
    }

    public String getAEClassName() {
        return mAeClassName;
    }
}
