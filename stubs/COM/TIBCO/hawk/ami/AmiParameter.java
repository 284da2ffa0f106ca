// Stand-in for the monitoring agent library's parameter: a name, a help text and a typed value.
package COM.TIBCO.hawk.ami;

public class AmiParameter {
    private final String name;
    private final String help;
    private final Object value;

    public AmiParameter(String name, String help, Object value) {
        this.name = name;
        this.help = help;
        this.value = value;
    }

    public AmiParameter(String name, Object value) {
        this(name, null, value);
    }

    public String getName() {
        return name;
    }

    public String getHelp() {
        return help;
    }

    public Object getValue() {
        return value;
    }

    /** The choices an agent's console would offer; there is no console here. */
    public void setLegalChoices(Object[] choices) {
    }
}
