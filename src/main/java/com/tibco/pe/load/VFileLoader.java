package com.tibco.pe.load;

import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The VFileLoader is responsible for driving the loading of a 
 * repository project.  The VFileLoader coordinates the loading
 * of different file types defined by the VFileComponent and 
 * VFileDetector interfaces
 */

public class VFileLoader {

    /**
     *  Constructor for Loader
     * @param vf Virtual file factory to be used to load files.
     * @param op ObjectProvider to be used during loading.
     */
    public VFileLoader(VFileFactory vf, ObjectProvider op) {
        mFileFactory = vf;
        mObjectProvider = op;
    }

    /**
     * Register file loadable component.
     * @param suffix File suffix (e.g. "wsdl")
     * @param component Loadable component instance
     * @param klass Class to be used to load files with the given suffix
     */
    public void registerComponent(String suffix, VFileComponent component, Class klass) {
        // A class maps to one component, so registering the same class again replaces the
        // component for every suffix mapped to that class. Registering the same suffix again
        // replaces the earlier class.
        mComponents.put(klass, component);
        mSuffixToClass.put(suffix, klass);
    }

    /**
     * Register file detector instance.
     * @param suffix File suffix (e.g. "xsl")
     * @param detector File detection instance
     */
    public void registerDetector(String suffix, VFileDetector detector) {
        // One detector per suffix; a later registration replaces the earlier one.
        mDetectors.put(suffix, detector);
    }

    /**
     * Start the loading process.  This load will traverse the file system looking
     * for loadable files, and perform the loads.
     *
     * @param resourcePartitionNames URIs of the files to be loaded ("*" loads all);
     * null or empty loads all files.
     * @param loadedPartitions Set to accept loaded partition names.
     * @throws ObjectRepoException Error during loading.
     */
    public void start(String[] resourcePartitionNames, Set loadedPartitions) throws ObjectRepoException {
        HashSet resourceSet = null;

        // A null or empty list leaves resourceSet null, which scanDirectory treats as "load all".
        if ((resourcePartitionNames!= null) && (resourcePartitionNames.length > 0)) {
            resourceSet = new HashSet(Arrays.asList(resourcePartitionNames));
        }

        scanDirectory(mFileFactory.getRootDirectory(), "", resourceSet, loadedPartitions);
    }

    private void scanDirectory(VFileDirectory directory, String prefix, HashSet resourceSet, 
                                                    Set loadedPartitions) throws ObjectRepoException {
        Iterator i = directory.getChildren();
        while (i.hasNext()) {
            VFile vchild = (VFile) i.next();
            
            if (vchild instanceof VFileDirectory) {
                String name;

                // Entries at the root get no prefix. Deeper entries get a slash-separated path
                // such as "a/b".
                if (prefix.length() < 1) {
                    name = vchild.getName();
                }
                else {
                    name = prefix + "/" + vchild.getName();
                }

                scanDirectory((VFileDirectory) vchild, name, resourceSet, loadedPartitions);
                // Directories are never passed to detectors.
                continue;
            }
            else if ((resourceSet == null) || (resourceSet.contains(vchild.getURI())) || (resourceSet.contains("*"))) {
                // Files are matched by URI. A "*" anywhere in the list loads everything.
                scanFile(vchild, prefix, loadedPartitions);
            } else {
            	// skip
            	skipFile(vchild, prefix);
            }
            

            // The suffix is the text after the last dot, e.g. "a.b.wsdl" gives "wsdl". A name with
            // no dot yields the whole name, so "README" gives "README". Detectors run after the
            // file has been loaded or skipped.
            String suffix = vchild.getName().substring(vchild.getName().lastIndexOf(".") + 1);
            VFileDetector detector = (VFileDetector) mDetectors.get(suffix);
            if(detector != null) {
                detector.detected(suffix, prefix, vchild, mObjectProvider);
            }
        }
    }
    
    private void scanFile(VFile vfile, String prefix, Set loadedPartitions) {
        VFileComponent component = null;
        Class klass = null;
        
        try {
            String suffix = vfile.getName().substring(vfile.getName().lastIndexOf(".") + 1);

            klass = (Class) mSuffixToClass.get(suffix);
    
            // Files with an unregistered suffix are passed over silently: they are neither loaded
            // nor reported as skipped.
            if (klass != null) {
                component = (VFileComponent) mComponents.get(klass);
                Object obj = mObjectProvider.getObject(vfile, klass, true);
    
                String vfileName = vfile.getName();

                if (prefix.length() > 0) {
                    vfileName = prefix + "/" + vfileName;
                }
                    
                component.added(obj, vfileName);        
    
                // A name is recorded only when both getObject and added() complete without
                // throwing.
                if (loadedPartitions != null) {
                    loadedPartitions.add(vfileName);
                }
            } 
        } catch (Exception ex) {
            // Errors reach the component only once it has been found. Earlier failures, including
            // a class registered without a component, are printed to standard output.
            if (component != null) {
                component.errorReported(vfile.getFullURI(),klass.getName(),ex);
            }  else {
                ex.printStackTrace(System.out);
            }
        }
    }
    
    private void skipFile(VFile vfile, String prefix) {
        VFileComponent component = null;
        Class klass = null;
        
        String suffix = vfile.getName().substring(vfile.getName().lastIndexOf(".") + 1);

        klass = (Class) mSuffixToClass.get(suffix);

        if (klass != null) {
            component = (VFileComponent) mComponents.get(klass);
            
            String vfileName = vfile.getName();
            
            if (prefix.length() > 0) {
                vfileName = prefix + "/" + vfileName;
            }
            
            // The registered Class is passed as the klass argument.
            component.skipped(vfileName, klass);
        }
    }

    private VFileFactory mFileFactory;
    private ObjectProvider mObjectProvider;
    private HashMap mComponents = new HashMap();
    private HashMap mSuffixToClass = new HashMap();
    private HashMap mDetectors = new HashMap();
}
