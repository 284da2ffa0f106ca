package com.tibco.score.configuration.impl;

import com.tibco.bw.service.config.factory.DefaultServiceConstants;
import com.tibco.bw.store.RepoAgent;
import com.tibco.io.xml.XMLStreamReader;
import com.tibco.pe.load.ProcessModelSchema;
import com.tibco.score.configuration.ConfigException;
import com.tibco.score.configuration.ScoreModel;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.tns.parse.TnsFlavorContext;
import com.tibco.xml.tns.parse.impl.TnsImportImpl;
import com.tibco.xml.ws.wsdl.WsNamespace;

import java.io.IOException;
import java.net.URLDecoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Factory class to aid the parsing of SCORE model files.
 */
public class DefaultScoreModelFactory implements DefaultScoreConstants {
	
	/**
	 * The factory instance
	 */
	private static DefaultScoreModelFactory instance;
	
	/**
	 * A method to get the singleton instance of the DefaultScoreModelFactory
	 * @return DefaultScoreModelFactory
	 */
	public static DefaultScoreModelFactory getInstance() {
		// The instance is created lazily, on the first call.
		if (instance == null) {
			instance = new DefaultScoreModelFactory();
		}
		return instance;
	}
	
	/**
	 * Private default constructor for the singleton
	 */
	private DefaultScoreModelFactory() {}
	
	/**
     * Parses a SCORE model file without a flavor context.
     *
     * @param srcIStreamData - an InputSource containing the SCORE model to be parsed.
     * @return the parsed model, or null if the source could not be parsed or read
	 * @throws ConfigException 
     */
    public ScoreModel parse(InputSource srcIStreamData) throws ConfigException {
        return parse(srcIStreamData, (TnsFlavorContext) null);
    }
    
	/**
	 * Returns null when the source cannot be read or parsed. The partners' paths are made relative
	 * to the base URI of tnsContext, while the model's location keeps the absolute system id.
	 */
	public ScoreModel parse(InputSource srcIStreamData, TnsFlavorContext tnsContext) throws ConfigException {
		ScoreModel resultModel = null;
    	// When only a byte stream is present, it is wrapped in an XMLStreamReader and then
    	// cleared, so the parser reads through that reader alone.
    	if (srcIStreamData.getCharacterStream() == null) {
    		srcIStreamData.setCharacterStream(new XMLStreamReader(srcIStreamData.getByteStream()));
		    srcIStreamData.setByteStream(null);
    	}
    	
    	//Parse it in to an XML document.
        final XiParser theParser = XiParserFactory.newInstance();
        XiNode pcDoc;
		try {
			pcDoc = theParser.parse(srcIStreamData);
			// The relative path is derived after parsing succeeds. A system id outside the
			// context's base URI raises a RuntimeException here, which the catch blocks below do
			// not intercept.
			String relativeURI = tnsContext == null ? srcIStreamData.getSystemId() : makeRelativeURI(srcIStreamData.getSystemId(), tnsContext);
	        resultModel = build(pcDoc, relativeURI);
			resultModel.setLocation(srcIStreamData.getSystemId());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return resultModel;
	}
	
	/**
	 * Same flow as the instance parse, except that the repo agent turns the absolute system id
	 * into a project-relative path.
	 */
	public static ScoreModel parse(InputSource srcIStreamData, RepoAgent rAgent) throws ConfigException {
		ScoreModel resultModel = null;
      	if (srcIStreamData.getCharacterStream() == null) {
      		srcIStreamData.setCharacterStream(new XMLStreamReader(srcIStreamData.getByteStream()));
  		    srcIStreamData.setByteStream(null);
      	}
      	
      	//Parse it in to an XML document.
        final XiParser theParser = XiParserFactory.newInstance();
        XiNode pcDoc;
		try {
			pcDoc = theParser.parse(srcIStreamData);
			String relativeURI = rAgent.getProjectRelativeURIFromAbsoluteURI(srcIStreamData.getSystemId());
	        resultModel = build(pcDoc, relativeURI);
			resultModel.setLocation(srcIStreamData.getSystemId());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	      	
	    return resultModel;
	}
    
    /**
     * Takes a generic XiNode and builds a SCORE model.
     * @param scoreModelDoc The SCORE model document
     * @param scorePath The project relative path of the model file
     * @return A SCORE model that represents the document.
     */
    private static ScoreModel build(XiNode scoreModelDoc, String scorePath) {
    	DefaultScoreModel scoreModel = new DefaultScoreModel();
        XiNode rootNode = XiChild.getChild(scoreModelDoc, ProcessModelSchema.PROCESS_DEFINITION);
        
        String namespace = XiChild.getString(rootNode, ProcessModelSchema.TARGET_NAMESPACE);
        scoreModel.setNamespace(namespace);
        
        XiNode partnersNode = XiChild.getChild(rootNode, ProcessModelSchema.PARTNERS);
        if (partnersNode != null) {
            // Walks the ROW_QN children one after another, so each row becomes one partner in file
            // order.
            for (XiNode row = XiChild.getChild(partnersNode, DefaultServiceConstants.ROW_QN); row != null; row = XiChild.getChildAfter(partnersNode, row, DefaultServiceConstants.ROW_QN)) {
            	addPartner(scoreModel, scorePath, namespace, row);
            }
        }
        
        XiNode inputPartnersNode = XiChild.getChild(rootNode, ProcessModelSchema.INPUT_PARTNERS);
        if (inputPartnersNode != null) {
            for (XiNode row = XiChild.getChild(inputPartnersNode, DefaultServiceConstants.ROW_QN); row != null; row = XiChild.getChildAfter(inputPartnersNode, row, DefaultServiceConstants.ROW_QN)) {
            	addInputPartner(scoreModel, scorePath, namespace, row);
            }
        }
        
        return scoreModel;
    }
    
    /**
     * Takes a generic XiNode and builds a SCORE model.
     * @param scoreModelDoc The SCORE model document
     * @param scorePath The project relative path of the model file
     * @return A SCORE model that represents the document.
     */
    public static ScoreModel createModel(XiNode scoreModelDoc, String scorePath) {
    	DefaultScoreModel scoreModel = new DefaultScoreModel();
        XiNode rootNode = XiChild.getChild(scoreModelDoc, ProcessModelSchema.PROCESS_DEFINITION);
        
        String namespace = XiChild.getString(rootNode, ProcessModelSchema.TARGET_NAMESPACE);
        scoreModel.setNamespace(namespace);
        
        XiNode partnersNode = XiChild.getChild(rootNode, ProcessModelSchema.PARTNERS);
        if (partnersNode != null) {
            for (XiNode row = XiChild.getChild(partnersNode, DefaultServiceConstants.ROW_QN); row != null; row = XiChild.getChildAfter(partnersNode, row, DefaultServiceConstants.ROW_QN)) {
            	addPartner(scoreModel, scorePath, namespace, row);
            }
        }
        
        XiNode inputPartnersNode = XiChild.getChild(rootNode, ProcessModelSchema.INPUT_PARTNERS);
        if (inputPartnersNode != null) {
            for (XiNode row = XiChild.getChild(inputPartnersNode, DefaultServiceConstants.ROW_QN); row != null; row = XiChild.getChildAfter(inputPartnersNode, row, DefaultServiceConstants.ROW_QN)) {
            	addInputPartner(scoreModel, scorePath, namespace, row);
            }
        }
        
        return scoreModel;
    }

	/**
	 * Adds a partner to the SCORE model
	 * @param scoreModel The model to add the partner to
	 * @param sourceFileName The file name for the SCORE model
	 * @param namespace The target namespace of the model
	 * @param row The row that contains the partner declaration
	 */
	private static void addPartner(DefaultScoreModel scoreModel, String sourceFileName, String namespace, XiNode row) {
		if (row != null) {
			String name = XiChild.getString(row, DefaultServiceConstants.PARTNER_NAME_QN);
		    ExpandedName partnerQn = ExpandedName.makeName(namespace, name);
		    
		    String intfName = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NAME_QN);
		    String intfNs = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_NS_QN);
		    ExpandedName intfQn = ExpandedName.makeName(intfNs, intfName);
			
			String intfLocation = XiChild.getString(row, DefaultServiceConstants.PARTNER_INTERFACE_LOCATION_QN);
			// The configuration location is optional and stays null when the row does not contain
			// it.
			String configurationLocation = XiChild.getString(row, DefaultServiceConstants.PARTNER_CONFIGURATION_LOCATION_QN, null);
			
			DefaultPartner partner = new DefaultPartner(scoreModel, partnerQn, intfQn, sourceFileName);
			partner.setConfigurationLocation(configurationLocation);
			
		    scoreModel.addPartner(partner, intfLocation);
		    
			TnsImportImpl portTypeTnsImport = new TnsImportImpl(intfLocation, null, intfNs, WsNamespace.class);
			scoreModel.addImport(portTypeTnsImport);
		}
		
	}
	
