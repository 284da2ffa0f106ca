package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;

/**
 * Base class for EventSources.
 *
 */

public abstract class EventSource extends Component implements DataModel 
{
    /**
     * These fields stay null until setConfigParms or init assigns them.
     */
    protected XiNode configParms = null;
    protected EventSourceContext context = null;
    protected EngineContext engine = null;
    protected RepoAgent repoAgent = null;
    protected ProcessDefinitionContext procDef = null;
    private String uri;
	
    /**
     * Initialize a component for runtime.
	 * This is separate from setConfigParms because the component may
	 * need EngineContext and other interfaces directly only at runtime.
	 *
	 * @param context The runtime context
     */
    public void init(EventSourceContext context) throws ActivityException
	{
        // The engine is taken from the context, so it is only non-null after init has run.
        this.context = context;
		engine = context.getEngineContext();
	}
	
    /**
     * The engine field is null until init has run.
     */
    public abstract void activate() throws ActivityException;

    public abstract void deactivate();
    
    public abstract boolean isActive();

    public void destroy() {}
	
	@Override
	public final void setURI(String u){ uri = u;}
	public final String getURI(){ return uri;}

	@Override
    public SmElement getConfigClass(){return null;}
	
    @Override
    public SmElement getOutputClass(){return null;}
	
    @Override
    public Object getPartnerInfo(){return null;}
	
	/**
	 * Final and always null. Because getErrorTerms delegates here, it is null too unless
	 * overridden.
	 */
	public final SmElement[] getErrorClasses(){return null;}
	
	@Override
    public String getClassName(){return getClass().getName();}
	
	@Override
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        this.configParms = configParms;
		this.repoAgent = repoAgent;
	}
    
	/**
	 * procDef is stored before delegating, so a subclass overriding the two-argument form still
	 * sees it. Calling only the two-argument form leaves procDef null.
	 */
	@Override
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent,
            ProcessDefinitionContext procDef) throws ActivityException {
		this.procDef = procDef;
		setConfigParms(configParms, repoAgent);
	}
	
	@Override
    public XiNode getConfigParms(){return configParms;}
    

    /**
	 * Event sources take no input.
	 */
	@Override
    public final SmElement getInputClass(){return null;}
	
    @Override
    public SmElement getReplyClass(){return null;}
    
    public String getReplyClassAsString(){return null;}

	/**
	 * Get the operation specified in the wsdl where the reply is defined
	 * @return String containing the wsdl operation where the reply is defined
	 */
    @Override
    public String getReplyGroup(){return null;}
    
	/**
	 * Get the operation specified in the wsdl where the reply is confirmed
	 * @return String containing the wsdl operation where the reply is confirmed
	 */
    @Override
    public String getConfirmGroup(){return null;}
	
    @Override
    public ConfigError[] getConfigErrors(){return null;}

    /**
     * Follows getOutputClass, so a subclass overriding that method gets the matching term.
     */
    @Override
    public SmParticleTerm getOutputTerm(){return getOutputClass();}
    
    @Override
    public SmParticleTerm[] getErrorTerms(){return getErrorClasses();}
    
    /**
     * Final and always null, since getInputClass is final and null.
     */
    @Override
    public final SmParticleTerm getInputTerm(){return getInputClass();}
    
    @Override
    public boolean wantsAnnotatedInput(){ return true;}
    
    @Override
    public boolean wantsTypedInput(){ return true;}
    
    @Override
    public boolean wantsValidatedInput(){ return true;}
    
    @Override
    public boolean wantsOutputValidated(){ return true;}
}
