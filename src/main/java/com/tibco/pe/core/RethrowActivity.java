/*
 * Activity that throws again the exception held by an enclosing catch: from the current track's
 * peeked error-handler name it gets that catch's context key, then the held CatchProcessResource,
 * and throws its stored exception.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;

public class RethrowActivity extends Activity {

    /* (non-Javadoc)
     * @see com.tibco.pe.plugin.Activity#destroy()
     */
    public void destroy() throws Exception {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see com.tibco.pe.plugin.Activity#eval(com.tibco.pe.plugin.ProcessContext, com.tibco.xml.datamodel.XiNode)
     */
    public XiNode eval(ProcessContext p, XiNode data) throws ActivityException {
        // The context must be a Job; any other ProcessContext fails this cast.
        Job job = (Job) p;
        Track track = job.getCurrentTrack();
        String catchingActivityName = track.peekErrorHandler();
        Object resourceKey = p.getContextKey(catchingActivityName);
        CatchActivity.CatchProcessResource res = (CatchActivity.CatchProcessResource) p.getHeldResource(resourceKey);
        throw res.getException();
    }

}
