/*
 * Keeps one process-wide URLClassLoader that the static getInstance overloads create on first use
 * and then extend with new classpath URLs. Classpath strings are turned into file URLs, and each
 * directory is expanded to the .jar and .zip files directly inside it. Two static maps record
 * which URL paths were already added (urlMap) and which classpath items were seen (classpathMap),
 * so repeats are skipped and getClassPathString can report the items. updateClassLoader reads an
 * alias library from the repository, decodes its alias list, resolves each classpath alias through
 * properties and passes the paths to getInstance. reset drops the loader and both maps, and most
 * static entry points synchronize on the class.
 */
package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.load.SharedResourceObjectFactory;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintain singleton reference to a class loader that can be used to dynamically add
 * classes to for the engine.  All of the engines objects must be loaded by this class
 * loader instance for compatibility with bw user code.
 */
public class SharedClassLoader extends URLClassLoader {
    private Logger Log = LoggerFactory.getLogger(getClass());
	
    /**
     * Read once from a system property; when it is true, each URL-based getInstance call prints
     * the loader's non-JDK packages.
     */
    protected final static boolean debug = Boolean.getBoolean("bw.engine.classloader.debug");

    protected static ExpandedName FILE_ALIAS_LIST_EXPANDED_NAME = ExpandedName.makeName("FILE_ALIASES_LIST");
    protected static ExpandedName CLASS_PATH_FIELD = ExpandedName.makeName("classPath");
    
    /**
     * The singleton is null until the first getInstance or addClass call, and becomes null again
     * after reset.
     */
    protected static SharedClassLoader loader = null;
    
    /**
     * reset and updateClassLoader take this monitor in addition to the class monitor they already
     * hold.
     */
    protected static Object lock = new Object();

    /**
     * When false, reset does nothing, so the loader and its maps also survive updateClassLoader
     * with doReset true.
     */
    public static boolean allowReset = true;
    
    /**
     * Keys are the URL paths already given to the loader; the values are the map itself, and only
     * the keys are ever checked.
     */
    protected static TreeMap<String, Object> urlMap = new TreeMap<String, Object>();

    /**
     * Holds the classpath items and the expanded jar paths; values are placeholders. Being a
     * TreeMap, it reports items in sorted order rather than in the order they were added.
     */
    protected static TreeMap<String, Object> classpathMap = new TreeMap<String, Object>();

    /**
     * In AMX PP environment, BW providers custom-code.
     */
    private static ClassLoader customCodeCL;
    
    protected SharedClassLoader(URL[] urls, ClassLoader givenParent) {
    	this(urls, givenParent, false);
    }

    protected SharedClassLoader(URL[] urls, ClassLoader givenParent, boolean noOverride) {
        // If a custom-code loader is set and noOverride is false, it replaces givenParent as the
        // parent, so lookups delegate to it before this loader's own URLs.
        super(urls, (!noOverride && customCodeCL != null)? customCodeCL : givenParent);
        // Logs only when the override actually replaced a different parent.
        if (!noOverride && customCodeCL != null && customCodeCL != givenParent)
        	Log.debug("Custom code ClassLoader already defined for BW user code. Ignoring givenParent [" + givenParent + "]. " +
        			"This behavior is expected in the AMX environment. For other environments, if this is not expected, " +
        	"it might cause user code to behave incorrectly.");
    }
    
    public static synchronized ClassLoader getInstance() {
    	return getInstance(false);
    }
    
	/**
	 * Creates an empty loader whose parent is this class's loader or the custom-code loader.
	 * noOverride matters only on that first creation; later calls return the existing loader
	 * unchanged.
	 */
	public static synchronized ClassLoader getInstance(boolean noOverride) {
		if (loader == null)
			loader = new SharedClassLoader(new URL[0],SharedClassLoader.class
					.getClassLoader(), noOverride);

		return loader;
	}
    
	public static synchronized SharedClassLoader getInstance(ClassLoader parent,
			ArrayList<String> cpItems) {
		return getInstance(parent, cpItems, false);
	}
    
    public static synchronized SharedClassLoader getInstance(ClassLoader parent,
                                                ArrayList<String> cpItems, boolean noOverride)
    {
        ArrayList<URL> urls = new ArrayList<URL>(cpItems.size());
        File urlFile = null;
        for (int i = 0; i < cpItems.size(); i++)
        {
            try
            {
                String fileString = cpItems.get(i).replace('\\','/');
                if(!fileString.startsWith("file://")){
                	if (!fileString.startsWith("/"))
                		fileString= "file:///" + fileString;
                	else
                		fileString= "file://" + fileString;
                }
                // The existence and directory checks use the original string. A path that does not
                // exist adds no URL but is still recorded in classpathMap below.
                urlFile=new File(cpItems.get(i));
                if(urlFile.isDirectory()){
                	// A directory contributes only the jar and zip files directly inside it, not
                	// itself, so loose class files under it are not added.
                	ArrayList jarFiles=getJarFiles(urlFile);
                	for(int j=0;j<jarFiles.size();j++)
                		urls.add((URL)jarFiles.get(j));
                }
                else if (urlFile.exists())
                	urls.add(new URL(fileString));
            	classpathMap.put(cpItems.get(i), classpathMap);
            }
            catch (Exception ignore)
            {
                // When the URL cannot be built, the item is printed and skipped, and it is not
                // recorded in classpathMap.
                System.out.println("BAD CLASSPATH ITEM: " + cpItems.get(i));
            }
        }

        return getInstance(parent, urls.toArray(new URL[urls.size()]), noOverride);
    }

