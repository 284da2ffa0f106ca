/*
 * Treats a JMS session, its producer and its consumers as one local transaction. Commit or
 * rollback acts on the session first, then closes the producer, the consumers added through
 * setMessageConsumer, and the session itself unless setCloseSession(false) was called. An
 * exception on either path is wrapped in an ActivityException that carries only the cause's
 * message.
 */
package com.tibco.pe.plugin.transaction;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;

import java.util.ArrayList;
import java.util.Iterator;

import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * JMS transacted resource
 * 
 */
public class JMSTransactionResource extends LocalTransactionResource 
{
	private Session ses;
	private MessageProducer producer;
	private MessageConsumer consumer;
	private boolean closeSession = true;

	/**
	 * Holds the consumers added via setMessageConsumer; commit and rollback close these, not the
	 * constructor's consumer.
	 */
	private ArrayList consumers = new ArrayList();
	
	public JMSTransactionResource(Session ses, MessageProducer producer, MessageConsumer consumer)
	{
		super();
		this.ses = ses;
		this.producer = producer;
		this.consumer = consumer;
	}
	
	public Session getTransactedSession()
	{
		return this.ses;
	}
	
	public MessageProducer getMessageProducer()
	{
		return this.producer;
	}
	
	public MessageConsumer getMessageConsumer()
	{
		return this.consumer;
	}
	
	public void setMessageProducer(MessageProducer producer)
	{
		this.producer = producer;
	}
	
	/**
	 * Appends to the list rather than replacing the consumer field, so getMessageConsumer still
	 * returns the constructor's value.
	 */
	public void setMessageConsumer(MessageConsumer consumer)
	{
		this.consumers.add(consumer);
	}
	
	
	public void commit(ProcessContext pc) throws ActivityException
	{
		try
		{
			// The session is committed before anything is closed, so if commit throws, nothing
			// gets closed here.
			ses.commit();
			
			if (producer != null)
			{
				producer.close();
				producer = null;
			}
			
			
			Iterator it = consumers.iterator();
			while(it.hasNext())
			{
				MessageConsumer consumer = (MessageConsumer)it.next();
				consumer.close();
			}
			
			if (closeSession)
			{
				ses.close();
			}
		}
		catch(Exception e)
		{
			throw new ActivityException("Commit failed with exception \"" +e.getLocalizedMessage() + "\". Will rollback current transaction.");
		}
	}

	public void rollback(ProcessContext pc) throws ActivityException
	{
		try
		{
			// The finally block runs the cleanup even when the session rollback throws; if the
			// cleanup also throws, its exception is the one reported.
			try
			{
				ses.rollback();
			}
			finally
			{
			
			if (producer != null)
			{
				producer.close();
				producer = null;
			}
			
			Iterator it = consumers.iterator();
			while(it.hasNext())
			{
				MessageConsumer consumer = (MessageConsumer)it.next();
				consumer.close();
			}

			if (closeSession)
			{
				ses.close();
			}
			}
		}
		catch(Exception e)
		{
			throw new ActivityException("Rollback failed with exception \"" + e.getLocalizedMessage());
		}
	}
	

	/**
	 * Defaults to true; passing false leaves the session open after commit or rollback.
	 */
	public void setCloseSession(boolean closeSession)
	{
		this.closeSession = closeSession;
	}
	
	 
}
