/*
 * Routes log4j events either to a file or to standard output, depending on whether a trace object
 * exists for the event's role. append maps each event level to a role and a message code, then
 * asks Trace.lookupTraceObject for that role. When the lookup returns null, it prints a one-line
 * text via trace. Otherwise it fills the thread's MDC through addMDC (zone offset, optional engine
 * prefix, role text, category, code) and hands the event to FileAppender. The log file is named
 * only through setBWLogFile and opened by activateOptions, since setFile(String) is rejected.
 */
package com.tibco.share.util;

import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A <code>BWLogFileAppender</code> is a subclass of <code>FileAppender</code>
 * it appends logs to a file, but also redirects the log records to under the
 * hood
 * BW tracing APIs by adding extra fields.
 *
 */
public class BWLogFileAppender extends FileAppender {

  // / The errorRole
  public static final String BW_ERROR_ROLE = "errorRole";

  // / The warnRole
  public static final String BW_WARN_ROLE = "warnRole";

  // / The infoRole
  public static final String BW_INFO_ROLE = "infoRole";

  // / The debugRole
  public static final String BW_DEBUG_ROLE = "debugRole";

  /**
   * Levels are compared by their integer values, so append matches an event to a branch only when
   * its level equals one of these exactly.
   */
  public static final int LOG4J_LEVEL_FATAL = Level.FATAL.toInt();

  public static final int LOG4J_LEVEL_ERROR = Level.ERROR.toInt();
  public static final int LOG4J_LEVEL_WARN = Level.WARN.toInt();
  public static final int LOG4J_LEVEL_INFO = Level.INFO.toInt();
  public static final int LOG4J_LEVEL_DEBUG = Level.DEBUG.toInt();

