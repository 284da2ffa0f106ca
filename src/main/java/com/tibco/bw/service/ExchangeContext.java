package com.tibco.bw.service;

/**
 * Context of one message exchange with a service: the service, and objects the transport keeps
 * under names (e.g. the logging context).
 */
public interface ExchangeContext {
    public ServiceContext getServiceContext();

    public Object getContextObject(String name);
}
