// Stand-in for the outside XML library's XPath tokenizer; the JDK's engine does the reading, so
// this only carries the text on to the Parser.
package com.tibco.xml.xdata.xpath;

public class Lexer {
    final String text;

    private Lexer(String text) {
        this.text = text;
    }

    public static Lexer lex(String text) {
        return new Lexer(text);
    }
}
