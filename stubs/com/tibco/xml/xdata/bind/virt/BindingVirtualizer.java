// Stand-in for the outside XML library's normalizer that fits a made binding into a mapping.
package com.tibco.xml.xdata.bind.virt;

import com.tibco.xml.xdata.bind.Binding;
import com.tibco.xml.xdata.bind.TemplateBinding;

public class BindingVirtualizer {
    /** Adds the binding to the template (nothing for null). */
    public static void normalize(Binding binding, TemplateBinding template) {
        if (binding != null) template.addChild(binding);
    }
}
