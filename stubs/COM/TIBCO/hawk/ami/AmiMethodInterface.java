// Stand-in for the monitoring agent library's method interface: what a session offers and invokes.
package COM.TIBCO.hawk.ami;

public interface AmiMethodInterface {
    String getName();

    String getHelp();

    AmiMethodType getType();

    AmiParameterList getArguments();

    AmiParameterList getReturns();

    String[] getIndexName();

    AmiParameterList onInvoke(AmiParameterList arguments) throws Exception;

    AmiSession getSession();

    void setSession(AmiSession session);
}
