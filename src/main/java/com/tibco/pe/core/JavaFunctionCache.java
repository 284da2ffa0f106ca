package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.NotAllowedException;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFile;
import com.tibco.objectrepo.vfile.VFileDirectory;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.objectrepo.vfile.VFileStream;
import com.tibco.util.JavaClassfileManipulator;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.xdata.xpath.FunctionNamespace;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.func.DefaultFunctionNamespace;
import com.tibco.xml.xdata.xpath.func.InvokeJavaMethodXFunction;
import com.tibco.xml.xdata.xpath.func.InvokeJavaXFunction;
import com.tibco.xml.xquery.Expr;
import com.tibco.xml.xquery.FunctionGroup;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Resolves XPath functions implemented by custom Java classes (java-xpath
* resources in the repository) and by the engine's built-in function classes.
* The cache tied to a RepoAgent is obtained through the
* getJavaFunctionCache(RepoAgent) static method.
*/
public class JavaFunctionCache implements FunctionResolver 
{

    private VFileFactory mVFileFactory;
    private ObjectProvider mObjectProvider;
    private final Map m_classNameToFunctionNamespace = new HashMap();
    /**
     * URI of every javaxpath resource seen in the scan, added before its class name is parsed, so
     * a resource with unreadable bytecode is still listed.
     */
    private final ArrayList m_allLocations = new ArrayList();
    /**
     * Replaced on every reset, because loadClass returns a class already defined under the same
     * name instead of defining new bytecode.
     */
    private JavaFunctionCacheClassLoader mClassLoader;
    private ClassLoader mParentClassLoader;
    /**
     * Classes registered by makeReady through addCutsomXPATHFunctions, each under the suggested
     * prefix held in bwEngineXPathFunctionsString.
     */
    private String[] bwEngineXPathFunctions = {"com.tibco.pe.core.JavaCustomXPATHFunctions"};
    private  String bwEngineXPathFunctionsString = "BW";
    
    /**
     * Both methods go through getNamespace and so trigger the lazy scan; the cast to
     * InvokeJavaMethodXFunction holds because the namespaces built here only receive that type.
     */
    private FunctionGroup m_functionGroup = new FunctionGroup() {
    	
        public Expr getFunctionCallExpr(ExpandedName expandedName, Expr[] exprs) {
            FunctionNamespace fn = getNamespace(expandedName.getNamespaceURI());
            if (fn == null) {
                return null;
            }
            InvokeJavaMethodXFunction xf = (InvokeJavaMethodXFunction) fn.get(expandedName.getLocalName());
            if (xf == null) {
                return null;
            }
            return xf.getAsExpr(exprs);
        }

        public boolean isFunctionAvailable(ExpandedName expandedName, int i) {
            FunctionNamespace fn = getNamespace(expandedName.getNamespaceURI());
            if (fn == null) {
                return false;
            }
            return (fn.get(expandedName.getLocalName()) != null);
        }
    };
    
    /**
     * Both flags are cleared by reset and set by makeReady; m_scanned covers the repository scan,
     * m_customxpath the built-in classes.
     */
    private boolean m_scanned;
    private boolean m_customxpath;
    public static final String NAMESPACE_BASE = "java://";
    
    /**
    * Convenience to get context class loader for plugin,
    * and to get vfile factories.
    */
   public JavaFunctionCache(ClassLoader loader, RepoAgent repoAgent) 
   {
   		// The repository agent supplies both the vfile factory to scan and the object provider
   		// that parses resources.
   		this(loader, repoAgent.getVFileFactory(), repoAgent.getObjectProvider());
   }
    
    /**
    * Convenience constructor to default to this class's classloader.
    */
   public JavaFunctionCache(RepoAgent repoAgent) 
   {
	   	this(JavaFunctionCache.class.getClassLoader(), repoAgent);
   }
   
   public JavaFunctionCache(VFileFactory vfileFactory, ObjectProvider objProvider)
   {
	   this(JavaFunctionCache.class.getClassLoader(), vfileFactory, objProvider);
   }
   
   public JavaFunctionCache(ClassLoader loader, VFileFactory vfileFactory, ObjectProvider objProvider)
   {	  
	  mParentClassLoader = loader;	  
	  mVFileFactory = vfileFactory;
	  mObjectProvider = objProvider;
	  
	  init(mObjectProvider);
   }
   
   private void init(ObjectProvider objProvider)
   {
       try
       {
       	   // Lets the object provider turn javaxpath resources into JavaXSLTSharedConfiguration
       	   // objects; NotAllowedException is ignored so construction still completes.
       	   objProvider.registerFactory("javaxpath", JavaXSLTSharedConfiguration.class.getName() 
                                      , new JavaXSLTSharedConfigurationObjectFactory(), false);
       }
       catch (NotAllowedException ignored) { }
       
       // reset creates the first class loader, which addNamedResource needs once scanning starts.
       reset();
   }
    
