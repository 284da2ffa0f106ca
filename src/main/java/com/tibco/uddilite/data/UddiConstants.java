/*
 * Gathers the names shared by the UDDI data classes: setting keys as plain strings, namespace
 * URIs, the default generic version, and qualified element and attribute names built once with
 * ExpandedName.makeName. Operation and attribute names are built in no namespace, while structural
 * element names are built in the UDDI version 2 API namespace, so a name from one group never
 * stands in for the other even when the local parts match. UddiObject implements this interface,
 * so each subclass uses the names without qualification, as TModelList does with the tModelInfos
 * name.
 */
package com.tibco.uddilite.data;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;

/**
 * This class contains string constants for the UDDI query services.
 * These strings can be found in the UDDI Programmer's API Specifications 2.0.
 *
 */
public interface UddiConstants 
{

    /**
     * Keys for settings, held as plain strings rather than qualified names; nothing in this
     * interface reads them or checks their values.
     */
    public static final String UDDI_INQUIRY_URL = "inquiryUrl";
    public static final String UDDI_PUBLISH_URL = "publishUrl";
    public static final String UDDI_CALL_TIMEOUT = "timeout";
    public static final String UDDI_TRUSTED_ROOT_CERTS_FOLDER = "trustedRootCertFolder";
    
    /**
     * The proxy keys come as a group of four plain string keys naming host, port, user and
     * password settings.
     */
    public static final String UDDI_PROXY_HOST = "proxyHost";
    public static final String UDDI_PROXY_PORT = "proxyPort";
    public static final String UDDI_PROXY_USER = "proxyUser";
    public static final String UDDI_PROXY_PASSWORD = "proxyPassword";
    
    /**
     * Every operation and attribute name below is built in this namespace, so a cursor lookup such
     * as getAttributeStringValue(ATT_GENERIC) in UddiObject.load matches only an unqualified
     * attribute.
     */
    public static final String NO_NAMESPACE = NoNamespace.URI;
    /**
     * Namespace of every ELEM_ name below; UddiObject.createElement binds it to the empty prefix,
     * so elements in it are written without a prefix.
     */
    public static final String UDDI_NAMESPACE = "urn:uddi-org:api_v2";
    /**
     * Kept as a string only; no ExpandedName in this interface is built from it.
     */
    public static final String XML_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    
    /**
     * UddiObject's constructor uses this as the starting generic value, and load then overwrites
     * it with the value read from the generic attribute, with no fallback to this default.
     */
    public static final String GENERIC_VERSION = "2.0";
    
    //Query API Operation Element
    public static final ExpandedName FIND_BINDINGS = ExpandedName.makeName(NO_NAMESPACE,"find_binding");
    /**
     * Has the same namespace and local part as ATT_SERVICE_KEY, and BUSINESS_KEY pairs with
     * ATT_BUSINESS_KEY the same way; ELEM_SERVICE_KEY and ELEM_BUSINESS_KEY share the local parts
     * but sit in the UDDI namespace.
     */
    public static final ExpandedName SERVICE_KEY = ExpandedName.makeName(NO_NAMESPACE,"serviceKey");
    public static final ExpandedName FIND_BUSINESSES = ExpandedName.makeName(NO_NAMESPACE,"find_business");
    /**
     * The local part switches to camel case after the underscore; XML names are case-sensitive, so
     * it must stay exactly as written.
     */
    public static final ExpandedName FIND_RELATED_BUSINESSES = ExpandedName.makeName(NO_NAMESPACE,"find_relatedBusinesses");
    public static final ExpandedName FIND_SERVICES = ExpandedName.makeName(NO_NAMESPACE,"find_service");
    public static final ExpandedName BUSINESS_KEY = ExpandedName.makeName(NO_NAMESPACE,"businessKey");
    public static final ExpandedName FIND_T_MODELS = ExpandedName.makeName(NO_NAMESPACE,"find_tModel");
    /**
     * The DETAILS constants name elements whose local parts are singular, such as
     * get_bindingDetail, so search by local part rather than by constant name.
     */
    public static final ExpandedName GET_BINDING_DETAILS = ExpandedName.makeName(NO_NAMESPACE,"get_bindingDetail");
    public static final ExpandedName GET_BUSINESS_DETAILS = ExpandedName.makeName(NO_NAMESPACE,"get_businessDetail");
    /**
     * The local part carries the Ext suffix; a lookup with get_businessDetail does not match it.
     */
    public static final ExpandedName GET_EXTENDED_BUSINESS_DETAIL = ExpandedName.makeName(NO_NAMESPACE,"get_businessDetailExt");
    public static final ExpandedName GET_SERVICE_DETAIL = ExpandedName.makeName(NO_NAMESPACE, "get_serviceDetail");
    public static final ExpandedName GET_T_MODEL_DETAIL = ExpandedName.makeName(NO_NAMESPACE, "get_tModelDetail");
    public static final ExpandedName GET_PUBLISHER_ASSERTIONS = ExpandedName.makeName(NO_NAMESPACE,"get_publisherAssertions");
    /**
     * All the find and get names above are built in no namespace, like the publish names that
     * follow, so code that looks up an operation element must not expect the UDDI namespace.
     */
    public static final ExpandedName GET_REGISTERED_INFO = ExpandedName.makeName(NO_NAMESPACE,"get_registeredInfo");
    
