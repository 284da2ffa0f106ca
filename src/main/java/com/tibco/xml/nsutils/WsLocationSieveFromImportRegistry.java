package com.tibco.xml.nsutils;

import com.tibco.io.uri.URI;
import com.tibco.sax.ResolverUtilities;
import com.tibco.xml.ws.wsdl.helpers.WsNamespaceProviderLocationSifted;

import java.util.HashSet;

/**
 * A LocationSieve which returns true for relative locations relevant to a project location
 * given actual location and a list of relative locations.
 * @see ImportRegistry
 */
public class WsLocationSieveFromImportRegistry
implements WsNamespaceProviderLocationSifted.LocationSieve {

	private String canonicalProjectBase, canonicalXmlBase;
	private HashSet locations;

	/**
	 * @param projectBase base location of the project, e.g. "file:///c:/data/project/" 
	 * @param xmlBase base location of the xml resource that engine is home, must be full URL e.g. "file:///c:/data/project/schema/mySchema.wsdl". 
	 * @param ir ImportRegistry containing location relative to the xmlBase
	 */
	public WsLocationSieveFromImportRegistry(String projectBase, String xmlBase, ImportRegistry ir) {
		// Both bases are canonicalised once here so every stored location is built from the same
		// form.
		URI uri = new URI(projectBase);
		canonicalProjectBase = uri.getFullName();

		uri = new URI(xmlBase);
		canonicalXmlBase = uri.getFullName();
		
		ImportRegistryEntry[] entries = ir.getImports();
		locations = new HashSet(entries.length);
		for (int i = 0; i < entries.length; ++i) {
			String location = entries[i].getLocation();
			// Entries without a location are skipped and can never match.
			if (location != null) {
				// A leading slash means project-relative: the slash is dropped and the rest is
				// resolved against the project base.
				if (location.startsWith("/")) {
					location = ResolverUtilities.makeAbsolute(canonicalProjectBase, location.substring(1));
				}
				else {
					location = ResolverUtilities.makeAbsolute(canonicalXmlBase, location);
				}
				locations.add(location);
			}
		}
	}

	public boolean locationIsRelevant(String location) {
		// Exact string match against the resolved form, so callers must pass locations in that
		// same absolute form.
		return locations.contains(location);
	}
}
