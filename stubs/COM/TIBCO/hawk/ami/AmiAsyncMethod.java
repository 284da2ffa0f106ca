// Stand-in for the monitoring agent library's asynchronous method. The agent is a host program that
// can't be had: data reported with onData reaches no agent.
package COM.TIBCO.hawk.ami;

public abstract class AmiAsyncMethod extends AmiMethod {
    public AmiAsyncMethod(String name, String help, AmiMethodType type) {
        super(name, help, type);
    }

    public AmiAsyncMethod(String name, String help, AmiMethodType type, int latency) {
        super(name, help, type);
    }

    public AmiAsyncMethod(String name, String help, AmiMethodType type, int latency, String indexName) {
        super(name, help, type, indexName);
    }

    public AmiAsyncMethod(String name, String help, AmiMethodType type, int latency, String[] indexNames) {
        super(name, help, type, indexNames);
    }

    public AmiAsyncMethod(String name, String help, AmiMethodType type, String indexName) {
        super(name, help, type, indexName);
    }

    public AmiAsyncMethod(String name, String help, AmiMethodType type, String[] indexNames) {
        super(name, help, type, indexNames);
    }

    /** Reports new data to the agent; there is no agent here to deliver it to. */
    public void onData() throws AmiException {
    }
}
