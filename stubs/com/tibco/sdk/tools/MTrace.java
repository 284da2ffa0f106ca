// Stand-in for the outside adapter kit's tracer: maps roles to sinks and writes each coded message
// as one line to the sinks of its role:
//     <yyyy MMM dd HH:mm:ss:SSS> GMT <+h> <prefix> <Role> [<category>] <code> <text> [tracking=...]
// A message whose role has no mapping is not written.
package com.tibco.sdk.tools;

import com.tibco.sdk.MMessageBundle;
import com.tibco.sdk.MTrackingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class MTrace {

    private final String prefix;
    private final Map<String, MRole> roles = new LinkedHashMap<String, MRole>();
    private final Map<String, List<MSink>> sinks = new LinkedHashMap<String, List<MSink>>();

    public MTrace(String prefix) {
        this.prefix = prefix;
    }

    public synchronized void addMapping(String roleName, MSink sink) {
        if (!roles.containsKey(roleName)) {
            roles.put(roleName, new MRole(roleName));
            sinks.put(roleName, new ArrayList<MSink>());
        }
        List<MSink> list = sinks.get(roleName);
        if (!list.contains(sink)) {
            list.add(sink);
        }
    }

    public synchronized Enumeration getRoles() {
        return new Vector<MRole>(roles.values()).elements();
    }

    /** Traces a message whose role and category come from the message bundle. */
    public void customTrace(String code, MTrackingInfo info, String text) {
        customTrace(code, MMessageBundle.getRole(code), MMessageBundle.getCategory(code), info, text);
    }

    public void customTrace(String code, String role, String category, MTrackingInfo info, String text) {
        MRole r;
        List<MSink> targets;
        synchronized (this) {
            r = role == null ? null : roles.get(role);
            if (r == null) {
                return;
            }
            targets = new ArrayList<MSink>(sinks.get(role));
        }
        StringBuilder sb = new StringBuilder(getTimeStamp()).append(' ');
        if (prefix != null) {
            sb.append(prefix).append(' ');
        }
        sb.append(r.getText()).append(' ');
        if (category != null) {
            sb.append('[').append(category).append("] ");
        }
        sb.append(code == null ? "" : code).append(' ').append(text);
        if (info != null) {
            sb.append(" tracking=").append("errorRole".equals(role) ? info.toString() : "#" + info.getTrackingId() + "#");
        }
        String line = sb.toString();
        for (MSink sink : targets) {
            sink.write(line);
        }
    }

    /** The time now, e.g. "2016 Jun 24 14:05:09:123 GMT +2" (whole hours of the zone offset). */
    public String getTimeStamp() {
        Calendar c = Calendar.getInstance();
        int offset = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 3600000;
        String format = "yyyy MMM dd HH:mm:ss:SSS 'GMT' " + (offset >= 0 ? "+" : "") + offset;
        return new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }
}
