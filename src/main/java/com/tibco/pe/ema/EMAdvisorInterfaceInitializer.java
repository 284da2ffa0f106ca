/*
 * Decides at engine start-up which workflow tasks are managed by the resource manager. init waits
 * up to two minutes for the manager to turn active. If it is still inactive after that, the
 * manager is marked unavailable and no tasks are flagged. If it is active, init waits for both the
 * dependency and state containers to report initialized, giving up after ten minutes. It then
 * flags every task of every loaded workflow according to whether the dependency container holds an
 * entry for "processName/taskName".
 */
package com.tibco.pe.ema;

import com.tibco.pe.core.TaskImpl;
import com.tibco.pe.core.Workflow;
import com.tibco.pe.core.WorkflowLoader;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This is initializer for the EMA BW interface. This class is responsible for getting the 
 * dependency and state information required for BW plugin activation and deactivation.
 */
public class EMAdvisorInterfaceInitializer implements
        IEMAdvisorInterfaceInitializer {

    static boolean instance_flag = false;
    private static EMAdvisorInterfaceInitializer emAdvisorInterfaceInitializer;
    Logger log = Logger.getLogger(EMAdvisorInterfaceInitializer.class.getName());

    /**
     * Returns one shared initializer, created on the first call.
     */
    public static EMAdvisorInterfaceInitializer Instance() {
        if (!instance_flag) {
            instance_flag = true;
            emAdvisorInterfaceInitializer = new EMAdvisorInterfaceInitializer();
        }
        return emAdvisorInterfaceInitializer;
    }

    public void init(WorkflowLoader workflowLoader) {
        String state;
        log.info("\n Initializing the BW-EMA interface");
        IResourceManagerState resourceManagerState = ResourceManagerState.Instance();
        // The wait below runs only when the manager starts out inactive.
        if(resourceManagerState.getState().equals(IResourceManagerState.IN_ACTIVE)) {
            try {
                // Gives the manager one 120000 ms (2 minute) chance to become active, checked every
                // 100 ms so a manager that reports early is not kept waiting. An interrupt cuts the
                // wait short and goes on with the current state.
                for (long end = System.currentTimeMillis() + 120000L; System.currentTimeMillis() < end
                        && resourceManagerState.getState().equals(IResourceManagerState.IN_ACTIVE);)
                    Thread.sleep(100L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        state = resourceManagerState.getState();
        
        // After the wait, an inactive manager is marked unavailable and task flags stay untouched.
        // A state that is neither inactive nor active also skips all the work below.
        if(state.equals(IResourceManagerState.IN_ACTIVE)) {
            resourceManagerState.setState(IResourceManagerState.UN_AVAILABLE);
        }
        else if(state.equals(IResourceManagerState.ACTIVE)) {
            IActivityResourceDependencyContainer resourceDependencyContainer = ActivityResourceDependencyContainer.Instance();
            IResourceStateContainer resourceStateContainer = ResourceStateContainer.Instance();
            // 600 seconds, or ten minutes, is the upper bound on waiting for the containers.
            Alarm alarm = new Alarm(600);
            // run is called directly; it only schedules a Timer task and returns at once, so the
            // loop below can poll onAlarm.
            alarm.run();
            
            // wait for both containers to be initialized, at most until the alarm goes off
            while (!(resourceDependencyContainer.intialized() && resourceStateContainer.initialized())
                    && !alarm.onAlarm()) {
                try {
                    // The 10-second poll means tasks may be flagged up to ten seconds after both
                    // containers are ready.
                    Thread.sleep(10000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            // Runs whether the containers became ready or the alarm expired; in the second case,
            // tasks without stored dependencies are flagged disabled.
            initializeWorkflowTasks(workflowLoader);
        }
    }

    private void initializeWorkflowTasks(WorkflowLoader workflowLoader) {
       
        Workflow wf;
        
        for(Iterator iter = workflowLoader.getWorkflows(); iter.hasNext();) {
      
            wf = (Workflow) iter.next();
            setIsEMAdvisorEnabledFlagForTasks(wf);
        }
    }

    private void setIsEMAdvisorEnabledFlagForTasks(Workflow wf) {
        
        TaskImpl task;

        // Every task of the workflow is visited and each one is logged as enabled or disabled.
        log.info("\n Process  \"" + wf.getName() + "\" has following tasks enabled for EMA control:");
        
        for(Iterator iter = wf.getTasks(); iter.hasNext();) {
            // Tasks must be TaskImpl instances, because setIsEmAdvisorManaged is only reached
            // through that type.
            task = (TaskImpl) iter.next();
            String taskName                                 = task.getName();
            String processName                              = wf.getName();
            IActivityResourceDependencyContainer resourceDependencyContainer = ActivityResourceDependencyContainer.Instance();
            // The key must match the one the container builds, processId + "/" + activityId. For
            // example, workflow "P" with task "A" is managed only if the XML had Process id="P"
            // and Activity id="A".
            IActivityResourceDependency[] resourceDependency                 = 
                resourceDependencyContainer.getResourceDependenciesByProcessAndActivityName(processName+"/"+taskName);

            // A non-null result always holds at least one dependency, because the container
            // creates a set only when it adds to it.
            if(resourceDependency != null) {
                log.info("\n\t "+task.getName()+" = enabled");
                task.setIsEmAdvisorManaged(true);
            }
            else {
                log.info("\n\t "+task.getName()+" = disabled");
                task.setIsEmAdvisorManaged(false);
            }
        }
    }
}
