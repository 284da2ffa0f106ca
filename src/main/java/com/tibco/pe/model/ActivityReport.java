/*
 * Records what was computed for one activity of a process: its kind (start, end, ordinary activity
 * or group), its DataModel object, its input, output and error output types, its configuration
 * errors, the process variables visible at its input and output and, for a group, a nested
 * ProcessReport. Both constructors are package-private. The second builds a copy with extra
 * variables and rebuilds any nested group report with the same variables. The variable lists are
 * locked whenever they are set, so they are fixed before use. getConfigErrors collects, in order,
 * stored errors, late assign errors, the orphan check and the binding check, then recurses into a
 * group's members.
 */
package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.AssignActivity;
import com.tibco.pe.core.OnErrorHandler;
import com.tibco.pe.core.OnEventHandler;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.DataModel;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.Binding;
import com.tibco.xml.xdata.bind.BindingElementInfo;
import com.tibco.xml.xdata.bind.BindingManipulationUtils;
import com.tibco.xml.xdata.bind.BindingNamespaceManipulationUtils;
import com.tibco.xml.xdata.bind.DefaultCancelChecker;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.bind.TemplateEditorConfiguration;
import com.tibco.xml.xdata.bind.TemplateReport;
import com.tibco.xml.xdata.bind.TemplateReportArguments;
import com.tibco.xml.xdata.bind.TemplateReportFormulaCache;
import com.tibco.xml.xdata.bind.TemplateReportGenerationUtils;
import com.tibco.xml.xdata.bind.fix.BindingFixerChangeList;
import com.tibco.xml.xdata.bind.virt.BindingVirtualizer;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.type.XType;
import com.tibco.xml.xdata.xpath.type.XTypeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The result of computing activity information.
 */
public final class ActivityReport
{
    
    /**
     * getProcessRelativePath joins this path with the activity name; an empty path means the
     * activity sits at the top of the process.
     */
    private final String mParentPath; // Process relative path of parent
    private final ActivityDefinition mForDefinition;
    /**
     * Holds one of the TYPE_ constants below; getConfigErrors skips the orphan check for
     * TYPE_START.
     */
    private final int mType;
    
    /**
     * The constructor throws on null, so every report carries a data model that isOrphan and
     * getConfigErrors can test by type.
     */
    private final DataModel mActivity;  // the actual activity

    // Variables...
    private ConfigurationReport mConfigurationReport;
    /**
     * Besides being returned to callers, this list is the variable scope of the expression context
     * used by getBindingErrors.
     */
    private VariableDefinitionList mProcessInputVars;
    /**
     * Variables visible after the activity runs; toString prints "<null>" if this is never set.
     */
    private VariableDefinitionList mProcessOutputVars;
    
    // The types...
    private SmParticleTerm mActivityInputType;
    /**
     * Replaceable after construction through setActivityOutputType, as is the error output type
     * below.
     */
    private SmParticleTerm mActivityOutputType;
    private SmParticleTerm mActivityErrorOutputType;
    
    // Group object
    private final ProcessReport mGroupReport;  // null if not a group
    /**
     * Used for group and correlation lookups, the orphan check, the repo agent and process model
     * during binding checks, and the score-process test. Every method that reaches through it
     * needs a non-null value.
     */
    private final ProcessReport mParent;
    
    // Cached binding errors if any.
    private BindingFixerChangeList m_bindingErrors;
    /**
     * getBindingErrors runs a binding check only when this is at least
     * ProcessReport.ERROR_CHECK_ALL.
     */
    private final int mErrorCheckLevel;

    /**
     * Kinds of activity stored in mType; TYPE_START and TYPE_END match the start and end pseudo
     * activities.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_END = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_GROUP = 3;
    
    /**
     * Value of the input variable toggle property which means the input comes from a variable
     * rather than from bindings.
     */
    private static final String USE_VARIABLE = "variable";
    
