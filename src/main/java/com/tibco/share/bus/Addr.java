package com.tibco.share.bus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Address for bus subscriptions and publications.
 * Bus addresses have two attributes:
 * - the transport key is a name for a transport multiplexer
 * - the subject is used to route within a multiplexed transport
 * @see BusTransport
 */

public final class Addr implements Serializable
{
    
    /**
     * Transport instance that should deliver a message for this address.
     * When null, Bus.defaultTransport is assumed for matching and comparison.
     */
    protected BusTransport transport;

    /**
     * Optional, and null unless it is set. It is carried through serialization with the address.
     */
    protected BusContract contract = null;
    
    /**
     * Create an invalid instance.
     * Call the appropriate setXXX() methods before using an
     * instance created with this method.
     */
    public Addr() {
    }

    /**
     * Canonical text form of bus address is "<code>transport-key:subject</code>".
     */
    public Addr(String addr) throws Exception {
        setSubject(addr);
    }
    /**
     * Resolves the transport key (an empty key counts as none) and sets the subject.
     */
    public Addr(String transportKey, String subj) throws Exception {
        // An empty key counts as no key. A non-empty key is interned before the transport is
        // looked up.
        if (null != transportKey) {
            if (0 == transportKey.length()) transportKey = null;
            else transportKey = transportKey.intern();
        }
        transport = Bus.getTransport(transportKey);
        setSubject(subj);
    }
    /**
     * Construct an Addr with existing transport instance compatible with the
     * specified sub-subject.
     */
    public Addr(Addr addr, String subj) throws Exception {
        transport = addr.transport;
        setSubject(subj);
    }
    /**
     * For use by transport writers: takes a transport instance directly
     * instead of resolving a key through Bus.getTransport().
     */
    public Addr(BusTransport transport, String subj) {
        this.transport = transport;
        try {
            setSubject(subj);
        } catch (Exception e) {
            int i = subj.indexOf(':');
            if (0 <= i) {
                subject = subj.substring(i + 1);
            } else subject = subj;
        }
    }

    public boolean isValid() {
        return (null != subject);
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Splits on the first ':'. For example, "rv:a.b" sets the subject to "a.b" and replaces the
     * transport with the one for "rv". With a leading ':' the colon is dropped and the transport
     * is left unchanged. Without a ':' the text is taken as it is.
     */
    public void setSubject(String subject) throws Exception {
        if (null == subject) {
            this.subject = null;
        } else {
            int i = subject.indexOf(':');
            if (0 == i) {
                this.subject = subject.substring(1);
            } else if (0 <= i) {
                this.subject = subject.substring(i + 1);
                String name = subject.substring(0, i).intern();
                transport = Bus.getTransport(name);
            } else {
                this.subject = subject;
            }
        }
    }
    
    public String getTransportKey() {
        if (null == transport) return null;
        else return transport.key;
    }
    
    public BusTransport getTransport() {
        return transport;
    }

    public BusContract getContract() {
        return contract;
    }

    public void setContract(BusContract contract) {
        this.contract = contract;
    }

    /**
     * A null transport counts as equal to Bus.defaultTransport. A cast or null failure yields
     * false, so a null subject equals only another null subject.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Addr oa = (Addr)obj;
            return ((oa.subject == subject ||oa.subject.equals(subject))
            && (oa.transport == transport ||
                    (null == transport && Bus.defaultTransport == oa.transport) ||
                    (null == oa.transport && Bus.defaultTransport == transport)));
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (null == subject) ? 0 : subject.hashCode();
    }
    
    /**
     * @return TRUE is the subject of this Addr matches the pattern subject
     * passed in as an argument.  If both Addr instances do not have the same
     * BusTransport instance, return FALSE.
     * Matching works like this:
     * - If this Addr contains a subject that literally matches the pattern
     *   Addr, true is returned.
     * - If the pattern Addr ends in a '>', returns true if this Addr contains
     *   a subject that begins with the same prefix as the pattern Addr.  This
     *   includes pattern Addr instances that have a '>' right at the beginning.
     * - If the pattern Addr contains one or more '*', those characters substitute
     *   for any word in the same position in the same order in this Addr.
     */
    public boolean match(Addr pattern) {
        BusTransport t1 = (null == this.transport) ? Bus.defaultTransport : this.transport;
        BusTransport t2 = (null == pattern.transport) ? Bus.defaultTransport : pattern.transport;
        if (t1 != t2) return false;
        int r = 0, p = 0;
        int rl = subject.length(), pl = pattern.subject.length();
        boolean wild = false;
        char rc, pc;
        while (r < rl && p < pl) {
            rc = subject.charAt(r);
            if (wild) {
                if ('.' == rc) {
                    // end of the wildcard word: step past '*' and match the '.' itself
                    wild = false;
                    p++;
                    continue;
                }
            } else {
                pc = pattern.subject.charAt(p);
                // A '>' matches the rest regardless of what follows it. It is only reached while
                // subject characters remain, so "a." does not match "a.>".
                if ('>' == pc) return true;
                if ('*' == pc) {
                    wild = true;
                } else if (rc == pc) {
                    p++;
                } else return false;
            }
            r++;
        }
        // Consumes a trailing '*' when the subject ends inside the wildcard word. For example,
        // "a.b" against "a.*" ends with p equal to pl.
        if (wild) p++;
        return (r == rl && p == pl);
    }

    /**
     * Canonical externalized string form is
     * "<code>transport-key:subject</code>".
     */
    @Override
    public String toString() {
        // Without a transport, only the bare subject is returned, with no "key:" prefix.
        if (null == transport) {
            return subject;
        } else {
            return transport.key + ':' + subject;
        }
    }

    private static final long serialVersionUID = -6549834926174573310L;
    /**
     * Address can be specified by a simple string subject.
     */
    private String subject;
    
    /**
     * Reads the fields in the order writeObject writes them: key, subject, then contract. An empty
     * key or an unknown transport leaves transport null, and an unreadable contract becomes null.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        if (null != name) {
            if (0 == name.length()) name = null;
            else name = name.intern();
        }
        try {
        transport = Bus.getTransport(name);
        } catch (Exception e) {
            transport = null;
        }
        subject = (String)in.readObject();

        try {
            contract = (BusContract)in.readObject();
        } catch (Exception e) {
            contract = null;
        }
    }
    
    private void writeObject(ObjectOutputStream out)
        throws IOException {
        // Writes the transport key rather than the transport itself, so readObject can resolve the
        // transport again through Bus.getTransport.
        out.writeObject(getTransportKey());
        out.writeObject(subject);
        out.writeObject(contract);
    }
}
