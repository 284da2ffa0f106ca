// Stand-in for the outside XML library's character range in an expression's text.
package com.tibco.xml.xdata.xpath;

public class TextRange {
    private final int start, end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public String toString() {
        return start + ".." + end;
    }
}