    /**
     * The variable lists are not set here and stay null until setProcessInputVars and
     * setProcessOutputVars are called.
     */
    ActivityReport(final ActivityDefinition def,
            final String parentPath, int type, DataModel activity,
            final SmParticleTerm activityInputType, final SmParticleTerm activityOutputType,
            final SmParticleTerm activityErrorOutputType,
            final ProcessReport group, ConfigurationReport configReport,
            final ProcessReport parent,
            final RepoAgent ra,
            final int errorCheckLevel)
    {
        this.mParentPath = parentPath;
        this.mType = type;
        this.mForDefinition = def;
        
        this.mActivity = activity;
        if (this.mActivity == null) {
            throw new NullPointerException();
        }
   
        this.mActivityInputType = activityInputType;
        this.mActivityOutputType = activityOutputType;
        this.mActivityErrorOutputType = activityErrorOutputType;

        this.mConfigurationReport = configReport;
        
        this.mGroupReport = group;
        this.mParent = parent;
        this.mErrorCheckLevel = errorCheckLevel;
    }
    
    /**
     * Given another activity report, create a fresh one with new variables.
     */
    ActivityReport( final ProcessReport parent, final VariableDefinition[] newVariables, final ActivityReport activityReport )
    {
        // these ones can be used as is.
        this.mType = activityReport.mType;
        this.mParentPath = activityReport.mParentPath;
        this.mForDefinition = activityReport.mForDefinition;
        this.mActivity = activityReport.mActivity;
        // Each new list combines newVariables with the corresponding list of the source report, so
        // the copy sees both.
        this.mProcessInputVars = new VariableDefinitionList( newVariables, activityReport.mProcessInputVars);
        this.mProcessOutputVars = new VariableDefinitionList( newVariables, activityReport.mProcessOutputVars);
        this.mActivityInputType = activityReport.mActivityInputType;
        this.mActivityOutputType = activityReport.mActivityOutputType;
        this.mActivityErrorOutputType = activityReport.mActivityErrorOutputType;
        this.mConfigurationReport = activityReport.mConfigurationReport;
        // A group's nested report is rebuilt with the same new variables so its members see them
        // too; non-groups keep null.
        this.mGroupReport = (activityReport.mGroupReport == null) ? null : new ProcessReport( parent, newVariables, activityReport.mGroupReport );
        // The parent comes from the source report, not from the parent argument; that argument is
        // only passed to the rebuilt group report.
        this.mParent = activityReport.mParent;
        // Carried over, but any later call to getBindingErrors recomputes the value and overwrites
        // it.
        this.m_bindingErrors = activityReport.m_bindingErrors;
        this.mErrorCheckLevel = activityReport.mErrorCheckLevel;
        
        // do this last - the variable lists must not be changed afterwards
        this.mProcessInputVars.lock();
        // Locking happens after both lists are built, so no step of this constructor changes them
        // once locked.
        this.mProcessOutputVars.lock();
    }
    
    public ConfigurationReport getConfigurationReport()
    {
        return mConfigurationReport;
    }
    
    public ActivityDefinition getActivityDefinition()
    {
        return mForDefinition;
    }
    
    public int getType()
    {
        return mType;
    }
    
    /**
     * A report without a ConfigurationReport counts as having no errors.
     */
    public boolean hasErrors()
    {
        return mConfigurationReport != null &&
            mConfigurationReport.getErrorCount() > 0;
    }
    
    /**
     * The ConfigurationReport is created on the first error, so code reading it before any error
     * is added gets null.
     */
    public void addError(ConfigError error)
    {
        if (mConfigurationReport == null) {
            mConfigurationReport = new ConfigurationReport();
        }
        mConfigurationReport.hadError(error);
    }
    
    public VariableDefinitionList getProcessInputVariables()
    {
        return mProcessInputVars;
    }
    
    public ProcessReport getGroupReport()
    {
        return mGroupReport;
    }
    
