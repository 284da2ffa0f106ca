package com.tibco.share.log;

import com.tibco.io.xml.XMLStreamReader;
import com.tibco.pe.core.Engine;
import com.tibco.sdk.MMessageBundle;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A utility class which handles the loading and access of message bundles as well as the initialization 
 * of the common logging message bundle.
 */
public final class MessageBundleManager {
    
    public static final String COMMON_LOGGING_SUB_NAME = "Common";
    public static final String COMMON_LOGGING_RESOURCE_BASENAME = "com.tibco.commonlogging.messages.AeErrors.COMMON_AeErrors";
    
    public static final String BW_DEBUG_ROLE = "debugRole";
    public static final String BW_WARN_ROLE = "warnRole";
    public static final String BW_ERROR_ROLE = "errorRole";

    /**
     * Keyed by old message code and shared by every bundle registered with a mapping resource. The
     * first entry for a code wins.
     */
    private static HashMap<String,MessageMapEntry> messageMap = new HashMap<String, MessageMapEntry>();
    /**
     * Stays false until init() runs, so the message map is applied before then. Once init() runs,
     * the map is ignored unless the property is set to false.
     */
    private static boolean useLegacyMessageCodes = false;
    
    static {
        // add common logging
        try {
            // A missing common bundle is ignored so that loading this class cannot fail on it.
            addResourceBundle(COMMON_LOGGING_SUB_NAME, COMMON_LOGGING_RESOURCE_BASENAME);
        } catch (MissingResourceException mse) {
            // Ignore Missing resources
        }
        
    }
    /**
     * Reads from the engine properties whether legacy message codes are used.
     */
    public static void init() {
        // Defaults to true, so a mapping resource has no effect unless this property is explicitly
        // false.
        useLegacyMessageCodes = Engine.props.getBoolean("com.tibco.bw.log.useLegacyMessageCodes", true);
    }

    /**
     * Add a resource bundle to the message bundle 
     * 
     * @param subName The sub name for the bundle e.g. HTTP
     * @param resourceBaseName The base name of the message resource bundle
     */
    public static void addResourceBundle(String subName, String resourceBaseName) {
        MMessageBundle.addResourceBundle(subName, resourceBaseName);
    }

    public static void addResourceBundle(String subName, ResourceBundle bundle) {
        MMessageBundle.addResourceBundle(subName, bundle);
    }

    /**
     * Utility function to do mapping when loading a resource bundle
     * @param subName a logger name prepended (after the brand name) to the message IDs 
     * @param resourceBaseName the name of the message resource bundle
     * @param mappingResource the classpath resource of the message mapping doc
     */
    public static void addResourceBundle(String subName, String resourceBaseName, String mappingResource) {
        // The bundle is registered before the map is read. A parse or I/O failure leaves the
        // bundle in place, keeps any entries already added, and is only traced. Runtime errors
        // such as a bad index number propagate to the caller.
        addResourceBundle(subName, resourceBaseName);
        try {
            loadMessageMap(mappingResource);
        } catch (SAXException se) {
        	error(se);
        } catch (IOException ie) {
        	error(ie);
        }
    }

    public static void addResourceBundle(String subName, ResourceBundle bundle, String mappingResource) {
        addResourceBundle(subName, bundle);
        try {
            loadMessageMap(mappingResource);
        } catch (SAXException se) {
        	error(se);
        } catch (IOException ie) {
        	error(ie);
        }
    }

    private static void loadMessageMap(String mappingResource) throws SAXException, IOException {

        XiNode mappingDoc = loadMappingResource(mappingResource);
        // Only "entry" children of the root are read. A null iterator counts as no entries.
        for (Iterator<XiNode> i = XiChild.getIterator(mappingDoc, ExpandedName.makeName("entry")); i != null && i.hasNext();) {
            XiNode messageMapEntryNode = i.next();
            MessageMapEntry messageMapEntry = loadMessageMapEntry(messageMapEntryNode);
            // A later duplicate is discarded. The warning is written only when a warn-role tracer
            // exists.
            if (!messageMap.containsKey(messageMapEntry.getOldMessageCode())) {
                messageMap.put(messageMapEntry.getOldMessageCode(), messageMapEntry);
            } else {
            	if (isWarningOn()) {
            		warning("Duplicate message map entry for " + messageMapEntry.getOldMessageCode());
            	}
            }
        }
    }

