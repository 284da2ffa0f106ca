/*
 * Defines a flat set of public string constants, each holding a message code of the form
 * "BW-COMMON-" followed by six digits, grouped into numeric blocks by the kind of problem the
 * constant name describes. The class has no methods and no instance state, so callers only read
 * the constants. CommonCode extends this class, so the same codes are reachable through it, and
 * CommonCode's COMMON_MESSAGE_PACKAGE is set to this class's fully qualified name. The values are
 * plain strings, so changing one changes the exact text every user of that constant receives.
 */
package com.tibco.pe.errors;

/**
 * The class is public, not final and declares no constructor, so it can be subclassed, as
 * CommonCode does, and instantiated, though only its static members carry data.
 */
public class MessageCode {
	
	/**
	 * The first block runs consecutively from 100001 to 100047 with no gaps, so the next free
	 * number in this block is 100048.
	 */
	public static final   String  CONFIGURATION_ERROR__SFLD = "BW-COMMON-100001";

	/**
	 * Constants sharing a prefix differ only in the segment after the double underscore, and each
	 * variant gets its own code: CONFIGURATION_ERROR__SFLD is 100001 and this one is 100002.
	 */
	public static final   String  CONFIGURATION_ERROR__SFLD_SVALTYPE = "BW-COMMON-100002";

	public static final   String  CONFIGURATION_ERROR__SFLD_SMIN_SMAX = "BW-COMMON-100003";

	/**
	 * The EMPTY variants, 100004 and 100005, carry the same two suffixes as the first two plain
	 * configuration constants but map to separate codes.
	 */
	public static final   String  CONFIGURATION_ERROR_EMPTY__SFLD = "BW-COMMON-100004";

	public static final   String  CONFIGURATION_ERROR_EMPTY__SFLD_SVALTYPE = "BW-COMMON-100005";

	/**
	 * From here to 100025 each constant names one kind of value in its prefix, such as URI, URL,
	 * hostname, port number, timeout, XPath, class name, file name or encoding.
	 */
	public static final   String  CONFIGURATION_ERROR_URI__SFLD = "BW-COMMON-100006";

	public static final   String  CONFIGURATION_ERROR_URL__SFLD = "BW-COMMON-100007";

	public static final   String  CONFIGURATION_ERROR_HOSTNAME__SFLD = "BW-COMMON-100008";

	public static final   String  CONFIGURATION_ERROR_PORTNUMBER__SFLD = "BW-COMMON-100009";

	public static final   String  CONFIGURATION_ERROR_NUMBER__SFLD = "BW-COMMON-100010";

	public static final   String  CONFIGURATION_ERROR_TIMEOUT_MILLIS__SFLD = "BW-COMMON-100011";

	public static final   String  CONFIGURATION_ERROR_NCNAME__SFLD = "BW-COMMON-100012";

	public static final   String  CONFIGURATION_ERROR_XPATH__SFLD = "BW-COMMON-100013";

	public static final   String  CONFIGURATION_ERROR_CLASSNAME__SFLD = "BW-COMMON-100014";

	public static final   String  CONFIGURATION_ERROR_FILENAME__SFLD = "BW-COMMON-100015";

	public static final   String  CONFIGURATION_ERROR_DIRNAME__SFLD = "BW-COMMON-100016";

	public static final   String  CONFIGURATION_ERROR_EVENTSOURCE__SFLD = "BW-COMMON-100017";

	public static final   String  CONFIGURATION_ERROR_EVENTSOURCE__SFLD_SEVENTSOURCETYPE = "BW-COMMON-100018";

	public static final   String  CONFIGURATION_ERROR_FLOAT__SFLD = "BW-COMMON-100019";

	public static final   String  CONFIGURATION_ERROR_DOUBLE__SFLD = "BW-COMMON-100020";

	public static final   String  CONFIGURATION_ERROR_ENCODING__SFLD = "BW-COMMON-100021";

	public static final   String  CONFIGURATION_ERROR_UNSUPPORTED_ENCODING__SFLD_SENC = "BW-COMMON-100022";

	public static final   String  CONFIGURATION_ERROR_NAMESPACE__SFLD = "BW-COMMON-100023";

	public static final   String  CONFIGURATION_ERROR_SMELEMENT__SFLD = "BW-COMMON-100024";

