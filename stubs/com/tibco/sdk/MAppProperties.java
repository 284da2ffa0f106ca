// Stand-in for the outside adapter kit's application description (name, version, date,
// configuration location).
package com.tibco.sdk;

public class MAppProperties {

    final String name;
    final String version;
    final String date;
    final String configLocation;
    final String configUrl;

    public MAppProperties(String name, String version, String date, String configLocation, String configUrl) {
        this.name = name;
        this.version = version;
        this.date = date;
        this.configLocation = configLocation;
        this.configUrl = configUrl;
    }

    @Override
    public String toString() {
        return name + " " + version + " (" + date + ")";
    }
}
