/*
 * Finds the transition report between two activities given as slash-separated paths. It looks for
 * the deepest group that contains both and asks that group's report for the transition between
 * their direct children in it. It also sorts transition definitions into a fixed order by kind of
 * condition and then by target.
 */
package com.tibco.pe.model;

import com.tibco.util.StringUtilities;

import java.util.Arrays;
import java.util.Comparator;

public class ProcessReportTransitionSupport {

    /**
     * Example: from G/H/a to G/b, the common group is G, the ancestors directly inside G are G/H
     * and G/b, their names relative to G are H and b, and G's group report is asked for the
     * transition from H to b. An empty common group uses report itself, and null is returned when
     * the group has no group report.
     */
    public static TransitionReport getCommonTransition(ProcessReport report, String fromActivity, String toActivity) {
        String g = getGreatestCommonGroup(fromActivity, toActivity);
        
        String ag1 = getInGroup(g, fromActivity);
        String ag2 = getInGroup(g, toActivity);
        String gr1 = getGroupRelative(g, ag1);
        String gr2 = getGroupRelative(g, ag2);
        
        ProcessReport rep = null;
        
        if (g.length() == 0) {
            rep = report;
        } else {
            ActivityReport arep = report.getActivity(g);
            rep = arep.getGroupReport();
        }
        
        if (rep == null) {
            return null;
        }

        return rep.getTransition(gr1, gr2);
    }
    
    /*
     * The group must be a parent of activity1
     * group= "foo"
     * activity1="foo/bar"
     * returns "foo/bar"
     */
    private static String getInGroup(String group, String activity1) {
    	String[] a1 = StringUtilities.split(activity1, "/");
        String[] ag = StringUtilities.split(group, "/");

        StringBuffer sb = new StringBuffer();
        // Keeps one more segment than the group has, which gives the ancestor of activity1 that
        // sits directly inside the group.
        for (int i=0; i<Math.min(a1.length, ag.length + 1); i++) {
            if ( sb.length() > 0) {
                sb.append("/");
            }
            sb.append(a1[i]);
        }
        return sb.toString();
    }
    
    /*
     * The group must be a parent of activity1
     * group= "foo"
     * activity1="foo/bar"
     * returns "bar"
     */
    private static String getGroupRelative(String group, String activity1) {
    	String[] a1 = StringUtilities.split(activity1, "/");
        String[] ag =  StringUtilities.split(group, "/");

        StringBuffer sb = new StringBuffer();
        // Skips as many leading segments as the group has and joins the rest.
        for (int i=ag.length; i<a1.length; i++) {
            if ( sb.length() > 0) {
                sb.append("/");
            }
            sb.append(a1[i]);
        }
        return sb.toString();
    }
    
    /**
     * Gets the deepest group that contains both the named activities.  
     * 
     * @param activity1
     * @param activity2
     * @return
     */
    private static String getGreatestCommonGroup(String activity1, String activity2) {
    	String[] a1 = StringUtilities.split(activity1, "/");
        String[] a2 = StringUtilities.split(activity2, "/");

        StringBuffer sb = new StringBuffer();
        // Stops at the first segment that differs, so only a common prefix of whole segments is
        // kept; G/H/a and G/b give G.
        for (int i=0; i<Math.min(a1.length, a2.length); i++) {
            if ( a1[i].equals(a2[i])) {
                if ( i>0)
                {
                    sb.append("/");
                }
                sb.append(a1[i]);
            } else {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Sorts the array in place: transitions with no expression come first, then XPath conditions,
     * then ##OTHERWISE, then ##ERROR, and within each kind they are ordered by target activity
     * name. Example: ##ERROR to x, a condition to z, no expression to y and ##OTHERWISE to w sort
     * as y, z, w, x.
     */
    public static void sortTransitions( TransitionDefinition[] trans) {
        Arrays.sort( trans, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TransitionDefinition td1 = (TransitionDefinition) o1;
                TransitionDefinition td2 = (TransitionDefinition) o2;

                if (td1.getExpression() == null ) {
                    if ( td2.getExpression() == null) {
                        return compareByName(td1, td2);
                    } else {
                        return -1;
                    }
                } else {
                    if (td2.getExpression()==null){
                        return 1;
                    }

                    boolean t1OW  = td1.getExpression().equals("##OTHERWISE");
                    boolean t1ERR = td1.getExpression().equals("##ERROR");
                    boolean t1XPath = !(t1OW || t1ERR);

                    boolean t2OW = td2.getExpression().equals("##OTHERWISE");
                    boolean t2ERR = td2.getExpression().equals("##ERROR");
                    boolean t2XPath = !(t2OW || t2ERR);

                    if (t1XPath) {
                        if (t2XPath) {
                            return compareByName(td1, td2);
                        } else {
                            return -1;
                        }
                    } else if (t2XPath) {
                        return 1;
                    } else if (t1OW) {
                        if ( t2OW) {
                            return compareByName(td1, td2);
                        } else {
                            return -1;
                        }
                    } else if ( t2OW) {
                        return 1;
                    } else {
                        return compareByName(td1, td2);
                    }
                }
            }

            public int compareByName(TransitionDefinition td1, TransitionDefinition td2){
                // Compares target activity names with String.compareTo, so the order is
                // case-sensitive.
                return td1.getToActivity().compareTo( td2.getToActivity());
            }
        } );
    }

}
