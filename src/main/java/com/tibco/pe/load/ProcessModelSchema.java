/*
 * Holds the qualified element and attribute names, and plain string values, used when reading or
 * writing process definition XML. Most names come from the private makeName helper, which puts a
 * local name into the fixed process namespace. A few are built with no namespace, or in the XML
 * Schema or WSDL namespaces, for attributes and imports that live outside it. Every member is a
 * static constant computed once at class load, so the class has no instance state and callers
 * compare against these values directly.
 */
package com.tibco.pe.load;

import com.tibco.xml.data.primitive.ExpandedName;

public class ProcessModelSchema
{

    /**
     * This is a compile-time constant, so makeName can use it from any static initializer below
     * without depending on declaration order.
     */
    public static final String NAMESPACE = "http://xmlns.tibco.com/bw/process/2003";
    public static final String SUGGESTED_PREFIX = "pd";

    /**
     * Example: makeName("activity") returns the expanded name whose namespace is NAMESPACE and
     * whose local name is "activity".
     */
    private static final ExpandedName makeName(String localName) {
        return ExpandedName.makeName(NAMESPACE, localName);
    }

    /**
     * Root element name for a process definition document.
     */
    public static final ExpandedName PROCESS_DEFINITION = makeName("ProcessDefinition");

    // for the <name> element
    public static final ExpandedName NAME = makeName("name");

    // name as an attribute without namespace
    public static final ExpandedName NAME_ATTR = ExpandedName.makeName("name");

    // <description>
    public static final ExpandedName DESCRIPTION = makeName("description");

    // <version>
    public static final ExpandedName VERSION = makeName("version");

    public static final ExpandedName STARTER = makeName("starter");

    public static final ExpandedName TRANSITION = makeName("transition");
    public static final ExpandedName ACTIVITY = makeName("activity");
    public static final ExpandedName GROUP = makeName("group");
    public static final ExpandedName LOGICAL_GROUP = makeName("logicalGroup");

    public static final ExpandedName LABEL = makeName("label");

    public static final ExpandedName TYPE = makeName("type");

    /**
     * Qualified in the process namespace, like the other names that use makeName.
     */
    public static final ExpandedName CYCLE_ALLOWED = makeName("transitionCycleAllowed");

    // process model processor element and attribute names
    public static final ExpandedName SCORE = makeName("score");
    /**
     * Qualified in the process namespace, while CONFIG_SECTION on the next line is built with no
     * namespace, so a lookup for "config" must not use makeName.
     */
    public static final ExpandedName TARGET_NAMESPACE = makeName("targetNamespace");
    public static final ExpandedName CONFIG_SECTION = ExpandedName.makeName("config");
    /**
     * The end and start names below come in matching sets for x, y, name, description and type, so
     * code handling one side should handle the same set on the other.
     */
    public static final ExpandedName END_X = makeName("endX");
    public static final ExpandedName END_Y = makeName("endY");
    public static final ExpandedName END_NAME = makeName("endName");
    public static final ExpandedName END_DESCRIPTION = makeName("endDescription");
    public static final ExpandedName END_TYPE = makeName("endType");
    public static final ExpandedName START_X = makeName("startX");
    public static final ExpandedName START_Y = makeName("startY");
    public static final ExpandedName START_NAME = makeName("startName");
    public static final ExpandedName START_DESCRIPTION = makeName("startDescription");
    public static final ExpandedName START_TYPE = makeName("startType");
    /**
     * Name the two ends of a transition.
     */
    public static final ExpandedName FROM = makeName("from");
    public static final ExpandedName TO = makeName("to");
    public static final ExpandedName COMPONENT_NAME = makeName("componentName");
    /**
     * Qualified name for "namespace", separate from IMPORT_NAMESPACE below, which is the plain
     * attribute string with the same text.
     */
    public static final ExpandedName NAMESPACE_NAME = makeName("namespace");

    public static final ExpandedName XPATH = makeName("xpath");

    public static final ExpandedName XPATH_DESCRIPTION = makeName("xpathDescription");

    public static final ExpandedName CONDITION_TYPE = makeName("conditionType");

    public static final ExpandedName LINE_TYPE = makeName("lineType");

    public static final ExpandedName LINE_COLOR = makeName("lineColor");

    public static final ExpandedName COLOR = makeName("color");

    public static final ExpandedName THICKNESS = makeName("thickness");

    public static final ExpandedName FADE = makeName("fade");

    public static final ExpandedName CHILD_LIST = makeName("childList");

