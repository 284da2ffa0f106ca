package com.tibco.share.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A path split into its names at any of the given delimiter characters.
 */
public class Path {
    private final Vector names = new Vector();

    public Path(String path, String delimiters) {
        StringTokenizer st = new StringTokenizer(path, delimiters);
        while (st.hasMoreTokens()) {
            names.addElement(st.nextToken());
        }
    }

    public int size() {
        return names.size();
    }

    public String nameAt(int index) {
        return (String) names.elementAt(index);
    }
}
