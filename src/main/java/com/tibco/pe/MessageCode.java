/*
 * Holds the engine's message codes as public string constants; nothing in this class reads or
 * formats them. Each value is a prefix and a six-digit number: BWENGINE codes in blocks starting
 * at 100001, 200001 and 300001, and BW-EXT-LOG codes for log4j roles. Within the log4j group, the
 * leading digit follows the role name: ERROR and FATAL at 1, WARN at 2, and INFO, OTHER and DEBUG
 * at 3. Every field is a static final String set from a literal, so the compiler copies the value
 * into each class that uses it. Changing a value therefore means recompiling those classes too.
 */
package com.tibco.pe;

/**
 * Engine message codes
 *
 */
public class MessageCode {
  /**
   * The first BWENGINE block runs without a gap from 100001 to 100097. No two constants in this
   * class share a value, and any new code should take an unused number so that it stays that way.
   */
  public final static String NOT_SPECIFIED = "BWENGINE-100001";
  public final static String SUPPORT_ERROR = "BWENGINE-100002";
  public final static String GENERAL_STARTUP = "BWENGINE-100003";
  public final static String GENERAL_SHUTDOWN = "BWENGINE-100004";
  public final static String LOAD_ERROR = "BWENGINE-100005";
  public final static String LOAD_ERROR2 = "BWENGINE-100006";
  public final static String INVALID_CALL = "BWENGINE-100007";
  public final static String DBCONFIG_NOT_FOUND = "BWENGINE-100008";
  public final static String DBCONFIG_NO_ACCESSS = "BWENGINE-100009";
  public final static String NO_AGENT_CLASS = "BWENGINE-100010";
  public final static String AGENT_ERROR = "BWENGINE-100011";
  public final static String ACTIVITY_INIT_ERROR = "BWENGINE-100012";
  public final static String ACTIVITY_TERM_ERROR = "BWENGINE-100013";
  public final static String PROCESS_INIT_FAILED = "BWENGINE-100014";
  public final static String PROCESS_NOT_FOUND = "BWENGINE-100015";
  public final static String SPAWN_FAILED = "BWENGINE-100016";
  public final static String CALL_FAILED = "BWENGINE-100017";
  public final static String PROCESS_NOT_SPECIFIED = "BWENGINE-100018";
  public final static String INVALID_CHECKPOINT_TRANSACTION = "BWENGINE-100019";
  public final static String STARTER_ACTIVATION = "BWENGINE-100020";
  public final static String CHECKPOINT_FAILED = "BWENGINE-100021";
  public final static String CHECKPOINT_RELOAD_FAILED = "BWENGINE-100022";
  public final static String CHECKPOINT_RESTART_FAILED = "BWENGINE-100023";
  public final static String CHECKPOINT_DELETE_FAILED = "BWENGINE-100024";
  public final static String GET_JID_BLOCK = "BWENGINE-100025";
  public final static String FT_SETUP_ERROR = "BWENGINE-100026";
  public final static String NOTIFY_ERROR = "BWENGINE-100027";
  public final static String STARTER_DEACTIVATION = "BWENGINE-100028";
  public final static String ACTIVITY_TIMEDOUT = "BWENGINE-100029";
  public final static String INVALID_INPUT_DATA = "BWENGINE-100030";
  public final static String INVALID_OUTPUT_DATA = "BWENGINE-100031";
  public final static String INVALID_ERROR_OUTPUT_DATA = "BWENGINE-100032";
  public final static String UNXPECTED_OUTPUT_DATA = "BWENGINE-100033";
  public final static String ILLEGAL_TRANSITION_CYCLE = "BWENGINE-100034";
  public final static String NO_MATCHING_TRANSITION = "BWENGINE-100035";
  public final static String TOO_MANY_MATCHING_TRANSITIONS = "BWENGINE-100036";
  public final static String REPO_NOT_FOUND = "BWENGINE-100037";
  public final static String REPO_NOT_SPECIFIED = "BWENGINE-100038";
  public final static String VARIABLE_NOT_SPECIFIED = "BWENGINE-100039";
  public final static String UNDEFINED_VARIABLE = "BWENGINE-100040";
  public final static String MAPPING_ERROR = "BWENGINE-100041";
  public final static String FAULT_NOT_FOUND = "BWENGINE-100042";
  public final static String FAULT_RESOLVE_ERROR = "BWENGINE-100043";
  public final static String FILE_NOT_FOUND = "BWENGINE-100044";
  public final static String PAGER_LOAD_ERROR = "BWENGINE-100045";
  public final static String SHUTDOWN_ON_STARTUP_ERROR = "BWENGINE-100046";
  public final static String ERROR_IN = "BWENGINE-100047";
  public final static String ERROR_IN2 = "BWENGINE-100048";
  public final static String CHECKPOINT_RESTART_LOCK_FAILED = "BWENGINE-100049";
  public final static String AGENT_ACTIVATION = "BWENGINE-100050";
  public final static String TRACE_SETUP = "BWENGINE-100051";
  /**
   * PROC_INPUT through PROC_USER_PROC_VARIABLES take 100052 to 100055. That places them in the
   * first block with the error-named codes, even though their names describe process data rather
   * than failures.
   */
  public final static String PROC_INPUT = "BWENGINE-100052";
  public final static String PROC_OUTPUT = "BWENGINE-100053";
  public final static String PROC_ERROR_OUTPUT = "BWENGINE-100054";
  public final static String PROC_USER_PROC_VARIABLES = "BWENGINE-100055";
  public final static String INDEX_SLOT_NAME_TAKEN = "BWENGINE-100056";
  public final static String INDEX_SLOT_NAME_INVALID = "BWENGINE-100057";
  public final static String ACCUMULATE_OUTPUT_NAME_TAKEN = "BWENGINE-100058";
  public final static String ACCUMULATE_OUTPUT_NAME_INVALID = "BWENGINE-100059";
  public final static String NO_OUTPUT_TO_ACCUMULATE = "BWENGINE-100060";
  public final static String BAD_ACTIVITY_NAME_FOR_ACCUMULATE_OUTPUT = "BWENGINE-100061";
  public final static String SLOT_NAME_TAKEN = "BWENGINE-100062";
  public final static String PROCESS_VARIABLE_SCHEMA_ERROR = "BWENGINE-100063";
  public final static String PROCESS_START_SCHEMA_ERROR = "BWENGINE-100064";
  public final static String PROCESS_END_SCHEMA_ERROR = "BWENGINE-100065";
  public final static String PROCESS_FAULT_SCHEMA_ERROR = "BWENGINE-100066";
  public final static String CALL_INPUT_INVALID = "BWENGINE-100067";
  public final static String CALL_OUTPUT_INVALID = "BWENGINE-100068";
  public final static String CALL_INPUT_TERM_MISMATCH = "BWENGINE-100069";
  public final static String CALL_NOT_SUB_PROCESS = "BWENGINE-100070";
  public final static String MUTLI_ENGINE_WITHOUT_DB = "BWENGINE-100071";
  public final static String UNDEFINED_REFERENCE = "BWENGINE-100072";
  public final static String INITIAL_VALUE_PARSE_ERROR = "BWENGINE-100073";
  public final static String PERSISTENT_STORAGE_ERROR = "BWENGINE-100074";
  public final static String VALUE_NOT_SET = "BWENGINE-100075";
  public final static String SHARED_VARIABLE_SCHEMA_ERROR = "BWENGINE-100076";
  public final static String TRANSACTION_MANAGER_ERROR = "BWENGINE-100077";
  public final static String TRANSACTION_MANAGER_NOT_SPECIFIED = "BWENGINE-100078";
  public final static String DUPLICATE_EXCEPTION = "BWENGINE-100079";
  public final static String TOO_MANY_DUPKEYS = "BWENGINE-100080";
  public final static String XARESOURCE_UNAVAILABLE = "BWENGINE-100081";
  public final static String EVENT_CONTEXT_NOT_FOUND = "BWENGINE-100082";
  public final static String CHECKPOINT_VERIFY_FAILED = "BWENGINE-100083";
  public final static String TRANSACTION_ROLLBACK_ERROR = "BWENGINE-100084";
  public final static String CHECKPOINT_NOT_IN_TRANSACTION = "BWENGINE-100085";
  public final static String ENGINE_COMMANDS_NOT_ENABLED = "BWENGINE-100086";
  public final static String ENGINE_COMMAND_FAILED = "BWENGINE-100087";
  public final static String LIBRARY_ALIAS_UNDEFINED = "BWENGINE-100088";
  public final static String LIBRARY_NOT_FOUND = "BWENGINE-100089";
  public final static String INVALID_LIRARY_TYPE = "BWENGINE-100090";
  public final static String LIBRARY_ERROR = "BWENGINE-100091";
  public final static String INVALID_CRITICAL_SECTION_TRANSACTION = "BWENGINE-100092";
  public final static String MISSING_LOCK_OBJECT = "BWENGINE-100093";
  public final static String PROCESS_ID_NOT_FOUND = "BWENGINE-100094";
  public final static String FAULT_NOT_SPECIFIED = "BWENGINE-100095";
  public final static String DUPLICATE_CATCH_REQUESTS = "BWENGINE-100096";
  public final static String PAGER_INIT_ERROR = "BWENGINE-100097";
  /**
   * The numbering jumps here from 100097 to 100100, so 100098 and 100099 are not assigned to any
   * constant in this class.
   */
  public final static String TRANSITION_CONDITION_ERROR = "BWENGINE-100100";
  public final static String LOOP_OVER_EXPRESSION_ERROR = "BWENGINE-100101";
  public final static String REPEAT_CONDITION_EXPRESSION_ERROR = "BWENGINE-100102";
  public final static String ERROR_CONDITION_EXPRESSION_ERROR = "BWENGINE-100103";
  public final static String UNINITIALIZED_VARIABLE = "BWENGINE-100104";
  public final static String JOIN_FAILURE_EXCEPTION = "BWENGINE-100105";
  public final static String JOIN_CONDITION_ERROR = "BWENGINE-100106";
  public final static String CONTAINER_LAUNCH_ERROR = "BWENGINE-100107";
  
