// Stand-in for the monitoring agent library's synchronous method: name, help, type, index names.
package COM.TIBCO.hawk.ami;

public abstract class AmiMethod implements AmiMethodInterface {
    private final String name;
    private final String help;
    private final AmiMethodType type;
    private final String[] indexNames;
    private AmiSession session;

    public AmiMethod(String name, String help, AmiMethodType type) {
        this(name, help, type, (String[]) null);
    }

    public AmiMethod(String name, String help, AmiMethodType type, int timeout) {
        this(name, help, type);
    }

    public AmiMethod(String name, String help, AmiMethodType type, String indexName) {
        this(name, help, type, new String[] {indexName});
    }

    public AmiMethod(String name, String help, AmiMethodType type, String[] indexNames) {
        this.name = name;
        this.help = help;
        this.type = type;
        this.indexNames = indexNames;
    }

    public String getName() {
        return name;
    }

    public String getHelp() {
        return help;
    }

    public AmiMethodType getType() {
        return type;
    }

    public String[] getIndexName() {
        return indexNames;
    }

    public AmiSession getSession() {
        return session;
    }

    public void setSession(AmiSession session) {
        this.session = session;
    }
}
