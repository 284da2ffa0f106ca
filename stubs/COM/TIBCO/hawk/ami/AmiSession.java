// Stand-in for the monitoring agent library's session. The monitoring agent is a host program that
// can't be had here: the session keeps the methods added to it; announce and stop reach no agent.
package COM.TIBCO.hawk.ami;

import java.util.LinkedHashMap;
import java.util.Map;

public class AmiSession {
    private final Map methods = new LinkedHashMap();

    public AmiSession(Object transport, Object queue, String name, String displayName, String help) {
    }

    public synchronized void addMethod(AmiMethodInterface method) {
        methods.put(method.getName(), method);
        method.setSession(this);
    }

    public synchronized AmiMethodInterface getMethod(String methodName) {
        return (AmiMethodInterface) methods.get(methodName);
    }

    public void announce() {
    }

    public synchronized void stop() throws AmiException {
        methods.clear();
    }
}
