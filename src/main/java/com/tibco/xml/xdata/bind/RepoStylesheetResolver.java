/*
 * Keeps an index of stylesheet bindings by URI and of template signature reports by template name,
 * fed by object provider events. The provider listener and changed either drop index entries or
 * queue URIs in a pending set. Each public lookup first calls update, which loads every pending
 * URI through the provider, builds a StylesheetReport and records its templates. One resolver per
 * provider is cached as a session object, and it is created right after stylesheet factories are
 * registered for the xslt and xsl suffixes. The maps and the pending set are only touched while
 * the instance lock is held.
 */
package com.tibco.xml.xdata.bind;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectEvent;
import com.tibco.objectrepo.object.ObjectFactory;
import com.tibco.objectrepo.object.ObjectListener;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.xdata.xpath.type.XType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class RepoStylesheetResolver
  implements StylesheetResolver {
    private ObjectProvider mProvider;
    /**
     * URIs waiting to be indexed. As a set, a URI queued twice before a lookup is loaded only
     * once.
     */
    private HashSet m_needsToBeIndexed = new HashSet();
    private RepoAgent mAgent;
    /**
     * Keyed by the exact URI string from the event or from changed, so lookups must use the same
     * string.
     */
    private HashMap m_stylesheetInfoByURI = new HashMap();
    /**
     * Maps a template name to an ArrayList of TemplateInfo, since several stylesheets may define
     * the same name. A list is removed once it becomes empty.
     */
    private HashMap mTemplatesByName = new HashMap();

    private static class TemplateInfo {
        public TemplateSignatureReport mSignature;
        public String mName;

        public TemplateInfo(String templateName, TemplateSignatureReport signature) {
            this.mSignature = signature;
            this.mName = templateName;
        }
    }

    private static class StylesheetInfo {
        public TemplateInfo[] mTemplateInfo;
        public StylesheetBinding m_stylesheetBinding;

        public StylesheetInfo(StylesheetBinding sb, TemplateInfo[] rep) {
            this.m_stylesheetBinding = sb;
            this.mTemplateInfo = rep;
        }
    }

    /**
     * On the first call the factories are registered before the resolver is built, so add can
     * later fetch Binding objects for both suffixes. A NotAllowedException is only printed, and
     * creation continues.
     */
    public static StylesheetResolver getInstance(RepoAgent ra) {
        ObjectProvider op = ra.getObjectProvider();
        StylesheetResolver sr =
                (StylesheetResolver) op.getSessionObject("stylesheetResolver");
        if (sr == null) {
            ObjectFactory f = new StylesheetObjectFactory();
            try {
                op.registerFactory("xslt", Binding.class.getName(), f, false);
                op.registerFactory("xsl", Binding.class.getName(), f, false);
            }
            catch (NotAllowedException e) {
                e.printStackTrace();
            }

            sr = new RepoStylesheetResolver(ra);
            op.setSessionObject("stylesheetResolver", sr);
        }
        return sr;
    }

    public static void changed(RepoAgent ra, String url) {
        // The cast relies on the stored session object having been created by getInstance.
        RepoStylesheetResolver rsr = (RepoStylesheetResolver) getInstance(ra);
        rsr.changed(url);
    }

    private RepoStylesheetResolver(RepoAgent ra) {
        this.mAgent = ra;

        this.mProvider = ra.getObjectProvider();
        // The anonymous listener forwards every provider event to processEvent on this instance.
        this.mProvider.addListener(new ObjectListener() {
            public void event(ObjectEvent event) {
                RepoStylesheetResolver.this.processEvent(event);
            }
        });
        scan();
    }

    /**
     * The old entry is dropped at once, but the new content is only read on the next lookup.
     */
    private void changed(String url) {
        remove(url);
        addToNeedsToBeIndex(url);
    }

    private synchronized void scan() {
        scanSuffix("xslt");
        scanSuffix("xsl");
    }

    // Nothing is indexed up front; stylesheets are indexed lazily from provider events.
    private void scanSuffix(String suffix) {
    }

    /**
     * Type 2 drops the URI. Type 1 queues it. Type 4 drops getOldURI and queues getURI. Any other
     * type only reaches the print check or does nothing.
     */
    private void processEvent(ObjectEvent event) {
        int ot = event.getType();
        if (ot == 5) {
            System.out.println("XSLT object property changed detected!!!!!!!!! Do something about it");
        }
        if (ot == 2) {
            remove(event.getURI());
        }
        if (ot == 1) {
            addToNeedsToBeIndex(event.getURI());
        }
        if (ot == 4) {
            remove(event.getOldURI());
            addToNeedsToBeIndex(event.getURI());
        }
    }

    private String getVFileURIFromObjectProviderEventURI(String uri) {
        VFileFactory vff = null;

        try {
            vff = this.mProvider.getVFileFactoryForURI(uri);
        }
        catch (NotAllowedException nae) {
            nae.printStackTrace(System.err);
            return uri;
        }
        return vff.getURI() + "/" + uri;
    }

    /**
     * An unknown URI is a no-op. Otherwise each of the stylesheet's templates is taken out of its
     * name list too, so the two maps stay consistent.
     */
    private synchronized void remove(String uri) {
        StylesheetInfo si =
                (StylesheetInfo) this.m_stylesheetInfoByURI.get(uri);
        if (si == null) {
            return;
        }
        this.m_stylesheetInfoByURI.remove(uri);
        for (int i = 0; i < si.mTemplateInfo.length; i++) {
            removeTemplate(si.mTemplateInfo[i]);
        }
    }

    /**
     * Returns null when the location was never indexed or when loading it failed.
     */
    public synchronized StylesheetBinding getStylesheetByLocation(String location) {
        update();
        StylesheetInfo info = (StylesheetInfo) this.m_stylesheetInfoByURI.get(
                location);
        if (info != null) {
            return info.m_stylesheetBinding;
        }
        return null;
    }

    public synchronized TemplateBinding getTemplateByMatch(XType match,
            ExpandedName mode) {
        update();
        return null;
    }

    /**
     * Only the local name is used as the key, so the namespace is ignored. If two stylesheets
     * define template x, the one added first is returned until it is removed.
     */
    public synchronized TemplateSignatureReport getTemplateByName(ExpandedName name) {
        update();
        ArrayList ti =
                (ArrayList) this.mTemplatesByName.get(name.getLocalName());
        if ((ti != null) && (ti.size() > 0)) {
            return ((TemplateInfo) ti.get(0)).mSignature;
        }
        return null;
    }

    /**
     * The set is cleared after the loop, not during iteration. A URI whose load throws is
     * therefore not retried until it is queued again.
     */
    private synchronized void update() {
        Iterator iter = this.m_needsToBeIndexed.iterator();
        while (iter.hasNext()) {
            String uri = (String) iter.next();
            add(uri);
        }
        this.m_needsToBeIndexed.clear();
    }

    private void add(String uri) {
        try {
            // A null object adds nothing, leaving the URI unindexed. A non-stylesheet binding
            // fails the cast and is handled by the catch below.
            Binding b = (Binding) this.mProvider.getObject(uri, Binding.class, false);
            if (b != null) {
                StylesheetBinding sb = (StylesheetBinding) b;

                StylesheetContext sc = new StylesheetContext(this.mAgent.getSmNamespaceProvider(),
                        this.mAgent.getFunctionResolver(), null);

                StylesheetReport sr = StylesheetReport.create(sb, sc,
                        new TemplateReportFormulaCache(),
                        new TemplateReportArguments(), true);
                TemplateSignatureReport[] reps = sr.getTemplateSignatureReports();
                TemplateInfo[] ti = new TemplateInfo[reps.length];
                // Each template is put in the name index as soon as its info is built, before the
                // stylesheet entry is stored.
                for (int i = 0; i < reps.length; i++) {
                    TemplateSignatureReport tsr = reps[i];
                    ti[i] = new TemplateInfo(tsr.getTemplate().getTemplateName(),
                            tsr);
                    addTemplate(ti[i]);
                }
                StylesheetInfo si = new StylesheetInfo(sb, ti);

                this.m_stylesheetInfoByURI.put(uri, si);
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Templates with a null name were never indexed, so they are skipped. TemplateInfo has no
     * equals override, so the list removal matches this exact object.
     */
    private void removeTemplate(TemplateInfo ti) {
        String tn = ti.mName;
        if (tn != null) {
            ArrayList al = (ArrayList) this.mTemplatesByName.get(tn);
            if (al == null) {
                return;
            }
            al.remove(ti);
            if (al.size() == 0) {
                this.mTemplatesByName.remove(tn);
            }
        }
    }

    /**
     * Appends to the end of the list, which is why getTemplateByName favours earlier additions.
     */
    private void addTemplate(TemplateInfo ti) {
        String tn = ti.mName;
        if (tn != null) {
            ArrayList al = (ArrayList) this.mTemplatesByName.get(tn);
            if (al == null) {
                al = new ArrayList();
                this.mTemplatesByName.put(tn, al);
            }
            al.add(ti);
        }
    }

    /**
     * Locks like the synchronized methods, so queuing from listener threads cannot overlap with
     * update iterating the set.
     */
    private void addToNeedsToBeIndex(String uri) {
        synchronized (this) {
            this.m_needsToBeIndexed.add(uri);
        }
    }
}
