// Stand-in for the outside XML library's check of a mapping: what is wrong with it.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.xdata.xpath.ErrorMessage;
import com.tibco.xml.xdata.xpath.ErrorMessageList;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping is compiled as the runner would compile it (which finds XSLT and XPath syntax
 * errors, unknown prefixes and functions), and every job variable it uses must be declared.
 */
public class TemplateReport {
    private final ErrorMessageList errors = new ErrorMessageList();

    public static TemplateReport create(TemplateEditorConfiguration config, TemplateReportFormulaCache cache, TemplateReportArguments args) {
        TemplateReport r = new TemplateReport();
        TemplateBinding binding = config.getBinding();
        StylesheetBinding sheet = new StylesheetBinding(new BindingElementInfo(config.getNamespaceImporter()));
        List used = new ArrayList();
        BindingRunner.getAllVariables(binding, used);
        VariableDefinitionList declared = config.getExprContext() == null ? null : config.getExprContext().getVariables();
        for (int i = 0; i < used.size(); i++) {
            if (declared != null && !declared.hasVariable((String) used.get(i))) {
                r.errors.add(new ErrorMessage(ErrorMessage.ERROR, "Variable not defined: $" + used.get(i)));
            }
            ElementBinding p = new ElementBinding(null, ExpandedName.makeName(Binding.XSL_NAMESPACE, "param"));
            p.setAttribute(ExpandedName.makeName("name"), (String) used.get(i));
            sheet.addChild(p);
        }
        sheet.addChild(binding.cloneDeep());
        List messages = new ArrayList();
        if (BindingRunner.compile(sheet, null, messages) == null) {
            for (int i = 0; i < messages.size(); i++) r.errors.add(new ErrorMessage(ErrorMessage.ERROR, String.valueOf(messages.get(i))));
        }
        return r;
    }

    public ErrorMessageList getErrors() {
        return errors;
    }
}