  // The File property is rejected; the file is set through setBWLogFile
  public void setFile(String fileName) {
    // The exception is thrown and caught at once, so configuring File only prints a stack trace
    // and leaves the file name unchanged.
    try {
      throw new Exception("File property should not be set for BWLogFileAppender");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setBWLogFile(String fileName) {
    super.setFile(fileName);
  }

  public void setMessagePrefix(String msgPrefix) {
    this.msgPrefix = msgPrefix;
  }

  /**
   * Actually use the fileName value for file initialization.
   * @see org.apache.log4j.FileAppender#activateOptions
   */
  public void activateOptions() {
     // fileName is the field filled by setBWLogFile. The four-argument setFile overload opens the
     // file with the append, buffering and size options, and a failure goes to the error handler
     // instead of propagating.
     if (fileName != null) {
        try {
           setFile(fileName, fileAppend, bufferedIO, bufferSize);
        }
        catch(IOException e) {
           super.errorHandler.error("setFile("+fileName+","+fileAppend+") call failed.", e,ErrorCode.FILE_OPEN_FAILURE);
        }
     }
  }

  protected void trace(String recordID, String role, String category, String msg) {
    // recordID is not part of the printed line; output is role, bracketed category, then message.
    System.out.println(role + " [" + category + "] " + msg);
  }

  /**
   * @see org.apache.log4j.FileAppender#append
   */
  public void append(LoggingEvent event) {

    // Can not allow empty logs
    if(event == null) {
      return;
    }

    Trace bwTracer = null;
    int eventLevel = 0;
    String logMsg = null;

    try {

      // With no layout, the rendered message alone is used. This text only reaches the stdout
      // path, since the file path formats the event again inside FileAppender.
      Layout layout = getLayout();
      if(layout == null) {
        logMsg = event.getRenderedMessage();
      }
      else {
        logMsg = layout.format(event);
      }

      String msgCategory = event.categoryName;
      eventLevel = event.level.toInt();

      if(eventLevel == LOG4J_LEVEL_ERROR)  {
        bwTracer = Trace.lookupTraceObject(BW_ERROR_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-100000", BW_ERROR_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-100000", msgCategory, BW_ERROR_ROLE);
          super.append(event);
        }
      }
      else if(eventLevel == LOG4J_LEVEL_WARN)  {
        bwTracer = Trace.lookupTraceObject(BW_WARN_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-200000", BW_WARN_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-200000", msgCategory, BW_WARN_ROLE);
          super.append(event);
        }
      }
      else if(eventLevel == LOG4J_LEVEL_INFO)  {
        bwTracer = Trace.lookupTraceObject(BW_INFO_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-300000", BW_INFO_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-300000", msgCategory, BW_INFO_ROLE);
          super.append(event);
        }
      }
      else if(eventLevel == LOG4J_LEVEL_FATAL)  {
        bwTracer = Trace.lookupTraceObject(BW_ERROR_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-100001", BW_ERROR_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-100001", msgCategory, BW_ERROR_ROLE);
          super.append(event);
        }
      }
      else if(eventLevel == LOG4J_LEVEL_DEBUG)  {
        bwTracer = Trace.lookupTraceObject(BW_DEBUG_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-300002", BW_DEBUG_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-300002", msgCategory, BW_DEBUG_ROLE);
          super.append(event);
        }
      }
      else  {
        bwTracer = Trace.lookupTraceObject(BW_INFO_ROLE);
        if(bwTracer == null) {
          trace("BW-EXT-LOG-300001", BW_INFO_ROLE, msgCategory, logMsg);
        }
        else {
          addMDC("BW-EXT-LOG-300001", msgCategory, BW_INFO_ROLE);
          super.append(event);
        }
      }
    }
    catch(Throwable exp) {

      // Any failure above, including in the trace lookup or formatting, is reported under the
      // error role with category BW-Core. The stdout fallback prints the exception text instead of
      // the event.
      bwTracer = Trace.lookupTraceObject(BW_ERROR_ROLE);
      if(bwTracer == null) {
        trace("BW-EXT-LOG-100002", BW_ERROR_ROLE, "BW-Core", exp.toString());
      }
      else {
        addMDC("BW-EXT-LOG-100002", "BW-Core", BW_ERROR_ROLE);
        super.append(event);
      }
    }
  }

  /**
   * Closing flushes and closes the log file through the parent appender.
   */
   public void close() {
     super.close();
   }

   /**
    * The BWLogFileAppender requires a layout.
    */
  public boolean requiresLayout() {
    return true;
  }

  private String createZoneOffset()
  {
      String zoneDirection = "";

      // calc the time difference
      Calendar calendar = Calendar.getInstance();
      // Example: a zone offset of 19800000 ms with no daylight saving gives 19800000/3600000 = 5,
      // returned as "+5". Integer division truncates, so a -3:30 zone yields -3 and "-3", the
      // minus sign coming from the number itself.
      int millisecPerHr = 1000*60*60;

      int dayLightSaving = calendar.get(Calendar.DST_OFFSET);
      int gmtOffset = ((calendar.get(Calendar.ZONE_OFFSET) + dayLightSaving) / millisecPerHr);

      // add preceding + for non-negative offset
      if (0 <= gmtOffset) {
        zoneDirection =  "+";
      }

      return zoneDirection + gmtOffset;
    }


  /**
   * Role keys outside the four constants are passed through unchanged.
   */
  private String roleText(String role) {

    if (BW_INFO_ROLE.equals(role)) {
      return "Info";
    }
    else if (BW_WARN_ROLE.equals(role)) {
      return "Warn";
    }
    else if (BW_ERROR_ROLE.equals(role)) {
      return "Error";
    }
    else if (BW_DEBUG_ROLE.equals(role)) {
      return "Debug";
    }
    else {
      return role;
    }
  }

  private void addMDC (String msgCode, String msgCategory, String msgRole) {

    // offset is recomputed for every event, so a daylight-saving change shows up in the next
    // event; the other keys are put only when their value is non-empty.
    MDC.put("offset", createZoneOffset());

    if (msgPrefix!=null && !msgPrefix.equals("")) {
      MDC.put("engine", msgPrefix);
    }

    if (msgRole !=null && !msgRole.equals("")) {
      MDC.put("role", roleText(msgRole));
    }

    if (msgCategory !=null && !msgCategory.equals("")) {
      MDC.put("msgCategory", msgCategory);
    }

    if (msgCode !=null && !msgCode.equals("")) {
      MDC.put("msgcode", msgCode);
    }
  }
  /**
   * Set by setMessagePrefix; when it is null or empty, no engine MDC entry is put.
   */
  String msgPrefix;
}