    public static final ExpandedName ERROR_SCHEMAS = makeName("errorSchemas");

    public static final ExpandedName PROCESS_VARIABLES = makeName("processVariables");

    public static final ExpandedName GROUP_VARIABLES = makeName("groupVariables");

    /**
     * Binding and coercion sections are separate names, so code reading return data looks for both
     * RETURN_BINDINGS and RETURN_COERCIONS.
     */
    public static final ExpandedName RETURN_BINDINGS = makeName("returnBindings");
    public static final ExpandedName RETURN_COERCIONS = makeName("returnCoercions");
    public static final ExpandedName INPUT_BINDINGS = makeName("inputBindings");
    public static final ExpandedName RESOURCE_TYPE = makeName("resourceType");
    /**
     * Position and size names; the collapsed pair is a second width and height alongside the plain
     * ones.
     */
    public static final ExpandedName X = makeName("x");
    public static final ExpandedName Y = makeName("y");
    public static final ExpandedName WIDTH = makeName("width");
    public static final ExpandedName HEIGHT = makeName("height");
    public static final ExpandedName COLLAPSED_WIDTH = makeName("collapsedWidth");
    public static final ExpandedName COLLAPSED_HEIGHT = makeName("collapsedHeight");
    public static final ExpandedName EXPANDED = makeName("expanded");

    public static final ExpandedName PARENT = makeName("parent");

    /*
     * Font specifiers.
     */
    public static final ExpandedName FONT_COLOR = makeName("fontColor");
    public static final ExpandedName FONT_NAME = makeName("fontName");
    // OutputSlotName
    public static final ExpandedName OUTPUT_SLOT_NAME = makeName("outputSlotName");
    //join
    public static final ExpandedName JOIN_CONDITION = makeName("joinCondition");
    public static final ExpandedName JOIN_TOGGLE = makeName("joinToggle");

    /*
     * Values of the error schema attribute name for an error handler.
     */
    public static final String INHERIT = "inherit";
    /**
     * These are plain strings compared as attribute values, not qualified names.
     */
    public static final String BYPASS = "bypass";
    public static final String THROW = "throw";

    /*
     * The handler element
     */
    public static final ExpandedName HANDLER = makeName("handler");

    /*
     * Schema import.
     */
    public static final ExpandedName XSD_IMPORT = ExpandedName.makeName("http://www.w3.org/2001/XMLSchema", "import");
    /**
     * Plain attribute string with no namespace, unlike the qualified names above.
     */
    public final static String EXCLUDE_PREFIXES_ATTR = "excludePrefixes";

    /*
     * WSDL imports.
     */
    private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    /**
     * Built in the WSDL namespace rather than the process namespace, so it does not equal IMPORT
     * even though the local name is the same.
     */
    public static final ExpandedName WSDL_IMPORT = ExpandedName.makeName(WSDL_NAMESPACE, "import");

    /*
     * Imports.
     */
    public static final ExpandedName IMPORT = makeName("import");
    /**
     * Attribute names for import elements, kept as plain strings.
     */
    public static final String IMPORT_NAMESPACE = "namespace";
    public static final String IMPORT_LOCATION = "location";
    public static final String IMPORT_SCHEMA_LOCATION = "schemaLocation";

    /*
     * Group type attributes.
     */
    public static final ExpandedName GROUP_TYPE = makeName("groupType");
    /**
     * Allowed values of the GROUP_TYPE attribute; a group type read from a document is matched
     * against these strings.
     */
    public static final String REPEAT_GROUP = "repeat";
    public static final String ERROR_LOOP_GROUP = "errorLoop";
    public static final String INPUT_LOOP_GROUP = "inputLoop";
    public static final String TRANSACTION_GROUP = "transactionGroup";
    public static final String SIMPLE_GROUP = "simpleGroup";
    public static final String CRITICAL_SECTION_GROUP = "criticalSection";
    public static final String PICK_FIRST_GROUP = "pickFirstGroup";
    public static final String WHILE_GROUP = "while";
    public static final String IF_THEN_ELSE_GROUP = "ifThenElse";

