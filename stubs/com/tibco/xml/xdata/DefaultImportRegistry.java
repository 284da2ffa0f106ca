// Stand-in for the outside XML library's in-memory list of namespace imports.
package com.tibco.xml.xdata;

import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.ImportRegistryEntry;

public class DefaultImportRegistry implements ImportRegistry {
    private ImportRegistryEntry[] imports = new ImportRegistryEntry[0];

    public ImportRegistryEntry[] getImports() {
        return imports.clone();
    }

    public void setImports(ImportRegistryEntry[] imports) {
        this.imports = imports.clone();
    }
}
