/*
 * Holds the release identifiers as constants and joins them into one display line, which main
 * prints to standard output after a fixed product prefix.
 */
package com.tibco.uddi;

public final class UddiVersion {
	public static final String version = "5.11.0"; //$NON-NLS-1$
	public static final String build = "V016"; //$NON-NLS-1$
	public static final String buildDate = "2016-6-24"; //$NON-NLS-1$
	
    /**
     * Builds "Version <version>, build <build>, <buildDate>" by appending the three constants in
     * that order.
     */
    public static String getVersion() {
        StringBuffer sb = new StringBuffer();
        sb.append("Version "); //$NON-NLS-1$
        sb.append(version);
        sb.append(", build "); //$NON-NLS-1$
        sb.append(build);
        sb.append(", "); //$NON-NLS-1$
        sb.append(buildDate);
		return sb.toString();
	}

    public static void main(String[] argv) {        
        System.out.println("TIBCO BusinessWorks TIBUddi "+getVersion()); //$NON-NLS-1$
    }
}
