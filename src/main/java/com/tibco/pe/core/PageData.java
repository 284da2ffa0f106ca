package com.tibco.pe.core;

import com.tibco.xml.xdata.xpath.VariableList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * PageData encapsulates all the input and output data of an active job
 * at the time that the job is paged out.
 * When the job is paged back in this information is used to refill it.
 */

public final class PageData implements Serializable
{
	/**
	 * All of the input and output data atached to the job's tracks.
	 */
	VariableList data[] = null;
	
	/**
	 * A snapshot of the claim store at the time of collection
	 */
	Hashtable claimStore = null;
	
	public PageData()
	{
	}
	
	/**
	 * Constructor to create data to store from a current running job
	 */
	public PageData(Job job)
	{
		// Slot i matches tracks[i]. A null track leaves a null slot.
		data = new VariableList[job.tracks.length];
		for (int i = 0; i< job.tracks.length; i++)
		{
			if (job.tracks[i] != null)
				data[i] = job.getAttributes(job.tracks[i].id);
			else
				data[i] = null;				
		}

		// as we have saved the attributes 
		// we need to remove them from the running job
		for (int i = 0; i< job.tracks.length; i++)
		{
			if (job.tracks[i] != null)
				try
				{
					job.setAttributes(job.tracks[i].id, null);
				}
			catch (Exception e)
			{
				// ignored
			}
		}
		
		// now the claim store
		// must no longer be associated with the job
		
		claimStore = job.claimStore;
		job.claimStore = null;
		
	}
	
	/**
	 * Fill up the values in a job from pagedata
	 * @param job the job to be refilled
	 * @throws Exception if the saved attributes cannot be restored
	 */
	void fillJob(Job job) throws Exception
	{
		// data[i] must line up with tracks[i]. The job's tracks array needs the same length and
		// order it had at page-out.
		for (int i = 0; i< job.tracks.length; i++)
		{
			if (job.tracks[i] != null)
			{
				Track tr = job.tracks[i];
				Workflow wf;
				
				// A track with its own workflow restores against that workflow's types. Otherwise
				// the job's workflow is used.
				if (tr.workflow != null)
					wf = job.pool.getWorkflow(tr.workflow);
				else
					wf = job.wf;
				
				job.setAttributes(tr.id, data[i]);
				if (data[i] != null)
					data[i].restore(wf.getProcessType(), wf.getNamespaceProvider());					
			}
		}
		
		
		job.claimStore = claimStore;
				
		// Only the first page-in of a job paged at start clears pagedAtStart. Every later page-in
		// sets justPagedIn instead.
		if (job.pagedAtStart)
			job.pagedAtStart = false;
		else
			job.justPagedIn = true;
	}

	private void readObject(ObjectInputStream stream)
		throws java.io.IOException, ClassNotFoundException
	{
		// Read order must match writeObject: data first, then claimStore.
		data = (VariableList[]) stream.readObject();
		try
		{
		// If the claim store cannot be read, it stays null and the rest of the data is kept.
		claimStore = (Hashtable) stream.readObject();
		}
		catch (Exception e)
		{
		}
	}
	
	private void writeObject(ObjectOutputStream stream)
		throws java.io.IOException
	{
		stream.writeObject(data);
		stream.writeObject(claimStore);
	}
}
