// Stand-in for the outside adapter kit's trace role (errorRole, warnRole, infoRole, debugRole...).
package com.tibco.sdk.tools;

public class MRole {

    private final String roleName;

    MRole(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    /** The role as a trace line shows it: "infoRole" gives "Info". */
    String getText() {
        String t = roleName.endsWith("Role") ? roleName.substring(0, roleName.length() - 4) : roleName;
        return t.isEmpty() ? t : Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }
}
