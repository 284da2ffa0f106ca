/*
 * Builds the input schema for an activity whose only job is to raise an error, and then raises
 * that error when evaluated. setConfigParms always defines optional message and messageCode
 * strings. When a fault name is configured, it also adds a required data element typed by that
 * fault's error output term, taken from the process model. eval always throws an ActivityException
 * with the message and code, plus a "Fault" document holding the data when a fault term exists.
 * setConfigParms must run before getInputClass, getErrorTerms and eval, because it sets
 * inputElement and errorOutputTerm.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.TypeReferenceUtils;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.ArrayList;

public class GenerateErrorActivity extends Activity {

    public static final ExpandedName ROOT_INPUT_ELEMENT = ExpandedName.makeName("http://www.tibco.com/pe/GenerateErrorActivity/InputSchema", "ActivityInput");
    private static final ExpandedName MESSAGE = ExpandedName.makeName("message");
    private static final ExpandedName MESSAGE_CODE = ExpandedName.makeName("messageCode");
    private static final ExpandedName DATA = ExpandedName.makeName("data");
    private static final ExpandedName FAULT_NAME = ExpandedName.makeName("faultName");
    public static final String DISABLE_FAULT_LOGGING = "bw.plugin.service.fault.disableLogging";
    
    private SmElement inputElement;
    private SmParticleTerm errorOutputTerm = null;
    /**
     * One-slot array returned by getErrorTerms; setConfigParms fills its single slot with the
     * looked-up fault term.
     */
    private SmParticleTerm[] errorTerms = new SmParticleTerm[1];
    /**
     * Collects problems found during configuration, reported through getConfigErrors.
     */
    protected ArrayList configErrors = new ArrayList();
    
    public GenerateErrorActivity() {
    }

    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        super.setConfigParms(configParms, repoAgent);
        // Clearing first keeps errors from an earlier configuration from being reported again.
        configErrors.clear();
        SmFactory factory;
        MutableSchema schema;
        try {
          factory = SmFactory.newInstance();
          schema = factory.createMutableSchema();
        }
        catch (Exception exc) {
         // Any failure to create the factory or schema aborts configuration with an unchecked
         // exception that carries no message.
         throw new RuntimeException();
        }
        // The schema namespace must equal ROOT_INPUT_ELEMENT's namespace so the root element
        // created below gets that expanded name.
        schema.setNamespace(ROOT_INPUT_ELEMENT.getNamespaceURI());
      
        final MutableType inputType = MutableSupport.createType(schema, "ActivityInputSchema");
        MutableSupport.addOptionalLocalElement(inputType, MESSAGE.getLocalName(), XSDL.STRING);
        MutableSupport.addOptionalLocalElement(inputType, MESSAGE_CODE.getLocalName(), XSDL.STRING);
        // A null or empty fault name skips the fault lookup, so the input has no data element and
        // eval throws without fault data.
        final String faultName = XiChild.getString(configParms, FAULT_NAME);
        // Reset so a term from an earlier configuration does not survive when no fault name is
        // given or the lookup throws.
        errorOutputTerm = null;
        if (faultName != null && faultName.length() > 0) {
            try {
                // The process model is fetched through the repository URI built from this process
                // definition's name.
                String processName = this.procDef.getName();
                processName = repoAgent.getRepoURI(processName);
                ProcessModel pm = (ProcessModel)repoAgent.getObjectProvider().getObject(processName, ProcessModel.class, false);
                // Each type-reference problem reported through this callback becomes a
                // BWENGINE-100043 config error naming the fault, and the lookup carries on.
                errorOutputTerm = pm.getErrorOutputTerm(repoAgent, faultName, procDef.getProcessScopeProvider(), procDef.getProcessScopeWsNsProvider(), new TypeReferenceUtils.TypeReferenceErrorHandler() {
                	public void error(String errorMsg) {
                		GenerateErrorActivity.this.configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100043",faultName),errorMsg));
                    }
                } );    
                // The slot is filled even when the term is null, because getErrorTerms tests
                // errorOutputTerm and not the array.
                errorTerms[0] = errorOutputTerm;
                if (errorOutputTerm != null) {
                  final MutableType dataType = MutableSupport.createType(schema, "dataType");
                  // The data type wraps exactly one occurrence of the fault term (minimum 1,
                  // maximum 1).
                  MutableSupport.addParticleTerm(dataType, errorOutputTerm, 1, 1);
                  MutableSupport.addRequiredLocalElement(inputType, DATA.getLocalName(), dataType);
                }
                else {
                  // A fault name was given but the model returned no term, so BWENGINE-100042 is
                  // recorded.
                  configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100042",faultName),null));
                }
            } catch (Exception e ) {
               // Any exception from the lookup or type building is recorded as BWENGINE-100043
               // with its message; errorOutputTerm stays null if the lookup itself threw.
               configErrors.add(ConfigErrorsHelperBW.createConfigError(2,TraceMessageBW.build("BWENGINE-100043",faultName),e.getLocalizedMessage()));
            }
        }
        // The root element is created only after the optional data element is added, so its type
        // includes data when a fault term was found.
        inputElement = MutableSupport.createElement(schema, ROOT_INPUT_ELEMENT.getLocalName(), inputType);      
        try {
          // Locking completes the schema; a failure becomes a RuntimeException whose text includes
          // the cause.
          schema.lock(new DefaultSchemaErrorHandler());
        } catch (Exception exc) {
          throw new RuntimeException("Couldn't create schema: " + exc);
        }
        
    }

    public SmElement getInputClass() {
        return inputElement;
    }

    public SmElement getOutputClass() {
        // No output element, since eval never returns normally.
        return null;
    }
    
    public SmParticleTerm[] getErrorTerms() {
        // Returns null when no fault term was found, so no error type is declared.
        return (errorOutputTerm != null ? errorTerms : null);
    }

    public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException {
        // These defaults apply when input is absent or an element is missing; for an activity
        // named "A", the result is message "error generated by A" with code "-".
        String msg = "error generated by " + this.getName();
        String msgCode = "-";
        
        if (inputData != null) {
            // The first child of the input is the ActivityInput root, from which the values are
            // read.
            XiNode node = XiChild.getFirstChild(inputData);
            msg = XiChild.getString(node, MESSAGE, msg);
            msgCode = XiChild.getString(node, MESSAGE_CODE, msgCode);
        }
        // Without a fault term, the error carries only the code and message.
        if (errorOutputTerm == null) {        
            throw new ActivityException(msgCode, msg);
        }
        XiNode dataNode = XiChild.getChild(XiChild.getFirstChild(inputData), DATA);
        if (dataNode != null) {
            // The data element is copied first, so removing its first child does not change the
            // job's input tree.
            dataNode = dataNode.copy();
            dataNode = dataNode.removeChild(XiChild.getFirstChild(dataNode));
        }
        // The node returned by the removal is appended as the only child of a new document named
        // "Fault", built with that node's own factory.
        final XiNode doc = dataNode.getNodeFactory().createDocument("Fault");
        doc.appendChild(dataNode);
        throw new ActivityException(msgCode, msg, doc);
    }
    
    public void destroy() throws Exception {
        
    }

    /**
     * Returns null rather than an empty array when configuration found no problems.
     */
    public ConfigError[] getConfigErrors() {
        if (configErrors.isEmpty()) {
            return null;
        }
        else {
            return (ConfigError[])configErrors.toArray(new ConfigError[0]);
        }
    }

    
}
