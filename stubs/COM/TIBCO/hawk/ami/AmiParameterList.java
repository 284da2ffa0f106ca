// Stand-in for the monitoring agent library's parameter list.
package COM.TIBCO.hawk.ami;

import java.util.Vector;

public class AmiParameterList extends Vector {
    public AmiParameter getParameter(int index) {
        return (AmiParameter) get(index);
    }
}
