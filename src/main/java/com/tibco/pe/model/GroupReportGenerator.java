package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.pe.plugin.DataModel;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.xpath.ExprContext;

/**
 * This class has static methods that report errors contained in a group.
 * It checks the XPath expressions contained in the group's loop properties and
 * computes the type of a group.
 */

public class GroupReportGenerator {

	/**
	 * One shared empty document. It is used when a group has no properties, so the lookups below
	 * always get a node and computeGroupType never returns null here.
	 */
	private static final XiNode EMPTY_NODE = XiFactoryFactory.newInstance().createDocument();



	/**
	 * Checks the XPath expressions defined in a loop group (input loop, repeat, while
	 * or error loop).
	 * <p>The XPath type checking level is determined by the caller.
	 * @param repoAgent A repo agent to load schema types.
	 * @param ni A namespace importer which provide all the namespace prefixes to resolve the expression.
	 * This namespace importer may comprise all the imported namespaces but resolving namespaces may
	 * fail for missing XSD files.
	 * @param rep The report which contains the group activity to check.
	 * @param errorCheckLevel The type checking level; the expressions are checked only when it is 1.
	 */
	public static void checkGroupXPaths(RepoAgent repoAgent, NamespaceImporter ni, ActivityReport rep,
		int errorCheckLevel)
	{
		// Any level other than 1 skips every check in this method.
		if (errorCheckLevel != ProcessReport.ERROR_CHECK_ALL) {
			return;
		}

		XiNode loopProps = rep.getActivityDefinition().getProperties();
		if (loopProps == null) {
			loopProps = EMPTY_NODE;

		}
		// Transaction and critical-section groups, and groups with no loop settings, match none of
		// the branches below and get no XPath check.
		String groupType = computeGroupType(loopProps, rep.getActivity());
		String location = rep.getName();

		if (groupType.equals("inputLoop")) {
			// For a simple loop group.
			String loopOverXPath = XiChild.getString(loopProps, ProcessModelSchema.GROUP_OVER);
			// The loop-over expression is checked against the process input variables. The repeat,
			// while and error conditions are checked against the output variables.
			ExprContext ec = new ExprContext(rep.getProcessInputVariables(), repoAgent.getFunctionResolver())
				.createWithNamespaceMapper(ni);
			ProcessReportGeneratorXPaths.checkXPathError(rep.getConfigurationReport(), loopOverXPath, ec, "BWENGINE-100101", location);
		} else if (groupType.equals("repeat")) {
			// For a repeat group.
			String repeatConditionXPath = XiChild.getString(loopProps, ProcessModelSchema.GROUP_REPEAT_CONDITION);
			ExprContext ec = new ExprContext(rep.getProcessOutputVariables(), repoAgent.getFunctionResolver())
				.createWithNamespaceMapper(ni);
			ProcessReportGeneratorXPaths.checkXPathError(rep.getConfigurationReport(), repeatConditionXPath, ec, "BWENGINE-100102", location);
		} else if (groupType.equals("while")) {
			// For a while group.
			String whileConditionXPath = XiChild.getString(loopProps, ProcessModelSchema.GROUP_WHILE_CONDITION);
			ExprContext ec = new ExprContext(rep.getProcessOutputVariables(), repoAgent.getFunctionResolver())
				.createWithNamespaceMapper(ni);
			// While groups report under the same code as repeat groups.
			ProcessReportGeneratorXPaths.checkXPathError(rep.getConfigurationReport(), whileConditionXPath, ec, "BWENGINE-100102", location);
		} else if (groupType.equals("errorLoop")) {
			// For an error loop group.
			String errorConditionXPath = XiChild.getString(loopProps, ProcessModelSchema.GROUP_ERROR_CONDITION);
			ExprContext ec = new ExprContext(rep.getProcessOutputVariables(), repoAgent.getFunctionResolver())
				.createWithNamespaceMapper(ni);
			ProcessReportGeneratorXPaths.checkXPathError(rep.getConfigurationReport(), errorConditionXPath, ec, "BWENGINE-100103", location);
		}
	}

	static String computeGroupType(XiNode loopProps, DataModel dm) {
		// The class name must match exactly, so a subclass of these groups is not detected.
		if (dm.getClass().getName().equals("com.tibco.pe.core.TransactionGroup")) {
			return "transactionGroup";
		}
		if (dm.getClass().getName().equals("com.tibco.pe.core.CriticalSectionGroup")) {
			return "criticalSection";
		}

		if (loopProps != null)
		{
			// An explicit GROUP_TYPE wins over the type inferred from the conditions below.
			String groupType = XiChild.getString(loopProps, ProcessModelSchema.GROUP_TYPE);
			if (groupType == null) {
				if (dm.getClass().getName().equals("com.tibco.pe.core.TransactionGroup")) {
					groupType = "transactionGroup";
				} else {
					groupType = "simpleGroup";
				}
				// When no type is given, the first present setting wins in this order: over, then
				// repeat, then error. With both over and repeat set, the group is "inputLoop". A
				// while group cannot be inferred.
				String over = XiChild.getString(loopProps, ProcessModelSchema.GROUP_OVER);
				String repeat = XiChild.getString(loopProps, ProcessModelSchema.GROUP_REPEAT_CONDITION);
				String error = XiChild.getString(loopProps, ProcessModelSchema.GROUP_ERROR_CONDITION);
				if (over != null) {
					groupType = "inputLoop";
				} else if (repeat != null) {
					groupType = "repeat";
				} else if (error != null) {
					groupType = "errorLoop";
				}
			}
			return groupType;
		}
		// Null only when loopProps is null.
		return null;
	}

}
