/*
 * Reports the engine's version, build and naming strings. Fixed constants supply the numbers, and
 * a static block may replace the default labels and names with values from the
 * com.tibco.pe.resources bundle when the class loads.
 */
package com.tibco.pe;

import java.util.ResourceBundle;

public final class PEVersion {

  //Overall BW Version
  public static final String version = "5.11.0";

  public static final String build = "V016";
  public static final String buildDate = "2016-6-24";

  private final static String expirationDate = "";

  private static String company = "TIBCO Software Inc.";
  private static String component = "TIBCO BusinessWorks Process Engine";
  private static String versionName = "version";
  private static String buildName = "build";

  private static final String RESOURCE_PROPERTY_NAME =
      "com.tibco.pe.resources";

  static {
    try {
      // If the bundle or any key is missing, the lookup throws and the catch keeps the remaining
      // defaults. Keys are read in order, so values already assigned before a failure stay
      // replaced.
      ResourceBundle resources = ResourceBundle.getBundle(RESOURCE_PROPERTY_NAME);
      component = resources.getString("pe.resources.component.name");
      company = resources.getString("pe.resources.company.name");
      buildName = resources.getString("pe.resources.build.name");
      versionName = resources.getString("pe.resources.version.name");
    }
    catch (Exception e) {
      // fail gracefully.
    }
  }

  public static String getVersion() {
    // Produces text like "<versionName> 5.11.0, <buildName> V016, <buildDate>", where the two
    // labels come from the bundle when present.
    return versionName + " " + version +
        ", " + buildName + " " + build +
        ", " + buildDate;
  }

  public static String getCompany() {
    return company;
  }

  public static String getComponent() {
    return component;
  }

  public static String getExpirationDate() {
    return expirationDate;
  }

  //just run it to see the version
  public static void main(String[] argv) {
    // The prefix printed here is fixed text and does not use the company or component fields.
    System.out.println("TIBCO Software Inc. BusinessWorks Process Engine " + getVersion());
  }

}
