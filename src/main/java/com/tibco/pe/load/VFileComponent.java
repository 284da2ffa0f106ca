/*
 * Receives notice of each loaded, failed or skipped file.
 */
package com.tibco.pe.load;

public interface VFileComponent {
	public void added(Object obj, String name);
	public void errorReported(String uri, String className, Exception ex);
	public void skipped(String name, Object klass);
}