    public ProcessReport getParentReport()
    {
        return mParent;
    }
    
    public VariableDefinitionList getProcessOutputVariables()
    {
        return mProcessOutputVars;
    }
    
    public SmParticleTerm getActivityInputType()
    {
        return mActivityInputType;
    }
  
    /**
     * Group variables, correlation ids and single group variable lookups are all answered by the
     * parent report.
     */
    public ArrayList getVisibleGroupVariables(){
    	return getParentReport().getVisibleGroupVariables();
    }
    
    /*
     * Gets the correlation ids visible to this activity 
     */
    public ArrayList getVisibleCorrelationsIds(){
    	return getParentReport().getVisibleCorrelationIds();
    }
    public SmParticleTerm getGroupVariable(String variableName){
    	return getParentReport().getGroupVariable(variableName);
    }
    
    public void setActivityInputType(SmParticleTerm inputType)
    {
        this.mActivityInputType = inputType;
    }

    public SmParticleTerm getActivityOutputType()
    {
        return mActivityOutputType;
    }

    public void setActivityOutputType(SmParticleTerm outputTerm)
    {
    	this.mActivityOutputType=outputTerm;
    }
    public void setActivityErrorOutputType(SmParticleTerm outputTerm)
    {
    	this.mActivityErrorOutputType=outputTerm;
    }
    public SmParticleTerm getActivityErrorOutputType()
    {
        return mActivityErrorOutputType;
    }

    public DataModel getActivity()
    {
        return mActivity;
    }
    
    /**
	 * Returns true if this activity is an orphan (not explicitly joined), or
	 * lies under an orphan group. Error and event handlers are never orphans.
	 */
    
    public boolean isOrphan(){
		// An activity inside a group is orphaned if its enclosing group is orphaned. Otherwise the
		// parent report decides, starting with an empty visited set.
		boolean inOrphanGroup = false;
		// Error and event handlers return false here before any parent lookup is made.
		if (this.getActivity() instanceof OnErrorHandler || this.getActivity() instanceof OnEventHandler) {
			return false;
		}
		// A non-null grandparent means this activity sits inside a group. The group's own
		// ActivityReport is then found in the grandparent by the group definition's name and
		// checked recursively, climbing until a report with no parent is reached.
		ProcessReport groupReport = this.getParentReport().getParentReport();
		ActivityReport ar;
		if (groupReport != null) {
			ar = groupReport.getActivity(this.getParentReport().getGroupDefinition().getName());
			inOrphanGroup = ar.isOrphan();
		}
		if (inOrphanGroup) {
			return true; // under orphan group
		} else {
			boolean is = this.getParentReport().isOrphan(this, new HashSet());
			// activities with an empty class name are not reported as orphans
			if (is && this.getActivityDefinition().getClassName().equals("")) {
				return false;
			}
			return is;
		}
	}
    