    public static synchronized SharedClassLoader getInstance(ClassLoader parent,
                                    URL[] urls) {
    	return getInstance(parent, urls, false);
    }
    
    /**
     * Once the loader exists, parent and noOverride are ignored; only URLs not yet in urlMap are
     * added.
     */
    public static synchronized SharedClassLoader getInstance(ClassLoader parent,
                                    URL[] urls, boolean noOverride)
    {	
        boolean needToAdd = true;
    	if (loader == null)
    	{
            if (urls == null)
                loader = new SharedClassLoader(new URL[0], parent, noOverride);
            else
                loader = new SharedClassLoader(urls, parent, noOverride);
            
            // URLs passed to the constructor are already on the path, so the loop below only
            // records them.
            needToAdd = false;
        }

        if (urls != null)
        {
            for(int i = 0; i < urls.length; i++)
            {
                // path in classloader and file being added must be the same
                if(urlMap.get(urls[i].getPath()) == null)
                {
                    // Duplicates are detected by getPath alone, so URLs that differ only in
                    // protocol or host count as the same entry.
                    urlMap.put(urls[i].getPath(), urlMap);
    
                    if(needToAdd == true) 
                        loader.addURL(urls[i]);
                }
            }
        }

        if(SharedClassLoader.debug)
             debugLoader("");

        return loader;
    }
    
    
    /**
     * Lists only the direct children of dir, without descending into subdirectories, and returns
     * an empty list when listFiles gives null. Each matching file's absolute path is also recorded
     * in classpathMap.
     */
    protected synchronized static ArrayList<URL> getJarFiles(File dir) throws Exception{
		
		ArrayList<URL> jars = new ArrayList<URL>();
		
		File[] list=dir.listFiles();

		if(list == null)
		    return jars;

		File file;
		for(int f =0; f < list.length; f++){
			file=list[f];
			String absPath = file.getAbsolutePath();
			if(file.isFile()){
				// The extension check ignores case, so "LIB.JAR" and "x.Zip" both match.
				if(absPath.toLowerCase().endsWith(".jar") || absPath.toLowerCase().endsWith(".zip")){
					String fileString = file.getAbsolutePath();
					if (!fileString.startsWith("/"))
						fileString= "file:///" + fileString;
					else
						fileString= "file://" + fileString;
					classpathMap.put(absPath, classpathMap);
					jars.add( new URL(fileString));
				}
			} 
		}
		
		return jars;
	}
	
    /**
     * Clearing urlMap lets a new loader accept paths it saw before. Any caller still holding the
     * old loader keeps using it.
     */
    public static synchronized void reset()
    {
        if (allowReset)
        {
            synchronized(lock)
            {
                loader = null;
                urlMap.clear();
                classpathMap.clear();
            }
        }
    }

    /**
     * Defines a class from raw bytes directly in the shared loader, creating the loader with
     * parent first if needed. A LinkageError, such as when the name is already defined in this
     * loader, gives null instead of an exception.
     */
    public static synchronized Class addClass(ClassLoader parent, 
    		String className, byte[] bytes)
    {
        if (loader == null)
		    loader = new SharedClassLoader(new URL[0], parent);

        try {
            return loader.defineClass(className, bytes, 0, bytes.length);
        } catch (LinkageError ignore) {}

        return null;
    }
    
    /**
     * Recorded items are compared without regard to case after their backslashes become slashes.
     * The item argument is compared as given, so it must already use forward slashes to match.
     */
    public static synchronized boolean containsClasspathItem(String item)
    {
    	boolean contains = false;
    	String cpitem;
    	for(Iterator iter = classpathMap.keySet().iterator(); iter.hasNext();)
    	{
    		cpitem = (String) iter.next();
            cpitem = cpitem.replace('\\', '/');
    		if(item.equalsIgnoreCase(cpitem))
    		{
    			contains = true;
    			break;
    		}
    	}

    	return contains;
    }
    
    public static synchronized void debugLoader(String filter)
    {
        String name;
        // Uses the loader set by getInstance and lists only the packages defined in it so far,
        // skipping java., javax. and sun. names.
        Package[] packs = loader.getPackages();
        
        System.out.println("SHARED LOADER");
        for(int p = 0; p < packs.length; p++)
        {
            name = packs[p].getName();

            if(name.startsWith("java.") ||
               name.startsWith("javax.") ||
               name.startsWith("sun."))
                continue;

            // An empty filter prints every remaining package; any other filter matches as a
            // substring.
            if(filter.equals("") || name.indexOf(filter) != -1)
                System.out.println("  " + name);
        }
    }

