/*
 * Publishes through the call classes against an in-process UddiRegistry, reached through the
 * inquiryUrl and publishUrl properties set before each test. business builds one entity with a
 * category and a service bound to an HTTP access point. The first test saves it with a fresh auth
 * token, finds it by a name pattern, reads it back plain and extended, deletes it and then finds
 * nothing. The second test round-trips data objects through unload and load with no registry; the
 * third sends an unknown token and catches the fault in a receiver.
 */
package com.tibco.uddilite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.uddilite.data.AccessPoint;
import com.tibco.uddilite.data.BindingTemplate;
import com.tibco.uddilite.data.BindingTemplateChoice;
import com.tibco.uddilite.data.BindingTemplates;
import com.tibco.uddilite.data.BusinessDetailExt;
import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.BusinessKey;
import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.BusinessServices;
import com.tibco.uddilite.data.CategoryBag;
import com.tibco.uddilite.data.KeyedReference;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.Phone;
import com.tibco.uddilite.data.RelatedBusinessInfo;
import com.tibco.uddilite.data.RelatedBusinessInfos;
import com.tibco.uddilite.data.RelatedBusinessesList;
import com.tibco.uddilite.data.types.URLType;
import com.tibco.xml.soap.api.SoapFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uddiregistry.UddiRegistry;

/**
 * Publishing through the call classes against the registry replacement: save, find, get (plain and
 * extended), delete, and a registry fault; data that unloads and loads back.
 */
public class UddiPublishTest {
    private UddiRegistry registry;

    @Before
    public void startRegistry() throws Exception {
        // Inquiry and publish calls use the same registry URL, built from the port start(0)
        // returns.
        registry = new UddiRegistry(new HashMap<String, String>());
        String url = "http://127.0.0.1:" + registry.start(0) + "/uddi";
        System.setProperty("inquiryUrl", url);
        System.setProperty("publishUrl", url);
    }

    /**
     * Stopped after each test, so the next test starts a fresh registry with nothing saved.
     */
    @After
    public void stopRegistry() {
        registry.stop();
    }

    private static Name name(String text) {
        Name name = new Name();
        name.setContent(text);
        return name;
    }

    /** A business "Acme Weather" in a category, with one service bound to an HTTP access point. */
    private static BusinessEntity business() {
        // The access point's content and its URL type are both checked after the round trip
        // through the registry.
        AccessPoint accessPoint = new AccessPoint();
        accessPoint.setURLType(URLType.HTTP);
        accessPoint.setContent("http://127.0.0.1/forecast");
        BindingTemplateChoice choice = new BindingTemplateChoice();
        choice.setAccessPoint(accessPoint);
        BindingTemplate binding = new BindingTemplate();
        binding.setBindingTemplateChoice(choice);
        BindingTemplates bindings = new BindingTemplates();
        bindings.addBindingTemplate(binding);
        BusinessService service = new BusinessService();
        service.addName(name("Forecast"));
        service.setBindingTemplates(bindings);
        BusinessServices services = new BusinessServices();
        services.addBusinessService(service);
        KeyedReference category = new KeyedReference();
        // A keyed reference with key name uddi-org:types and value wsdlSpec; the test checks only
        // the value.
        category.setTModelKey("uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4");
        category.setKeyName("uddi-org:types");
        category.setKeyValue("wsdlSpec");
        CategoryBag categories = new CategoryBag();
        categories.addKeyedReference(category);
        BusinessEntity business = new BusinessEntity();
        // The key is left empty on save, and the test uses the key the save returns.
        business.setBusinessKey("");
        business.addName(name("Acme Weather"));
        business.setBusinessServices(services);
        business.setCategoryBag(categories);
        return business;
    }

