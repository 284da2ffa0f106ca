package com.tibco.pe.plugin;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;

/**
 * DataModel is used by the tool during the design based on
 * information in this class. It can be used in runtime as well.
 * DataModel common to both EventSources and Activities
 */
public interface DataModel extends ConfigModel
{
    /**
     * The tool calls this to set (retrieve from the repository)
     * the input and output model URI to the component.
     *
     * @param uri a URI returned by Input and/or OutputModel
     */
    public void setURI(String uri);
    
    /**
     * The tool uses this element to
     * install the input schema in the Process Library.
     *
     * @return the input schema element; null if
     *         the component does not take input.
     */
    public SmElement getInputClass();
    
    /**
     * The tool uses this element to
     * install the output schema in the Process Library.
     *
     * @return the output schema element; null if
     *         the component does not produce output.
     */
    public SmElement getOutputClass();
    
    /**
     * Term form of the input schema. EventSource returns getInputClass() here, so an element also
     * serves as its own particle term.
     */
    public SmParticleTerm getInputTerm();
    
    /**
     * Whether the engine should validate the input before handing it to the component.
     * Components that read credentials from the input should return false so that
     * no XML decorations that could break the parsing are included.
     */
    public boolean wantsValidatedInput();
    
    /**
     * EventSource returns true for this and the other three wants* flags. A subclass must override
     * each flag it wants to turn off.
     */
    public boolean wantsAnnotatedInput();
    
    public boolean wantsTypedInput();
    
    public boolean wantsOutputValidated();
    
    /**
     * Counterpart of getInputTerm for output. EventSource derives it from getOutputClass(), so
     * overriding the class alone is enough there.
     */
    public SmParticleTerm getOutputTerm();
    
    /**
     * EventSource reports the runtime class, so a subclass gets its own name without overriding.
     */
    public String getClassName();
    
    
    /**
     * The schemaElement for the reply expected by the component.
     * @return The schemaElement for the reply from the component.
     */
    public SmElement getReplyClass();
    
    
	/**
	 * Get the operation specified in the wsdl where the reply is defined
	 * @return String containing the wsdl operation where the reply is defined
	 */
	public String getReplyGroup();
	
	/**
	 * Get the operation specified in the wsdl whet the reply can be confirmed 
	 * the name of the operation is one in the "other" group.
	 * @return String containing the wsdl operation that defines where 
	 * the reply is confirmed 
	 */
	public String getConfirmGroup();
	
	
	/**
	 * provide a wrapper for the partner link on which this
	 * activity or event source is working.
	 */
	public Object getPartnerInfo();
	
	/**
	 * Array of schemaelements of errors that can be reported by
	 * the Activity to the process engine.
	 * @return array of schemaelements of errors that can be reported.
	 */
	public SmElement[] getErrorClasses();
	
	/**
	 * EventSource returns getErrorClasses() here, and that method is final and null, so an event
	 * source reports no error terms unless this is overridden.
	 */
	public SmParticleTerm[] getErrorTerms();
    
	
}
