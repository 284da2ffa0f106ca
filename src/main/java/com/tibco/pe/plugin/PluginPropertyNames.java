/*
 * Property-key constants, all under the "bw.plugin." prefix and grouped by plugin area: ftp, perf,
 * mail, http, security, jms, service and jdbc.
 */
package com.tibco.pe.plugin;

public class PluginPropertyNames {
     //stripping line feeds or not
     public static final  String FTP_PUT_STRIP_LF 
     = "bw.plugin.ftp.stripLineFeedInPut";
     
     //ignore eofexception during get ops
     public static final String FTP_IGNORE_EOFEXCEPTION 
     = "bw.plugin.ftp.ignoreEOFException";
     
     //put = binary mode on z/os mainframes instead of ascii mode
     public static final String FTP_PUT_ON_MVS 
     = "bw.plugin.ftp.putOnMVS";
     
     public static final String EVTSRC_PROCESSING_STAT 
     = "bw.plugin.perf.logEvtSrcProcessingStat";
     
     /**
      * Since every key begins with "bw.plugin.", PluginProperties.getBranch("bw.plugin") returns
      * whichever of them are set with that prefix cut off. This one comes back as
      * "mail.receiverRetryCount": len is 10 and the key's character at index 9 is the required
      * dot.
      */
     public static final String MAIL_RECEIVER_RETRY_COUNT 
     = "bw.plugin.mail.receiverRetryCount";

     public static final String MAIL_RECEIVER_FLATTEN_NESTED_ATTACHMENT
     = "bw.plugin.mail.receiverFlattenNestedAttachments";
     
     public static final String MAIL_RECEIVER_HANDLE_DISCRETE_TYPES 
     = "bw.plugin.mail.receiverHandleDiscreteTypes";
     
     public static final String HTTP_MULTIPART_HANDLE_AS_ATTACHMENTS
     = "bw.plugin.http.handleAllMimePartsAsAttachment";
     
     public static final String SECURITY_STRONGCIPHER_MINSTRENGTH
     = "bw.plugin.security.strongcipher.minstrength";
     
     public static final String JMS_BRIDGE_ENABLED
     = "bw.plugin.jms.enableBridge";
     
     /**
      * This key also starts with "bw.plugin.mail.", so getStartsWith with that prefix returns it
      * together with the three receiver keys above, whichever are set.
      */
     public static final String MAIL_HANDLE_ENABLE_STARTTLS
     = "bw.plugin.mail.enableStartTLS";
     
     public static final String SOAP_JMS_MSG_CONFIRM_ON_ERROR
     = "bw.plugin.service.jms.confirmOnError";
     
     public static final String HANDLE_TIMEZONE_OFFSET
     = "bw.plugin.jdbc.handleTimezoneOffset";
     
}