  /**
   * The second block runs from 200001 to 200005. Its members include names such as MAPPING_WARNING
   * and JOIN_CONDITION_WARN, which fits the leading 2 that LOG4J_WARN_ROLE uses below.
   */
  public final static String NOT_LOADED = "BWENGINE-200001";
  public final static String NO_PATH = "BWENGINE-200002";
  public final static String MAPPING_WARNING = "BWENGINE-200003";
  public final static String CHECKPOINT_NOT_INCLUDED = "BWENGINE-200004";
  public final static String JOIN_CONDITION_WARN = "BWENGINE-200005";
  
  /**
   * The third block starts at 300001. 300005 is skipped, since FTACTION at 300004 is followed by
   * ENGINE_SHUTDOWN at 300006, and the block ends with PROCESS_ENDED at 300023.
   */
  public final static String VERSION = "BWENGINE-300001";
  public final static String STARTING = "BWENGINE-300002";
  public final static String BACKUPSTART = "BWENGINE-300003";
  public final static String FTACTION = "BWENGINE-300004";
  public final static String ENGINE_SHUTDOWN = "BWENGINE-300006";
  /**
   * PROCESS_STARTED and PROCESS_STARTED_TRACKINGID take the consecutive numbers 300007 and 300008.
   * PROCESS_ENDED, their counterpart by name, comes much later at 300023.
   */
  public final static String PROCESS_STARTED = "BWENGINE-300007";
  public final static String PROCESS_STARTED_TRACKINGID = "BWENGINE-300008";
  public final static String PLUGIN_VERSION = "BWENGINE-300009";
  public final static String XML_VERSION = "BWENGINE-300010";
  public final static String JAVA_VERSION = "BWENGINE-300011";
  public final static String OS_VERSION = "BWENGINE-300012";
  public final static String RV_ENCODING = "BWENGINE-300013";
  public final static String DELAYED_SHUTDOWN = "BWENGINE-300014";
  public final static String STATS_STARTED = "BWENGINE-300015";
  public final static String STATS_STOPPED = "BWENGINE-300016";
  public final static String RESTARTING_FROM_CHECKPOINT = "BWENGINE-300017";
  public final static String FOUND_CHECKPOINTS = "BWENGINE-300018";
  public final static String FOUND_CHECKPOINTS_NOT_RESTARTED = "BWENGINE-300019";
  public final static String FOUND_RECOVERABLE_CHECKPOINTS = "BWENGINE-300020";
  public final static String RESOURCE_STATE_CHANGE_EVENT_INFO = "BWENGINE-300021";
  public final static String CONTAINER_RELAUNCH = "BWENGINE-300022";
  // process end message
  public final static String PROCESS_ENDED = "BWENGINE-300023";
  
  /**
   * These codes use the BW-EXT-LOG prefix but the same six-digit shape. Numbers here restart at
   * 100000 and 300000 rather than at ...001, and LOG4J_ERR takes 100002 beside the two 1xxxxx
   * roles.
   */
  public final static String LOG4J_ERROR_ROLE = "BW-EXT-LOG-100000";
  public final static String LOG4J_FATAL_ROLE = "BW-EXT-LOG-100001";
  public final static String LOG4J_ERR = "BW-EXT-LOG-100002";
  public final static String LOG4J_WARN_ROLE = "BW-EXT-LOG-200000";
  public final static String LOG4J_INFO_ROLE = "BW-EXT-LOG-300000";
  public final static String LOG4J_OTHER_ROLE = "BW-EXT-LOG-300001";
  public final static String LOG4J_DEBUG_ROLE = "BW-EXT-LOG-300002";
  /**
   * Although it sits after the log4j codes, this constant continues the first BWENGINE block. Its
   * value 100108 follows CONTAINER_LAUNCH_ERROR at 100107, so the next free number in that block
   * is 100109.
   */
  public final static String SHUTDOWN_ON_ACTIVATION_ERROR = "BWENGINE-100108";

}