    //Publish API Operation Element
    public static final ExpandedName SAVE_BINDING = ExpandedName.makeName(NO_NAMESPACE,"save_binding");
    /**
     * The save, set, add and delete names are interleaved rather than grouped by verb; scan the
     * whole block before adding a name so that none is defined twice.
     */
    public static final ExpandedName SAVE_BUSINESS = ExpandedName.makeName(NO_NAMESPACE,"save_business");
    public static final ExpandedName SET_PUBLISHER_ASSERTIONS = ExpandedName.makeName(NO_NAMESPACE,"set_publisherAssertions");
    public static final ExpandedName SAVE_SERVICE = ExpandedName.makeName(NO_NAMESPACE,"save_service");
    public static final ExpandedName SAVE_T_MODEL = ExpandedName.makeName(NO_NAMESPACE,"save_tModel");
    public static final ExpandedName DELETE_BINDING = ExpandedName.makeName(NO_NAMESPACE,"delete_binding");
    public static final ExpandedName DELETE_BUSINESS = ExpandedName.makeName(NO_NAMESPACE,"delete_business");
    public static final ExpandedName ADD_PUBLISHER_ASSERTIONS = ExpandedName.makeName(NO_NAMESPACE,"add_publisherAssertions");
    public static final ExpandedName DELETE_PUBLISHER_ASSERTIONS = ExpandedName.makeName(NO_NAMESPACE,"delete_publisherAssertions");
    public static final ExpandedName DELETE_SERVICE = ExpandedName.makeName(NO_NAMESPACE,"delete_service");
    public static final ExpandedName DELETE_T_MODEL = ExpandedName.makeName(NO_NAMESPACE,"delete_tModel");
    /**
     * The mixed case in authToken must be kept exactly, since XML names are case-sensitive.
     */
    public static final ExpandedName DISCARD_AUTH_TOKEN = ExpandedName.makeName(NO_NAMESPACE, "discard_authToken");
    public static final ExpandedName GET_ASSERTION_STATUS_REPORT = ExpandedName.makeName(NO_NAMESPACE,"get_assertionStatusReport");
    /**
     * GET_ASSERTION_STATUS_REPORT and GET_AUTH_TOKEN sit in this block although they begin with
     * get, unlike the get names in the query block.
     */
    public static final ExpandedName GET_AUTH_TOKEN = ExpandedName.makeName(NO_NAMESPACE, "get_authToken");
    
