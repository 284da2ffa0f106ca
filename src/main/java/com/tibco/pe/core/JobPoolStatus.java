/*
 * Holds one engine's load snapshot (counts, rates, memory mode, config version, groups, neighbor
 * links and per-entry JCInfo data) and carries it over a bus through toMsg and fromMsg. Name
 * lookups and removals compare strings with ==, so every stored name must be interned: the
 * constructor, setName, fromMsg and intern() keep that rule, and callers must pass interned names
 * to hasNeighbor, hasGivingNeighbor, hasNeighborOf and the remove methods. Groups and neighborsOf
 * travel as comma-joined strings built by formStringFromArray and split back by parseToStrArray.
 * Neighbors and jcInfo travel as nested messages. None of the methods here build a zero-length
 * array; they leave null instead.
 */
package com.tibco.pe.core;

import com.tibco.share.bus.BusMsg;
import com.tibco.share.bus.BusMsgField;
import com.tibco.share.bus.BusTransport;
import com.tibco.share.bus.Messageable;
import com.tibco.share.util.Sort;
import com.tibco.share.util.SortJudge;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public final class JobPoolStatus implements Messageable {
    
    /**
     * Engine name returned by getName; it is interned when set through the constructor, setName or
     * fromMsg, and it becomes null when fromMsg reads a message without a name.
     */
    public String       source;
    public int          load;
    /** number of jobs created in this engine */
    public int          jobCnt;

    /**
     * These two are copied to and from the message as plain ints; no method here computes anything
     * from them.
     */
    public int          jphIn, jphOut;
    /** whether the engine is in low memory mode */
    public boolean      lowMemoryMode;
    /** 
     * Constraint on giving load to a set of base nodes.
     * 0 means no.
     */
    public int          givingToBase;
    /** versioning for engine configuration */
    public long         configVersion;
    /**
        The neighbors this engine shares load with.
     */
    public NeighborInfo[]    neighbors;
    /**
        The engines this engine is a neighbor of.
     */
    public String[]          neighborsOf;
    /**
        The groups this engine belongs to.
     */
    public String[]          groups;
    /**
     * Entries summed by jobCreationRate and jcJobProcRate, and reordered in place by
     * sortJCInfoByProcRate.
     */
    public JCInfo[]          jcInfo;

    public JobPoolStatus() {
    }
    
    /**
     * Interning lets this name match stored names by identity; a null name throws
     * NullPointerException here.
     */
    public JobPoolStatus(String name) {
        source = name.intern();
    }
    /* ****************************************************************************************************************
     *                                                 Accessors
     */
    public String getName() {
        return source;
    }
    
    /**
     * Interned for the same identity comparisons; a null name throws NullPointerException.
     */
    public void setName(String name) {
        source = name.intern();
    }
    
    /**
     * Both counts treat a null array as empty and return 0.
     */
    int neighborCnt() {
        if (null != neighbors) {
            return neighbors.length;
        }
        else {
            return 0;
        }
    }

    int neighborOfCnt() {
        if (null != neighborsOf) {
            return neighborsOf.length;
        }
        else {
            return 0;
        }
    }
    /**
     * True when neighborsOf holds fewer than cnt names, with null counting as none: for cnt 3 and
     * two names, 3-2=1 > 0 gives true; for cnt 0 or less the result is always false.
     */
    boolean neighborsOfLessThan(int cnt) {
        if (null != neighborsOf) {
            cnt -= neighborsOf.length;
        }
        return 0 < cnt;
    }
    /* ****************************************************************************************************************
     *                                                 Queries
     */
    boolean hasNeighbor(String name) {
        if (null != neighbors) {
            for (int i=neighbors.length-1; 0 <= i; --i) {
                // Identity comparison: an equal string that is not the interned instance is not
                // found.
                if (name == neighbors[i].getName()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The result comes from the first match found scanning from the end; a listed neighbor whose
     * givingTo is 0 or less gives false, as does an absent one.
     */
    boolean hasGivingNeighbor(String name) {
        if (null != neighbors) {
            for (int i=neighbors.length-1; 0 <= i; --i) {
                if (name == neighbors[i].getName()) {
                    return 0 < neighbors[i].givingTo;
                }
            }
        }
        return false;
    }

    boolean hasNeighborOf(String name) {
        if (null != neighborsOf) {
            for (int i=neighborsOf.length-1; 0 <= i; --i) {
                if (name == neighborsOf[i]) {
                    return true;
                }
            }
        }
        return false;
    }
    
    boolean hasJC(String jcName) {
        if (null != jcInfo) {
            // Unlike the other lookups, this one interns its argument itself, so any equal string
            // matches as long as the stored names are interned.
            jcName = jcName.intern();
            for (int i=jcInfo.length-1; 0 <= i; --i) {
                if (jcName == jcInfo[i].getName()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /* ****************************************************************************************************************
     *                                                 Utility
     */
    public void intern() {
        if (null != groups) {
            for (int i=groups.length-1; 0 <= i; --i) {
                groups[i] = groups[i].intern();
            }
        }
        if (null != neighborsOf) {
            for (int i=neighborsOf.length-1; 0 <= i; --i) {
                neighborsOf[i] = neighborsOf[i].intern();
            }
        }
    }

    public void list() {
        // Autoflushing writer, so each println reaches standard output at once; it is never
        // closed, since closing it would close System.out.
        PrintWriter pw = new PrintWriter(System.out, true);
        list(pw, "");
    }
    
    /**
     * Prints a brace-delimited dump, one indent level deeper for the nested entries; neighbors and
     * jcInfo print from last to first and rely on each entry's toString.
     */
    void list(PrintWriter pw, String indent) {
        final String subIndent = indent+"    ";
        pw.println("{");
        pw.println(subIndent+"name = "+getName());
        pw.println(subIndent+"jobCnt = "+jobCnt);
        pw.println(subIndent+"load = "+load);
        pw.println(subIndent+"jph in = "+jphIn);
        pw.println(subIndent+"jph out = "+jphOut);
        pw.println(subIndent+"low memory mode = "+lowMemoryMode);
        pw.println(subIndent+"givingToBase = "+givingToBase);
        pw.println(subIndent+"configVersion = "+configVersion);
        pw.println(subIndent+"groups = "+formStringFromArray(groups));
        pw.println(subIndent+"neighborsOf = "+formStringFromArray(neighborsOf));
        if (null == neighbors) {
            pw.println(subIndent+"neighbors = null");
        }
        else {
            String ssi = subIndent+"    ";
            pw.println(subIndent+"neighbors = {");
            for (int i=neighbors.length-1; 0 <= i; --i) {
                pw.println(ssi + neighbors[i]);
            }
            pw.println(subIndent+"}");
        }
        if (null == jcInfo) {
            pw.println(subIndent+"jcInfo = null");
        }
        else {
            String ssi = subIndent+"    ";
            pw.println(subIndent+"jcInfo = {");
            for (int i=jcInfo.length-1; 0 <= i; --i) {
                pw.println(ssi + jcInfo[i]);
            }
            pw.println(subIndent+"}");
        }
        pw.println(indent+"}");
    }
    
    /** Returns the aggregate job creation rate. */
    final int jobCreationRate() {
        // No entries gives a rate of 0, with no floor applied.
        if (null == jcInfo) {
            return 0;
        }
        int sum=0;
        for (int i=jcInfo.length-1; 0 <= i; --i) {
            sum += jcInfo[i].getRate();
        }
        // Floors the sum at one per entry: two entries with rates 0 and 1 sum to 1, which is
        // raised to 2; a zero-length array sums to 0 and stays 0.
        if (sum < jcInfo.length) {
            // at least one per job creator
            sum = jcInfo.length;
        }
        return sum;
    }

    /**
     * Plain int sum of each entry's job proc time rate, with no per-entry floor as in
     * jobCreationRate; 0 when jcInfo is null.
     */
    int jcJobProcRate() {
        if (null == jcInfo) {
            return 0;
        }
        else {
            int sum = 0;
            for (int i=jcInfo.length-1; 0 <= i; --i) {
                sum += jcInfo[i].getJobProcTimeRate();
            }
            return sum;
        }
    }

    /**
     * Ranks JCInfo entries by getJobProcTimeRate, lower first; comparing with < and > instead of
     * subtracting keeps far-apart rates from overflowing the result.
     */
    class JCRJudge implements SortJudge {
        /** Return -1 if o1 < o2 */
        @Override
        public int compare(Object obj1, Object obj2) {
            int r1=((JCInfo)obj1).getJobProcTimeRate();
            int r2=((JCInfo)obj2).getJobProcTimeRate();
            if (r1 < r2) {
                return -1;
            }else if (r1 > r2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Reorders jcInfo in place with JCRJudge; a null array is left alone.
     */
    void sortJCInfoByProcRate() {
        if (null != jcInfo) {
            Sort.sort(this.jcInfo, new JCRJudge());
        }
    }
    
    /**
     * Appends by copying into an array one longer, so each call copies every entry; an existing
     * neighbor of the same name is not checked for, so the same name can be listed twice.
     */
    void addNeighbor(String name, int giveTo) {
        if (null == neighbors) {
            neighbors = new NeighborInfo[1];
            neighbors[0] = new NeighborInfo(name, giveTo);
        }else {
            NeighborInfo[] old = neighbors;
            int cnt = neighbors.length;
            neighbors = new NeighborInfo[1+cnt];
            for (int i=0; i<cnt; ++i) {
                neighbors[i] = old[i];
            }
            neighbors[cnt] = new NeighborInfo(name, giveTo);
        }
    }
    void removeNeighbor(String name) {
        if (null == neighbors) {
            return;
        }
        int cnt = neighbors.length;
        // A sole matching entry is kept, so this method never shrinks the array to zero length and
        // the last neighbor stays listed.
        if (1 == cnt) {
            if (name == neighbors[0].getName()) {
                return;
            }
        }
        int i=0;
        for (; i<cnt; ++i) {
            // Only the first match is removed: entries before i are copied as they are and later
            // ones shift down by one, so [a,b,c] with b (i=1) gives [a,c].
            if (neighbors[i].getName() == name) {
                NeighborInfo[] old = neighbors;
                --cnt;
                neighbors = new NeighborInfo[cnt];
                int j=0;
                for(; j<i; ++j) {
                    neighbors[j] = old[j];
                }
                for(; j<cnt; ++j) {
                    neighbors[j] = old[j+1];
                }
                break;
            }
        }
    }

    void removeNeighborOf(String name) {
        if (null == neighborsOf) {
            return;
        }
        int cnt = neighborsOf.length;
        // Same rule as in removeNeighbor: a single matching name is not removed.
        if (1 == cnt) {
            if (name == neighborsOf[0]) {
                return;
            }
        }
        int i=0;
        for (; i<cnt; ++i) {
            if (name == neighborsOf[i]) {
                String[] old = neighborsOf;
                --cnt;
                neighborsOf = new String[cnt];
                int j=0;
                for(; j<i; ++j) {
                    neighborsOf[j] = old[j];
                }
                for(; j<cnt; ++j) {
                    neighborsOf[j] = old[j+1];
                }
                break;
            }
        }
    }
    /* ****************************************************************************************************************
     *                                                 Message Interface
     */
    @Override
    public BusMsg toMsg(BusTransport xport)
    throws Exception {
        BusMsg msg = xport.newBusMsg();
        final String name = getName();
        // always add the class name
        msg.add("#class", getClass().getName(), 0);
        // A null name is left out of the message; fromMsg then reads it back as a null source.
        if (null != name) {
            msg.add("name", name);
        }
        msg.add("jobCnt", jobCnt);
        msg.add("load", load);
        msg.add("jphIn", jphIn);
        msg.add("jphOut", jphOut);
        msg.add("lowMemoryMode", lowMemoryMode);
        msg.add("givingToBase", givingToBase);
        msg.add("configVersion", configVersion);

        // Each array goes as one comma-joined string, so a name that contains a comma comes back
        // as two names.
        if (null != groups) {
            msg.add("groups", formStringFromArray(groups));
        }
        if (null != neighborsOf) {
            msg.add("neighborsOf", formStringFromArray(neighborsOf));
        }
        if (null != neighbors) {
            BusMsg imsg = xport.newBusMsg();
            // Entries are added from last to first, while fromMsg fills its arrays by field index
            // starting at 0.
            for (int i=neighbors.length-1; 0 <= i; --i) {
                NeighborInfo info = neighbors[i];
                BusMsg m = xport.newBusMsg();
                m.add("name", info.getName());
                m.add("givingTo", info.givingTo);
                // Every entry uses the same field name info, which is why fromMsg walks them by
                // index instead of by name.
                imsg.add("info", m);
            }
            msg.add("neighbors", imsg);
        }
        if (null != jcInfo) {
            BusMsg imsg = xport.newBusMsg();
            for (int i=jcInfo.length-1; 0 <= i; --i) {
                JCInfo info = jcInfo[i];
                BusMsg m = xport.newBusMsg();
                m.add("name", info.getName());
                m.add("activeTime", info.activeTime);
                m.add("jobCnt", info.jobCnt);
                m.add("jobsCompleted", info.jobsCompleted);
                m.add("jobProcTime", info.jobProcTime);
                imsg.add("info", m);
            }
            msg.add("jcInfo", imsg);
        }
        
        return msg;
    }


    @Override
    public void fromMsg(BusMsg msg)
    throws Exception {
        // A missing name gives a null source; otherwise the name is interned.
        String name = msg.getAsString("name", 0, null);
        source = (null == name) ? null : name.intern();
        jobCnt = msg.getAsInt("jobCnt", 0);
        load = msg.getAsInt("load", 0);
        jphIn = msg.getAsInt("jphIn", 0);
        jphOut = msg.getAsInt("jphOut", 0);
        lowMemoryMode = msg.getAsBoolean("lowMemoryMode", 0);
        givingToBase = msg.getAsInt("givingToBase", 0);
        configVersion = msg.getAsLong("configVersion", 0);
        // Unlike neighbors and jcInfo, these two are always overwritten and become null when the
        // field is absent or holds no tokens.
        groups = parseToStrArray(msg.getAsString("groups", 0, null));
        neighborsOf = parseToStrArray(msg.getAsString("neighborsOf", 0, null));
        BusMsg subMsg = (BusMsg)msg.get("neighbors");
        // An absent neighbors field keeps the current array; a present but empty one clears it to
        // null.
        if (null != subMsg) {
            int cnt = subMsg.getNumFields();
            if (0 < cnt) {
                this.neighbors = new NeighborInfo[cnt];
                for (int i=0; i<cnt; ++i) {
                    BusMsgField f = subMsg.getFieldByIndex(i);
                    BusMsg fMsg = (BusMsg)f.data;
                    // A missing entry name becomes the interned empty string; interning here is
                    // what lets hasNeighbor and removeNeighbor match by identity.
                    String iName = (fMsg.getAsString("name",0,"")).intern();
                    this.neighbors[i] = new NeighborInfo(iName, fMsg.getAsInt("givingTo", 0, 0));
                }
            }
            else {
                this.neighbors = null;
            }
        }
        subMsg = (BusMsg)msg.get("jcInfo");
        // An absent or empty jcInfo field keeps the current array, whereas an empty neighbors
        // field clears that array.
        if (null != subMsg) {
            int cnt = subMsg.getNumFields();
            if (0 < cnt) {
                this.jcInfo = new JCInfo[cnt];
                for (int i=0; i<cnt; ++i) {
                    BusMsgField f = subMsg.getFieldByIndex(i);
                    BusMsg fMsg = (BusMsg)f.data;
                    String iName = fMsg.getAsString("name",0,"").intern();
                    this.jcInfo[i] = new JCInfo(
                            iName, fMsg.getAsInt("activeTime", 0, 0),
                            fMsg.getAsInt("jobCnt", 0, 0), 
                            fMsg.getAsInt("jobsCompleted", 0, 0),
                            fMsg.getAsLong("jobProcTime", 0, 0L));
                }
            }
        }
        // Interns the group and neighborsOf tokens parsed above.
        intern();
    }

    /* ****************************************************************************************************************
     *                                                 Static Utility
     */
    public static final String[] parseToStrArray(String msgStr) {
        return parseToStrArray(msgStr, ",");
    }

    /**
     * StringTokenizer treats each character of delim as a separator and skips empty tokens, so
     * "a,,b" gives [a, b] and ",," gives no tokens and therefore null. Null or empty input also
     * gives null. Tokens are neither trimmed nor interned.
     */
    public static final String[] parseToStrArray(String msgStr, String delim) {
        String[] sa = null;
        if ((null != msgStr) && (0 != msgStr.length())) {
            StringTokenizer toker = new StringTokenizer(msgStr, delim);
            int cnt = toker.countTokens();
            if (0 == cnt) {
                sa = null;
            }else {
                sa = new String[cnt];
                for (int i=0; i<cnt; ++i) {
                    sa[i] = toker.nextToken();
                }
            }
        }
        return sa;
    }

    /**
     * Joins with commas so that parseToStrArray can split the result again; null gives null, a
     * zero-length array gives the empty string, and a null element is written as "null".
     */
    public static final String formStringFromArray(String[] a) {
        if (null == a) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        int cnt = a.length;
        for (int i=0; i<cnt; ++i) {
            if (0 < i) {
                buf.append(',');
            }
            buf.append(a[i]);
        }
        return new String(buf);
    }
}
