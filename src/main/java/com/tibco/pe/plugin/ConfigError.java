package com.tibco.pe.plugin;

/**
 * A configuration problem found while checking a process or resource.
 */
public class ConfigError {
    /** category 1 is a warning, 2 an error */
    private final int category;
    private final String summary;
    private final String details;
    private String location;

    public ConfigError(int category, String summary, String details) {
        this.category = category;
        this.summary = summary;
        this.details = details;
    }

    public ConfigError(int category, String summary) {
        this(category, summary, null);
    }

    public int getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    /** Where the problem is, e.g. the activity name. */
    public void setLocation(String location) {
        this.location = location;
    }

    public String toString() {
        return (location == null ? "" : location + ": ") + summary;
    }
}
