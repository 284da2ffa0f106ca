package com.tibco.score.configuration;

import com.tibco.score.configuration.impl.DefaultScoreModelFactory;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFlavor;
import com.tibco.xml.tns.parse.TnsFlavorContext;

import org.xml.sax.InputSource;

/**
 * ScoreTnsFlavor
 *
 */
public class ScoreTnsFlavor
    implements TnsFlavor {

	/**
	 * TODO: bindfile vs orchestration vs bpel vs ...
	 */
	public String[] getExtensions() {
		// The extension is given without a leading dot.
		return new String [] { "orchestration" };
	}
	
	/**
	 * A ConfigException is printed and swallowed, so callers get null for a document that fails to
	 * parse.
	 */
	public TnsDocument parse(InputSource is, TnsFlavorContext context) {

		ScoreModel scoreModel = null;

		try {
			scoreModel = DefaultScoreModelFactory.getInstance().parse(is, context);
		} catch (ConfigException e) {
			e.printStackTrace();
		}
		
		return scoreModel;
	}
	
	public String[] getStaticResources() {
		// TODO: do we ever do anything statically with scores? 
		return new String[]{};
	}
}
