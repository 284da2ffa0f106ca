// Stand-in for the monitoring agent library's method type (info, action, action-info).
package COM.TIBCO.hawk.ami;

public final class AmiMethodType {
    private final String name;

    AmiMethodType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
