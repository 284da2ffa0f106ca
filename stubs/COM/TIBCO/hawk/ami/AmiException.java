// Stand-in for the monitoring agent library's exception: a message and the error code the agent would report.
package COM.TIBCO.hawk.ami;

public class AmiException extends Exception {
    public AmiException(int code, String message) {
        super(message);
    }
}
