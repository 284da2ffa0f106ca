/*
 * Reads a catalogue of engine commands from an XML resource once, when the class loads, and turns
 * each command into an input schema, an output schema, maps between parameter names and display
 * names, and process-definition settings, all keyed by command name. The parsed catalogue, the
 * shared schema and that map are static, so every activity instance reads them. setConfigParms
 * selects one command and copies its settings into instance fields, so it must run before eval.
 * eval turns the input document's children into typed parameters and calls the matching method on
 * the job pool's Hawk microagent. It then rebuilds the flat list of returned parameters into rows
 * of an output document.
 */
package com.tibco.pe.core;

import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.sax.EmptyEntityResolver;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EngineCommandActivity extends com.tibco.pe.plugin.Activity
{
    /**
     * Namespace of the shared schema, of the output document and of each row element built in
     * buildOutput.
     */
    public final static String NAMESPACE = "com/tibco/pe/commands";
    public final static ExpandedName MAX_DELAY = ExpandedName.makeName("MaxDelayInSecs");
    public final static ExpandedName WAIT_FOR_CHECKPOINTS = ExpandedName.makeName("WaitForCheckpoints");
    /**
     * Classpath resource read by the static initializer.
     */
    public final static String COMMAND_XML = "com/tibco/pe/commands.xml";

    static final ExpandedName COMMANDS_NAME = ExpandedName.makeName("commands");
    static final ExpandedName COMMAND_NAME = ExpandedName.makeName("command");
    static final ExpandedName PROCESS_DEF_REF = ExpandedName.makeName("processDefinition");

    static final ExpandedName NAME_NAME = ExpandedName.makeName("name");
    static final ExpandedName METHOD_NAME = ExpandedName.makeName("method");
    static final ExpandedName ARGUMENTS_NAME = ExpandedName.makeName("arguments");
    static final ExpandedName RETURNS_NAME = ExpandedName.makeName("returns");
    static final ExpandedName PARAMETER_NAME = ExpandedName.makeName("parameter");
    static final ExpandedName CONFIG_NAME = ExpandedName.makeName("config");

    /**
     * Parsed catalogue; stays null if the resource cannot be loaded or parsed, in which case
     * buildCommandList yields an empty array.
     */
    private static XiNode commands = null;
    private static String[] commandList = null;

    private static MutableSchema schema;
    /**
     * Command name to CommandInfo, filled only during static initialization; a name missing from
     * the catalogue maps to null.
     */
    private static HashMap commandInfo = new HashMap();

    /**
     * Cleared at the start of each setConfigParms call, so it holds errors from the latest
     * configuration only.
     */
    private ArrayList configErrors = new ArrayList();
    private SmParticleTerm input = null;
    private SmParticleTerm output = null;

    private String command = null;
    private String methodName = null;

    /**
     * These reference the maps held in commandInfo. The input map goes from display name to
     * parameter name, and the output map from parameter name to display name.
     */
    private HashMap inputNameMap = null;
    private HashMap outputNameMap = null;


    /**
     * Held without a leading slash; setConfigParms strips it.
     */
    private String processDefinitionRef = null;
    private String processDefArgName = null;
    private boolean processDefRefRequired = false;

    /**
     * Provide an empty Entity Resolver.
     */
    private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EmptyEntityResolver();

    /**
     * The order matters: the catalogue is parsed first, then the schema is created, and only then
     * is the command list built, because buildCommandSchema adds types and elements to that
     * schema.
     */
    static
    {
        InputStream is = null;
        try
        {
            final ClassLoader cl = EngineCommandActivity.class.getClassLoader();
            is = cl.getResourceAsStream(COMMAND_XML);

            InputSource source = new InputSource(is);
            XiParser parser = XiParserFactory.newInstance();

            parser.setParserHandlers(EMPTY_ENTITY_RESOLVER, null);

            commands = parser.parse(source);
        }
        catch (SAXException saxe)
        {
            // A SAXException may wrap another exception, whose message is then more useful. Parse
            // failures are only printed, so the class still loads with an empty command list.
            final Exception e = saxe.getException();
            String msg;
            if (e == null)
                msg = saxe.getMessage();
            else
                msg = e.getMessage();
            System.out.println(msg);
            saxe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Close failures are ignored because the catalogue has already been parsed or has
            // failed.
            try
            {
                if (is != null)
                    is.close();
            }
            catch (IOException ie)
            {
            }
        }
        //build the commands from the DOM
        schema = SmFactory.newInstance().createMutableSchema();
        schema.setNamespace(NAMESPACE);
        commandList = buildCommandList();
    }

    public EngineCommandActivity()
    {
    }

    /**
     * True when the command's config element has a name attribute. The command must be in the
     * catalogue.
     */
    public static boolean showProcessDefPicker(String command)
    {
        boolean show = false;
        CommandInfo info = (CommandInfo) commandInfo.get(command);
        if (info.configInfo.configArgName != null)
            show = true;
        return show;
    }

    /**
     * Taken from the config element's required attribute; false when the attribute or the config
     * element is absent.
     */
    public static boolean isProcessDefPickerRequired(String command)
    {
        CommandInfo info = (CommandInfo) commandInfo.get(command);
        return info.configInfo.configArgRequired;
    }

    /**
     * True only when the show attribute is exactly "starters".
     */
    public static boolean showStartersOnly(String command)
    {
        CommandInfo info = (CommandInfo) commandInfo.get(command);
        return "starters".equals(info.configInfo.show);
    }

    public static String[] getCommandList()
    {
        return commandList;
    }

    /**
     * Walks each command child of the top commands element in document order and builds schema and
     * info for every command that has a name child; unnamed commands are skipped. A duplicate name
     * appears twice in the list, but commandInfo keeps only the later entry.
     */
    private static String[] buildCommandList()
    {
        ArrayList list = new ArrayList();
        if (commands != null)
        {
            XiNode top = XiChild.getChild(commands, COMMANDS_NAME);
            if (top != null)
            {
                Iterator it = XiChild.getIterator(top, COMMAND_NAME);
                while (it.hasNext())
                {
                    XiNode command = (XiNode) it.next();
                    String name = XiChild.getString(command, NAME_NAME);
                    if (name != null)
                    {
                        list.add(name);
                        buildCommandSchema(name, command);
                    }
                }
            }
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Reads the method, arguments, returns and config children of one command entry and stores the
     * result in commandInfo.
     */
    private static void buildCommandSchema(String name, XiNode command)
    {
        SmParticleTerm input = null;
        SmParticleTerm output = null;
        String configArgName = null;
        boolean configArgRequired = false;
        String show = null;
        HashMap inputNameMap = new HashMap();
        HashMap outputNameMap = new HashMap();

        String method = XiChild.getString(command, METHOD_NAME);

        XiNode args = XiChild.getChild(command, ARGUMENTS_NAME);
        XiNode returns = XiChild.getChild(command, RETURNS_NAME);
        XiNode config = XiChild.getChild(command, CONFIG_NAME);

        if (config != null)
        {
            configArgName = config.getAttributeStringValue(ExpandedName.makeName("name"));
            String required = config.getAttributeStringValue(ExpandedName.makeName("required"));
            show = config.getAttributeStringValue(ExpandedName.makeName("show"));
            // A missing attribute counts as false; Boolean.valueOf is true only for "true" in any
            // case, so a value like "yes" also gives false.
            if (required == null)
                required = "false";
            configArgRequired = Boolean.valueOf(required).booleanValue();
        }

        if (args != null)
        {
            // The input element is always named "input"; its name map goes from display name to
            // parameter name.
            input = buildSchema(args, "input", inputNameMap, true);
        }

        if (returns != null)
        {
            // The returned-row element is named after the command; its name map goes from
            // parameter name to display name.
            SmParticleTerm temp = buildSchema(returns, name, outputNameMap, false);
            if (temp != null)
            {
                // When repeatingElement is absent or anything but "false", the row element may
                // occur 0 to Integer.MAX_VALUE times inside the "output" type; "false" makes it
                // occur exactly once.
                String repeatingElement = returns.getAttributeStringValue(ExpandedName.makeName("repeatingElement"));
                if (repeatingElement == null)
                    repeatingElement = "true";
                boolean makeRepeating = Boolean.valueOf(repeatingElement).booleanValue();

                MutableType parms = MutableSupport.createType(schema, "output");
                if (makeRepeating)
                    MutableSupport.addParticleTerm(parms, temp, 0, Integer.MAX_VALUE);
                else
                    MutableSupport.addParticleTerm(parms, temp, 1, 1);

                output = MutableSupport.createElement(schema, "output", parms);
            }
        }

        // Stored even when input or output is null, for a command without arguments or returns.
        commandInfo.put(name, new CommandInfo(method,
                                              input,
                                              output,
                                              inputNameMap,
                                              outputNameMap,
                                              new ConfigInfo(configArgName, configArgRequired, show)));
    }

    /**
     * Creates a type named title only when at least one parameter child exists, so a section with
     * no parameters returns null. Each parameter becomes a local element named by its display
     * name.
     */
    private static SmParticleTerm buildSchema(XiNode x, String title, HashMap nameMap, boolean input)
    {
        Iterator it = XiChild.getIterator(x, PARAMETER_NAME);
        SmParticleTerm parmTerm = null;
        MutableType parms = null;

        if (it.hasNext())
            parms = MutableSupport.createType(schema, title);

        while (it.hasNext())
        {
            XiNode parm = (XiNode) it.next();
            String type = parm.getAttributeStringValue(ExpandedName.makeName("type"));
            String name = parm.getAttributeStringValue(ExpandedName.makeName("name"));
            String displayName = parm.getAttributeStringValue(ExpandedName.makeName("displayName"));
            String required = parm.getAttributeStringValue(ExpandedName.makeName("required"));
            if (required == null)
                required = "false";
            // Only parameters with a non-empty displayName get a map entry. For example,
            // name="appName" displayName="Application" maps Application to appName for arguments,
            // and appName to Application for returns.
            if ((displayName == null) || (displayName.length() < 1))
                displayName = name;
            else
            {
                if (nameMap != null)
                {
                    if (input)
                        nameMap.put(displayName, name);
                    else
                        nameMap.put(name, displayName);
                }
            }
            // Recognised type names map to the XSD type of the same name; any other type is
            // printed and treated as string.
            SmType smType;
            if ("string".equals(type))
                smType = XSDL.STRING;
            else if ("int".equals(type))
                smType = XSDL.INT;
            else if ("long".equals(type))
                smType = XSDL.LONG;
            else if ("boolean".equals(type))
                smType = XSDL.BOOLEAN;
            else if ("byte".equals(type))
                smType = XSDL.BYTE;
            else if ("short".equals(type))
                smType = XSDL.SHORT;
            else if ("float".equals(type))
                smType = XSDL.FLOAT;
            else
            {
                //TODO need to handle
                System.out.println("handle type: " + type);
                smType = XSDL.STRING;
            }
            // Parsed the same way as the config element's required attribute: only "true", in any
            // case, makes the element required.
            if (Boolean.valueOf(required).booleanValue())
                MutableSupport.addRequiredLocalElement(parms, displayName, smType);
            else
                MutableSupport.addOptionalLocalElement(parms, displayName, smType);
        }
        // Wraps the type in an element with the same title.
        if (parms != null)
            parmTerm = MutableSupport.createElement(schema, title, parms);

        return parmTerm;
    }

    /**
     * Reads the selected command and process definition reference from the configuration. For
     * example, "/Processes/Main.process" is stored as "Processes/Main.process". If the command is
     * not found, the schema and method fields keep whatever they held before.
     */
    public void setConfigParms(XiNode parms, RepoAgent agent) throws ActivityException
    {
        super.setConfigParms(parms, agent);
        configErrors.clear();
        if (parms != null)
        {
            command = XiChild.getString(parms, COMMAND_NAME);
            processDefinitionRef = XiChild.getString(parms, PROCESS_DEF_REF);
            if (processDefinitionRef != null)
                if (processDefinitionRef.startsWith("/"))
                    processDefinitionRef = processDefinitionRef.substring(1);
            CommandInfo cmdInfo = (CommandInfo) commandInfo.get(command);
            if (cmdInfo != null)
            {
                input = cmdInfo.input;
                output = cmdInfo.output;

                methodName = cmdInfo.method;
                inputNameMap = cmdInfo.inputNameMap;
                outputNameMap = cmdInfo.outputNameMap;

                processDefArgName = cmdInfo.configInfo. configArgName;
                processDefRefRequired = cmdInfo.configInfo.configArgRequired;

                // An error is recorded only when the command requires a process definition and the
                // reference is null or empty.
                if (processDefRefRequired)
                {
                    if ((processDefinitionRef == null) || (processDefinitionRef.length() < 1))
                    {
                        TraceMessageBW msg = TraceMessageBW.build("BWENGINE-100018");
                        configErrors.add(ConfigErrorsHelperBW.createConfigError(2, msg, null));
                    }
                }
            }
        }
    }

    public SmParticleTerm getInputTerm()
    {
        return input;
    }

    public SmParticleTerm getOutputTerm()
    {
        return output;
    }

    /**
     * Returns null, not an empty array, when there are no errors.
     */
    public ConfigError[] getConfigErrors()
    {
        ConfigError[] errs = null;

        if ((configErrors != null) && (!configErrors.isEmpty()))
            errs = (ConfigError[]) configErrors.toArray(new ConfigError[0]);

        return errs;
    }



    public void destroy() throws Exception
    {
    }

    public void init(ActivityContext context) throws ActivityException
    {
        super.init(context);
    }


    /**
     * Evaluate the activity
     * @param pc - ProcessContext
     * @param inputData - doc containing the command arguments
     * @return XiNode for the output doc, or null
     * @exception ActivityException - if evaluating the activity fails.
     */
    public XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException
    {
        // The process context is cast to Job because the Hawk microagent and its methods come from
        // the job's pool.
        Job job = (Job) pc;
        XiNode result = null;

        // With the engine property amx.bwsenode set to true, this one method is skipped and the
        // activity returns null without invoking anything.
        if (Engine.props.getBoolean("amx.bwsenode", false) && methodName.equals("DelayedStopApplicationInstance"))
            return result;
        // With no microagent on the pool, the else branch throws an ActivityException.
        if (job.getPool().hawkMicroagent != null)
        {
            try
            {
                AmiMethodInterface mi = job.getPool().getHawkMethod(methodName);
                AmiParameterList args = new AmiParameterList();
                String traceArgs = "";
                boolean processDefArgOverride = false;

                // The input document's first child is the arguments element; each of its children
                // becomes one parameter, in document order.
                if ((input != null) && (inputData != null))
                {
                    XiNode x = XiChild.getFirstChild(inputData);
                    if (x != null)
                    {
                        Iterator it = XiChild.getIterator(x);
                        while (it.hasNext())
                        {
                            XiNode y = (XiNode) it.next();
                            String name = y.getName().getLocalName();
                            String type = y.getType().getName();
                            String strval = y.getStringValue();
                            Object value = null;

                            // The value is converted by the schema type name of the node. An
                            // unrecognised type leaves the value null. A malformed number throws,
                            // and the catch below wraps it in an ActivityException.
                            if ("string".equals(type))
                                value = strval;
                            else if ("int".equals(type))
                                value = new Integer(strval);
                            else if ("long".equals(type))
                                value = new Long(strval);
                            else if ("boolean".equals(type))
                                value = new Boolean(strval);
                            else if ("byte".equals(type))
                                value = new Byte(strval);
                            else if ("short".equals(type))
                                value = new Short(strval);
                            else if ("float".equals(type))
                                value = new Float(strval);

                            // Translates a display name back into the parameter name that the
                            // method expects.
                            if (inputNameMap.containsKey(name))
                                name = (String) inputNameMap.get(name);
                            // An argument with the process-definition argument name replaces the
                            // configured reference, and a leading slash is stripped, so
                            // "/P/a.process" is sent as "P/a.process".
                            if (name.equals(processDefArgName))
                            {
                                processDefArgOverride = true;
                                // strip the leading /
                                if (strval.startsWith("/"))
                                    value = strval.substring(1);
                            }
                            args.add(new AmiParameter(name, value));
                            if (context.isTracing())
                                traceArgs += ' ' + name + '=' + value;
                        }
                    }
                }

                // The configured reference is added only when the input did not supply it and the
                // command declares a process-definition argument.
                if (!processDefArgOverride && (processDefArgName != null) && (processDefinitionRef != null))
                {
                    args.add(new AmiParameter(processDefArgName, processDefinitionRef));
                    if (context.isTracing())
                        traceArgs += ' ' + processDefArgName + '=' + processDefinitionRef;
                }

                // Each traceArgs entry starts with a space, so an empty string means there were no
                // arguments.
                if (context.isTracing())
                    {
                    if (traceArgs.length() < 1)
                        context.trace("invoking " + methodName, pc);
                    else
                        context.trace("invoking " + methodName + " with" + traceArgs);
                    }
                // The returned list is turned into a document only when the command defines an
                // output schema; otherwise eval returns null.
                AmiParameterList returns = mi.onInvoke(args);
                if ((returns != null) && (output != null))
                    result = buildOutput(returns);
            }
            catch (Exception e)
            {
                // Any failure, including one from onInvoke, is wrapped with the method name.
                TraceMessageBW msg = TraceMessageBW.build("BWENGINE-100087", methodName);
                throw new ActivityException(msg, null, e);
            }
        }
        else
        {
            TraceMessageBW msg = TraceMessageBW.build("BWENGINE-100086");
            throw new ActivityException(msg);
        }

        return result;
    }

    /**
     * Builds rows from a flat name and value list, where each reappearance of the first
     * parameter's name starts a new row. For example, [id=1, name=a, id=2, name=b] gives two rows,
     * each with id and name children.
     */
    private XiNode buildOutput(AmiParameterList returns)
    {
        XiFactory f = XiFactoryFactory.newInstance();

        XiNode result = f.createElement(output.getExpandedName());

        XiNode line = null;
        String firstCol = null;

        for (int i = 0; i < returns.size(); i++)
        {
            if (i == 0)
                firstCol = returns.getParameter(0).getName();
            AmiParameter parm = returns.getParameter(i);
            String name = parm.getName();
            // a repeat of the first column name starts a new row
            if (name.equals(firstCol))
            {
                if (line != null)
                {
                    result.appendChild(line);
                    line = null;
                }
                // Rows are named after the command in NAMESPACE, matching the row element built by
                // buildCommandSchema.
                line = f.createElement(ExpandedName.makeName(NAMESPACE, command));
            }
            // Renames to display names so children match the element names in the output schema.
            if (outputNameMap.containsKey(name))
                name = (String) outputNameMap.get(name);
            ExpandedName xName = ExpandedName.makeName(name);
            // Values of any type other than those listed are left out of the row.
            Object value = parm.getValue();
//TODO - add Date and other types as needed.  Probably need to derive this off of output schema
            if (value instanceof String)
                XiChild.appendString(line, xName, (String) value);
            else if (value instanceof Long)
                XiChild.appendLong(line, xName, ((Long) value).longValue());
            else if (value instanceof Boolean)
                XiChild.appendBoolean(line, xName, ((Boolean) value).booleanValue());
            else if (value instanceof Short)
                XiChild.appendShort(line, xName, ((Short) value).shortValue());
            else if (value instanceof Float)
                XiChild.appendFloat(line, xName, ((Float) value).floatValue());
            else if (value instanceof Integer)
                XiChild.appendInt(line, xName, ((Integer) value).intValue());
            else if (value instanceof Byte)
                XiChild.appendByte(line, xName, ((Byte) value).byteValue());
        }
        // The last row has no following first-column name to close it, so it is appended here.
        if (line != null)
            result.appendChild(line);

        // The output element is wrapped in a document created with NAMESPACE.
        XiNode doc = f.createDocument(NAMESPACE);
        doc.appendChild(result);

        return doc;
    }
}
