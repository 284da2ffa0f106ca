// Stand-in for the outside XML library's resolver of document() and include hrefs to project files.
package com.tibco.xml.xdata.bind;

import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;

import java.net.URI;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Finds the href (made absolute against the base) among the project's files: a path below the
 * project URI, or a path from the project root. Anything else goes to the next resolver, or to the
 * engine's own resolution when there is none.
 */
public class RepoResolver implements URIResolver {
    private final URIResolver next;
    private final VFileFactory files;

    public RepoResolver(URIResolver next, VFileFactory files) {
        this.next = next;
        this.files = files;
    }

    public Source resolve(String href, String base) throws TransformerException {
        String path = href;
        try {
            if (base != null && base.length() > 0) path = new URI(base).resolve(href).toString();
        } catch (Exception e) {
            // not a URI: the href as written
        }
        String root = files.getURI() + "/";
        if (path.startsWith(root)) path = path.substring(root.length());
        while (path.startsWith("/")) path = path.substring(1);
        VFile f = files.getRootDirectory();
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length && f instanceof VFileDirectory; i++) f = child((VFileDirectory) f, steps[i]);
        if (f instanceof VFileStream) {
            try {
                return new StreamSource(((VFileStream) f).getInputStream(), f.getFullURI());
            } catch (Exception e) {
                throw new TransformerException("Cannot read " + f.getFullURI() + ": " + e.getMessage(), e);
            }
        }
        return next == null ? null : next.resolve(href, base);
    }

    private static VFile child(VFileDirectory dir, String name) {
        for (Iterator i = dir.getChildren(); i.hasNext();) {
            VFile f = (VFile) i.next();
            if (f.getName().equals(name)) return f;
        }
        return null;
    }
}
