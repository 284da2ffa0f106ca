package com.tibco.pe.xslt;

import java.util.Objects;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.SharedConfiguration;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.NamespaceManipulationUtils;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;
import com.tibco.xml.xdata.bind.ReadFromXSLT;
import com.tibco.xml.xdata.bind.StylesheetBinding;
import com.tibco.xml.xdata.xpath.XsltStylesheetDataModel;

/**
 * Holds one stylesheet in two forms, text (mXslt) and parsed (mParsedXslt). Whichever is null is
 * rebuilt from the other on demand.
 */
public class XsltStylesheetSharedConfiguration extends SharedConfiguration
        implements XsltStylesheetDataModel {

    private static final MutableSchema SCHEMA;
    private static final String NAMESPACE = "http://www.tibco.com/BW/schemas/config/XstlStylesheetDataModel";
    public static final String TYPE = "type";

    public static final SmElement ELEMENT;
    public static final String XSLT  = "xslt";

    public static final String EMPTY_STYLESHEET 
        = "<?xml version=\"1.0\"?>\n" +
          "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">\n"+
          "</xsl:stylesheet>"; //used to specify an empty xslt

    static {
        try {
            SCHEMA = SmFactory.newInstance().createMutableSchema();
        } catch (Exception e) {
            throw new RuntimeException();//TODO: nls
        }
        SCHEMA.setNamespace(NAMESPACE);

        // The config element wraps configType, which carries the xslt text as a string element.
        MutableType configType = MutableSupport.createType(SCHEMA, "configType", 0);
        configType.setNamespace(SCHEMA.getNamespace());
        MutableSupport.addLocalElement(configType, XSLT, XSDL.STRING, 1, 1);
        ELEMENT = MutableSupport.createElement(SCHEMA, "config", configType);
        try {
            // A failure here, or in creating the schema, is thrown from the static initializer, so
            // the class fails to load.
            SCHEMA.lock(new DefaultSchemaErrorHandler());
        } catch (Exception e) {
            throw new RuntimeException();//TODO: nls
        }
    }

    // -- Data stored in config params being edited by this config instance

    /**
     * The xslt text. It is null when mParsedXslt holds the current
     * version, in which case getXslt regenerates it from mParsedXslt.
     */
    private String  mXslt = EMPTY_STYLESHEET;

    // Parsed version of mXslt, filled the first time you ask for it
    // by calling getParsedXslt.
    private StylesheetBinding mParsedXslt = null;
    private String mParseError;
    
    public XsltStylesheetSharedConfiguration() {
        super();
        // config data filled in via calls to set methods
    }

    public StylesheetBinding getParsedXslt() {
        if (mParsedXslt==null) {
            // A recorded parse error is sticky. There is no reparse until setXslt or setParsedXslt
            // clears it.
            if (mParseError!=null) {
                return null;
            }
            try {
                mParsedXslt = ReadFromXSLT.read(mXslt);
                if (mParsedXslt!=null) {
                    mParseError=null;
                } else {
                    // A null result counts as a failure, so later calls skip parsing.
                    mParseError="Got nothing"; //TODO: NLS
                }
            } catch (Throwable t) {
                // If the throwable has no message, its string form is recorded instead.
                mParseError=t.getMessage()!=null ? t.getMessage() : t.toString();
            }
        }
        return mParsedXslt;
    }
    
    
    public XsltStylesheetSharedConfiguration(XiNode configParams) throws Exception {
        this(configParams, null);
    }

    public XsltStylesheetSharedConfiguration(XiNode configParams, RepoAgent repoAgent) throws Exception {
        super();
        setConfigParms(configParams, repoAgent);
    }

    @Override
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws Exception {
        throw new RuntimeException();
    }

    /**
     * Makes the parsed form authoritative. The text is dropped and getXslt rebuilds it.
     */
    public void setParsedXslt(StylesheetBinding sb) {
        mParsedXslt=sb;
        mXslt=null;
        mParseError=null;
    }
    
    @Override
    public SmElement getConfigClass() {
        return ELEMENT;
    }

    // -- XsltStylesheetDataModel methods
  
    /** 
     * Returns the xslt as a string, regenerating it from the parsed
     * stylesheet if necessary.
     */ 
    
    public final String getXslt() {
        if(mXslt == null && mParsedXslt!=null) {
            // Namespaces used anywhere in the tree are added before serializing. The text is then
            // cached until the next setParsedXslt.
            NamespaceManipulationUtils.addAllNamespacesUsedRecursively(mParsedXslt.asXiNode());
            mXslt = mParsedXslt.toString();
        }
        
        return mXslt;
    }

    /* check if the xslt would be altered, if passed a new xslt doc 
     * @return true if it would be altered
     */
    public boolean wouldChangeXslt(String newXslt) {
        // Compares through getXslt, which rebuilds the text after setParsedXslt.
        return !Objects.equals(getXslt(), newXslt);
    }
    
    /**
     * Sets the xslt text; null selects the empty stylesheet.
     */
    public void setXslt(String xslt) {
        // Clearing both the parsed form and the error makes the next getParsedXslt parse the new
        // text.
        mParseError=null;
		mParsedXslt=null;
		
        if(xslt == null) {
            mXslt = EMPTY_STYLESHEET;
        }
        else {
            mXslt = xslt;
        }
    }

    //TODO: use XiNode.duplicate()
    public XsltStylesheetSharedConfiguration duplicate() {
        throw new RuntimeException();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

	/*
	 * Parses mXslt if needed, to set mParsedXslt and mParseError
	 * as necessary, returns true if mParsedXslt is ready.
	 */
	public boolean isValidXslt() {
	    // Called for its side effect of parsing and recording mParseError.
	    getParsedXslt();
        return mParseError==null;
	}
	
    /*
     * Returns the parse error, or null if the xslt is valid.
     */
    public String getParseError() {
    	// Goes through isValidXslt so the text is parsed before the error is read.
    	if(isValidXslt()) {
    		return null;
    	}
    	return mParseError;
    }

}
