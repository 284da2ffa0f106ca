package com.tibco.pe.core;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlSequence;
import com.tibco.xml.data.primitive.values.XsBoolean;
import com.tibco.xml.xdata.xpath.VariableList;

import java.util.HashMap;
import java.util.Map;

public class ScoreVariableList extends VariableList {
   /**
    * Values set here answer lookups; the constructor's names go only to the superclass.
    */
   protected Map<ExpandedName, Boolean> vars = new HashMap<ExpandedName, Boolean>();

   // constructor
   /**
    * The args are taken as the global variable names, all to be assigned to assume "new" values. 
    * @param eNames
    */
	public ScoreVariableList(String[] eNames) {
		super( eNames );
	}

	/**
	 * A name never set returns null rather than false.
	 */
	public XmlSequence getVariableValue( ExpandedName qname ) {
		
      Boolean bVal = vars.get(qname);
      if( bVal != null ) return XsBoolean.create( bVal.booleanValue() );
      else return null;
      
	}
	
	public boolean containsKey( ExpandedName qname ) {
        return vars.containsKey( qname );
	}
	
	public void setVariable(ExpandedName qname, Boolean value) {
		vars.put(qname, value);
	}


}