    /** Gets errors, if any, in bindings configuration for this activity.
     * @return the list of required fixup changes, or null if bindings are not checked.
     */    
    public BindingFixerChangeList getBindingErrors(){
        
        // Returns null, and clears the stored value, when the check level is below
        // ERROR_CHECK_ALL, when there is no input type, or when a score process takes this
        // activity's input from a variable. getConfigErrors then adds no binding error.
        if (mErrorCheckLevel < ProcessReport.ERROR_CHECK_ALL || mActivityInputType == null || usesInputVariable()){
            m_bindingErrors= null;
        }else{
            
            TemplateBinding tb  = mForDefinition.getInputBinds();
            
            if (tb!= null && tb.getChildCount() ==0 && this.getActivityInputType()!=null){
                // seed the empty binding from the input type
                XType ip = XTypeFactory.create(this.getActivityInputType());
                NamespaceImporter ni = BindingNamespaceManipulationUtils.createNamespaceImporter(tb);
                Binding  b  = BindingManipulationUtils.createAppropriateAttributeOrElementOrMarkerBinding(ip, ni);
                BindingVirtualizer.normalize(b, tb);
            }
            // Variable references in the bindings resolve against the process input variables, and
            // functions resolve through the repo agent's resolver.
            ExprContext ec = new ExprContext(mProcessInputVars, 
                    this.mParent.getRepoAgent().getFunctionResolver());
            ProcessModel pm = this.mParent.getProcessModel();
            
            NamespaceImporter ni = pm.getNamespaceMapper();
            // With no binding at all, an empty TemplateBinding is checked instead, so the activity
            // is still compared against its input type rather than skipped.
            if (tb==null){
                tb= new TemplateBinding(BindingElementInfo.EMPTY_INFO, null, null);            
            }
            TemplateEditorConfiguration tec = new TemplateEditorConfiguration(ec, XTypeFactory.create(mActivityInputType),tb);
            if (this.mForDefinition.getInputCoercions()!=null){
                tec.setCoercionSet(this.mForDefinition.getInputCoercions());
            }
            // The template configuration carries the input type, the binding and any coercions,
            // and is finished with the process namespace mapper and a default cancel checker.
            tec = TemplateReportGenerationUtils.createConfiguration(tec, ni, new DefaultCancelChecker());
        
            TemplateReportArguments tra= new TemplateReportArguments();
            // With missing items being recorded, required parts of the input that have no binding
            // show up in the report.
            tra.setRecordingMissing(true);
            
            // The expression context is replaced with one that also has the process scope as
            // output schema provider, before the report is created from the configuration.
            tec.setExprContext(tec.getExprContext().createWithOutputSchemaProvider( mParent.getProcessScopeProvider()));
            
            TemplateReport report = TemplateReport.create( tec, new TemplateReportFormulaCache(), tra);
            BindingFixerChangeList cl = new BindingFixerChangeList();
            // Missing optional terms are left out and otherwise checks are included, so the change
            // list holds only these kinds of fixups.
            cl.setIncludeMissingOptionalTerms(false);
            cl.setIncludeOtherwiseCheck(true);
            cl.run(report);
            m_bindingErrors = cl;
        }        
        
        return m_bindingErrors;
    }
    
    public String getName(){
        return this.mForDefinition.getName();
    }
    
    /**
     * Sets and locks the process input variables.
     * @param processInputVars To set and lock.
     */
    public void setProcessInputVars( VariableDefinitionList processInputVars) {
        // The passed list itself is locked, so the caller's reference becomes locked too; a null
        // argument throws when lock is called.
        this.mProcessInputVars = processInputVars;
        this.mProcessInputVars.lock();
    }

