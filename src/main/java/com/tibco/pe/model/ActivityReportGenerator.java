package com.tibco.pe.model;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.FormflowActivity;
import com.tibco.pe.core.UnknownActivity;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.DataModel;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.UtilitySchema;
import com.tibco.xml.xdata.XMLNameUtilities;

/**
 * Responsible for generating activity data for generating 
 * activity reports.
 *
 */
public class ActivityReportGenerator {

	static public final  String START_PSEUDO_CLASS_NAME = "start";
	static public final  String END_PSEUDO_CLASS_NAME = "end";
	
	
	
    /**
     * Compute the activity data for the given activity definition.
     * Has special code to handle the start and end pseudo activities.
     * @return the input, output, error types required by the activity
     */
    public static ProcessReport.ActivityData computeActivityData(RepoAgent repoAgent, ActivityDefinition activityDef, 
    		ProcessReport report, String uriPrefix) 
    {
        //
        // Specialcase: the end activity
        if (END_PSEUDO_CLASS_NAME.equals(activityDef.getClassName())) {
            ProcessReport.ActivityData ad = new ProcessReport.ActivityData();
            
            ad.dataModel = new StopActivity(report.getOutputType());
            
            ad.input = report.getOutputType();
            ad.output = null; // no output from stop
            ad.configReport = null; // NO CONFIG PARMS            
            ad.processVariable = null;
            checkData(ad);
            return ad;
        }


        //
        // Specialcase: the start activity
        if (START_PSEUDO_CLASS_NAME.equals(activityDef.getClassName())) {
            //Case in which process has a starter
            if (report.getStarter() != null) {
                // With a starter, the start activity takes its types, data model and configuration
                // report from the starter. The definition's URI is also replaced with the event
                // source's URI.
                ProcessReport.ActivityData ad = new ProcessReport.ActivityData();
                ad.input = null;//no input
                ad.output = report.getStarter().getStarterOutputType();
                ad.dataModel = report.getStarter().getEventSource();
                ad.errorOutput = report.getStarter().getStarterErrorType();
                ad.configReport = report.getStarter().getConfigurationReport();
                ad.processVariable = null;
                activityDef.setURI(report.getStarter().getEventSource().getURI());
                checkData(ad);
                return ad;
            }
            //Case in which process has no starter
            else {
                // Without a starter, the process input type becomes the start activity's output,
                // and no configuration report is set.
                ProcessReport.ActivityData ad = new ProcessReport.ActivityData();
                ad.input = null;
                ad.output = report.getInputType();
                ad.dataModel = new StartActivity(report.getInputType());
                ad.processVariable = null;
                checkData(ad);
                return ad;
            }
        }


        //
        // Handle general case...
        XiNode properties = activityDef.getProperties();
        // This never returns null here, because the end class was handled above. A class that
        // fails to load yields an UnknownActivity.
        DataModel dm = createDataModel(activityDef, uriPrefix, report.getPluginClassLoader());
        SmParticleTerm input = null;
        SmParticleTerm output = null;
        SmParticleTerm errorOutput = null;
        SmParticleTerm processVariable = null;
        ConfigurationReport configReport = null;
        
        // Throwable is caught so that even Errors from a plugin are turned into a configuration
        // report instead of stopping report generation.
        try {
            String projectId=repoAgent.getObjectProvider().getProjectId( repoAgent.getVFileFactory());
            if (!report.isPreserveGV()) {
                // Lookup any global variables and substitute their values
                XiNode substConfig = GlobalVariablesUtils.resolveGlobalVariables(properties, repoAgent.getObjectProvider(), projectId);
                dm.setConfigParms(substConfig, repoAgent, report);
            } else {
                // don't resolve any global variables
                dm.setConfigParms(properties, repoAgent, report);
            }
            ConfigError[] errs = dm.getConfigErrors();
            if (errs != null && errs.length > 0) {
                configReport = new ConfigurationReport(errs);
            }
        } catch (Throwable e) {
            configReport = new ConfigurationReport(e);
        }
        
        try {            
            input = dm.getInputTerm();
        } catch (Throwable t) {
            // Only the first failure is kept in the report. Each failing term is replaced with an
            // error marker element, so later steps still have a type to work with.
            if (configReport == null) {
                configReport = new ConfigurationReport(t);
            }
            // Make up something...
            input = UtilitySchema.createErrorMarkerElement(t.getMessage());
        }

        try {
            output = dm.getOutputTerm();
         } catch (Throwable t) {
             if (configReport == null) {
                 configReport =  new ConfigurationReport(t);
             }
             // Make up something...
             output = UtilitySchema.createErrorMarkerElement(t.getMessage());
         }


        try {
            errorOutput = ProcessReport.constructChoiceOf(dm.getErrorTerms());
        } catch (Throwable t) {
            if (configReport == null) {
                configReport = new ConfigurationReport(t);
            }
            // Make up something...
            errorOutput = UtilitySchema.createErrorMarkerElement(t.getMessage());
        }
        
        // A Formflow activity supplies its own process variable term, even in a score process.
        // Other activities in a score process use their output term.
        if (dm instanceof FormflowActivity) {
        	processVariable = ((FormflowActivity)dm).getProcessVariableTerm();
        }
        else if (report.isScore()) {
            processVariable = output;
        }
        ProcessReport.ActivityData ret = new ProcessReport.ActivityData();
        ret.input = input;
        ret.output = output;
        ret.errorOutput = errorOutput;
        ret.configReport = configReport;
        ret.dataModel = dm;
        ret.processVariable = processVariable;

        checkData( ret);

        return ret;
    }


    /**
     * Create the appropriate model instance.
     */
    public static DataModel createDataModel(final ActivityDefinition def, final String uriPrefix, ClassLoader loader) {
        // Catch start-end
        if (END_PSEUDO_CLASS_NAME.equals(def.getClassName())) {
            // The end activity has no plugin class; the caller builds a StopActivity for it
            // instead.
            return null;
        }
        String cname = null;
        try {
            cname = def.getClassName();
            Class clz = loader.loadClass(cname);        
            Object act = clz.newInstance();
            DataModel dm = (DataModel)act;
            // Assign a meaningful URI which doesn't have any spaces in it
            String dmURI = uriPrefix + def.getName();
            def.setURI( XMLNameUtilities.makeValidName( dmURI,true)) ;
            dm.setURI(def.getURI());
            return dm;
        } catch( Throwable e2){
            return new UnknownActivity( e2.getClass().getName(), cname);
        }
    }

    /**
     * Performs sanity checks on the input and output types; a model group
     * that is not a choice replaces the configuration report with an error.
     * @param ad
     */
    private static   void checkData( ProcessReport.ActivityData ad)
    {
        // Check that the input of process is handled by a choice....
        if (ad.input instanceof SmModelGroup) {
            SmModelGroup mg = (SmModelGroup)ad.input;
            if (mg.getCompositor() != 1) {
                // add an error if not...
                ConfigError ce = new ConfigError(2,
                                                 "Input model group must be a choice");
                ad.configReport = new ConfigurationReport(new ConfigError[] {ce});
            }
        }
        
        // Check that if the output is a model group, its a choice...
        if (ad.output instanceof SmModelGroup) {
            SmModelGroup mg = (SmModelGroup)ad.output;
            if (mg.getCompositor() != 1) {
                // add an error if not
                ConfigError ce = new ConfigError(2,
                                                 "Output model group must be a choice");
                ad.configReport = new ConfigurationReport(new ConfigError[] {ce});
            }
        }
    }

}