	public static final   String  CONFIGURATION_ERROR_SMTYPE__SFLD = "BW-COMMON-100025";

	/**
	 * Codes 100026 to 100030 each name one kind of connection in the prefix, as HTTPCONN, RVCONN,
	 * JDBCCONN, JMSCONN and ICCONN.
	 */
	public static final   String  CONFIGURATION_ERROR_HTTPCONN__SFLD = "BW-COMMON-100026";

	public static final   String  CONFIGURATION_ERROR_RVCONN__SFLD = "BW-COMMON-100027";

	public static final   String  CONFIGURATION_ERROR_JDBCCONN__SFLD = "BW-COMMON-100028";

	public static final   String  CONFIGURATION_ERROR_JMSCONN__SFLD = "BW-COMMON-100029";

	public static final   String  CONFIGURATION_ERROR_ICCONN__SFLD = "BW-COMMON-100030";

	/**
	 * The WS-prefixed constants take 100031 to 100035 here and 100045 further down.
	 */
	public static final   String  CONFIGURATION_ERROR_WSMSG_QN__SFLD = "BW-COMMON-100031";

	public static final   String  CONFIGURATION_ERROR_WSPORTTYPE_QN__SFLD = "BW-COMMON-100032";

	public static final   String  CONFIGURATION_ERROR_WSSERVICE_QN__SFLD = "BW-COMMON-100033";

	public static final   String  CONFIGURATION_ERROR_WSPORT__SFLD_SSERVICE = "BW-COMMON-100034";

	public static final   String  CONFIGURATION_ERROR_WSOPER__SFLD_SPORTTYPE = "BW-COMMON-100035";

	public static final   String  CONFIGURATION_ERROR_PROXY__SFLD = "BW-COMMON-100036";

	/**
	 * Codes 100037 to 100041 sit in the configuration block even though two of them, 100038 and
	 * 100039, do not start with CONFIGURATION_ERROR.
	 */
	public static final   String  CONFIGURATION_ERROR_CERT_NOT_FOUND__SCERT = "BW-COMMON-100037";

	public static final   String  UNKNOWN_EXCEPTION__SDETAILS = "BW-COMMON-100038";

	public static final   String  CRYPTO_INITIALIZATION_ERROR__SDETAILS = "BW-COMMON-100039";

	public static final   String  CONFIGURATION_ERROR_CLIENT_KEY_NOT_FOUND__SKEY = "BW-COMMON-100040";

	public static final   String  CONFIGURATION_ERROR_INVALID_SERVER_CERT = "BW-COMMON-100041";

	public static final   String  CONFIGURATION_ERROR_UNSUPPORTED_TRANSPORT__SFLD  = "BW-COMMON-100042";

	public static final   String  CONFIGURATION_ERROR__SDETAILS  = "BW-COMMON-100043";

	public static final   String  CONFIGURATION_ERROR__INLINE  = "BW-COMMON-100044";

	/**
	 * 100045 is declared after 100044 but belongs with the WS constants at 100031 to 100035, so
	 * free numbers must be found by value, not by position in the file.
	 */
	public static final   String  CONFIGURATION_ERROR_WSOPER__SFLD_SPORT_SSERVICE = "BW-COMMON-100045";

	public static final   String  CONFIGURATION_ERROR_INTEGER__SFLD = "BW-COMMON-100046";

	public static final   String  CONFIGURATION_ERROR_SCHEMA_LOCK = "BW-COMMON-100047";