    /**
     * Sets and locks the process output variables.
     * @param processOutputVars To set and lock.
     */
    public void setProcessOutputVars( VariableDefinitionList processOutputVars) {
    	this.mProcessOutputVars=processOutputVars;
        this.mProcessOutputVars.lock();
    }
    /**
     * Adds the configuration errors of this activity to the list; each error is
     * marked with its location. For groups, the errors of the group members are
     * collected as well.
     *
     * @param addToList list to fill.
     */
    public void getConfigErrors(List addToList){
        // Each stored error's location is overwritten with the activity name, which changes the
        // ConfigError objects held by the report itself.
        ConfigurationReport configReport = getConfigurationReport();
        if (configReport != null){
            for (int ii = 0; ii < configReport.getErrorCount(); ii++) {
                ConfigError ce = configReport.getError( ii);
                ce.setLocation( getName());
                addToList.add( ce);
            }
        }
      // Assign activities can produce late errors outside the configuration report; they get the
      // same location and are appended after the stored errors.
      if(mActivity instanceof AssignActivity){
            ConfigError[] lateErrors =((AssignActivity)mActivity).getLateConfigErrors();
            if(lateErrors!=null){
                for (int ii = 0; ii < lateErrors.length; ii++) {
                    lateErrors[ii].setLocation( getName());
                    addToList.add( lateErrors[ii]);
                }
            }
        }
        // Flag every orphaned activity other than the start activity
        if (getType() != TYPE_START && isOrphan()) {
        	// The orphan error has severity 1 and is located by the process-relative path, while
        	// the other errors here use the bare activity name.
        	ConfigError ce= ConfigErrorsHelperBW.createConfigError( 
        			    1,
        			    TraceMessageBW.build( "BWENGINE-200002"),null);
        	ce.setLocation( getProcessRelativePath());
            addToList.add( ce);
        }
        // Ensure that bindings don't have other errors
        BindingFixerChangeList bfcl = getBindingErrors();
        // The whole change list produces one ConfigError whatever its size. For example, changes
        // with categories 1, 1 and 0 stop the loop at the third change, giving severity 2;
        // categories 1 and 1 give severity 1.
        if (bfcl != null && bfcl.size() > 0) {
            boolean isWarning = true;
            for (int i = 0; i < bfcl.size(); i++) {
                // Any change of category 0 makes this an error
                if (bfcl.getChange(i).getCategory() == 0) {
                    isWarning = false;
                    break;
                }
            }
            int c = isWarning ? 1 : 2;
            ConfigError ce = ConfigErrorsHelperBW.createConfigError(c,
                    TraceMessageBW.build(isWarning ? "BWENGINE-200003" :
                        "BWENGINE-100041"), null);
            ce.setLocation(getName());
            addToList.add(ce);
        }
        // Recurse into groups
        if(this.getGroupReport()!= null){
            // Group members add their own errors through ProcessReport.collectConfigErrors, so a
            // nested activity's errors follow those of its group.
            ProcessReport.collectConfigErrors( this.getGroupReport(), addToList);
        }
    }

    /**
     * Gets path to current report, from its parent process model.
     * @return a path to the report, from the parent process model.
     */
    private String getProcessRelativePath(){
        // For example, a parent path "" and name "Log" give "Log"; a parent path "Group1" gives
        // "Group1/Log".
        if (mParentPath.length() == 0) {
            return this.getName();
        } else {
            return mParentPath + "/" + this.getName();
        }    
    }
    
    /**
     * Name of the child element read from the activity's configuration XML to choose between
     * variable and binding input.
     */
    private static final ExpandedName INPUT_VARIABLE_TOGGLE = ExpandedName.makeName("inputVariableToggle");
    
    /** Bindings are not checked when the activity takes its input from a variable.
     * 
     * @return true if the input variable toggle is set to variable mode in a score process.
     */  
    private boolean usesInputVariable(){
        // Outside score processes this returns false whatever the property says; a missing
        // configuration node also gives false.
        if (this.mParent.isScore()){
            XiNode configParms =  getActivityDefinition().getProperties();
            if (configParms!=null){
                String variableToggle = XiChild.getString( configParms, INPUT_VARIABLE_TOGGLE );
                if (USE_VARIABLE.equals( variableToggle )){
                    return true;
                }
           }
        }
        return false;
    }
    
    
    /**
     * Lists the input and output variables, printing "<null>" for a list that was never set, then
     * each configuration error on its own line.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getActivityDefinition().getName());
        sb.append(" {\n  in ");
        if (mProcessInputVars == null) {
            sb.append("<null>");
        } else {
            sb.append("{");
            mProcessInputVars.format(sb);
            sb.append("}");
        }
        sb.append("\n  out ");
        if (mProcessOutputVars == null) {
            sb.append("<null>\n");
        } else {
            sb.append("{");
            mProcessOutputVars.format(sb);
            sb.append("}");
        }
        if (mConfigurationReport != null) {
            int ec = mConfigurationReport.getErrorCount();
            for (int i = 0; i < ec; i++) {
                sb.append("\n  config-error: " +
                          mConfigurationReport.getError(i));
            }
        }
        sb.append("\n}");
        return sb.toString();
    }
    
    
}