    public static synchronized String getClassPathString()
    {
        // Starts from the JVM's own class path and appends each recorded item; with base
        // "base.jar" and items "/a" and "/b" on Unix the result is "base.jar:/a:/b".
        StringBuffer sb = new StringBuffer(System.getProperty("java.class.path"));

        Iterator iter = classpathMap.keySet().iterator();
        // A separator is added only when another item follows, so the result never ends with one.
        if(iter.hasNext())
        	sb.append(File.pathSeparator);

        for( ; iter.hasNext(); )
        {
        	sb.append(iter.next());
            	if(iter.hasNext())
            		sb.append(File.pathSeparator);
        }

        return sb.toString();
    }
    
    /**
     * Optionally resets first, then uses the classPath child of node as the alias library
     * reference, or an empty string if the child is absent.
     */
    public static synchronized ClassLoader updateClassLoader(RepoAgent agent, XiNode node, boolean doReset)
    {
        if(doReset)
            reset();
        String classPathRef;
        
        synchronized(SharedClassLoader.lock){
            classPathRef="";
            XiNode classPathRefNode = XiChild.getChild(node,CLASS_PATH_FIELD);
            if (classPathRefNode != null) classPathRef = classPathRefNode.getStringValue();
            return updateClassLoader(agent, classPathRef);
        }      
    }

    public static synchronized ClassLoader updateClassLoader(RepoAgent repoAgent, String classPathRef)
    {
        // A null or empty reference just returns the shared loader, creating a plain one if
        // needed.
        if (classPathRef!=null && !classPathRef.equals("")) {
            synchronized(SharedClassLoader.lock)
        {
               ObjectProvider objectProvider = repoAgent.getObjectProvider();
            try {
                // Registers a factory so the repository can return "aliaslib" resources as XiNode;
                // if registration is refused, loading still goes ahead.
                objectProvider.registerFactory("aliaslib", XiNode.class.getName(), new SharedResourceObjectFactory(), false);
            } catch (NotAllowedException e) {
                // registration not allowed; ignore
            }
            ArrayList jarList = new ArrayList();
            // Any failure while reading or decoding the library is logged and leaves jarList
            // empty, so no URLs are added.
            try{
                String repoURI = repoAgent.getRepoURI(classPathRef);
                   XiNode sharedNode = (XiNode) objectProvider
                    .getObject(repoURI, XiNode.class, false);
                if (sharedNode != null) {
                    jarList = getRuntimeJarList(XiChild.getString(sharedNode,
                            FILE_ALIAS_LIST_EXPANDED_NAME, ""));
                }
             }
            catch (Exception e){
                LoggerFactory.getLogger(SharedClassLoader.class).error("Unable to read alias library [" + classPathRef + "]", e);
            }
               // The parent argument takes effect only if the singleton does not exist yet.
               return SharedClassLoader.getInstance(SharedClassLoader.class.getClassLoader(), jarList);
           } 
       }else{
        return SharedClassLoader.getInstance();
    }
    }
    
    /**
     * Keeps the entries whose isClasspathFile is true and whose name is not null, and resolves
     * each through the property "tibco.alias.<name>". If PluginProperties returns null, an error
     * is printed and the entry skipped. If the lookup throws, the system property of the same name
     * is tried instead and skipped silently when missing. A null value gives an empty list.
     */
    protected static ArrayList getRuntimeJarList(String value){
            ArrayList jars = new ArrayList();
            if(value != null){
            
                Iterator iter = decodeAliasResource(value);
                String alias = null;
                while (iter.hasNext()){
                    HashMap map = (HashMap) iter.next();
                    Boolean isClasspathItem = (Boolean)map.get("isClasspathFile");
                    if (isClasspathItem != null && isClasspathItem.booleanValue()){
                        alias = (String)map.get("name");
                        if(alias != null){
                            String resolved;
                            try {
                                resolved = PluginProperties.getString("tibco.alias."+alias);
                                if (resolved != null) jars.add(resolved);
                                else System.out.println("Error: no alias for [" + alias + "]");
                            } catch (Exception bad) {
                                resolved = System.getProperty("tibco.alias."+alias);
                                if (resolved != null) jars.add(resolved);
                            }
                        }
                    }
                }
            }
            return jars;
    }
    
    /**
     * The value must be XMLDecoder XML whose first object is an ArrayList; any other type throws
     * ClassCastException. The bytes use the platform default charset.
     */
    public static Iterator decodeAliasResource(String value)
    {
            InputStream in = new ByteArrayInputStream(value.getBytes());
            XMLDecoder decoder = new XMLDecoder (in);
            ArrayList aliasList = (ArrayList)decoder.readObject();
            decoder.close();
            return aliasList.iterator();
    }
    
    /**
     * The constructor reads this only when it creates the singleton, so it has to be set before
     * then to change the parent.
     */
    public static void setCustomCodeClassLoader(ClassLoader customCodeCL) {
		SharedClassLoader.customCodeCL = customCodeCL;
	}
	public static ClassLoader getCustomCodeClassLoader() {
		return customCodeCL;
	}
    
}
