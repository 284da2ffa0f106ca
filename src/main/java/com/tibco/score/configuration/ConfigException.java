package com.tibco.score.configuration;

/**
 * A service model document could not be read.
 */
public class ConfigException extends Exception {
}
