/*
 * Runs UDDI registry searches for a console-style caller and flattens the results into simple
 * lists and maps. The caller calls connect first to create the shared inquiry helper, sets
 * searchTerm and optionally catBag or tmBag (through the reset methods), and then calls one search
 * method. Service searches return rows of three strings (business name, binding description,
 * access point URL). Business and tModel searches return name-to-key maps. Every search first
 * resets the helper's row limit to 25 and uses a case-sensitive find qualifier. Exceptions inside
 * a search are printed, and whatever was collected so far is returned.
 */
package com.tibco.uddilite;

import com.tibco.uddilite.data.AccessPoint;
import com.tibco.uddilite.data.BindingTemplate;
import com.tibco.uddilite.data.BindingTemplates;
import com.tibco.uddilite.data.BusinessDetail;
import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.BusinessInfo;
import com.tibco.uddilite.data.BusinessList;
import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.FindQualifiers;
import com.tibco.uddilite.data.KeyedReference;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.ServiceDetail;
import com.tibco.uddilite.data.ServiceInfo;
import com.tibco.uddilite.data.ServiceInfos;
import com.tibco.uddilite.data.ServiceList;
import com.tibco.uddilite.data.TModelBag;
import com.tibco.uddilite.data.TModelInfo;
import com.tibco.uddilite.data.TModelList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class UddiConsoleTest {
    /**
     * Placeholder row with the same three-slot shape as a service row, added when a lookup finds
     * nothing; the one static list instance is shared by every result that contains it.
     */
    public static ArrayList NO_DATA = new ArrayList();
	public String url;
	public String searchType;
	public String searchContext;
	/**
	 * Name text matched by every search method; it must be set before a search is called.
	 */
	public String searchTerm;
	/**
	 * Category filter passed to all four searches; a null bag is not sent, because
	 * UddiInquiryHelper only sets non-null bags on the call.
	 */
	public CategoryBag catBag;
	/**
	 * Only findBusiness sends this tModel filter; the other searches ignore it.
	 */
	public TModelBag tmBag;
	
	static {
	    NO_DATA.add("None"); //$NON-NLS-1$
	    NO_DATA.add("No services found"); //$NON-NLS-1$
	    NO_DATA.add(""); //$NON-NLS-1$
	}

	/**
	 * Stays null until connect succeeds; a search run before that hits a NullPointerException,
	 * which its catch block prints, and the search returns an empty result.
	 */
	protected UddiInquiryHelper mProxy;

	/**
	 * Writes both URLs as JVM-wide system properties and then creates a fresh helper. It returns
	 * false only if this throws, for example when System.setProperty gets a null URL.
	 */
	public boolean connect(String inquiryUrl, String publishUrl) {
	

		try {
			System.setProperty("inquiryUrl", inquiryUrl); //$NON-NLS-1$
			System.setProperty("publishUrl", publishUrl); //$NON-NLS-1$
			
			mProxy = new UddiInquiryHelper();
		} catch (Exception excp) {
			excp.printStackTrace();
			return false;
		}
		
		return true;
	}

	public boolean disconnect() {
		return  true;
	}

	
	public ArrayList searchByContext() throws Exception {
		return null;		
	}
	
	
	public ArrayList getServiceData(BusinessInfo businessInfo)
		throws Exception {
		// Returns one NO_DATA row when the business has no service infos, otherwise all rows of
		// its services concatenated. Unlike the search methods, it does not catch exceptions.
		ArrayList finalList = new ArrayList();
		ServiceInfos serviceInfos = businessInfo.getServiceInfos();
		if (serviceInfos == null) {
			finalList.add(NO_DATA);
			return finalList;
		}
		Enumeration enumeration = serviceInfos.enumerateServiceInfo();
		while (enumeration.hasMoreElements()) {
			ServiceInfo serviceInfo = (ServiceInfo) enumeration.nextElement();
			ArrayList data = getServiceData( serviceInfo );
			finalList.addAll( data );
		}
		return finalList;		
	}

	
	
	
	
	
	/**
	 *  Returns a list of arrays (of strings), each array representing a service 
	 */
	public ArrayList getServiceData(
		ServiceInfo serviceInfo)
		throws Exception {
		// Looks up the service detail and the owning business detail by key; if either is null, or
		// the business has no entity, the result is a single NO_DATA row. Otherwise each binding
		// template with an access point yields one row. Templates without one are skipped, so a
		// service with none yields an empty list rather than NO_DATA. For example, two templates
		// of which only one has an access point give one row.
		ArrayList finalList = new ArrayList();		
		String serviceKey = serviceInfo.getServiceKey();
		String businessKey = serviceInfo.getBusinessKey();
		ServiceDetail serviceDetail = mProxy.getServiceDetail(serviceKey);
		if (serviceDetail == null) {
			finalList.add(NO_DATA);
			return finalList;
		}
		BusinessDetail businessDetail = mProxy.getBusinessDetail(businessKey);
		if (businessDetail == null) {
			finalList.add(NO_DATA);
			return finalList;
		}			
		// Only one business key was requested, so only the first entity is read, and its first
		// name becomes column one of every row.
		BusinessEntity businessEntity = businessDetail.getBusinessEntity(0);
		if (businessEntity == null) {
			finalList.add(NO_DATA);
			return finalList;
		}
		Enumeration enumeration = serviceDetail.enumerateBusinessService();
		while (enumeration.hasMoreElements()) {
			BusinessService businessService = (BusinessService) enumeration.nextElement();
			BindingTemplates bindingTemplates = businessService.getBindingTemplates();
			Enumeration bindingTemplateEnumeration = bindingTemplates.enumerateBindingTemplate();
			while (bindingTemplateEnumeration.hasMoreElements()) {
				ArrayList service = new ArrayList();
				BindingTemplate bindingTemplate = (BindingTemplate) bindingTemplateEnumeration.nextElement();
				AccessPoint accessPoint = bindingTemplate.getBindingTemplateChoice().getAccessPoint();
				if (accessPoint != null) {
					String url = accessPoint.getContent();
					String desc = ""; //$NON-NLS-1$
					// A template with no description makes getDescription(0) throw; catching the
					// exception leaves desc as the empty string.
					try {
						desc = bindingTemplate.getDescription(0).getContent();
					} catch (RuntimeException noDesc) {
						// description is optional
					}
					// The order name, description, URL matches the NO_DATA placeholder's slots.
					service.add(businessEntity.getName(0).getContent());
					service.add(desc);
					service.add(url);
					finalList.add(service);
				}
			}
		}
		return finalList;		
	}
	
	/**
	 * Finds services by name and category bag, with no business key or tModel bag, then expands
	 * each match into rows through getServiceData.
	 */
	public ArrayList searchByServiceName() throws Exception {
		ArrayList finalList = new ArrayList();
		try {
			// find services by supplied service name
			Name name = new Name();
			name.setContent(searchTerm);
			FindQualifiers findQualifiers = getFindQualifiers();
			// The limit is state on the shared helper, which copies it into each call, so it is
			// reset before every find.
			mProxy.setMaxRows( getMaxRec() );
			ServiceList serviceList = mProxy.findService(null, name, catBag, null, findQualifiers);
			Enumeration enumeration = serviceList.getServiceInfos().enumerateServiceInfo();
			while (enumeration.hasMoreElements()) {
				ServiceInfo serviceInfo = (ServiceInfo) enumeration.nextElement();
				ArrayList services = getServiceData(serviceInfo);
				finalList.addAll( services );
			}
		} catch (Exception e) {
			handleError(e);
		}
		return finalList;
	}

	
	/**
	 * Finds businesses by name and category bag, then collects the rows of every service each
	 * business owns.
	 */
	public ArrayList searchByBusinessName() throws Exception {
		ArrayList finalList = new ArrayList();

		try {
			// find business entity by supplied business name
			Name name = new Name();
			name.setContent(searchTerm);
			FindQualifiers findQualifiers = getFindQualifiers();
			mProxy.setMaxRows( getMaxRec() );
			BusinessList businessList = mProxy.findBusiness(name, null, catBag, null, findQualifiers);
			Enumeration enumeration = businessList.getBusinessInfos().enumerateBusinessInfo();
			while (enumeration.hasMoreElements()) {
				BusinessInfo businessInfo = (BusinessInfo) enumeration.nextElement();
				ArrayList services = getServiceData(businessInfo);
				finalList.addAll( services );
			}
		} catch (Exception e) {
			handleError(e);
		}

		return finalList;
	}

	/**
	 * Maps each matching business's first name to its key. Two businesses with the same name leave
	 * only the later one in the map.
	 */
	public Map findBusiness() throws Exception {
		Map finalList = new HashMap();
		
		try {
			// find business entity by supplied business name
			Name name = new Name();
			name.setContent(searchTerm);
			FindQualifiers findQualifiers = getFindQualifiers();
			mProxy.setMaxRows( getMaxRec() );
			BusinessList businessList = mProxy.findBusiness(name, null, catBag, tmBag, findQualifiers);
			Enumeration enumeration = businessList.getBusinessInfos().enumerateBusinessInfo();
			while (enumeration.hasMoreElements()) {
				BusinessInfo businessInfo = (BusinessInfo) enumeration.nextElement();
				finalList.put(businessInfo.getName(0).getContent(), businessInfo.getBusinessKey());
			}
		} catch (Exception e) {
			handleError(e);
		}
		return finalList;
	}

	
	/**
	 * Maps tModel names to tModel keys, filtered by name and category bag only. A duplicate name
	 * overwrites the earlier key.
	 */
	public Map findTModels() throws Exception {
		Map finalList = new HashMap();
		
		try {
			mProxy.setMaxRows( getMaxRec() );
			Name name = new Name();
			name.setContent(searchTerm);
						
			FindQualifiers findQualifiers = getFindQualifiers();
			
			TModelList tModelList = mProxy.findTModel(name, catBag, null, findQualifiers);
			Enumeration enumeration = tModelList.getTModelInfos().enumerateTModelInfo();
			while (enumeration.hasMoreElements()) {
				TModelInfo tModelInfo = (TModelInfo) enumeration.nextElement();
				String nameStr = tModelInfo.getName().getContent();
				String key = tModelInfo.getTModelKey();				
				finalList.put(nameStr, key);
			}
		} catch (Exception e) {
			handleError(e);
		}		
		return finalList; 
	}

	private void handleError(Exception e) {
		e.printStackTrace();
		
	}

	private int getMaxRec() {
		return 25;
	}

	/**
	 * A new qualifier object is built per search, so matches must agree in letter case with
	 * searchTerm.
	 */
	private FindQualifiers getFindQualifiers() {
		FindQualifiers findQualifiers = new FindQualifiers();
		findQualifiers.addFindQualifier("caseSensitiveMatch"); //$NON-NLS-1$

		return findQualifiers;		
	}

	private CategoryBag getWsdlCategoryBag() {
		return getCategoryBagByType("wsdlSpec"); //$NON-NLS-1$
	}

	/**
	 * Builds a bag holding one keyed reference under the "uddi-org:types" key name, with the given
	 * value and a fixed tModel key.
	 */
	public CategoryBag getCategoryBagByType(String type) {
		KeyedReference kr = new KeyedReference();
		kr.setKeyName("uddi-org:types"); //$NON-NLS-1$
		kr.setKeyValue(type);
		kr.setTModelKey("uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4"); //$NON-NLS-1$
		CategoryBag cbag = new CategoryBag();
		cbag.addKeyedReference(kr);
		return cbag;
	}

	/**
	 * Always replaces catBag. A null value leaves an empty but non-null bag, which is still sent
	 * with later searches.
	 */
	public void resetCategoryBag(String name, String value, String tModelKey) {
		catBag = new CategoryBag();
		if (value != null) {
			KeyedReference kr = new KeyedReference();
			kr.setKeyName(name);
			kr.setKeyValue(value);
			kr.setTModelKey( tModelKey );
			catBag.addKeyedReference(kr);
		}
	}

	/**
	 * Replaces tmBag with a bag holding just this one key.
	 */
	public void resetTModelBag(String tModelKey) {
		tmBag = new TModelBag();
		tmBag.addTModelKey(tModelKey);
	}

}
