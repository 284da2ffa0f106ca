/*
 * Serves XSLT stylesheet data models by key from a lazily built map, paired with a template
 * resolver that points back at this cache. Lookups and iteration build the map first if it is
 * absent. Both change notifications call reset. Reset drops the map and resets the resolver, so
 * the next lookup rebuilds the map.
 */
package com.tibco.pe.xslt;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.xdata.XsltStylesheetProvider;
import com.tibco.xml.xdata.xpath.XsltStylesheetDataModel;
import com.tibco.xml.xdata.xpath.XsltTemplateResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XsltStylesheetCache implements XsltStylesheetProvider {
    protected RepoAgent mRepoAgent;
    protected XsltTemplateResolver mTemplates;
    protected Map mStylesheets;

    public XsltStylesheetCache(RepoAgent repoAgent) {
        mRepoAgent = repoAgent;
        mTemplates = new XsltTemplateResolver();
        // Registers this cache with the resolver so the resolver can reach stylesheets through it.
        mTemplates.setXsltTemplateCache(this);
    }

    public final RepoAgent getRepoAgent() {
        return mRepoAgent;
    }
    
    private void scanRepo() throws Exception {
		String[] children = null;
		
		if(children != null) {
			for(int i = 0;i < children.length;++i) {
				scanRepo("/"+children[i]);
			}
		}
	}

	private void scanRepo(String baseKey) throws Exception {
		throw new RuntimeException();
    }
    
    public void notifyResourceChanged(String key) {
        // Any change discards the whole map, whatever the key.
        reset();
    }
    
    public void notifyResourceMoved(String oldKey, String newServer) {
        reset();
    }
    
    public void reset() {
        mStylesheets = null;
        if (mTemplates != null) {
            mTemplates.reset();
        }
    }

    public XsltStylesheetDataModel getXsltStylesheetDataModel(String key) {
        initStylesheets();
        // A key that is not in the map yields null.
        return (XsltStylesheetDataModel) mStylesheets.get(key);
    }

    private final void initStylesheets() {
        if (mStylesheets==null) {
            mStylesheets = new HashMap();
            try {
                // The map is assigned before the scan. If the scan fails, the empty map stays,
                // later lookups return null, and no rescan happens until reset.
                scanRepo();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private static final String STYLESHEETCACHE_NAME = XsltStylesheetCache.class.getName();

    public static String getSessionPropertyName() {
        return STYLESHEETCACHE_NAME;
    }

    public Iterator getStylesheets() {
        initStylesheets(); //Even though this is public, we have
                           //to call this so we can scan the repo.
        return mStylesheets.values().iterator();
    }

    public XsltTemplateResolver getTemplateResolver() {
        return mTemplates;
    }
    
}