   /**
    * Scans the repository and registers the built-in function classes on first use.
    */
   private void makeReady()
   { 
       synchronized(this)
       { 
			// Each step runs at most once between resets; callers already hold this lock, and the
			// nested synchronized simply re-enters it.
			if (!m_scanned)
			{
				scanRepo();
				m_scanned = true;
			}
			
			if (!m_customxpath) {
			  for(int i = 0; i < bwEngineXPathFunctions.length; i++)
	            {
	                addCutsomXPATHFunctions(bwEngineXPathFunctions[i]);
	            }
			  m_customxpath = true;
		    }
       }
   }
   
   /**
    *   Add the custom Function classes
    */
   
   public void addCutsomXPATHFunctions(String xPathClassName){
   		Class cls = null ;		
        try
        {
          	try
           	{
           		// Class.forName uses the defining loader of this class, not mClassLoader or the
           		// loader passed to the constructor; a class not found there is skipped with
           		// nothing registered.
           		cls = Class.forName(xPathClassName);
           				   		
           	}catch(ClassNotFoundException e1){
           		return ;
        	}
            
            String ns = NAMESPACE_BASE + xPathClassName;
            		
			DefaultFunctionNamespace fn = new DefaultFunctionNamespace(ns);
	        fn.setBuiltIn(false);
	        fn.setSuggestedPrefix(bwEngineXPathFunctionsString);
	        
        	 try {
 				addMethodsFromClass(fn, cls);
 				// A non-public class still gets its namespace, but marked with a load error.
 				if (! Modifier.isPublic(cls.getModifiers())) {
 					fn.setLoadErrorMessage("Class: " + xPathClassName + " is not public");
 				}
 	        }
 	        catch (Throwable t) {
 	            fn.setLoadErrorMessage(t.getMessage());
 	        }
        	 
        	 // Both branches store fn; a repeated class name replaces the old namespace and marks
        	 // the new one with the duplicate error.
        	 if (m_classNameToFunctionNamespace.containsKey(xPathClassName))
             {
                 fn.setLoadErrorMessage("Duplicate class-names: " + xPathClassName);
                 m_classNameToFunctionNamespace.put(xPathClassName, fn);
             }
             else
             {
                 m_classNameToFunctionNamespace.put(xPathClassName, fn);
             }        		
       
        } catch(Exception e){
        	e.printStackTrace();
        } 
		      
   }
   /**
    * All locations known by this instance.  The list is copied as a snapshot so no ConcurrentModification exceptions
    * occur while the caller is iterating.
    */
   public Iterator getAllLocations()
   {
		synchronized(this)
		{
			makeReady();
			// Cloned under the lock so later resets or scans do not disturb the caller's
			// iteration.
			return ((List) m_allLocations.clone()).iterator();
		}
	}

    private void scanRepo()
    {
        scanRepo(mVFileFactory.getRootDirectory());
        m_scanned = true;
    }

    private void scanRepo(VFileDirectory dir)
    {
    	Iterator i;
    	try
    	{
        	// A directory whose children cannot be listed is skipped silently, along with
        	// everything below it.
        	i = dir.getChildren();
    	} 
    	catch (Exception e)
    	{
	        return;
    	}
        while (i.hasNext())
        {
            VFile vf = (VFile) i.next();
            if (vf instanceof VFileDirectory)
            {
				scanRepo( (VFileDirectory) vf);
            }
            else
            {
            	// Any entry that is not a directory is treated as a VFileStream.
            	scanFile( (VFileStream) vf);
            }
        }
    }
    
    private void scanFile(VFileStream vfs)
    {
		String type = vfs.getType();
		// Only resources of type javaxpath are loaded; all other files are ignored.
		if (! "javaxpath".equals(type))
			return;
		
		try
		{
		    JavaXSLTSharedConfiguration sc = (JavaXSLTSharedConfiguration) mObjectProvider.getObject(vfs, JavaXSLTSharedConfiguration.class, true);
			addNamedResource(vfs.getURI(), sc);
		} 
		catch (Exception e) 
		{
			// A resource that fails to parse is printed and the scan goes on with the rest.
			e.printStackTrace(System.err);
		}
		
    }
    
    private void addNamedResource(String location,JavaXSLTSharedConfiguration sc)
    {
        // Load the class from its bytecode and store its namespace in the cache.
        byte[] b = sc.getBytecode();
        
        m_allLocations.add(location);

        String cname;
        try
        {
            // The class name comes from the bytecode, not from the resource location; bytecode
            // that cannot be read leaves the location listed but registers no namespace.
            cname = JavaClassfileManipulator.getClassNameFromBytecode(b);
        }
        catch (Exception e)
        {
        	return;
        }
        
        String ns = NAMESPACE_BASE + cname;
        DefaultFunctionNamespace fn = new DefaultFunctionNamespace(ns);
        fn.setBuiltIn(false);
        fn.setSuggestedPrefix(sc.getSuggestedPrefix());
        try
        {
			// Loaded through the current mClassLoader; any load or link error becomes the
			// namespace's load error, so the namespace is still registered and shows up in
			// getNamespaces.
			Class clz = mClassLoader.loadFromClass(cname, b);
			addMethodsFromClass(fn, clz);
			if (! Modifier.isPublic(clz.getModifiers())) {
				fn.setLoadErrorMessage("Class: " + cname + " is not public");
			}
        }
        catch (Throwable t) {
            fn.setLoadErrorMessage(t.getMessage());
        }
        if (m_classNameToFunctionNamespace.containsKey(cname))
        {
            fn.setLoadErrorMessage("Duplicate class-names: " + cname);
            m_classNameToFunctionNamespace.put(cname, fn);
        }
        else
        {
            m_classNameToFunctionNamespace.put(cname, fn);
        }
    }

