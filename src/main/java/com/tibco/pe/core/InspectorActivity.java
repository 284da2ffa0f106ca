/*
 * Engine activity that dumps the current job's process variables as text, sends it to standard
 * output and/or a file, and also returns it as the activity's output document. A static block
 * builds and locks the schema for the config, input and output elements once, when the class
 * loads. setConfigParms reads the flags and the variable selector from the configuration. eval
 * then reads the optional file name from the input, formats the variables through printJob and
 * printOne, and routes the text through the private printJob writer before wrapping it in the
 * output element. XML values are rendered either by the full indented serializer or by the
 * fragment writer, chosen on each eval from an engine property.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.util.InspectorXmlContentFilter;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.serialization.DefaultXmlContentIndenter;
import com.tibco.xml.serialization.DefaultXmlContentSerializer;
import com.tibco.xml.serialization.impl.XmlContentWriter;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xpath.serialization.XPath10Serializer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class InspectorActivity extends Activity {

    public static final String NAMESPACE = "http://www.tibco.com/pe/Inspector";
    public static final String NAMESPACE_OUTPUT = "http://www.tibco.com/pe/InspectorOutput";
    public static final String PLUGIN_TYPE = "ae.activities.inspectorActivity";
    public static final String PLUGIN_NAME = "InspectActivity";
    public static final String INPUT = "Input";
    public static final String OUTPUT = "Output";
    public static final String CONFIG = "Config";
    public static final String CLASS = "Class";
    public static final String TYPE = "Type";

    public static final String FLD_STDOUT = "stdout";
    public static final String FLD_FILENAME = "fileName";
    public static final String FLD_APPEND = "append";
    public static final String FLD_IGNORE_HEADERS = "ignoreHeaders";
    public static final String FLD_INPUT = "input";
    public static final String FLD_OUTPUT = "output";
    public static final String FLD_ACTIVITY = "Activity";
    /**
     * Element 0, "All", is the selector keyword meaning every job variable rather than one named
     * variable; printJob and getReferencedVariables both compare against it.
     */
    public static String[] defaultSources;

    static {
        defaultSources = new String[]{"All"};
    }

    private static SmSchema SCHEMA = null;

    private static SmElement INPUT_CLASS = null;

    private static SmElement CONFIG_CLASS = null;

    private static SmElement OUTPUT_CLASS = null;

    static {
        // Builds the three element declarations in one namespace; the EPDNAME_ constants below are
        // built from the same local child names and are used to read the values back.
        MutableSchema schema = SmFactory.newInstance().createMutableSchema();
        schema.setNamespace(NAMESPACE);

        MutableType classMt;

        // Configuration
        classMt =
                MutableSupport.createType(
                        schema,
                        "InspectActivityConfigType");
        // Every configuration child is optional; setConfigParms supplies false for an absent flag
        // and null for an absent input selector.
        MutableSupport.addOptionalLocalElement(classMt, FLD_APPEND, XSDL.BOOLEAN);
        MutableSupport.addOptionalLocalElement(classMt, FLD_IGNORE_HEADERS, XSDL.BOOLEAN);
        MutableSupport.addOptionalLocalElement(classMt, FLD_STDOUT, XSDL.BOOLEAN);
        MutableSupport.addOptionalLocalElement(classMt, FLD_INPUT, XSDL.STRING);
        CONFIG_CLASS =
                MutableSupport.createElement(
                        schema,
                        "InspectActivityConfigClass",
                        classMt);

        // INPUT
        classMt =
                MutableSupport.createType(
                        schema,
                        "InspectActivityInputType");
        // fileName is optional; when it is absent no file is written.
        MutableSupport.addOptionalLocalElement(classMt, FLD_FILENAME, XSDL.STRING);
        INPUT_CLASS =
                MutableSupport.createElement(
                        schema,
                        "InspectActivityInputClass",
                        classMt);

        // OUTPUT
        classMt =
                MutableSupport.createType(
                        schema,
                        "InspectActivityOutputType");
        // The output child is required, and eval always fills it with the dump text.
        MutableSupport.addRequiredLocalElement(classMt, FLD_OUTPUT, XSDL.STRING);
        OUTPUT_CLASS =
                MutableSupport.createElement(
                        schema,
                        "InspectActivityOutputClass",
                        classMt);

        try {
            // Locking validates and freezes the schema; a failure becomes a RuntimeException, so
            // the class fails to initialize rather than exposing an unlocked schema.
            schema.lock(new DefaultSchemaErrorHandler());
        } catch (Exception e) {
            throw new RuntimeException("Schema error: " + e, e);
        }
        SCHEMA = schema;
    }

    public SmElement getInputClass() {
        return INPUT_CLASS;
    }

    public SmElement getOutputClass() {
        return OUTPUT_CLASS;
    }

    /**
     * Configuration state set by setConfigParms and read by every later eval call.
     */
    private boolean m_bStdout = false;
    private boolean m_bAppend = false;
    private boolean m_bIgnoreHeaders = false;
    /**
     * Name of the single variable to print, or null or "All" to print every variable.
     */
    private String m_sActivity = null;

    static final ExpandedName EPDNAME_ignoreHeaders = ExpandedName.makeName(FLD_IGNORE_HEADERS);
    static final ExpandedName EPDNAME_append = ExpandedName.makeName(FLD_APPEND);
    static final ExpandedName EPDNAME_stdout = ExpandedName.makeName(FLD_STDOUT);
    static final ExpandedName EPDNAME_input = ExpandedName.makeName(FLD_INPUT);
    static final ExpandedName EPDNAME_fileName = ExpandedName.makeName(FLD_FILENAME);
    static final ExpandedName EPDNAME_output = ExpandedName.makeName(FLD_OUTPUT);

    public void setConfigParms(XiNode config, RepoAgent repoAgent) throws ActivityException {
        // Runs first so that configParms, which the reads below use, reflects the new
        // configuration.
        super.setConfigParms(config, repoAgent);

        m_bIgnoreHeaders = XiChild.getBoolean(configParms, EPDNAME_ignoreHeaders, false);
        m_bAppend = XiChild.getBoolean(configParms, EPDNAME_append, false);
        m_bStdout = XiChild.getBoolean(configParms, EPDNAME_stdout, false);
        m_sActivity = XiChild.getString(configParms, EPDNAME_input);
    }

    public XiNode eval(ProcessContext pc,
                       XiNode inputDoc) throws ActivityException {
        Job job = (Job) pc;

        // Re-read on every call, so the engine property decides per invocation whether printOne
        // renders values as fragments or as full documents; it must be set before printJob runs.
        m_bFragment = Engine.props.getBoolean("Engine.Inspector.XmlFragment", false);

        XiNode inputData =
                XiChild.getChild(inputDoc,
                        INPUT_CLASS.getExpandedName());
        String fullName = null;
        if (inputData != null) {
            fullName =
                    XiChild.getString(inputData,
                            EPDNAME_fileName);
        }

        // A relative name is resolved against the current working directory, so "out.txt" becomes
        // that name under the directory the engine runs in.
        if (fullName != null) {
            File file = new File(fullName);
            fullName = file.getAbsolutePath();
        }

        PrintWriter out = null;
        try {
            String outputStr = "";

            if (fullName != null) {
                // With m_bAppend false an existing file is truncated; with true the new output is
                // added at its end.
                out = new PrintWriter(new FileWriter(fullName, m_bAppend));
            }

            // The banner lines go only to stdout and the file; they are not part of outputStr, so
            // the returned document never contains them.
            if (!m_bIgnoreHeaders) {
                printJob(out, "~~~~~ [ Begin Inspector Output ] ~~~~~\n");
            }
            // Builds the whole dump as one string; its header lines (time, job, stack and the
            // attribute braces) follow the same ignoreHeaders flag as the banners.
            outputStr = printJob(job, this, this.m_sActivity, !m_bIgnoreHeaders);
            // If stdout is off and no fileName was given, nothing is written anywhere, but the
            // text is still returned below.
            printJob(out, outputStr);

            if (!m_bIgnoreHeaders) {
                printJob(out, "~~~~~~ [ End Inspector Output ] ~~~~~~\n");
            }

            // Closed here on success so the file is complete before the document is returned; the
            // second close in finally has no further effect on an already closed PrintWriter.
            if (out != null) {
                out.flush();
                out.close();
            }

            // Result shape: a document whose root is the output-class element, holding one output
            // child whose value is the dump text.
            XiNode outputNode = XiFactoryFactory.newInstance().createElement(OUTPUT_CLASS.getExpandedName());
            XiNode successNode = XiFactoryFactory.newInstance().createElement(EPDNAME_output);
            successNode.setStringValue(outputStr);
            outputNode.appendChild(successNode);
            XiNode doc = XiFactoryFactory.newInstance().createDocument();
            doc.appendChild(outputNode);
            return doc;
        } catch (ActivityException ae) {
            throw ae;
        } catch (Exception e) {
            throw new EngineSupportException("BWENGINE-100002", "Inspector Internal Error", null, e);
        } finally {
            // Covers the failure paths, where the close on the success path was skipped.
            if (out != null) {
                out.close();
            }
        }
    }

    public void destroy() {
    }

    /**
     * Tells the engine which variables this activity reads: the one named slot, or, for null or
     * "All", the shared WorkflowBuilder.allVars list.
     */
    public List getReferencedVariables() {
        List list = new ArrayList(1);

        if (m_sActivity != null && !m_sActivity.equals(defaultSources[0])) {
            list.add(m_sActivity);
        } else {
            list = WorkflowBuilder.allVars;
        }

        return list;
    }

    /**
     * With headersPlease the text starts with the time stamp, job and call stack and wraps the
     * variables in a "Job Attributes{ ... }" block; a null or "All" actName prints every variable
     * name in iteration order, otherwise only actName is printed.
     */
    public String printJob(Job job, Activity act, String actName, boolean headersPlease)
            throws ActivityException {
        StringWriter out = new StringWriter();

        if (headersPlease) {
            out.write("Time: " + Engine.DEBUG_TRACER.getTimeStamp() + '\n');
            out.write("Job: " + job.toString() + '\n');
            out.write("Process Stack: " + job.getCurrentTrack().
                    getFullCallName(job) + '\n');
        }

        VariableList vlist = job.getCurrentAttributes();
        Iterator iter = vlist.getVariableNames().iterator();

        if (headersPlease) {
            out.write("Job Attributes{ \n");
        }

        if ((actName == null) || actName.equals(defaultSources[0])) {
            for (; iter.hasNext(); ) {
                String str = (String) iter.next();
                String val = printOne(str, vlist);
                out.write(val);
            }
        } else {
            String val = printOne(actName, vlist);
            out.write(val);
        }

        if (headersPlease) {
            out.write("}\n");
        }

        return out.toString();
    }

    /**
     * Renders one variable as a tab-indented block: "\tname{", the value lines indented by two
     * tabs, then "\t}".
     */
    private String printOne(String actName, VariableList vlist) throws
            ActivityException {
        StringWriter out = new StringWriter();
        String val = "";

        out.write('\t' + actName + "{\n");
        StringBuffer mval = new StringBuffer();

        Variable v = vlist.getVariable(actName);

        // An unknown name fails the whole inspection; the message lists every available variable
        // name so a valid slot can be chosen.
        if (v == null) {
            String all = getAllNames(vlist);
            throw new EngineSupportException("BWENGINE-100002",
                    "Slot '" + actName + "' not found. Invalid slot or slot does not have output. " +
                            "Available [" + all + ']',
                    null,
                    null);
        }

        try {
            XiNode xvalue = v.getValue();

            // A variable holding no node is treated as numeric and printed through getNumber.
            if (xvalue != null) {
                if (m_bFragment) {
                    val = getXDATAFragment(v.getValue());
                } else {
                    val = getFullXmlContent(v.getValue());
                }
            } else {
                val = String.valueOf(v.getNumber());
            }
        }
        catch (Exception e) {
            throw new EngineSupportException("BWENGINE-100002",
                    "Inspector Internal Error",
                    null,
                    e);
        }

        // Re-indents multi-line values by following each newline with two tabs, so "a\nb" ends up
        // as "\t\ta\n\t\tb" once the leading two tabs below are added.
        for (int i = 0; i < val.length(); i++) {
            if (val.charAt(i) != '\n') {
                mval.append(val.charAt(i));
            } else {
                mval.append(val.charAt(i));
                mval.append("\t\t");
            }
        }

        out.write("\t\t" + mval + '\n');
        out.write("\t}\n");

        return (out.toString());
    }

    /**
     * Returns a data in proper schema format with indenting
     */
    private static String getFullXmlContent(XiNode node) throws SAXException {
        // startDocument and endDocument must bracket serialize so the handler emits a complete
        // UTF-8 document, with the XML declaration, into the StringWriter.
        StringWriter stringWriter = new StringWriter();
        DefaultXmlContentSerializer handler =
                new DefaultXmlContentSerializer(stringWriter,
                        "UTF-8");
        handler.setAtomicValueSerializer(XPath10Serializer.getInstance());
        handler.setIndent(Boolean.TRUE);

        handler.startDocument();
        node.serialize(handler);
        handler.endDocument();

        return stringWriter.toString();
    }

    /**
     * Returns a data w/o schema and encoded with UTF-8
     */
    private static String getXDATAFragment(XiNode node) throws SAXException {
        // Pipeline: InspectorXmlContentFilter passes events to an indenter using two spaces, which
        // feeds a writer set to omit the XML declaration.
        StringWriter stringWriter = new StringWriter();
        XmlContentWriter cw = new XmlContentWriter(stringWriter, "UTF-8");
        cw.setAtomicValueSerializer(XPath10Serializer.getInstance());
        cw.setOmitXmlDeclaration(Boolean.TRUE);
        InspectorXmlContentFilter handler = new InspectorXmlContentFilter();
        DefaultXmlContentIndenter indenter = new DefaultXmlContentIndenter(cw);
        indenter.setIndentChars("  ");
        handler.setXmlContentHandler(indenter);

        handler.startDocument();
        node.serialize(handler);
        handler.endDocument();

        return stringWriter.toString();
    }

    /**
     * Joins the names with ", " by prefixing every name but the first; names x, y, z give "x, y,
     * z", and an empty list gives an empty string.
     */
    private static String getAllNames(VariableList vlist) {
        StringWriter out = new StringWriter();
        Iterator iter = vlist.getVariableNames().iterator();
        String comma = "";

        for (; iter.hasNext(); ) {
            String str = comma + iter.next();
            comma = ", ";

            out.write(str);
        }

        return out.toString();
    }

    /**
     * Sends one message to stdout when configured and to the file when one is open; either, both
     * or neither may apply.
     */
    private void printJob(PrintWriter out, String msg) {
        if (m_bStdout) {
            System.out.print(msg);
        }

        if (out != null) {
            out.print(msg);
        }
    }

    /**
     * Set on each eval from the engine property; false means printOne uses the full indented
     * document form.
     */
    private boolean m_bFragment = false;

    /**
     * True unless ignoreHeaders was configured.
     */
    public boolean isHeaderNeeded() {
        return !m_bIgnoreHeaders;
    }
}
