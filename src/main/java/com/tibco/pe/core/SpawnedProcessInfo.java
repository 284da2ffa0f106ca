/*
 * Holds the definition name and the process name of a spawned process, which are set in the
 * constructor and read back through getters. For example, definition "A" and process "B" print as
 * "SpawnedProcessInfo {processDef=A, process=B}".
 */
package com.tibco.pe.core;

public class SpawnedProcessInfo {

    private String processDefName;

    private String processName;

    public SpawnedProcessInfo(String spawnedProcessDefName, String spawnedProcessName) {
        processDefName = spawnedProcessDefName;
        processName = spawnedProcessName;
    }

    /**
     * @return Returns the processDefName.
     */
    public String getProcessDefName() {
        return processDefName;
    }

    /**
     * @return Returns the processName.
     */
    public String getProcessName() {
        return processName;
    }

    @Override
    public String toString() {
        return "SpawnedProcessInfo {processDef=" + processDefName  
                + ", process=" + processName + "}";
    }
    
}
