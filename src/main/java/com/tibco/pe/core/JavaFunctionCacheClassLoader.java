package com.tibco.pe.core;

/*
* A class loader which maintains the "current" byte codes separately
* from the classes it gets from other classloaders.
*/
public class JavaFunctionCacheClassLoader extends ClassLoader {
	
	// The current class name being loaded
	private String m_currentClassName;
		
	// The current byte code for m_currentClassName
	private byte[] m_currentClassBytes;
		
	/**
	 * Construct with a parent classloader.
	 */
	public JavaFunctionCacheClassLoader(ClassLoader parent) 
	{
		super(parent);
	}
	
	/**
	 * Called by super.loadClass.
	 */
	@Override
	protected Class findClass(String name) throws ClassNotFoundException 
	{
		// Only the name last passed to loadFromClass is defined from bytes. Other names fall to
		// super.findClass, which throws, so classes referenced by the bytes must come from the
		// parent.
		if( name.equals(m_currentClassName) ) 
		{
			byte[] classData = loadClassData(name);
			
			if(classData == null) 
			{
				throw new ClassNotFoundException("Unable to resolve class "+name+".");
			}
			
			// Reached only after loadClass finds no loaded class and the parent fails, so each
			// name is defined at most once per loader.
			return this.defineClass(name, classData, 0, classData.length);
		} 
		else 
		{
			return super.findClass(name);
		}
	}
		

	/**
	 * Returns m_currentClassBytes if the current class is requested, otherwise null.
	 */
	protected byte[] loadClassData(String name) throws ClassNotFoundException 
	{
		if( name.equals(m_currentClassName) ) 
		{
			return m_currentClassBytes;
		}
		
		return null;
	}


	/**
	 * Convenience method to load a class from a byte array,
	 * and keep the class separate from other classes returned by 
	 * the parent classloaders.
	 */
	public synchronized Class loadFromClass(String name, byte[] bytes) throws ClassNotFoundException
	{
		// Synchronized so another caller cannot swap the name and bytes between these assignments
		// and loadClass. Both fields stay set after return.
		m_currentClassName  = name;
		m_currentClassBytes = bytes;
		return super.loadClass(name);
	}
		
}
