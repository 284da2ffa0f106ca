// Stand-in for the monitoring agent library's constants.
package COM.TIBCO.hawk.ami;

public interface AmiConstants {
    AmiMethodType METHOD_TYPE_INFO = new AmiMethodType("INFO");
    AmiMethodType METHOD_TYPE_ACTION = new AmiMethodType("ACTION");
    AmiMethodType METHOD_TYPE_ACTION_INFO = new AmiMethodType("ACTION_INFO");
}