    /**
     * Qualified names for transaction group settings, all in the process namespace.
     */
    public static final ExpandedName TRANSACTION_TYPE = makeName("transactionType");
    public static final ExpandedName TRANSACTION_MGR = makeName("transactionMgr");
    public static final ExpandedName TRANSACTION_ACK = makeName("transactionAck");
    public static final ExpandedName TRANSACTION_INCLUDE_CHECKPOINT = makeName("includeCheckpoint");
    public static final ExpandedName TRANSACTION_CHECKPOINT_DUPKEY = makeName("checkpointDupKey");
    // Critical Section
    public static final String CRITICAL_SECTION_LOCK = "criticalSectionLock";
    /**
     * Same local name as the string above it; the _XPDN form is the qualified name, and the plain
     * string serves where only the local text is needed.
     */
    public static final ExpandedName CRITICAL_SECTION_LOCK_XPDN = makeName("criticalSectionLock");
    // Transaction types
    public static final String JDBC_TRANSACTION = "JDBCTransaction";
    /**
     * Values that a transaction type setting can take.
     */
    public static final String XA_TRANSACTION = "XATransaction";
    public static final String JTA_TRANSACTION = "JTATransaction";
    public static final String JMS_TRANSACTION = "JMSTransaction";
    // Critical Section scope
    public static final String CRITICAL_SECTION_SCOPE = "scope";
    /**
     * Qualified form of the "scope" name, paired with the plain string above; "single" and
     * "multiple" are its allowed values.
     */
    public static final ExpandedName CRITICAL_SECTION_SCOPE_XPDN = makeName("scope");
    public static final String CRITICAL_SECTION_SCOPE_SINGLE = "single";
    public static final String CRITICAL_SECTION_SCOPE_MULTIPLE = "multiple";


    /* Group attributes */
    public static final ExpandedName GROUP_OVER = makeName("over");
    /**
     * Names used by looping groups for the collection iterated over, the current element and index
     * slots, and the output slot.
     */
    public static final ExpandedName GROUP_ITERATION_ELEMENT_SLOT = makeName("iterationElementSlot");
    public static final ExpandedName GROUP_INDEX_SLOT = makeName("indexSlot");
    public static final ExpandedName GROUP_OUT_SLOT = makeName("outSlot");
    public static final ExpandedName GROUP_ACTIVITY_OUTPUT_NAME = makeName("activityOutputName");
    public static final ExpandedName GROUP_ACCUMULATE_OUTPUT = makeName("accumulateOutput");

    public static final ExpandedName GROUP_REPEAT_CONDITION = makeName("repeatCondition");
    public static final ExpandedName GROUP_WHILE_CONDITION = makeName("whileCondition");

    public static final ExpandedName GROUP_REPEAT_COUNT = makeName("repeatCount");

    public static final ExpandedName GROUP_ERROR_CONDITION = makeName("errorCondition");
    public static final ExpandedName GROUP_SUSPEND_AFTER_ERROR_RETRY = makeName("suspendAfterErrorRetry");

    /**
     * Compatibility flag and the flag controlling whether it is shown are separate names.
     */
    public static final ExpandedName GROUP_BW2_COMPATIBILITY_MODE = makeName("bw2CompatibilityMode") ;

    public static final ExpandedName GROUP_SHOW_BW2_COMPATIBILITY_MODE = makeName("showBw2CompatibilityMode") ;

    public static final ExpandedName PROCRESS_IMAGE_DATA = makeName("iconImage");

    // coercions
    public static final ExpandedName INPUT_COERCIONS = makeName("coercions");
    /**
     * The container is "coercions" and each entry is "coercion"; the attribute names after it are
     * plain strings read from each entry.
     */
    public static final ExpandedName COERCE = makeName("coercion");
    public static final String COERCE_XPATH_ATTR = "xpath";
    public static final String COERCE_TYPE_ATTR = "type";
    public static final String COERCE_ELEMENT_ATTR = "element";
    public static final String COERCE_GROUP_ATTR = "group";
    public static final String COERCE_CARDINALITY_ATTR = "cardinality";

    // for starter process
    public static final ExpandedName PROCESS_STARTER_SEQUENCE_KEY = ExpandedName.makeName("_sequenceKey");
    /**
     * Built with no namespace, like NAME_ATTR, so they match only names that have no namespace.
     */
    public static final ExpandedName PROCESS_STARTER_CUSTOM_ID = ExpandedName.makeName("_customId");
    // Attribute names for correlation sets
    public static final ExpandedName CORRELATIONS = makeName("correlations");
    public static final ExpandedName INPUT_PARTNERS = makeName("inputPartners");
    public static final ExpandedName PARTNERS = makeName("partners");
    /**
     * Correlation and partner names in the process namespace; "serializable" is the local name
     * behind SERIALIZABLE_SCOPE.
     */
    public static final ExpandedName SERIALIZABLE_SCOPE = makeName("serializable");
    // parallel execution
    public static final ExpandedName PARALLEL_EXECUTION = makeName("parallel");

}