    //All Operation Element: Attributes
    public static final ExpandedName ATT_MAX_ROWS = ExpandedName.makeName(NO_NAMESPACE,"maxRows");
    /**
     * UddiObject.load reads this attribute into m_generic.
     */
    public static final ExpandedName ATT_GENERIC = ExpandedName.makeName(NO_NAMESPACE,"generic");
    /**
     * UddiObject.load reads this attribute into m_operator; that field has no constructor default,
     * so it is null until load or setOperator assigns it.
     */
    public static final ExpandedName ATT_OPERATOR = ExpandedName.makeName(NO_NAMESPACE,"operator");
    /**
     * UddiObject.load converts this attribute with Truncated.valueOf only when a value is read;
     * otherwise the FALSE set by the constructor stays.
     */
    public static final ExpandedName ATT_TRUNCATED = ExpandedName.makeName(NO_NAMESPACE,"truncated");
    
    //Find Operations: Attributes
    public static final ExpandedName ATT_SERVICE_KEY = ExpandedName.makeName(NO_NAMESPACE,"serviceKey");
    /**
     * Attribute forms of the keys, sharing their local parts with the ELEM_ key names below but
     * built in no namespace, so an element lookup and an attribute lookup need different
     * constants.
     */
    public static final ExpandedName ATT_BUSINESS_KEY = ExpandedName.makeName(NO_NAMESPACE,"businessKey");
    /**
     * The only attribute here in the reserved XML namespace, so it is read and written as xml:lang
     * rather than as a plain lang attribute.
     */
    public static final ExpandedName ATT_XML_LANG = ExpandedName.makeName("http://www.w3.org/XML/1998/namespace","lang");
    
    //Find Operation: Attributes
    public static final ExpandedName ATT_TMODEL_KEY = ExpandedName.makeName(NO_NAMESPACE,"tModelKey");
    public static final ExpandedName ATT_KEY_NAME = ExpandedName.makeName(NO_NAMESPACE,"keyName");
    public static final ExpandedName ATT_KEY_VALUE = ExpandedName.makeName(NO_NAMESPACE,"keyValue");
    public static final ExpandedName ATT_BINDING_KEY = ExpandedName.makeName(NO_NAMESPACE,"bindingKey");
    public static final ExpandedName ATT_USE_TYPE = ExpandedName.makeName(NO_NAMESPACE,"useType");
    /**
     * The local part URLType begins with capitals, unlike the other attribute names; a name
     * spelled urlType would never match it.
     */
    public static final ExpandedName ATT_URL_TYPE = ExpandedName.makeName(NO_NAMESPACE,"URLType");
    
    //Find Business Operation: Attributes
    public static final ExpandedName ATT_AUTHORIZED_NAME = ExpandedName.makeName(NO_NAMESPACE,"authorizedName");
    
    //Find Service Operation: Attributes
    public static final ExpandedName ATT_SORT_CODE = ExpandedName.makeName(NO_NAMESPACE, "sortCode");
    /**
     * Shares its local part with ELEM_COMPLETION_STATUS but is built in no namespace, so this one
     * is for an attribute and the other for an element.
     */
    public static final ExpandedName ATT_COMPLETION_STATUS = ExpandedName.makeName(NO_NAMESPACE, "completionStatus");
    
    //Get Assertion Status Operation: Attributes
    public static final ExpandedName ATT_USERID = ExpandedName.makeName(NO_NAMESPACE,"userID");
    
    //Exception elements: Attributes
    public static final ExpandedName ATT_CRED = ExpandedName.makeName(NO_NAMESPACE,"cred");
    /**
     * errCode and errno are two separate attributes whose local parts differ in case and form;
     * each must be kept exactly as written.
     */
    public static final ExpandedName ATT_ERRCODE = ExpandedName.makeName(NO_NAMESPACE,"errCode");
    public static final ExpandedName ATT_ERRNO = ExpandedName.makeName(NO_NAMESPACE,"errno");
    public static final ExpandedName ATT_DIRECTION = ExpandedName.makeName(NO_NAMESPACE,"direction");
    
