// Stand-in for the messaging client's date field value (millisecond time).
package com.tibco.tibrv;

import java.util.Date;

public class TibrvDate {

    final long time;

    public TibrvDate(Date date) {
        time = date.getTime();
    }

    public String toString() {
        return new Date(time).toString();
    }
}