    // ***************************************************
    // For FunctionResolver implementation
    // ***************************************************

    /**
     * Return the function namespace registered for the class named in the URI.
     *
     * @param namespaceURI "java://" prefix followed by a class name
     */
    public FunctionNamespace getNamespace(String namespaceURI)
    {
        String cname;

		if (namespaceURI == null || !namespaceURI.startsWith(NAMESPACE_BASE))
			return null;
        
		synchronized(this)
		{
			makeReady();
			cname = namespaceURI.substring(NAMESPACE_BASE.length());
			return (FunctionNamespace)m_classNameToFunctionNamespace.get(cname);
		}
	}

    public Iterator getNamespaces()
    {
		synchronized(this)
		{
			makeReady();
			ArrayList al = new ArrayList();
			al.addAll(m_classNameToFunctionNamespace.values());
			return al.iterator();
		}
	}

    /**
     * Any change or move, whatever its name, discards everything, and the next lookup rescans the
     * whole repository.
     */
    public void notifyResourceChanged(String name)
    {
        reset();
    }

    public void notifyResourceMoved(String name, String newLocation)
    {
        reset();
    }

    public void reset()
    {
      synchronized(this)
      {
        resetNameToResource();
        // Classes defined by the old loader stay reachable only through namespaces handed out
        // before this reset.
        mClassLoader = new JavaFunctionCacheClassLoader(mParentClassLoader);      
        m_scanned = false;
        m_customxpath = false;
      }
    }

    /**
     * The agent must be a RepoAgentImpl, which owns the cache; a null agent gives null.
     */
    public static JavaFunctionCache getJavaFunctionCache(RepoAgent repoAgent) 
    {
		if (repoAgent == null)
			return  null;
		
        RepoAgentImpl rai = (RepoAgentImpl) repoAgent;
        return rai.getJavaFunctionCache();
    }
    
    private void resetNameToResource()
    {
		synchronized(this)
		{
        	m_classNameToFunctionNamespace.clear();
        	m_allLocations.clear();
		}
    }

	/**
	 * Returns the loader current at the time of the call; the next reset replaces it.
	 */
	public JavaFunctionCacheClassLoader getClassLoader()
	{
		return mClassLoader;
	}

    private void addMethodsFromClass(DefaultFunctionNamespace ns, Class clazz)
    {
        try
        {
            // Register each declared method that is a valid XPath function.
            // Overloaded Java methods are skipped after their first occurrence.
            Map functionMap = new HashMap();
            Set overloadedSet = new HashSet(); //java overloaded methods
            // Only methods declared by the class itself count, not inherited ones. For a name seen
            // twice, the second is not added and the name is blocked for all later copies.
            // Example: foo(int) then foo(String), both valid: foo(int) goes into ns, foo(String)
            // finds foo in functionMap and is dropped. Which copy comes first depends on
            // getDeclaredMethods order, which Java does not specify.
            Method[] methods = clazz.getDeclaredMethods();
            if (methods.length > 0)
            {
                for (int i = 0; i < methods.length; i++)
                {
                    Method method = methods[i];
                    String methodName = method.getName();
                    if (overloadedSet.contains(methodName))
                    {
                        /**ignore java overloaded*/
                    }
                    else
                    {
                        if (functionMap.containsKey(methodName))
                        {
                            /** we can not handle java overloaded, */
                            overloadedSet.add(methodName);
                            functionMap.remove(methodName);
                        }
                        else
                        {
                            /** object to java function is valid to xpath function?*/
                            if (InvokeJavaXFunction.isValidXPathFunction(method))
                            {
                                InvokeJavaMethodXFunction function = new InvokeJavaMethodXFunction(ns.getNamespaceURI(), method);
                                functionMap.put(methodName, function);
                                ns.add(function);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
			// Any failure while reading methods becomes the namespace's load error, with a
			// separate wording for a missing class.
			String msg = "Failed to load custom java: " + t.getMessage();
			if (t instanceof ClassNotFoundException)
				msg = "Failed to load custom java, class not found: " + t.getMessage();
            ns.setLoadErrorMessage(msg);
        }
    }

	public FunctionGroup getAsFunctionGroup()
	{
		return m_functionGroup;
	}

}