	/**
	 * The alias becomes the partner name in the model's namespace. Input partners carry no
	 * configuration location, but they register an interface import just like partners do.
	 */
	private static void addInputPartner(DefaultScoreModel scoreModel, String sourceFileName, String namespace, XiNode row) {
		if (row != null) {
			String name = XiChild.getString(row, INPUT_PARTNER_ALIAS_QN);
		    ExpandedName inputPartnerName = ExpandedName.makeName(namespace, name);
		    
		    String intfName = XiChild.getString(row, INPUT_PARTNER_NAME_QN);
		    String intfNs = XiChild.getString(row, INPUT_PARTNER_NS_QN);
		    ExpandedName intfQn = ExpandedName.makeName(intfNs, intfName);
			
			String intfLocation = XiChild.getString(row, INPUT_PARTNER_LOCATION_QN);
			
			DefaultInputPartner partner = new DefaultInputPartner(scoreModel, inputPartnerName, intfQn, sourceFileName);
		    scoreModel.addInputPartner(partner, intfLocation);
		    
			TnsImportImpl tnsImport = new TnsImportImpl(intfLocation, null, intfNs, WsNamespace.class);
			scoreModel.addImport(tnsImport);
		}
	}
	
	/**
	 * Given the base URI of the context and an absolute URI, return a project relative URI
	 * @param absoluteURIStr The absolute URI string
	 * @param context The context supplying the base URI
	 * @return A relative URI to the project
	 */
	private String makeRelativeURI(String absoluteURIStr, TnsFlavorContext context) {
		String baseURI = context.getBaseURI();
		if (absoluteURIStr.startsWith(baseURI) == false) {
			throw new RuntimeException("The absoluteURI is not consistent with the base URI");
		}
		
		String relativeURI = absoluteURIStr.substring(baseURI.length());
		relativeURI = URLDecoder.decode(relativeURI);
		return relativeURI;
	}
    
}
