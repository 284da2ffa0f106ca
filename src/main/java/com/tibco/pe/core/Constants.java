/*
 * Holds the brace and space characters as constants; the private constructor stops instantiation.
 */
package com.tibco.pe.core;

/**
 * Characters used when building descriptions.
 */
public final class Constants {
    public static final char CH_LEFT_CURLY = '{';
    public static final char CH_RIGHT_CURLY = '}';
    public static final char CH_SPACE = ' ';

    private Constants() {
    }
}
