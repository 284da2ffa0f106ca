package com.tibco.score.configuration.errors;

/**
 * Error codes reported for score model problems.
 * 100101 - 100115 CreateFromWsdl, Needs at least one input partner
 */
public class ScoreModelErrorsTnsStyle {

	/**
	 * Resource bundle base name for these codes. It equals this class's fully qualified name, so
	 * renaming or moving the class means changing this string too. The codes run consecutively
	 * from BWBPEL-100101 to BWBPEL-100115, one per constant, matching the range in the class
	 * header; a code past 100115 leaves that header out of date. Each code string must stay
	 * unique, since it alone identifies the message. In each message text, placeholder {0}
	 * receives the error code itself and higher placeholders take further arguments by position,
	 * so callers must pass them in the order each comment shows. For example,
	 * PORT_TYPE_NAME_NOT_VALID expects the code, then the invalid port type name.
	 */
	public static final String RSC = "com.tibco.score.configuration.errors.ScoreModelErrorsTnsStyle";

	/**
	 * Error code {0}: Target namespace is not specified in header section of WSDL.
	 * An attempt to create a new BPEL configuration failed because a target namespace 
	 * in the header section of WSDL is not specified.
	 */
	public static final String TARGET_NAMESPACE_NOT_SPECIFIED = "BWBPEL-100101";
	
	// Partner Link Name Error
	/**
	 * Error code {0}: A mandatory partner link name is empty.
	 * An attempt to create a new BPEL configuration failed because 
	 * a name of a partner link is empty.
	 */
	public static final String PARTNER_LINK_NAME_NOT_SPECIFIED = "BWBPEL-100102";

	/**
	 * Error code {0}: The partner links name {1} is not valid.
	 * An attempt to create a new BPEL configuration failed because 
	 * a name of a partner link is not valid.
	 */
	public static final String PARTNER_LINK_NAME_NOT_VALID = "BWBPEL-100103";

	/**
	 * Error code {0}: A mandatory partner link port type name is empty.
	 * An attempt to create a new BPEL configuration failed because 
	 * the name of a partner link's port type is empty.
	 */
	public static final String PORT_TYPE_NAME_NOT_SPECIFIED = "BWBPEL-100104";

	/**
	 * Error code {0}: The partner link port type name {1} is not valid.
	 * An attempt to create a new BPEL configuration failed because 
	 * the name of a partner link's port type is not valid.
	 */
	public static final String PORT_TYPE_NAME_NOT_VALID = "BWBPEL-100105";

	/**
	 * Error code {0}: A port type namespace is empty for the partner link {0}.
	 * An attempt to create a new BPEL configuration failed because 
	 * a port type namespace is empty for some partner links.
	 */
	public static final String PORT_TYPE_NAMESPACE_NOT_SPECIFIED = "BWBPEL-100106";

	/**
	 * Error code {0}: The port type namespace {1} is not valid for the partner link {2}.
	 * An attempt to create a new BPEL configuration failed because 
	 * a port type namespace is not valid for some partner links.
	 */
	public static final String PORT_TYPE_NAMESPACE_NOT_VALID = "BWBPEL-100107";

	/**
	 * Error code {0}: The WSDL file {3} for the partner link {2} cannot be retrieved from URI {1}.
	 * An attempt to create a new BPEL configuration failed because 
	 * the wsdl file cannot be retrieved from URI {1}.
	 */
	public static final String PORT_TYPE_LOCATION_NOT_VALID = "BWBPEL-100108";

	/**
	 * Error code {0}: BPEL can only be generated from [SOAP] style WSDL. Other styles like REST, etc are currently not supported.
	 * Reason: BPEL can only process messages of type [SOAP] and therefore
	 * [SOAP] style of the WSDL is the only supported binding type.
	 */
	public static final String BINDING_TYPE_NOT_SUPPORTED = "BWBPEL-100109";

	/**
	 * Error code {0}: The mandatory {2} name is empty.
	 * An attempt to create a new BPEL configuration failed because 
	 * a name of an external configuration {2} is empty.
	 */
	public static final String CONFIGURATION_NAME_NOT_SPECIFIED = "BWBPEL-100110";

	/**
	 * Error code {0}: The name {1} is not valid for the {2}.
	 * An attempt to create a new BPEL configuration failed because 
	 * a name of an external configuration {2} is not valid.
	 */
	public static final String CONFIGURATION_NAME_NOT_VALID = "BWBPEL-100111";

	/**
	 * Error code {0}: The namespace is not specified for the {1}. In WSDL you may not be able to use [R]equest / [NR]esponse style and Literal encoding.
	 * An attempt to create a new BPEL configuration failed because 
	 * a namesapce is not specified for some external configurations.
	 */
	public static final String CONFIGURATION_NAMESPACE_NOT_SPECIFIED = "BWBPEL-100112";

	/**
	 * Error code {0}: The namesapce {1} is not valid for the {2}.
	 * An attempt to create a new BPEL configuration failed because 
	 * a namesapce is not valid for some external configurations.
	 */
	public static final String CONFIGURATION_NAMESPACE_NOT_VALID = "BWBPEL-100113";

	/**
	 * Error code {0}: The WSDL file {3} for the {2} cannot be retrieved from URI {1}.
	 * An attempt to create a new BPEL configuration failed because 
	 * a WSDL file cannot be retrieved for some external configurations.
	 */
	public static final String CONFIGURATION_LOCATION_NOT_VALID = "BWBPEL-100114";

	/**
	 * Error code {0}: Unable to find Service and Binding nodes in WSDL document to create an input partner.
	 * An attempt to create a new BPEL configuration failed because 
	 * a WSDL file which is referenced through URI {1} does not define 
	 * either an appropriate service and binding to create an input partner {2}, or any necessary ones conflict.
	 */
	public static final String INPUT_PARTNERS_NOT_SPECIFIED = "BWBPEL-100115";
	
	
}