    @Test
    public void savedBusinessIsFoundDetailedAndDeleted() throws Exception {
        GetAuthToken login = new GetAuthToken();
        login.setUserID("publisher");
        login.setCred("secret");
        // One token serves both the save and the delete.
        String authInfo = login.execute().getAuthInfo();
        SaveBusiness save = new SaveBusiness();
        save.setAuthInfo(authInfo);
        save.addBusinessEntity(business());
        // Reads the key from the first entity in the save response.
        String key = save.execute().getBusinessEntity(0).getBusinessKey();

        FindBusiness find = new FindBusiness();
        // acme% finds Acme Weather, so the match ignores case and % covers the rest of the name.
        find.addName(name("acme%"));
        assertEquals(key, find.execute().getBusinessInfos().getBusinessInfo(0).getBusinessKey());

        GetBusinessDetail get = new GetBusinessDetail();
        get.setBusinessKey(new String[] {key});
        BusinessEntity detail = get.execute().getBusinessEntity(0);
        BindingTemplate binding = detail.getBusinessServices().getBusinessService(0).getBindingTemplates().getBindingTemplate(0);
        assertEquals("http://127.0.0.1/forecast", binding.getBindingTemplateChoice().getAccessPoint().getContent());
        assertEquals(URLType.HTTP, binding.getBindingTemplateChoice().getAccessPoint().getURLType());
        assertEquals("wsdlSpec", detail.getCategoryBag().getKeyedReference()[0].getKeyValue());
        // One reference was saved, and exactly one comes back.
        assertEquals(1, detail.getCategoryBag().getKeyedReferenceCount());

        GetBusinessDetailExt getExt = new GetBusinessDetailExt();
        getExt.setBusinessKey(new String[] {key});
        // invoke returns the response untyped, so it is cast to BusinessDetailExt; the key sits
        // inside the extended entity.
        assertEquals(key, ((BusinessDetailExt) getExt.invoke()).getBusinessEntityExt(0).getBusinessEntity().getBusinessKey());

        DeleteBusiness delete = new DeleteBusiness();
        delete.setAuthInfo(authInfo);
        BusinessKey businessKey = new BusinessKey();
        businessKey.setContent(key);
        delete.addBusinessKey(businessKey);
        // The delete response is read as text and must show errno 0 with E_success; the same find
        // then returns no business.
        String done = delete.invoke().toString();
        assertTrue(done, done.contains("errno=\"0\"") && done.contains("errCode=\"E_success\""));
        assertEquals(0, find.execute().getBusinessInfos().getBusinessInfoCount());
    }

    @Test
    public void phoneUseTypeAndRelatedBusinessesSurviveUnloadAndLoad() {
        Phone phone = new Phone();
        phone.setContent("+1 555 0100");
        phone.setUseType("fax");
        Phone readPhone = new Phone();
        // No registry is needed here: unload gives the data form, and load reads it into a new
        // object.
        readPhone.load(phone.unload());
        assertEquals("fax", readPhone.getUseType());

        RelatedBusinessInfo info = new RelatedBusinessInfo();
        info.setBusinessKey("K2");
        RelatedBusinessInfos infos = new RelatedBusinessInfos();
        infos.addRelatedBusinessInfo(info);
        RelatedBusinessesList list = new RelatedBusinessesList();
        list.setBusinessKey("K1");
        list.setRelatedBusinessInfos(infos);
        RelatedBusinessesList readList = new RelatedBusinessesList();
        readList.load(list.unload());
        assertEquals("K1", readList.getBusinessKey());
        assertEquals("K2", readList.getRelatedBusinessInfos().getRelatedBusinessInfo(0).getBusinessKey());
    }

    @Test
    public void badAuthTokenGivesTheRegistryFaultToTheReceiver() {
        final List<SoapFault> faults = new ArrayList<SoapFault>();
        SaveBusiness save = new SaveBusiness();
        // A token the registry never issued.
        save.setAuthInfo("authToken:unknown");
        save.addBusinessEntity(business());
        save.setFaultReceiver(new UddiFaultReceiver() {
            public void processFault(SoapFault fault) {
                faults.add(fault);
            }
        });

        // With a fault receiver set, execute returns null and the fault reaches the receiver
        // exactly once.
        assertNull(save.execute());
        assertEquals(1, faults.size());
        // read as the engine's fault receiver reads it: code, string and the detail as XML
        String fault = faults.get(0).toString();
        // The string starts with the SOAP fault code, Client in the envelope namespace in braces,
        // and its detail carries the UDDI errno and errCode.
        assertTrue(fault, fault.startsWith("{" + SoapFault.ENVELOPE_NAMESPACE + "}Client: "));
        assertTrue(fault, fault.contains("errno=\"10120\"") && fault.contains("errCode=\"E_authTokenRequired\""));
    }
}
