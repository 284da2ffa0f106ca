package com.tibco.bw.service.config.pc;

/**
 * How a partner is reached at runtime; named within a partner configurations namespace.
 */
public interface PartnerConfiguration {
}
