// Stand-in for the outside adapter kit's tracking info: a tracking id followed by the
// application entries each stage adds. Entry 0 is the id, entries 1..getApplicationInfoCount()
// the application entries.
package com.tibco.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MTrackingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> entries = new ArrayList<String>();

    /** Starts a new tracking info with a fresh, unique tracking id. */
    public MTrackingInfo() {
        this(UUID.randomUUID().toString());
    }

    public MTrackingInfo(String trackingId) {
        entries.add(trackingId);
    }

    public String getTrackingId() {
        return entries.get(0);
    }

    public void addApplicationInfo(String info) {
        entries.add(info);
    }

    public int getApplicationInfoCount() {
        return entries.size() - 1;
    }

    public String getApplicationInfo(int index) {
        return entries.get(index);
    }

    /** "#id#entry1#entry2#". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("#");
        for (String e : entries) {
            sb.append(e).append('#');
        }
        return sb.toString();
    }
}