    private static XiNode loadMappingResource(String mappingResource) throws SAXException, IOException {
        InputStream inputStream = MessageBundleManager.class.getResourceAsStream(mappingResource);
        InputSource input = new InputSource(inputStream);
        // A freshly built InputSource never has a character stream, so the byte stream is always
        // wrapped in an XMLStreamReader. The byte stream is then cleared so the parser reads only
        // through the reader.
        if (input.getCharacterStream() == null) {
            input.setCharacterStream(new XMLStreamReader(input.getByteStream()));
            input.setByteStream(null);
        }

        XiNode mappingDoc = null;
        XiParser instance = XiParserFactory.newInstance();
        try {
            mappingDoc = instance.parse(input);
        } finally {
            if (input.getCharacterStream() != null) {
                input.getCharacterStream().close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // The "entry" children of this first child of the parsed document are read.
        return mappingDoc.getFirstChild();
    }

    private static MessageMapEntry loadMessageMapEntry(XiNode messageMapEntryNode) {
        // oldMessageCode and newMessageCode are required: a missing one fails with a
        // NullPointerException below. parameterMaps is optional.
        XiNode oldMessageCodeNode = XiChild.getChild(messageMapEntryNode, ExpandedName.makeName("oldMessageCode"));
        XiNode newMessageCodeNode = XiChild.getChild(messageMapEntryNode, ExpandedName.makeName("newMessageCode"));
        XiNode parameterMapsNode = XiChild.getChild(messageMapEntryNode, ExpandedName.makeName("parameterMaps"));

        String oldMessageCode = oldMessageCodeNode.getStringValue();
        String newMessageCode = newMessageCodeNode.getStringValue();

        ArrayList<ParameterMapping> parameterMapppings = new ArrayList<ParameterMapping>();
        if (parameterMapsNode != null) {
            @SuppressWarnings("unchecked")
            Iterator<XiNode> parameterMapIter = XiChild.getIterator(parameterMapsNode, ExpandedName.makeName("parameterMap"));
            while (parameterMapIter != null && parameterMapIter.hasNext()) {
                XiNode parameterMapNode = parameterMapIter.next();
                ParameterMapping paramMapping = loadParameterMap(parameterMapNode);
                parameterMapppings.add(paramMapping);
            }
        }

        // With no parameter maps the entry keeps a null map, and resolveParameters passes the
        // caller's parameters through unchanged.
        if (parameterMapppings.isEmpty()) {
            return new MessageMapEntry(oldMessageCode, newMessageCode);
        }

        return new MessageMapEntry(oldMessageCode, newMessageCode, parameterMapppings.toArray(new ParameterMapping[parameterMapppings.size()]));
    }

    /**
     * newIndex is required and 1-based. With oldIndex, the caller's parameter at that 1-based
     * position is copied. Without it, a "value" element is required and is later resolved as a
     * message code through getMessage.
     */
    private static ParameterMapping loadParameterMap(XiNode parameterMapNode) {
        ParameterMapping paramMapping = null;

        XiNode oldParameterIndexNode = XiChild.getChild(parameterMapNode, ExpandedName.makeName("oldIndex"));
        XiNode newParameterIndexNode = XiChild.getChild(parameterMapNode, ExpandedName.makeName("newIndex"));
        int newParameterIndex = Integer.parseInt(newParameterIndexNode.getStringValue());
        
        if (oldParameterIndexNode != null) {
            // This param mapping expects index mapping
            int oldParameterIndex = Integer.parseInt(oldParameterIndexNode.getStringValue());
            paramMapping = new ParameterMapping(newParameterIndex, oldParameterIndex);
        } else {
            // This param mapping expects a single value
            XiNode valueNode = XiChild.getChild(parameterMapNode, ExpandedName.makeName("value"));
            String newParameterValue = valueNode.getStringValue();
            paramMapping = new ParameterMapping(newParameterIndex, newParameterValue);
        }
        
        return paramMapping;
    }
    
    /**
     * Utility function to get the message template and format it with the parameters (if any).
     * This does message ID mapping and parameter mapping if the mapping file for the resource
     * bundle is provided when the resource is added.
     *
     * @param messageCode The message ID
     * @param parameters The parameters to be substituted
     * @return The message template with parameters substituted if parameters were provided
     */
    public static String getMessage(String messageCode, Object... parameters) {
    	// Both the code and the parameter list are swapped only when the old code is mapped and
    	// legacy codes are off.
    	if (!useLegacyMessageCodes && messageMap.containsKey(messageCode)) {
    		MessageMapEntry mapEntry = messageMap.get(messageCode);
    		messageCode = mapEntry.getNewMessageCode();
    		parameters = resolveParameters(mapEntry, parameters);
    	}
    	
       return MMessageBundle.getMessage(messageCode, parameters);
    }

    /**
     * Get the role for a message ID
     * 
     * @param messageCode The message ID
     * @return the role for the message
     */
    public static String getRole(String messageCode) {
        // A mapped old code reports the role of its new code.
        messageCode = resolveMessageCode(messageCode);
        return MMessageBundle.getRole(messageCode);
    }
    
    /**
     * Get the category for a message ID
     * @param messageCode The message ID
     * @return the category   for the message
     */
    public static String getCategory(String messageCode) {
        messageCode = resolveMessageCode(messageCode);
        return MMessageBundle.getCategory(messageCode);
    }

    
    /**
     * Test whether the message ID passed in is resolvable into message resources.
     * 
     * @param messageCode The message ID to test
     * @return true if the message ID is resolvable to message resources in the 
     * message bundles, else false
     * 
     * @see #addResourceBundle(String, String)
     * @see #addResourceBundle(String, String, String)
     * 
     * @see #addResourceBundle(String, ResourceBundle)
     * @see #addResourceBundle(String, ResourceBundle, String)
     * @deprecated The method definition has become obsolete
     */
    @Deprecated
    public static boolean isValidMessage(String messageCode) {
        messageCode = resolveMessageCode(messageCode);
       return MMessageBundle.isValidMessage(messageCode);
    }

    /**
     * Resolve the given message code against the message migration map
     * If there is no mapping entry in the message migration map for the
     * given message code, then we return the message code as is.
     * @param messageCode the message code to be resolved
     * @return the new resolved message code if there is a mapping, else return the argument messageCode
     */
    public static String resolveMessageCode(String messageCode) {
        String resolvedCode = messageCode;
        if (messageCode != null && !useLegacyMessageCodes && messageMap.containsKey(messageCode)) {
            MessageMapEntry mapEntry = messageMap.get(messageCode);
            resolvedCode = mapEntry.getNewMessageCode();
        }
        return resolvedCode;
    }

    /**
     * The result is sized by the largest newIndex and filled by 1-based positions. Example: maps
     * 1->2 and 2->"X" with parameters ("a","b") give ["b", getMessage("X")]. Positions no mapping
     * names stay null, as does one whose oldIndex exceeds the parameters supplied.
     */
    private static Object[] resolveParameters(MessageMapEntry entry, Object... parameters) {
    	Object []newParams = parameters;
    	if (entry.getParameterMap() != null && entry.getParameterMap().length != 0) {
    		int size = getMaxParamIndex(entry);
    		newParams = new Object[size]; 
    		ParameterMapping []mappings = entry.getParameterMap();
    		for (int i =0; i < mappings.length; i++) {
    			ParameterMapping mapping = mappings[i];
    			if (mapping.oldIndex != -1) {
    				if (parameters.length > (mapping.oldIndex - 1)) {
    					newParams[mapping.newIndex - 1] = parameters[mapping.oldIndex - 1];
    				} 
    			} else {
    				// getMessage maps the value code again, so it may itself go through the
    				// message map.
    				newParams[mapping.newIndex - 1] = MessageBundleManager.getMessage(mapping.value);
    			}
    		}
    	}
    	return newParams;
    }
    
    private static int getMaxParamIndex(MessageMapEntry entry) {
    	// -1 comes back only for an entry without mappings, a case resolveParameters never passes
    	// here.
    	int maxIndex = -1;
    	if (entry.getParameterMap() != null && entry.getParameterMap().length != 0) {
    		ParameterMapping [] mappings = entry.getParameterMap();
    		for (int i = 0 ; i < mappings.length; i++) {
    			ParameterMapping mapping = mappings[i];
    			 maxIndex = maxIndex > mapping.newIndex ? maxIndex : mapping.newIndex;
    		}
    	}
    	return maxIndex;
    }

    private static boolean isWarningOn() {
        return  (null != Trace.lookupTraceObject(BW_WARN_ROLE));
    }
    /**
     * Writes a warning message to TRACE.
     */
    private static void warning(String msg) {
        if (null != Trace.lookupTraceObject(BW_WARN_ROLE)) {
            Trace.lookupTraceObject(BW_WARN_ROLE).trace("", BW_WARN_ROLE, "BW_Core", msg );
        }
    }

    /**
     * Writes a error message to TRACE
     * @param t The error to report
     */
    private static void error(Throwable t) {
        if (null != Trace.lookupTraceObject(BW_ERROR_ROLE)) {
            Trace.lookupTraceObject(BW_ERROR_ROLE).trace( "", t.getMessage(), t, null);
        }
    }

    /**
     * One row of the message map. parameterMap is null when the document gives no parameter maps.
     */
    private static class MessageMapEntry {
        
        String oldMessageCode;
        String newMessageCode;
        ParameterMapping []parameterMap;
        
        public MessageMapEntry(String sOldMessageCode, String sNewMessageCode) {
            oldMessageCode = sOldMessageCode;
            newMessageCode = sNewMessageCode;
        }
        
        public MessageMapEntry(String sOldMessageCode, String sNewMessageCode, ParameterMapping []aParameterMap) {
            this(sOldMessageCode, sNewMessageCode);
            parameterMap = aParameterMap;
        }
        
        public String getNewMessageCode() {
            return newMessageCode;
        }
        
        public String getOldMessageCode() {
            return oldMessageCode;
        }
        
        public ParameterMapping[] getParameterMap() {
            return parameterMap;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[oldCode=").append(oldMessageCode);
            sb.append(", newCode=").append(newMessageCode);
            sb.append(", parameterMap=(");
            if (parameterMap != null && parameterMap.length != 0) {
                for (int i = 0; i < parameterMap.length; i++) {
                    sb.append(parameterMap[i]);
                    if (i < parameterMap.length -1) {
                        sb.append(",");
                    }
                }
            }
            sb.append(")]");
            return sb.toString();
        }
    }

    /**
     * oldIndex stays -1 for a fixed-value mapping, and toString relies on that to show the value
     * instead, e.g. "1->X" versus "2->1".
     */
    private static class ParameterMapping {
        
        int newIndex = -1;
        int oldIndex = -1;
        String value = null;
        
        public ParameterMapping(int iNewIndex, int iOldIndex) {
            newIndex = iNewIndex;
            oldIndex = iOldIndex;
        }

        public ParameterMapping(int iNewIndex, String sValue) {
            newIndex = iNewIndex;
            value = sValue;
        }
        
        @Override
        public String toString() {
            return newIndex + "->" + (oldIndex == -1 ? value : oldIndex);
        }
        
    }
    
    /**
     * Needs the test bundle and the sample map on the classpath. It prints the loaded map and one
     * mapped message.
     */
    public static void main(String [] args) {
        MessageBundleManager.addResourceBundle("RandomName", "com.tibco.share.log.test", "/com/tibco/share/log/sample_message_map.xml");
        System.out.println(messageMap);
        
        String msg = MessageBundleManager.getMessage("OLD-1003", "Param1", "Param2");
        System.out.println(msg);
    }
}
