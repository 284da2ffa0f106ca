// Stand-in for the outside XML library's namespace helpers for mapping trees.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.PrefixToNamespaceResolver;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.DefaultNamespaceMapper;

import java.util.Iterator;
import java.util.Map;

public class BindingNamespaceManipulationUtils {
    /** A new table with the prefixes of the mapping's namespace table and its own declarations. */
    public static NamespaceImporter createNamespaceImporter(TemplateBinding binding) {
        DefaultNamespaceMapper m = new DefaultNamespaceMapper();
        NamespaceImporter table = binding.getElementInfo().getNamespaceImporter();
        for (Iterator i = table == null ? null : table.getPrefixes(); i != null && i.hasNext();) {
            String p = (String) i.next();
            try {
                m.getOrAddPrefixForNamespaceURI(table.getNamespaceURIForPrefix(p), p);
            } catch (PrefixToNamespaceResolver.PrefixNotFoundException e) {
                // listed but unbound
            }
        }
        for (Iterator i = binding.getElementInfo().getDeclarations().entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            m.getOrAddPrefixForNamespaceURI((String) e.getValue(), (String) e.getKey());
        }
        return m;
    }
}