	/**
	 * The second block starts at 100300, leaving 100048 to 100299 unused, and runs consecutively
	 * up to 100321.
	 */
	public static final   String  CONFIGURATION_ERROR_OPERATION_PARTNER = "BW-COMMON-100300";
	public static final   String CONFIGURATION_ERROR_PARTNER_NOT_SPECIFIED = "BW-COMMON-100301";
	public static final   String CONFIGURATION_ERROR_OPERATION_NOT_SPECIFIED = "BW-COMMON-100302";
	public static final   String CONFIGURATION_ERROR_SERVICE_NOT_SPECIFIED = "BW-COMMON-100303";
	public static final   String CONFIGURATION_ERROR_PORT_NOT_SPECIFIED = "BW-COMMON-100304";
	public static final   String CONFIGURATION_ERROR_SERVICE_NOT_VALID = "BW-COMMON-100305";
	public static final   String  CONFIGURATION_ERROR_PORT_NOT_VALID = "BW-COMMON-100306";
	public static final   String CONFIGURATION_ERROR_OPERATION_NOT_VALID = "BW-COMMON-100307";
	public static final   String BINDING_TYPE_NOT_SUPPORTED = "BW-COMMON-100308";
	public static final   String SERVICE_NAMESPACE_NOT_SPECIFIED = "BW-COMMON-100309";
	public static final   String SERVICE_NAMESPACE_NOT_VALID = "BW-COMMON-100310";
	public static final   String PORT_NAMESPACE_NOT_VALID = "BW-COMMON-100311";
	public static final   String PORT_BINDING_NOT_VALID = "BW-COMMON-100312";
	public static final   String PORT_PORT_TYPE_NOT_VALID = "BW-COMMON-100313";
	public static final   String MEP_NOTIFICATION_NOT_SUPPORTED = "BW-COMMON-100314";
	public static final   String MEP_SOLICIT_RESPONSE_NOT_SUPPORTED = "BW-COMMON-100315";
	public static final   String PARTNER_NOT_VALID = "BW-COMMON-100316";
	public static final   String PARTNER_OR_OPERATION_IS_NOT_VALID = "BW-COMMON-100317";
	public static final   String EVENT_SOURCE_NOT_SPECIFIED  = "BW-COMMON-100318";
	public static final   String EVENT_SOURCE_NOT_VALID  = "BW-COMMON-100319";
	public static final   String CANNOT_USE_REPLY_ACTIVITY  = "BW-COMMON-100320";
	public static final   String OPERATION_NEEDS_INPUT  = "BW-COMMON-100321";

	/**
	 * Input codes run from 100501 to 100505, and the first four suffixes here recur in the same
	 * order at 100601 to 100604 in the output block.
	 */
	public static final String INPUT_ERROR__SFLD  = "BW-COMMON-100501";

	public static final String INPUT_ERROR__SFLD_SVALTYPE  = "BW-COMMON-100502";

	public static final String INPUT_ERROR__SFLD_SMIN_SMAX  = "BW-COMMON-100503";

	public static final String INPUT_ERROR__SFLD_SCAUSE  = "BW-COMMON-100504";

	public static final String INPUT_ERROR__SDETAILS  = "BW-COMMON-100505";

	public static final String OUTPUT_ERROR__SFLD  = "BW-COMMON-100601";

	public static final String OUTPUT_ERROR__SFLD_SVALTYPE  = "BW-COMMON-100602";

	public static final String OUTPUT_ERROR__SFLD_SMIN_SMAX  = "BW-COMMON-100603";

	public static final String OUTPUT_ERROR__SFLD_SCAUSE  = "BW-COMMON-100604";

	/**
	 * 100605 and 100606 are the only output codes without a matching input code at the same last
	 * digits.
	 */
	public static final String OUTPUT_ERROR_NULL_VALUE__SFLD  = "BW-COMMON-100605";

	public static final String OUTPUT_ERROR_NOT_SERIALIZABLE_VALUE__SFLD  = "BW-COMMON-100606";

	/**
	 * The last block runs consecutively from 101001 to 101008 and covers serialization,
	 * deserialization, timeout, internal and global-variable problems.
	 */
	public static final String SERIALIZATION_ERROR__SMSGTYPE_SDETAILS  = "BW-COMMON-101001";

	public static final String DESERIALIZATION_ERROR__SMSGTYPE_SDETAILS  = "BW-COMMON-101002";

	public static final String TIMEOUT_ERROR__SOPERATION  = "BW-COMMON-101003";

	public static final String INTERNAL_ERROR__SDETAILS  = "BW-COMMON-101004";

	public static final String INTERNAL_ERROR__SCLASS_SMETHOD_SCAUSE  = "BW-COMMON-101005";

	public static final String GLOBAL_VARIABLE_GET_ERROR__SGV = "BW-COMMON-101006";

	public static final String GLOBAL_VARIABLE_GET_ERROR__SGV_SCAUSE = "BW-COMMON-101007";

	public static final String GLOBAL_VARIABLE_NOT_FOUND__SGV =  "BW-COMMON-101008";

}
