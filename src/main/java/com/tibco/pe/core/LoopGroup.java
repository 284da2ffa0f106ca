/*
 * Drives a looping or conditional activity group in a process job. init reads the group
 * configuration, checks it against the group type and collects the variables each pass must clear.
 * eval runs at both the start and the end of the group and decides whether the job enters the
 * group, repeats it or leaves it. Loops count to a fixed number, walk a sequence chosen by an
 * XPath expression, or test repeat, while or error conditions held in one shared runner. The start
 * and end evaluations share the index variable, a per-job cache of the iterated sequence and
 * checked-in objects. Serializable groups take a lock at the start and release it at the end or on
 * group exit.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.model.ActivityReport;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlItem;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.nodes.Element;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoopGroup extends ActivityGroup {
	public static String ITERATION_VALUE_NAME="_iterationElement";
	/**
	 * Stays true unless an over, repeat, while or error expression is configured; a null group
	 * gets only the serializable unlock in eval.
	 */
	boolean nullGroup=true;
	boolean errorLoop=false;
	boolean repeatLoop=false;
	boolean whileLoop=false;
	boolean showValue=false;
	int repeatCount=0;
	String indexSlot=null;
	String over=null;
	String iterationElementSlot=null;
	String activityOutputName=null;
	String buildOutputSlot=null;
	boolean accumulateOutput=false;
	String repeatCondition=null;
	String errorCondition=null;
	String whileCondition=null;
	boolean suspendAfterErrorRetry=false;
	/**
	 * Each configured expression replaces the previous one, in the order over, repeat, while,
	 * error, so a single compiled expression drives the loop.
	 */
	XPathRunner runner=null;
	/**
	 * Names of the variables cleared between passes; built only on the instance that marks the
	 * group start.
	 */
	Set groupSlots=null;
	boolean bw2CompatibilityMode=false;
	ExpandedName accumulateOutputName=ExpandedName.makeName("AccumulatedOutput");
	boolean serializable=false;
	/**
	 * Created only when serializable is set; every lock and unlock call goes through it.
	 */
	CriticalSectionGroup lockMgr=null;
	boolean parallelExecution=false;
	/**
	 * Names kept private to each parallel track: the group slots plus the index and current-item
	 * slots.
	 */
	String[] localVars=null;

	public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        super.setConfigParms(configParms, repoAgent);
    }

    public void init(ActivityContext context) throws ActivityException {
		super.init(context);
		if(configParms!=null) {
			String groupType=XiChild.getString(configParms, ProcessModelSchema.GROUP_TYPE);
			
			bw2CompatibilityMode=XiChild.getBoolean(configParms, ProcessModelSchema.GROUP_BW2_COMPATIBILITY_MODE,false);
			repeatCount=XiChild.getInt(configParms, ProcessModelSchema.GROUP_REPEAT_COUNT,repeatCount);
			indexSlot=XiChild.getString(configParms, ProcessModelSchema.GROUP_INDEX_SLOT);
			// An empty index slot name counts as no index slot.
			if(indexSlot!=null && indexSlot.length()<1) {
				indexSlot=null;
			}
			over=XiChild.getString(configParms, ProcessModelSchema.GROUP_OVER);
			// Each expression is compiled against the process type with the workflow's namespace
			// mapper, so its prefixes resolve as they do in the process.
			if(over!=null) {
				nullGroup=false;
				FunctionResolver functions=repoAgent.getFunctionResolver();
				NamespaceImporter nm=((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getNamespaceMapper();
				ExprContext exprContext = new ExprContext(wf.getProcessType(), SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(nm);
				runner=new XPathRunner(exprContext, over);
			}
			iterationElementSlot=XiChild.getString(configParms, ProcessModelSchema.GROUP_ITERATION_ELEMENT_SLOT);
			// The current item is published only when a nonempty slot name is given.
			if(iterationElementSlot!=null && iterationElementSlot.length()>0) {
				showValue=true;
			}
			buildOutputSlot=XiChild.getString(configParms, ProcessModelSchema.GROUP_OUT_SLOT);
			activityOutputName=XiChild.getString(configParms, ProcessModelSchema.GROUP_ACTIVITY_OUTPUT_NAME);
			if(activityOutputName!=null) {
				// This mangled form is the name later used to read the activity's output from the
				// job attributes.
				activityOutputName=OutputBindingRunner.mangleActivityName(activityOutputName);
			}
			accumulateOutput=XiChild.getBoolean(configParms, ProcessModelSchema.GROUP_ACCUMULATE_OUTPUT,accumulateOutput);
			repeatCondition=XiChild.getString(configParms, ProcessModelSchema.GROUP_REPEAT_CONDITION);
			if(repeatCondition!=null) {
				repeatLoop=true;
				nullGroup=false;
				FunctionResolver functions=repoAgent.getFunctionResolver();
				NamespaceImporter nm=((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getNamespaceMapper();
				ExprContext exprContext = new ExprContext(wf.getProcessType(), SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(nm);
				runner=new XPathRunner(exprContext, repeatCondition);
			}
			whileCondition=XiChild.getString(configParms, ProcessModelSchema.GROUP_WHILE_CONDITION);
			if(whileCondition!=null) {
				whileLoop=true;
				nullGroup=false;
				FunctionResolver functions=repoAgent.getFunctionResolver();
				NamespaceImporter nm=((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getNamespaceMapper();
				ExprContext exprContext = new ExprContext(wf.getProcessType(), SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(nm);
				runner=new XPathRunner(exprContext, whileCondition);
			}
			errorCondition=XiChild.getString(configParms, ProcessModelSchema.GROUP_ERROR_CONDITION);
			if(errorCondition!=null) {
				errorLoop=true;
				nullGroup=false;
				FunctionResolver functions=repoAgent.getFunctionResolver();
				NamespaceImporter nm=((TaskImpl.ActivityContextImpl)context).task.getWorkflow().getNamespaceMapper();
				ExprContext exprContext = new ExprContext(wf.getProcessType(), SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(nm);
				runner=new XPathRunner(exprContext, errorCondition);
			}
			suspendAfterErrorRetry=XiChild.getBoolean(configParms, ProcessModelSchema.GROUP_SUSPEND_AFTER_ERROR_RETRY,suspendAfterErrorRetry);
			serializable=XiChild.getBoolean(configParms, ProcessModelSchema.SERIALIZABLE_SCOPE,false);
			if(serializable) {
				lockMgr=new CriticalSectionGroup();
			}
			
			// Only the start instance calls clearVars, so validation and slot collection happen
			// only there.
			if(startOfGroup) {
				// Each group type needs its controlling expression; repeat, inputLoop and
				// errorLoop also need an index slot, while while may run without one.
				if("repeat".equals(groupType)) {
					if(indexSlot==null) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100057", " "));
					}
					if(repeatCondition==null || repeatCondition.length()<1) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100102"));
					}
				}
				else if("while".equals(groupType)) {
					//The indexSlot is optional.
					if(whileCondition==null || whileCondition.length()<1) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100102"));
					}
				}
				else if("inputLoop".equals(groupType)) {
					if(indexSlot==null) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100057", " "));
					}
					if(over==null || over.length()<1) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100101"));
					}
				}
				else if("errorLoop".equals(groupType)) {
					if(indexSlot==null) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100057", " "));
					}
					if(errorCondition==null || errorCondition.length()<1) {
						throw new ActivityException(TraceMessageBW.build("BWENGINE-100103"));
					}
				}
				// The result is the group's output variables minus its inputs, the index slot and
				// the accumulated-output slot, plus the group variables and correlation variables:
				// the values a new pass must start without.
				groupSlots=new HashSet();

				ActivityReport report=null;
				if(wf.getProcessReport()!=null) {
					report=wf.getProcessReport().getActivity(getFullGroupName());
				}
				if(report!=null) {
					// Cloned so that the removals below leave the report's own list unchanged.
					VariableDefinitionList outputs=(VariableDefinitionList)report.getProcessOutputVariables().clone();
					VariableDefinition[] inputs=report.getProcessInputVariables().getVariables();
					for(int i=0;i<inputs.length;i++) {
						outputs.remove(inputs[i].getName());
					}
					if(indexSlot!=null) {
						outputs.remove(indexSlot);
					}
					if(accumulateOutput && buildOutputSlot!=null) {
						outputs.remove(buildOutputSlot);
					}
					VariableDefinition slots[]=outputs.getVariables();
					for(int i=0;i<slots.length;i++) {
						groupSlots.add(slots[i].getName());
					}
					ArrayList groupVars=report.getGroupReport().getGroupVariables();
					for(int i=0;i<groupVars.size();i++) {
						groupSlots.add(groupVars.get(i));
					}
		        
					//Remember also to account for any correlations defined in this loop!
					if(report.getGroupReport()!=null) {
						ArrayList correlationIds=report.getGroupReport().getCorrelations();
						if(correlationIds!=null) {
							Iterator it=correlationIds.iterator();
							while(it.hasNext()) {
								String correlationId=(String)it.next();
								groupSlots.add(ScoreUtilities.makeVariableName(correlationId));
							}
						}
					}
					// In parallel mode each track gets its own values for these names, so
					// concurrent passes do not overwrite each other.
					if(parallelExecution) {
						Set varNames=new HashSet(groupSlots);
						if(indexSlot!=null) {
							varNames.add(indexSlot);
						}
						if(iterationElementSlot!=null) {
							varNames.add(iterationElementSlot);
						}
						localVars=(String[])varNames.toArray(new String[0]);
					}
				}
				// These group types only flag the owning task and carry no loop expression here.
				if("pickFirstGroup".equals(groupType)) {
					TaskImpl task=((TaskImpl.ActivityContextImpl)context).task;
					task.setPickFirstGroup(true);
				}
				if("ifThenElse".equals(groupType)) {
					TaskImpl task=((TaskImpl.ActivityContextImpl)context).task;
					task.setIfThenElseGroup(true);
				}
			}
		}
	}

	public static final String cleanUpString="loopCleanup";
	/**
	 * Always returns null; control flow is steered by adding peer tracks and setting job.jump.
	 */
	public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException {
		Job job=(Job)pc;
		// The lock is named by process and job id and owned by the group's call path, so a later
		// pass re-entering the start finds it already held and does not ask again. A failed lock
		// returns before the group runs.
		if(startOfGroup && serializable) {
			String lockName=procDef.getName()+'/'+job.getId();
			String ownerId=getOwnerId(job);
			if(job.getHeldResource(ownerId)==null) {
				if(!lockMgr.lock(lockName,ownerId,job,context,false)) {
					return null; // Defer to waiting
				}
			}
		}
		super.eval(pc,inputData);
		if(configParms!=null && !nullGroup) {
			VariableList attributes=job.getCurrentAttributes();
			Track track=job.getCurrentTrack();
			// The sequence cache is created lazily for each job and keyed by the group's task
			// path.
			if(job.iterateLengths==null) {
				job.iterateLengths=new HashMap();
			}
			if(startOfGroup) {
				int index=1;
				// Arriving over the partner's back transition means a later pass: the index comes
				// from the slot set at the group end, or is -1 when there is no slot.
				if(job.getCurrentTrack().trans==partner.toPartner) {
					if(indexSlot!=null) {
						index=(int)attributes.getVariable(indexSlot).getNumber();
					}
					else {
						index=-1;
					}
					// Each pass checks in a fresh empty list under the group invocation path plus
					// loopCleanup, and the group end removes the objects named in it. Example:
					// invocation p/Loop/start gives key p/LooploopCleanup.
					if(!accumulateOutput) {
						String invocationName = pc.getInvocationName();
						int slashIndex = invocationName.lastIndexOf("/");
						String groupInvocationName = invocationName.substring(0,slashIndex);
						String checkinString = groupInvocationName+cleanUpString;
						pc.checkinObject(new ArrayList(),checkinString);
					}
					
				}
				else {
					// On first entry the index starts at 1, and accumulated output left from an
					// earlier run of the group is cleared further down.
					if(indexSlot!=null) {
						attributes.setVariable(indexSlot,new Variable(index));
						// When this transaction manager is present, GroupIndex is checked in with
						// 1 if it is not already there.
						if(null != TransactionUtils.getTransactionManger("AMXTM")) {
							Integer co = (Integer)pc.getCheckedObject("GroupIndex");
							if (null == co) {
								Integer ind = new Integer(1);
								pc.checkinObject(ind, "GroupIndex");
							}
						}
					}
					if(!accumulateOutput) {
						String invocationName = pc.getInvocationName();
						int slashIndex = invocationName.lastIndexOf("/");
						String groupInvocationName = invocationName.substring(0,slashIndex);
						String checkinString = groupInvocationName+cleanUpString;
						pc.checkinObject(new ArrayList(),checkinString);
					}
					if(accumulateOutput && buildOutputSlot!=null) {
						attributes.clearVariable(buildOutputSlot);
					}
					// A while loop tests its condition before the first pass; when it is false,
					// the index becomes 0 and the job jumps straight to the group end without
					// running the body.
					if(whileLoop) {
						if(!runner.runBoolean(attributes)) {
							// We didn't succeed entering loop
							if(indexSlot!=null) {
								attributes.setVariable(indexSlot,new Variable(0.0));
							}
							job.addPeerTrack("toGroupEnd", toPartner);
							job.jump=true;
							return null;
						}
					
					}
					// Dropping the cached sequence makes the over expression be evaluated afresh
					// for this entry into the group.
					clearIterateLength(job);
				}
			
				// Count and list loops decide here whether to run the body. Condition loops only
				// clear variables, because their test happens at the group end, or on group exit
				// for error loops.
				if(!errorLoop && !repeatLoop && !whileLoop) {
					if(repeatCount>0) {
						// Example: with repeatCount 3 the body runs at index 1, 2 and 3; at index
						// 4 the test 3<3 fails and the job leaves.
						if(index-1<repeatCount) {
						
							clearVars(index,attributes,job);
						}
						else {
							// exit the repeat loop
							job.addPeerTrack("toGroupEnd", toPartner);
							job.jump=true;
						}
					}
					else {
						// Iterate over list
							XmlSequence seq = getIterateSequence(job);
						// index is 1-based and item index-1 is the current one; an empty sequence
						// exits at once.
						if(index>seq.size()) {
							// Exit loop
							Track trackToEnd=job.addPeerTrack("toGroupEnd", toPartner);
							// The exit track carries the '#*' concurrency id, which the group end
							// treats as the final track of a parallel run.
							if(parallelExecution) {
								clearIterateLength(job);
								trackToEnd.pushConcurrencyId("#*", getGroupName());
								trackToEnd.setFullTaskName();
							}
							job.jump=true;
						}
						else {
							// The job track goes back to the start with index+1 to spawn the next
							// item. The current track gets its own variable list holding index and
							// its own '#index' id. The output array is sized once, at item 1.
							if(parallelExecution) {	
								if(index==1) {
									if(accumulateOutput && buildOutputSlot!=null) {
										setupAccumulatedOutput(job, seq.size());
									}
								}
								attributes.setVariable(indexSlot, new Variable(index+1)); //This is the Job's index.
								job.addPeerTrack("toGroupStart",partner.toPartner);
								// The index is going to get overWritten when the track gets copied.
								attributes=new VariableList(localVars, attributes);
								track.attributes=attributes;
								attributes.setVariable(indexSlot, new Variable(index)); //This is the track's index.
								track.pushConcurrencyId("#"+index, getGroupName());
							}
							else {
								// clear the side effect variables...
								clearVars(index, attributes, job);
							}
							// Only element items are published, copied into a new document so the
							// slot holds its own tree; other item kinds leave the slot unset.
							if(showValue) {
								XmlItem item=seq.getItem(index-1);
								if(item!=null) {
									XiFactory factory = XiFactoryFactory.newInstance();
									XiNode data = null;
									if (item instanceof Element)
									{
										Element elementItem = (Element)item;
										data = elementItem.copy();
										XiNode doc = factory.createDocument();
										doc.appendChild(data);
										Variable valueVar=new Variable(doc);
										attributes.setVariable(iterationElementSlot,valueVar);
									}
								}
							}

						}
					}		
				}
				else {
					clearVars(index, attributes, job);
				}

			}
			else {
				if(!nullGroup) {
					// Removes the cleanup list checked in at the start, and every object it names.
					if(!accumulateOutput) {
						String invocationName = pc.getInvocationName();
						int slashIndex = invocationName.lastIndexOf("/");
						String groupInvocationName = invocationName.substring(0,slashIndex);
						String checkinString = groupInvocationName+cleanUpString;
						ArrayList<String> checkedInList = (ArrayList<String>)pc.removeCheckedObject(checkinString);
						if(checkedInList != null)
						{
							for(int i=0;i<checkedInList.size();i++)
							{
								pc.removeCheckedObject(checkedInList.get(i));
							}
						}
					}
					
					int index=0;
					if(indexSlot!=null) {
						index=(int)attributes.getVariable(indexSlot).getNumber();
					}
					// In parallel mode each pass's track ends here. The final '#*' track pops its
					// id, assembles the accumulated output, releases the lock and is consumed. Any
					// other track stores its output by index, unblocks tracks waiting on this
					// task, and is dropped.
					if(parallelExecution) {
						if(track.concurrencyId.endsWith("#*")) {
							track.popConcurrencyId();
							if(accumulateOutput) {
								finishAccumulatedOutput(job, attributes);
							}
							if(serializable) {
								String ownerId=getOwnerId(job);
								lockMgr.unlock(ownerId,job,context);
							}
							return null; //Consume the final track.
						}
						else {
							if(accumulateOutput && buildOutputSlot!=null) {
								accumulateOutput(job, index, attributes);
							}
							for(int i=0;i<job.trackCnt;i++) {
								Track t=job.tracks[i];
								if(t!=null) {
									if(t.blocked) {
										if(t.trans.destination==((TaskImpl.ActivityContextImpl)context).task) {
											t.blocked=false;
										}
									}
								}
							}
							job.jump=true;
							return null;
						}
					}
					else {
						// Appends this pass's activity output to buildOutputSlot, creating an
						// AccumulatedOutput document on the first pass that has output.
						if(buildOutputSlot!=null && accumulateOutput) {
							Variable prev=attributes.getVariable(buildOutputSlot);
							Variable next=attributes.getVariable(activityOutputName);
							if(next!=null) {
								if(prev==null) {
									XiFactory factory = XiFactoryFactory.newInstance();
									XiNode data = factory.createElement(accumulateOutputName);
									XiNode doc = factory.createDocument();
									doc.appendChild(data);
									
									prev=new Variable(doc);
									attributes.setVariable(buildOutputSlot,prev);
								}
								prev.accumulate(next);
							}
						}
					}
					// The decision uses the next index. Repeat loops continue while the condition
					// is false and while loops while it is true. Count and list loops continue
					// while index-1 is below the limit. Example: a two-item list ends pass 1 with
					// index 2 (1<2, repeat) and pass 2 with index 3 (2<2 fails, exit).
					index++;
					boolean jumpToStart=false;
					if(repeatLoop) {
						jumpToStart=!runner.runBoolean(attributes);
					}
					else if(whileLoop) {
						if(indexSlot!=null) {
							attributes.setVariable(indexSlot,new Variable(index)); //Increment the loop index before jumping back to the top.
						}
						jumpToStart=runner.runBoolean(attributes);
					}
					else if(repeatCount>0) {
						if(index-1<repeatCount) {
							jumpToStart=true;
						}
					}
					else {
						// Iterate over list
						if(index-1<getIterateLength(job)) {
							jumpToStart=true;
						}
						// An empty list leaves the index slot at 0 after the group.
						if(getIterateLength(job)==0)
						{
							attributes.setVariable(indexSlot,new Variable(0.0));
						}
					}
					// Continuing writes the new index and sends the job back to the group start;
					// leaving drops the cached sequence and releases the lock.
					if(jumpToStart) {
						if(indexSlot!=null) {
							attributes.setVariable(indexSlot,new Variable(index));
						}
						job.addPeerTrack("toGroupStart", toPartner);
						job.jump=true;
					}
					else {
						clearIterateLength(job);
						if(serializable) {
							String ownerId=getOwnerId(job);
							lockMgr.unlock(ownerId,job,context);
						}
			        }
				}
			}
		}
		else { // No loop group
			// Groups without a loop only release the serializable lock at their end.
			if(!startOfGroup) {
				if(serializable) {
					String ownerId=getOwnerId(job);
					lockMgr.unlock(ownerId,job,context);
				}
			}
		}
		return null;
	}

	/**
	 * Resumes through the same eval path with no input data.
	 */
	public XiNode postEval(ProcessContext pc, Object closure) throws ActivityException {
		return eval(pc,(XiNode)null);
	}

	/**
	 * The owner is the track's full call name up to and including its last slash, shared by every
	 * pass of the group. Example: p/Loop/end gives p/Loop/.
	 */
	private String getOwnerId(Job job) {
		String ownerId=job.getCurrentTrack().getFullCallName(job); //Because of the "index" variable, the task name is going to be unique!
		int index=ownerId.lastIndexOf('/');
		ownerId=ownerId.substring(0,index+1);
		return ownerId;
	}
	
	/**
	 * On later passes every group slot is cleared, so the previous pass's values are not seen. On
	 * pass 1, or in bw2CompatibilityMode, only the collected activity output is cleared, and only
	 * when accumulating. Example: index 2 clears all slots.
	 */
	private void clearVars(int index,VariableList attributes, Job job) {
		if(index!=1 && !bw2CompatibilityMode) {
			// clear the side effect variables...
			Iterator it=groupSlots.iterator();
			while(it.hasNext()) {
				String varName=(String)it.next();
				attributes.clearVariable(varName);
			}
		}
		else {
			// clear just one variable! and ONLY if accumulateOutput is true            
			if(accumulateOutput  && buildOutputSlot!=null) {
				attributes.clearVariable(activityOutputName);
			}
		}
	}
	
	/**
	 * Runs when the job leaves the group: the lock is released first and any unlock failure is
	 * ignored, and an aborted exit stops there.
	 */
	Transition groupExit(ProcessContext pc,boolean abort) {
		Job job=(Job)pc;
		super.groupExit(pc,abort);
		if(serializable) {
			try {
				lockMgr.unlock(getOwnerId(job),job,context);
			}
			catch(ActivityException e) {
				
			}
		}
		if(abort) {
			return null;
		}
		// An error loop retries the group. After the index advances, a false condition sends the
		// job back to the start. A true condition with suspendAfterErrorRetry resets the index to
		// 1 and suspends the job. Any exception ends the retry, and jump is cleared before
		// toPartner is returned.
		if(errorLoop) {
			try {
				VariableList attributes=job.getCurrentAttributes();
				if(attributes.isSet(indexSlot)) {
					int index=(int)attributes.getVariable(indexSlot).getNumber();
					index++;
					boolean jumpToStart=!runner.runBoolean(attributes);
					if(jumpToStart) {
						attributes.setVariable(indexSlot,new Variable(index));
						job.jump=true;
					}
					else if(suspendAfterErrorRetry) {
						attributes.setVariable(indexSlot,new Variable(1.0));
						job.jump=true;
						job.suspend(false);
					}
				}
			}
			catch(Exception e) {
				return null;
			}
			if(((Job)pc).jump) {
				((Job)pc).jump=false;
				return toPartner;
			}
			return null;
		}
		return null;
	}

	private int getIterateLength(Job job) {
		return getIterateSequence(job).size();
	}
	
	/**
	 * The key is the current task name without its last path segment, so a group's start and end
	 * share one entry. The over expression runs on the current attributes only when there is no
	 * entry.
	 */
	private XmlSequence getIterateSequence(Job job) {
		String key=job.getCurrentTrack().getFullTaskName();
		int index=key.lastIndexOf("/");
		key=key.substring(0,index);
		XmlSequence sequence=(XmlSequence)job.iterateLengths.get(key);
		if(sequence==null) {
			sequence=runner.runSequence(job.getCurrentAttributes());
			job.iterateLengths.put(key,sequence);
		}
		return sequence;
	}

	private void clearIterateLength(Job job) {
		String key=job.getCurrentTrack().getFullTaskName();
		int index=key.lastIndexOf("/");
		key=key.substring(0,index);
		job.iterateLengths.remove(key);
	}
	
	/**
	 * One slot per item, filled at position index-1, so results keep item order whatever order the
	 * parallel tracks finish in.
	 */
	private void setupAccumulatedOutput(Job job,int size) {
		String key=job.getContextKey(getGroupName()+".accumulatedOutput");
		System.out.println("setup key = "+key);
		job.checkinObject(new Variable[size],key);
	}

	private void accumulateOutput(Job job,int index,VariableList attributes) throws ActivityException {
		Variable next=attributes.getVariable(activityOutputName);
		if(next!=null) {
			String key=job.getContextKeyIgnoreLastIteration(getGroupName()+".accumulatedOutput");
			System.out.println("accumulate key = "+key);
			Variable[] accumulatedOutput=(Variable[])job.getCheckedObject(key);
			accumulatedOutput[index-1]=next;
		}
	}

	/**
	 * Merges the filled slots, in item order, into a new AccumulatedOutput document and stores it
	 * in buildOutputSlot; empty slots are skipped.
	 */
	private void finishAccumulatedOutput(Job job, VariableList attributes) throws ActivityException {
		String key=job.getContextKey(getGroupName()+".accumulatedOutput");
		System.out.println("finish key = "+key);
		Variable[] accumulatedOutput=(Variable[])job.removeCheckedObject(key);
		XiFactory factory = XiFactoryFactory.newInstance();
		XiNode data = factory.createElement(accumulateOutputName);
		XiNode doc = factory.createDocument();
		doc.appendChild(data);
		
		Variable accumulatedOutputVar=new Variable(doc);
		for(int i=0;i<accumulatedOutput.length;i++) {
			if(accumulatedOutput[i]!=null) {
				accumulatedOutputVar.accumulate(accumulatedOutput[i]);
			}
		}
		attributes.setVariable(buildOutputSlot,accumulatedOutputVar);
	}
	
	public SmElement getInputClass() {
		return null;
	}
	
	/**
	 * Lists the slot names this group reads or writes, plus every variable used by its configured
	 * expression.
	 */
	public List getReferencedVariables() {
		ArrayList referencedVars=new ArrayList();
		if(indexSlot!=null) {
			referencedVars.add(indexSlot);
		}
		if(iterationElementSlot!=null) {
			referencedVars.add(iterationElementSlot);
		}
		if(buildOutputSlot!=null) {
			referencedVars.add(buildOutputSlot);
		}
		if(activityOutputName!=null) {
			referencedVars.add(activityOutputName);
		}
		if(runner!=null) {
			runner.getAllVariables(referencedVars);
		}
		return referencedVars;
	}
}