    //Service List: Elements
    public static final ExpandedName ELEM_SERVICE_LIST = ExpandedName.makeName(UDDI_NAMESPACE,"serviceList");
    /**
     * Element names from here on are in the UDDI namespace; a match with
     * CursorHelper.moveToNamedChildElement, as in TModelList.load, needs the namespace and local
     * part to agree.
     */
    public static final ExpandedName ELEM_SERVICE_INFOS = ExpandedName.makeName(UDDI_NAMESPACE,"serviceInfos");
    public static final ExpandedName ELEM_SERVICE_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"serviceInfo");
    public static final ExpandedName ELEM_NAME = ExpandedName.makeName(UDDI_NAMESPACE,"name");
    public static final ExpandedName ELEM_KEYED_REFERENCE = ExpandedName.makeName(UDDI_NAMESPACE,"keyedReference");
    public static final ExpandedName ELEM_IDENTIFIER_BAG = ExpandedName.makeName(UDDI_NAMESPACE,"identifierBag");
    public static final ExpandedName ELEM_CATEGORY_BAG = ExpandedName.makeName(UDDI_NAMESPACE,"categoryBag");
    public static final ExpandedName ELEM_TMODEL_BAG = ExpandedName.makeName(UDDI_NAMESPACE,"tModelBag");
    /**
     * Element form of the tModel key, distinct from ATT_TMODEL_KEY, which is built in no
     * namespace.
     */
    public static final ExpandedName ELEM_TMODEL_KEY = ExpandedName.makeName(UDDI_NAMESPACE, "tModelKey");
    
    //Find Qualifiers
    public static final ExpandedName ELEM_FIND_QUALIFIERS = ExpandedName.makeName(UDDI_NAMESPACE,"findQualifiers");
    /**
     * Plural container and singular item names are separate constants. UddiObject.loopChildElement
     * walks the items: row 0 moves to the first named child, each later row moves to the next
     * sibling with that name, and the cursor returns to the parent when none is left.
     */
    public static final ExpandedName ELEM_FIND_QUALIFIER = ExpandedName.makeName(UDDI_NAMESPACE,"findQualifier");
    
    //Binding Detail
    public static final ExpandedName ELEM_BINDING_DETAIL = ExpandedName.makeName(UDDI_NAMESPACE,"bindingDetail");
    /**
     * Names used inside a binding detail; overviewURL and discoveryURL keep URL in capitals in
     * their local parts.
     */
    public static final ExpandedName ELEM_BINDING_TEMPLATE = ExpandedName.makeName(UDDI_NAMESPACE,"bindingTemplate");
    public static final ExpandedName ELEM_DESCRIPTION = ExpandedName.makeName(UDDI_NAMESPACE,"description");
    public static final ExpandedName ELEM_ACCESS_POINT = ExpandedName.makeName(UDDI_NAMESPACE,"accessPoint");
    public static final ExpandedName ELEM_HOSTING_REDIRECTOR = ExpandedName.makeName(UDDI_NAMESPACE,"hostingRedirector");
    public static final ExpandedName ELEM_TMODEL_INSTANCE_DETAILS = ExpandedName.makeName(UDDI_NAMESPACE,"tModelInstanceDetails");
    public static final ExpandedName ELEM_TMODEL_INSTANCE_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"tModelInstanceInfo");
    public static final ExpandedName ELEM_INSTANCE_DETAILS = ExpandedName.makeName(UDDI_NAMESPACE,"instanceDetails");
    public static final ExpandedName ELEM_INSTANCE_PARMS = ExpandedName.makeName(UDDI_NAMESPACE,"instanceParms");
    public static final ExpandedName ELEM_OVERVIEW_DOC = ExpandedName.makeName(UDDI_NAMESPACE,"overviewDoc");
    public static final ExpandedName ELEM_OVERVIEW_URL = ExpandedName.makeName(UDDI_NAMESPACE,"overviewURL");
    public static final ExpandedName ELEM_DISCOVERY_URLS = ExpandedName.makeName(UDDI_NAMESPACE,"discoveryURLs");
    public static final ExpandedName ELEM_DISCOVERY_URL = ExpandedName.makeName(UDDI_NAMESPACE,"discoveryURL");
	
    //Business List: Elements
    public static final ExpandedName ELEM_BUSINESS_LIST = ExpandedName.makeName(UDDI_NAMESPACE,"businessList");
    /**
     * These follow a three-level pattern of list element, plural infos container and one info
     * element per entry; the tModel names further down follow the same shape.
     */
    public static final ExpandedName ELEM_BUSINESS_INFOS = ExpandedName.makeName(UDDI_NAMESPACE,"businessInfos");
    public static final ExpandedName ELEM_BUSINESS_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"businessInfo");
    //Business Detail: Elements
    public static final ExpandedName ELEM_BUSINESS_ENTITY = ExpandedName.makeName(UDDI_NAMESPACE,"businessEntity");
    /**
     * The entity and detail names, with and without the Ext suffix, are four distinct names, and a
     * pair swapped by mistake matches nothing.
     */
    public static final ExpandedName ELEM_BUSINESS_DETAIL = ExpandedName.makeName(UDDI_NAMESPACE,"businessDetail");
    public static final ExpandedName ELEM_BUSINESS_DETAIL_EXT = ExpandedName.makeName(UDDI_NAMESPACE,"businessDetailExt");
    public static final ExpandedName ELEM_BUSINESS_ENTITY_EXT = ExpandedName.makeName(UDDI_NAMESPACE,"businessEntityExt");
    //TModel List: Elements
    public static final ExpandedName ELEM_TMODEL_LIST = ExpandedName.makeName(UDDI_NAMESPACE,"tModelList");
    /**
     * TModelList.load moves to this child, hands the cursor to a new TModelInfos to load, and then
     * returns to the parent.
     */
    public static final ExpandedName ELEM_TMODEL_INFOS = ExpandedName.makeName(UDDI_NAMESPACE,"tModelInfos");
    public static final ExpandedName ELEM_TMODEL_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"tModelInfo");
    //Business Info Elements
    public static final ExpandedName ELEM_BINDING_KEY = ExpandedName.makeName(UDDI_NAMESPACE,"bindingKey");
    /**
     * Element forms of the keys in the UDDI namespace; SERVICE_KEY, BUSINESS_KEY and the ATT_ key
     * names above share these local parts but sit in no namespace.
     */
    public static final ExpandedName ELEM_BUSINESS_KEY = ExpandedName.makeName(UDDI_NAMESPACE,"businessKey");
    public static final ExpandedName ELEM_SERVICE_KEY = ExpandedName.makeName(UDDI_NAMESPACE,"serviceKey");

    //General Elements
    public static final ExpandedName ELEM_CONTACTS = ExpandedName.makeName(UDDI_NAMESPACE,"contacts");
    /**
     * contacts holds contact items, the same plural container and singular item pattern used
     * throughout.
     */
    public static final ExpandedName ELEM_CONTACT = ExpandedName.makeName(UDDI_NAMESPACE,"contact");
    public static final ExpandedName ELEM_BUSINESS_SERVICES = ExpandedName.makeName(UDDI_NAMESPACE,"businessServices");
    public static final ExpandedName ELEM_BUSINESS_SERVICE = ExpandedName.makeName(UDDI_NAMESPACE,"businessService");
    public static final ExpandedName ELEM_BINDING_TEMPLATES = ExpandedName.makeName(UDDI_NAMESPACE,"bindingTemplates");
    public static final ExpandedName ELEM_PERSON_NAME = ExpandedName.makeName(UDDI_NAMESPACE,"personName");
    public static final ExpandedName ELEM_PHONE = ExpandedName.makeName(UDDI_NAMESPACE,"phone");
    public static final ExpandedName ELEM_EMAIL = ExpandedName.makeName(UDDI_NAMESPACE,"email");
    public static final ExpandedName ELEM_ADDRESS = ExpandedName.makeName(UDDI_NAMESPACE,"address");
    public static final ExpandedName ELEM_ADDRESS_LINE = ExpandedName.makeName(UDDI_NAMESPACE,"addressLine");

    //TModel Detail elements
    public static final ExpandedName ELEM_TMODEL = ExpandedName.makeName(UDDI_NAMESPACE, "tModel");

    //Service Detail elements
    public static final ExpandedName ELEM_SERVICE_DETAIL = ExpandedName.makeName(UDDI_NAMESPACE,"serviceDetail");
	
    //get Assertion Status Report request
    public static final ExpandedName ELEM_AUTH_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"authInfo");
    /**
     * Shares its local part with the ATT_COMPLETION_STATUS attribute; this one names an element in
     * the UDDI namespace.
     */
    public static final ExpandedName ELEM_COMPLETION_STATUS = ExpandedName.makeName(UDDI_NAMESPACE,"completionStatus");
    public static final ExpandedName ELEM_ASSERTION_STATUS_ITEM = ExpandedName.makeName(UDDI_NAMESPACE,"assertionStatusItem");
    public static final ExpandedName ELEM_FROM_KEY = ExpandedName.makeName(UDDI_NAMESPACE,"fromKey");
    public static final ExpandedName ELEM_TO_KEY = ExpandedName.makeName(UDDI_NAMESPACE,"toKey");
    public static final ExpandedName ELEM_KEYS_OWNED = ExpandedName.makeName(UDDI_NAMESPACE,"keysOwned");

    /**
     * Unlike the get_assertionStatusReport and get_authToken operation names above, these two
     * names are built in the UDDI namespace.
     */
    public static final ExpandedName ELEM_ASSERTION_STATUS_REPORT = ExpandedName.makeName(UDDI_NAMESPACE, "assertionStatusReport");
    public static final ExpandedName ELEM_AUTH_TOKEN = ExpandedName.makeName(UDDI_NAMESPACE, "authToken");
    
    //get PublisherAssertions response
    public static final ExpandedName ELEM_PUBLISHER_ASSERTIONS = ExpandedName.makeName(UDDI_NAMESPACE,"publisherAssertions");
    public static final ExpandedName ELEM_RESULT = ExpandedName.makeName(UDDI_NAMESPACE, "result");
    /**
     * dispositionReport and errInfo are element names, while ATT_ERRCODE and ATT_ERRNO above are
     * attribute names in no namespace.
     */
    public static final ExpandedName ELEM_DISPOSITION_REPORT = ExpandedName.makeName(UDDI_NAMESPACE, "dispositionReport");
    public static final ExpandedName ELEM_ERRINFO = ExpandedName.makeName(UDDI_NAMESPACE, "errInfo");

    /**
     * The singular publisherAssertion is a separate name from the plural ELEM_PUBLISHER_ASSERTIONS
     * above; looping children needs the singular one.
     */
    public static final ExpandedName ELEM_PUBLISHER_ASSERTION = ExpandedName.makeName(UDDI_NAMESPACE, "publisherAssertion");

    //find_relatedBusinesses request
    public static final ExpandedName ELEM_RELATED_BUSINESSES_LIST = ExpandedName.makeName(UDDI_NAMESPACE,"relatedBusinessesList");
    /**
     * Another three-level list of relatedBusinessesList, relatedBusinessInfos and
     * relatedBusinessInfo; the plural Businesses appears only in the list name.
     */
    public static final ExpandedName ELEM_RELATED_BUSINESS_INFOS = ExpandedName.makeName(UDDI_NAMESPACE,"relatedBusinessInfos");
    public static final ExpandedName ELEM_RELATED_BUSINESS_INFO = ExpandedName.makeName(UDDI_NAMESPACE,"relatedBusinessInfo");
    public static final ExpandedName ELEM_SHARED_RELATIONSHIPS = ExpandedName.makeName(UDDI_NAMESPACE,"sharedRelationships");

    //Get TModelDetail
    public static final ExpandedName ELEM_TMODEL_DETAIL = ExpandedName.makeName(UDDI_NAMESPACE,"tModelDetail");

}
